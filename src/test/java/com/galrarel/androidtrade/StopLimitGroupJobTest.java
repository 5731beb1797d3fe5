/*
 * Exercises stop-limit groups on a fresh buy position. It opens the position's group list, empty
 * at first, and adds a group through the add screen, checking its refusal without a stop, its
 * suggested stop and its arrow steps. Another client of the same account adds two more groups, and
 * the list must show three rows. Two deletes sent back to back must remove one row each. Last, the
 * add screen is opened and left unsent, and the resumed list still deletes the remaining group.
 * The order number from the deal result is what links the screens: rowOf finds the position by it
 * and the add screen must show it.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static com.galrarel.androidtrade.PositionsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.StopLimitGroupActivity;
import com.galrarel.androidtrade.activity.StoreGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StopLimitGroupJobTest {

    @Test
    public void groupIsAddedListedAndDeleted() {
        BaseActivity main = login("100000002", "654321");
        // The order number is read from the deal result's odd_name field; rowOf then matches it
        // against each child's odd_nums.
        String orderNo = text(deal(main, 0, true), R.id.odd_name);
        ExpandableListView list = positions(main);
        View child = expand(list, rowOf(list, orderNo));
        assertEquals(View.GONE, child.findViewById(R.id.store_hiden).getVisibility());

        leave(main);
        child.findViewById(R.id.group_set).performClick();
        StoreGroupActivity groups = awaitNext(StoreGroupActivity.class);
        idleUntil("no groups yet", () -> groups.findViewById(R.id.group_emp).isShown());

        leave(groups);
        groups.findViewById(R.id.group_add).performClick();
        StopLimitGroupActivity add = awaitNext(StopLimitGroupActivity.class);
        assertEquals(orderNo, text(add, R.id.add_num));
        add.findViewById(R.id.submit).performClick();
        // Submitting before the stop loss is ticked yields the toastlimit toast.
        assertEquals(add.getString(R.string.toastlimit), ShadowToast.getTextOfLatestToast());
        // Ticking stop loss suggests the market price less 1.00 (ndigit 10_1_2); the shown market
        // price may be a push behind.
        ((CheckBox) add.findViewById(R.id.loss_check)).setChecked(true);
        String stop = text(add, R.id.stoplossprice);
        // The tolerance of 0.3 allows for the market price moving between display and suggestion.
        // For example, a market of 1234.50 expects a stop near 1233.50.
        assertEquals(Double.parseDouble(text(add, R.id.market_Price)) - 1.0, Double.parseDouble(stop), 0.3);
        // With the price cleared the arrows step from the last price set.
        ((EditText) add.findViewById(R.id.stoplossprice)).setText("");
        // From an empty box, one step left and then one right land back on the stop that was
        // shown, so the box equals stop again.
        add.findViewById(R.id.loss_left).performClick();
        add.findViewById(R.id.loss_right).performClick();
        assertEquals(stop, text(add, R.id.stoplossprice));
        // Half the position's lot, so that more groups fit on it.
        ((Spinner) add.findViewById(R.id.loss_hands)).setSelection(1);
        // Idling the main looper lets the spinner's selection handling run before submit reads the
        // chosen lots.
        shadowOf(Looper.getMainLooper()).idle();
        // The current latest alert is saved so that awaitAlert waits for a new one rather than
        // returning this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        add.findViewById(R.id.submit).performClick();
        AlertDialog done = awaitAlert(before);
        assertEquals("SUCCESSFULLY SET", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success alert closes the add screen, and no further activity is queued
        // afterwards.
        idleUntil("add screen closed", add::isFinishing);
        // It goes back to the list it came from, which reloads.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Two more groups of 10, set meanwhile from another phone of the account.
        for (int i = 0; i < 2; i++) {
            // Each request adds a group on the same order with the same stop, a STOPAMOUNT of 10
            // and no limit.
            otherClient("{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENSTOPLIMITGROUP\",\"ORDERNO\":\"" + orderNo + "\",\"ACCOUNT\":\"100000002\",\"STOP\":\""
                    + stop + "\",\"LIMIT\":\"0\",\"STOPAMOUNT\":\"10\",\"LIMITAMOUNT\":\"0\",\"STOPDEALTYPE\":\"3\",\"LIMITDEALTYPE\":\"3\",\"DURATION\":\"1\"}");
        }
        returnTo(groups);
        ListView rows = (ListView) groups.findViewById(R.id.group_list);
        // Three rows are expected: the group added on screen plus the two added by the other
        // client.
        idleUntil("the new groups", () -> rows.getAdapter().getCount() == 3);
        View group = row(rows, 0);
        assertFalse(groups.findViewById(R.id.group_emp).isShown());
        assertEquals(stop, text(group, R.id.grstop_price));
        assertEquals("0.5", text(group, R.id.grstop_num));
        assertEquals("50", text(group, R.id.grstop_num1));
        assertEquals(groups.getString(R.string.auto), text(group, R.id.grstop_type));
        // Two deletes tapped before the first reply: each reply removes its own row.
        row(rows, 1).findViewById(R.id.group_delete).performClick();
        // Both deletes come from views built before any reply arrives. The count must settle at
        // exactly 1, and the survivor must still be the on-screen group.
        row(rows, 2).findViewById(R.id.group_delete).performClick();
        idleUntil("two groups deleted", () -> rows.getAdapter().getCount() == 1);
        assertEquals("50", text(row(rows, 0), R.id.grstop_num1));

        // Add opened once more and left unsent: the list pauses (its socket closes) and resumes.
        leave(groups);
        groups.findViewById(R.id.group_add).performClick();
        // The fresh add screen is left through back without submitting anything.
        awaitNext(StopLimitGroupActivity.class).findViewById(R.id.back).performClick();
        returnTo(groups);
        // group is the row 0 view built earlier, and its delete still works after the list
        // resumes, leaving it empty with group_emp shown.
        group.findViewById(R.id.group_delete).performClick();
        idleUntil("group deleted", () -> groups.findViewById(R.id.group_emp).isShown() && rows.getAdapter().getCount() == 0);
    }
}
