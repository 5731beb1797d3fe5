package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.awaitNext;
import static com.galrarel.androidtrade.AppTestSupport.idleUntil;
import static com.galrarel.androidtrade.AppTestSupport.leave;
import static com.galrarel.androidtrade.AppTestSupport.returnTo;
import static com.galrarel.androidtrade.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.PriceMsgActivity;
import com.galrarel.androidtrade.activity.SellandBuyActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the position and order job tests, done on the screens as a user does them. */
final class PositionsSupport {

    private PositionsSupport() {
    }

    /**
     * From the home tab: taps the product's row, buys (or sells) the default lots on the deal
     * screen, confirms in the popup and closes the result and the deal screen. Returns the result
     * screen (order number odd_name, price prices_nums).
     */
    static PriceMsgActivity deal(BaseActivity main, int row, boolean buy) {
        // The home tab is tapped first so that home_listview exists before it is waited on.
        main.findViewById(R.id.radioButton_home1).performClick();
        idleUntil("home list", () -> {
            ListView list = (ListView) main.findViewById(R.id.home_listview);
            // The adapter must hold at least row + 1 entries, or getView(row) below has nothing to
            // build; row 0 needs a count of 1.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > row;
        });
        ListView list = (ListView) main.findViewById(R.id.home_listview);
        // The row's view is built by the adapter, so the row need not be on screen. The position
        // is also passed as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        leave(main);
        SellandBuyActivity deal = awaitNext(SellandBuyActivity.class);
        idleUntil("deal page", () -> deal.findViewById(R.id.choice_number) != null);
        deal.findViewById(buy ? R.id.buy_relayout : R.id.sell_relayout).performClick();
        // The confirm popup is taken as the application's latest popup window, so no other popup
        // may open between the tap and this line.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sb_popok).performClick();
        PriceMsgActivity result = awaitNext(PriceMsgActivity.class);
        // The result screen is closed first, then the deal screen, and only then is main taken
        // back.
        result.findViewById(R.id.close_btn).performClick();
        deal.findViewById(R.id.pricesell_back).performClick();
        returnTo(main);
        return result;
    }

    /** Shows the positions tab and waits for its list (or store_no). */
    static ExpandableListView positions(BaseActivity main) {
        main.findViewById(R.id.radioButton_storage1).performClick();
        idleUntil("positions", () -> {
            ExpandableListView list = (ExpandableListView) main.findViewById(R.id.storage_eplist);
            // An empty positions tab also ends the wait, shown by store_no. The list then has no
            // groups and rowOf returns -1.
            return list != null && (list.getExpandableListAdapter().getGroupCount() > 0
                    || main.findViewById(R.id.store_no).getVisibility() == View.VISIBLE);
        });
        return (ExpandableListView) main.findViewById(R.id.storage_eplist);
    }

    /** The group of the list whose child shows order number orderNo, or -1. */
    static int rowOf(ExpandableListView list, String orderNo) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Only child 0 of each group is read. A null convertView makes a fresh view each time.
            // The first matching group wins.
            View child = list.getExpandableListAdapter().getChildView(i, 0, true, null, list);
            if (text(child, R.id.odd_nums).equals(orderNo)) return i;
        }
        return -1;
    }

    /** Row position as the list shows it, built by its adapter (so it need not be in sight). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Header of group row as the list shows it. */
    static View group(ExpandableListView list, int row) {
        return list.getExpandableListAdapter().getGroupView(row, list.isGroupExpanded(row), null, list);
    }

    /** Taps the header of group row (unless it is open) and returns its child row. */
    static View expand(ExpandableListView list, int row) {
        // Tapping a header that is already open would close it, so open groups are not tapped.
        if (!list.isGroupExpanded(row)) {
            // performItemClick takes the flat position, not the group index. If group 0 is open
            // with one child, group 1 sits at flat position 2.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row));
            list.performItemClick(group(list, row), flat, row);
        }
        return list.getExpandableListAdapter().getChildView(row, 0, true, null, list);
    }

    /** Waits for an alert shown after the alert before, and returns it. */
    static AlertDialog awaitAlert(AlertDialog before) {
        // The alert is compared by identity with before, so an older alert that is still showing
        // does not end the wait. before may be null.
        idleUntil("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
