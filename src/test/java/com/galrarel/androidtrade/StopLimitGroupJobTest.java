package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static com.galrarel.androidtrade.PositionsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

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
        assertEquals(add.getString(R.string.toastlimit), ShadowToast.getTextOfLatestToast());
        // Ticking stop loss suggests the market price less 1.00 (ndigit 10_1_2); the shown market
        // price may be a push behind.
        ((CheckBox) add.findViewById(R.id.loss_check)).setChecked(true);
        String stop = text(add, R.id.stoplossprice);
        assertEquals(Double.parseDouble(text(add, R.id.market_Price)) - 1.0, Double.parseDouble(stop), 0.3);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        add.findViewById(R.id.submit).performClick();
        AlertDialog done = awaitAlert(before);
        assertEquals("SUCCESSFULLY SET", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("add screen closed", add::isFinishing);
        // It goes back to the list it came from, which reloads.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        returnTo(groups);
        ListView rows = (ListView) groups.findViewById(R.id.group_list);
        idleUntil("the new group", () -> rows.getAdapter().getCount() == 1);
        View group = row(rows, 0);
        assertFalse(groups.findViewById(R.id.group_emp).isShown());
        assertEquals(stop, text(group, R.id.grstop_price));
        assertEquals("1.0", text(group, R.id.grstop_num));
        assertEquals("100", text(group, R.id.grstop_num1));
        assertEquals(groups.getString(R.string.auto), text(group, R.id.grstop_type));

        // Add opened once more and left unsent: the list pauses (its socket closes) and resumes.
        leave(groups);
        groups.findViewById(R.id.group_add).performClick();
        awaitNext(StopLimitGroupActivity.class).findViewById(R.id.back).performClick();
        returnTo(groups);
        group.findViewById(R.id.group_delete).performClick();
        idleUntil("group deleted", () -> groups.findViewById(R.id.group_emp).isShown() && rows.getAdapter().getCount() == 0);
    }
}
