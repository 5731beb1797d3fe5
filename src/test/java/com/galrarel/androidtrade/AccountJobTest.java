/*
 * Checks the account tab against the trade server under Robolectric. Deals placed through a second
 * client change the account's holdings on the server, and after each change the test waits until
 * the screen's balance, used margin and product rows equal what the server reports. It covers the
 * first show, a pull on PullToRefreshView, the refresh button and showing the tab again after
 * another tab.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.fragment.AccountFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pricing.db.PriceDao;

@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    static final String ACCOUNT = "100000004";

    /** A deal of the account made elsewhere (the account's other phone) at the current price. */
    static void dealElsewhere(String productId, String name, String buySell, String amount) throws Exception {
        // The current price list is fetched first because the order quotes a price: the row is
        // matched by its English name, and its Ask is taken for buySell "1", otherwise its Bid.
        JSONArray prices = otherClient("{\"PATH\":\"INIT\",\"COMMAND\":\"PRICE\",\"ACCOUNT\":\"" + ACCOUNT + "\"}")
                .getJSONObject("message").getJSONArray("PriceInfo");
        String price = null;
        for (int i = 0; i < prices.length(); i++) {
            JSONObject p = prices.getJSONObject(i);
            if (p.getString("ProductNameEng").equals(name)) price = p.getString(buySell.equals("1") ? "Ask" : "Bid");
        }
        JSONObject reply = otherClient("{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENDEALORDER\",\"ACCOUNT\":\"" + ACCOUNT
                + "\",\"CCYPAIRID\":\"" + productId + "\",\"PRICE\":\"" + price + "\",\"AMOUNT\":\"" + amount
                + "\",\"BUYSELL\":\"" + buySell + "\",\"DEALTYPE\":\"1\",\"INPUTUSER\":\"" + ACCOUNT + "\"}");
        assertEquals("0", reply.getJSONObject("message").getString("OPENDEALORDER"));
    }

    /** The product rows as "name buy net sell" lines. */
    static String rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.acount_list);
        StringBuilder b = new StringBuilder();
        // Calling getView with no recycled row builds each row straight from the adapter's data,
        // so every item is read even if the list has not laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.position_products_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.position_buyhands_num)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.position_netvalue_num)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.position_sellhands_num)).getText()).append('\n');
        }
        return b.toString();
    }

    /** What the server computes now, as the screen should show it. */
    static String[] serverSummary(PriceDao dao) throws Exception {
        JSONObject m = otherClient("{\"PATH\":\"CUSTOMERSUMMARY\",\"COMMAND\":\"REFRESHCUSTOMERSUMMARY\",\"ACCOUNT\":\"" + ACCOUNT + "\"}")
                .getJSONObject("message");
        JSONObject s = m.getJSONObject("Summary");
        JSONArray amounts = m.getJSONArray("ProductAmount");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < amounts.length(); i++) {
            JSONObject p = amounts.getJSONObject(i);
            // Product ids become names through the app's PriceDao, so these lines take the same
            // "name buy net sell" form as rows and the two strings can be compared whole.
            b.append(dao.getPriceNameByProductId(p.getString("ProductId"))).append(' ').append(p.getString("BuyAmount"))
                    .append(' ').append(p.getString("NetAmount")).append(' ').append(p.getString("SellAmount")).append('\n');
        }
        return new String[]{s.getString("Balance"), s.getString("UsedMargin"), b.toString()};
    }

    /** Waits until the screen shows the server's balance, used margin and product amounts. */
    static void awaitSummary(Activity a, String what) {
        PriceDao dao = new PriceDao(a);
        idleUntil(what, () -> {
            try {
                // The server is asked again on each pass, so the wait ends only when the screen
                // matches the server's present state; the non-empty check stops an empty list from
                // matching an empty reply.
                String[] s = serverSummary(dao);
                return text(a, R.id.metal_balance).equals(s[0]) && text(a, R.id.metal_useddeposit_num).equals(s[1])
                        && rows(a).equals(s[2]) && !s[2].isEmpty();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed server call is
                // rethrown as an AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        });
    }

    static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void accountTabShowsServerSummaryAndRefreshes() throws Exception {
        startServer();
        // Buying before login gives the account at least one product row, which awaitSummary
        // requires.
        dealElsewhere("1", "LLGUSD", "1", "100");
        BaseActivity main = login(ACCOUNT, "111111");
        main.findViewById(R.id.radioButton_account1).performClick();
        awaitSummary(main, "summary");
        // parseDouble throws on anything that is not a number, so these fields must show some
        // number; their values are not compared with the server.
        for (int id : new int[]{R.id.metal_effec_num, R.id.metal_asset_num, R.id.metal_available_num, R.id.metal_current_num})
            Double.parseDouble(text(main, id));
        // Matches, for example, "12.34%": any digits, a point, exactly two decimals and a percent
        // sign.
        assertTrue(text(main, R.id.metal_marginratio_num).matches("\\d*\\.\\d\\d%"));

        // A pull shows a deal made since.
        dealElsewhere("3", "EURUSD", "2", "10000");
        View pull = main.findViewById(R.id.main_pull_refresh_view);
        // Down at y 5 and a move to 300 is a drag of 295 px, above the touch slop, so
        // PullToRefreshView intercepts it while the list cannot scroll up; the up at 300 then
        // reaches its onTouchEvent with the same distance and starts the refresh.
        touch(pull, MotionEvent.ACTION_DOWN, 5);
        touch(pull, MotionEvent.ACTION_MOVE, 300);
        touch(pull, MotionEvent.ACTION_UP, 300);
        awaitSummary(main, "summary after pull");
        // The header, child 0, is hidden again only by onHeaderRefreshComplete, so this checks
        // that the refresh finished.
        assertEquals(View.GONE, ((android.view.ViewGroup) pull).getChildAt(0).getVisibility());

        // So does the refresh button.
        dealElsewhere("1", "LLGUSD", "2", "100");
        main.findViewById(R.id.referch).performClick();
        awaitSummary(main, "summary after refresh button");

        // Shown again from another tab, the tab is made anew; the old one's time receiver goes.
        main.findViewById(R.id.radioButton_home1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.radioButton_account1).performClick();
        awaitSummary(main, "summary shown again");
        // receiversOf counts by class-name prefix, so receivers of AccountFragment's inner classes
        // count too.
        assertEquals(1, receiversOf(AccountFragment.class));
    }
}
