/*
 * Drives the limit-order tab end to end after a client login. It opens the tab, adds a buy order
 * of LLGUSD far below the market and checks its row, then deletes two orders before either reply
 * arrives, and finally adds one above the price and waits for it among the positions. The add
 * helper is the shared path for placing an order: it fills the add screen's price from the
 * prefilled value plus an offset, submits, accepts the success alert and returns to the main
 * screen. limitOrders gives the count that existed before the test, and every later count is
 * checked relative to that baseline.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static com.galrarel.androidtrade.PositionsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.LimitedAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LimitOrderJobTest {

    /** Shows the limit orders tab and waits for its list (or limited_no). */
    static ListView limitOrders(BaseActivity main) {
        idleUntil("limit orders", () -> {
            ListView list = (ListView) main.findViewById(R.id.limited_listview);
            // The tab counts as loaded when rows exist or when limited_no is visible, so an
            // account with no orders does not stall the wait. The null check covers the moment
            // before the list view is inflated.
            return list != null && (list.getAdapter().getCount() > 0
                    || main.findViewById(R.id.limited_no).getVisibility() == View.VISIBLE);
        });
        return (ListView) main.findViewById(R.id.limited_listview);
    }

    /** Adds a buy limit order of LLGUSD at the shown buy price plus offset; returns its price. */
    static String add(BaseActivity main, double offset) {
        leave(main);
        main.findViewById(R.id.limited_add).performClick();
        LimitedAddActivity add = awaitNext(LimitedAddActivity.class);
        EditText price = (EditText) add.findViewById(R.id.limited_add_price);
        // The add screen prefills the price field, and the offset is added to that number.
        // Locale.ROOT keeps the decimal separator a dot; for example, a prefilled 2350.50 with
        // offset -50 is written back as "2300.50".
        price.setText(String.format(Locale.ROOT, "%.2f", Double.parseDouble(price.getText().toString()) + offset));
        // Taken before submitting so awaitAlert waits for a newer alert instead of matching one
        // already showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        add.findViewById(R.id.limited_add_submit).performClick();
        AlertDialog placed = awaitAlert(before);
        // Any other message, such as a rejection, fails here before the dialog is dismissed.
        assertEquals(add.getString(R.string.limited_add_ok), shadowOf(placed).getMessage().toString());
        placed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("add screen closed", add::isFinishing);
        returnTo(main);
        // The formatted text that was submitted, which callers compare with the row's price
        // column.
        return price.getText().toString();
    }

    @Test
    public void clientAddsListsDeletesAndFillsLimitOrders() {
        BaseActivity main = login("100000001", "123456");
        main.findViewById(R.id.radioButton_limitedprice1).performClick();
        int before = limitOrders(main).getAdapter().getCount();

        // Far below the market it waits in the list.
        String price = add(main, -50);
        ListView list = (ListView) main.findViewById(R.id.limited_listview);
        // The new order is expected at index before, right after the existing ones.
        idleUntil("the new order", () -> list.getAdapter().getCount() == before + 1);
        View row = row(list, before);
        assertEquals(price, text(row, R.id.news_price));
        assertEquals(main.getString(R.string.buy), text(row, R.id.news_deal));
        assertEquals("10", text(row, R.id.news_amount));

        // Two deletes before the first reply: each confirmation removes its own order.
        add(main, -60);
        idleUntil("the second order", () -> list.getAdapter().getCount() == before + 2);
        // Counted before both taps so the two replies can be picked out by position in the
        // shown-dialog list.
        int shown = ShadowDialog.getShownDialogs().size();
        row.findViewById(R.id.delete).performClick();
        // Both delete taps happen before any idling, so neither reply has arrived when the second
        // is sent.
        row(list, before + 1).findViewById(R.id.delete).performClick();
        idleUntil("both replies", () -> ShadowDialog.getShownDialogs().size() == shown + 2);
        // subList(shown, shown + 2) covers exactly the two reply dialogs, and each is dismissed
        // with its positive button.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, shown + 2)) {
            assertEquals("删除成功", shadowOf((AlertDialog) d).getMessage().toString()); // resulttab 6000, Chinese
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The count returns to the baseline only if each confirmation removed a different order.
        idleUntil("orders removed", () -> list.getAdapter().getCount() == before);

        // Through the market (a buy above the buy price) it fills and becomes a position.
        String through = add(main, 1);
        idleUntil("the filled order among the positions", () -> {
            // The home tab is clicked on every poll before positions(main) is read. A group
            // matches when its fill price equals the submitted price and its lot column reads
            // "0.1".
            main.findViewById(R.id.radioButton_home1).performClick();
            ExpandableListView positions = positions(main);
            for (int i = 0; i < positions.getExpandableListAdapter().getGroupCount(); i++) {
                View g = positions.getExpandableListAdapter().getGroupView(i, false, null, positions);
                if (text(g, R.id.list_odd_trans).equals(through) && text(g, R.id.list_odd_sbnum).equals("0.1")) return true;
            }
            return false;
        });
    }
}
