/*
 * Exercises the login screen on several paths. It checks that the saved server, login type, role,
 * account and password come back on a second start, and that blank fields are refused. It also
 * covers a client login filling the home price list, the messages for wrong passwords, a stopped
 * account and an unreachable server, and a sales login landing on the customer list. Each test
 * calls AppTestSupport.startServer and openLogin first, then submits credentials with submitLogin.
 * It then waits for a toast, for the login screen to finish or for the next activity.
 * loginFailuresAreShown stops TradeServer and starts it again in a finally block, so a failed
 * assertion does not leave it down.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.LoginActivity;
import com.galrarel.androidtrade.fragment.CustomerFragmnt;
import com.galrarel.androidtrade.fragment.HomeFragment;
import com.galrarel.androidtrade.util.AppLanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;
import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** Taps login and waits for the toast it leads to. */
    private static String toastAfterLogin(LoginActivity login, String account, String password) {
        // The wait ends only when the count rises past this value, so a toast left by an earlier
        // attempt is never read as this attempt's result.
        int shown = ShadowToast.shownToastCount();
        AppTestSupport.submitLogin(login, account, password);
        AppTestSupport.idleUntil("toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** What was chosen at a login (server, login type, SALES, account, password) is there on the next start. */
    @Test
    public void loginScreenRestoresSavedLoginAndChecksFields() {
        AppTestSupport.startServer();
        LoginActivity login = AppTestSupport.openLogin();
        ((Spinner) login.findViewById(R.id.login_spinner)).setSelection(1);
        ((Spinner) login.findViewById(R.id.spinner_type)).setSelection(1);
        login.findViewById(R.id.rb_sales).performClick();
        // Runs queued main-looper work so the spinner selections and the sales click take effect
        // before the login is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.submitLogin(login, "900000001", "888888");
        AppTestSupport.idleUntil("login", login::isFinishing);
        // Drops the activity start queued by the first login so it is not picked up by later
        // lookups of started activities.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        LoginActivity again = AppTestSupport.openLogin();
        EditText account = (EditText) again.findViewById(R.id.use_name);
        assertEquals("900000001", account.getText().toString());
        assertEquals("888888", ((EditText) again.findViewById(R.id.use_password)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.login_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_sales)).isChecked());

        // A space-only account is refused with nouser, and a space-only password with nopassword,
        // right after the click without idling. No dialog may be showing afterwards.
        account.setText(" ");
        again.findViewById(R.id.login_btn).performClick();
        assertEquals(again.getString(R.string.nouser), ShadowToast.getTextOfLatestToast());
        AppTestSupport.submitLogin(again, "900000001", " ");
        assertEquals(again.getString(R.string.nopassword), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Another account typed over the saved one (a soft keyboard sends no key events) logs in.
        again.findViewById(R.id.rb_client).performClick();
        AppTestSupport.submitLogin(again, "100000004", "111111");
        AppTestSupport.idleUntil("login as the typed account", again::isFinishing);
        assertEquals("100000004", SessionInfo.getAccount());
    }

    /** A CLIENT login stores products and prices, takes the account's language and lists the prices at home. */
    @Test
    public void clientLoginShowsHomePrices() {
        AppTestSupport.startServer();
        LoginActivity login = AppTestSupport.openLogin();
        AppTestSupport.submitLogin(login, "100000001", "123456");
        BaseActivity main = AppTestSupport.awaitNext(BaseActivity.class);
        ListView list = (ListView) main.findViewById(R.id.home_listview);
        // The adapter is null-checked because the list may not have one yet when polling starts.
        AppTestSupport.idleUntil("home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(HomeFragment.class, AppTestSupport.shownFragment(main));
        assertEquals("zh", AppLanguageUtils.getAppLanguage(main));
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("伦敦金", text(row, R.id.pricelist_name));
        // PriceDao returns "sell,buy" as one comma-joined string, so index 0 is the sell and index
        // 1 the buy. Each must equal the row's three text parts joined in order, and buy must
        // exceed sell.
        String[] stored = new PriceDao(main).getSellAndBuy("LLGUSD").split(",");
        assertEquals(stored[0], text(row, R.id.pricelist_sell1) + text(row, R.id.pricelist_sell2) + text(row, R.id.pricelist_sell3));
        assertEquals(stored[1], text(row, R.id.pricelist_buy1) + text(row, R.id.pricelist_buy2) + text(row, R.id.pricelist_buy3));
        assertTrue(Double.parseDouble(stored[1]) > Double.parseDouble(stored[0]));
    }

    /**
     * Wrong passwords are shown and cleared, the third makes the app refuse at once; a stopped account
     * is told so; with the server down the login times out.
     */
    @Test
    public void loginFailuresAreShown() {
        AppTestSupport.startServer();
        LoginActivity login = AppTestSupport.openLogin();
        EditText password = (EditText) login.findViewById(R.id.use_password);
        // Each of three wrong passwords yields upaerror and leaves the password field emptied.
        for (int i = 0; i < 3; i++) {
            assertEquals(login.getString(R.string.upaerror), toastAfterLogin(login, "100000004", "000000"));
            assertEquals("", password.getText().toString());
        }
        // After the third failure even the right password is refused. Exactly one toast is raised
        // during submitLogin itself, with no idling, and it carries error_exceed5.
        int shown = ShadowToast.shownToastCount();
        AppTestSupport.submitLogin(login, "100000004", "111111");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.error_exceed5), ShadowToast.getTextOfLatestToast());

        // A stopped account gets its own stop_user message instead of a password error.
        assertEquals(login.getString(R.string.stop_user), toastAfterLogin(login, "100000003", "123456"));

        TradeServer.stop();
        try {
            shown = ShadowToast.shownToastCount();
            AppTestSupport.submitLogin(login, "100000002", "654321");
            // Robolectric advances the main looper's clock by 14 seconds: no toast may appear yet.
            // Two more seconds must bring login_outtime, so the timeout fires after 14 s and by 16
            // s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            assertEquals(shown, ShadowToast.shownToastCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(login.getString(R.string.login_outtime), ShadowToast.getTextOfLatestToast());
            // The latest dialog must no longer be showing once the timeout toast has appeared.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TradeServer.start();
        }
    }

    /** A SALES login opens the main screen on the customer list with the tab bar hidden. */
    @Test
    public void salesLoginOpensCustomerList() {
        AppTestSupport.startServer();
        LoginActivity login = AppTestSupport.openLogin();
        login.findViewById(R.id.rb_sales).performClick();
        AppTestSupport.submitLogin(login, "900000001", "888888");
        BaseActivity main = AppTestSupport.awaitNext(BaseActivity.class);
        assertEquals(CustomerFragmnt.class, AppTestSupport.shownFragment(main));
        // A sales login hides the footer tab bar as well as choosing the customer list fragment.
        assertEquals(View.GONE, main.findViewById(R.id.main_linearlayout_footer).getVisibility());
    }
}
