/*
 * Runs the sales login flow on Robolectric screens. A sales user logs in, sees the customer list
 * and picks a customer, so the session acts for that account; the home settings popup then leads
 * back to the list and restores the sales account. The second test reaches a customer through the
 * search screen. It checks that a search is kept in history, that a history entry searches again,
 * that history can be cleared, and that tapping a result switches the session account. The helpers
 * rows, rowText and tapRow count and address data rows past the list's header and footer views, so
 * data row 0 is the first row after any headers.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.LoginActivity;
import com.galrarel.androidtrade.activity.SearchActivity;
import com.galrarel.androidtrade.view.CustomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.trade.core.session.SessionInfo;

@RunWith(RobolectricTestRunner.class)
public class SalesJobTest {

    /** Logs in with the sales radio ticked and returns the main screen. */
    static BaseActivity salesLogin() {
        startServer();
        LoginActivity login = openLogin();
        // The sales radio is ticked before the credentials are submitted, and the main screen
        // reached after it opens on the customer list, as the first test checks.
        login.findViewById(R.id.rb_sales).performClick();
        submitLogin(login, "900000001", "888888");
        BaseActivity main = awaitNext(BaseActivity.class);
        // startServices runs only after the main screen has been awaited; this order is kept in
        // each test that logs in here.
        startServices();
        return main;
    }

    /**
     * Counts data rows only: the adapter count less the header and footer views, or 0 while no
     * adapter is set. For example, an adapter count of 5 with one header and one footer gives 3.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Turns a data row into an adapter position by adding the header count, so row 1 under one
     * header is position 2. The adapter builds the view fresh, so the row need not be on screen,
     * and id must name a TextView or the cast fails.
     */
    static String rowText(ListView list, int row, int id) {
        int p = list.getHeaderViewsCount() + row;
        return ((TextView) list.getAdapter().getView(p, null, list).findViewById(id)).getText().toString();
    }

    static void tapRow(ListView list, int row) {
        int p = list.getHeaderViewsCount() + row;
        // Uses the same header offset as rowText and hands the built view to performItemClick, so
        // the list's item click listener runs as if the row were tapped.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    @Test
    public void salesPicksCustomerThenReturnsToList() {
        BaseActivity main = salesLogin();
        CustomListView customers = (CustomListView) main.findViewById(R.id.customer_list);
        // Waiting for exactly three rows also covers the time before an adapter is set, since rows
        // returns 0 until then.
        idleUntil("customer list", () -> rows(customers) == 3);
        // While the customer list shows, the main footer is gone; it is checked again and must be
        // visible once a customer is picked.
        assertEquals(View.GONE, main.findViewById(R.id.main_linearlayout_footer).getVisibility());
        assertEquals("100000002", rowText(customers, 1, R.id.account));
        assertEquals("Mary Wong", rowText(customers, 1, R.id.userName));
        // The next page is empty: paging ends with the no-more footer, the rows stay.
        View more = customers.getAdapter().getView(customers.getAdapter().getCount() - 1, null, customers);
        // The adapter's last position is the paging footer, and clicking its freshly built view
        // asks for the next page.
        more.performClick();
        idleUntil("no more pages", () -> {
            ListAdapter a = customers.getAdapter();
            // Paging is over when the last view no longer holds a load_more element, meaning the
            // footer has become the no-more footer.
            return a.getView(a.getCount() - 1, null, customers).findViewById(R.id.load_more) == null;
        });
        assertEquals(3, rows(customers));

        tapRow(customers, 1);
        idleUntil("customer's home prices", () -> {
            ListView list = (ListView) main.findViewById(R.id.home_listview);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // After the tap, SessionInfo reports the picked customer's account instead of the sales
        // login.
        assertEquals("100000002", SessionInfo.getAccount());
        assertEquals("100000002", ((TextView) main.findViewById(R.id.home_acount)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_linearlayout_footer).getVisibility());
        // A sales login adds no limit order for its customer: the add button only tells so.
        main.findViewById(R.id.radioButton_limitedprice1).performClick();
        idleUntil("limit orders", () -> main.findViewById(R.id.limited_add) != null && main.findViewById(R.id.limited_add).isShown());
        main.findViewById(R.id.limited_add).performClick();
        // The alert carries the isselet string, and no started activity is queued, so no
        // limit-order screen was opened.
        assertEquals(main.getString(R.string.isselet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.findViewById(R.id.radioButton_home1).performClick();

        main.findViewById(R.id.home_set).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View cust = pop.getContentView().findViewById(R.id.homeset_cust);
        // The home settings popup shows the customer entry for a sales login; tapping it brings
        // back the customer list, hides the footer and puts the sales account back in SessionInfo.
        assertEquals(View.VISIBLE, cust.getVisibility());
        cust.performClick();
        idleUntil("customer list again", () -> main.findViewById(R.id.customer_list).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.main_linearlayout_footer).getVisibility());
        assertEquals("900000001", SessionInfo.getAccount());

        // The same customer again: its home comes back and the app acts for it again.
        tapRow(customers, 1);
        idleUntil("customer's home again", () -> main.findViewById(R.id.home_listview).isShown());
        assertEquals("100000002", SessionInfo.getAccount());
    }

    static void search(SearchActivity s, String text, int results) {
        ((EditText) s.findViewById(R.id.search_edit)).setText(text);
        s.findViewById(R.id.search_txt).performClick();
        ListView list = (ListView) s.findViewById(R.id.search_list);
        // Types the text, taps search, and waits until the results list is shown with exactly
        // results data rows; any other count keeps it waiting.
        idleUntil("results for " + text, () -> list.isShown() && rows(list) == results);
    }

    @Test
    public void searchFindsAccountKeepsHistoryAndSwitchesAccount() {
        BaseActivity main = salesLogin();
        ListView customers = (ListView) main.findViewById(R.id.customer_list);
        idleUntil("customer list", () -> rows(customers) == 3);
        main.findViewById(R.id.customer_search).performClick();
        leave(main);
        SearchActivity s = awaitNext(SearchActivity.class);
        ListView results = (ListView) s.findViewById(R.id.search_list);
        ListView history = (ListView) s.findViewById(R.id.searchhistory_list);

        // "0004" matches a single account, so exactly one result is expected.
        search(s, "0004", 1);
        assertEquals("100000004", rowText(results, 0, R.id.sea_account));
        // Emptying the box shows the history; a tap on it searches again.
        s.findViewById(R.id.search_dele).performClick();
        assertTrue(history.isShown());
        assertEquals(1, rows(history));
        assertEquals("0004", rowText(history, 0, R.id.search_histext));
        tapRow(history, 0);
        idleUntil("results again", () -> results.isShown() && rows(results) == 1);
        assertEquals("100000004", rowText(results, 0, R.id.sea_account));

        s.findViewById(R.id.search_dele).performClick();
        // Clear asks for confirmation; the positive button empties the history, and the clear
        // button is then gone.
        s.findViewById(R.id.search_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("history cleared", () -> rows(history) == 0);
        assertEquals(View.GONE, s.findViewById(R.id.search_clear).getVisibility());

        // "10000000" matches three accounts. Tapping the third result finishes the search screen
        // and has already switched SessionInfo before main is brought back.
        search(s, "10000000", 3);
        tapRow(results, 2);
        assertTrue(s.isFinishing());
        assertEquals("100000004", SessionInfo.getAccount());
        returnTo(main);
        idleUntil("picked account's home", () -> {
            ListView list = (ListView) main.findViewById(R.id.home_listview);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        assertEquals("100000004", ((TextView) main.findViewById(R.id.home_acount)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_linearlayout_footer).getVisibility());
    }
}
