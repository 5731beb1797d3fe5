/*
 * Robolectric test that sells with the deal helper and then opens the orders tab. It waits for the
 * expandable list to have a group and compares the first group and its child with the sale's
 * result screen. The checks cover order number, account, today's date, product, side, lots, amount
 * and price.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static com.galrarel.androidtrade.PositionsSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.PriceMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DealOrderJobTest {

    @Test
    public void dealtOrdersTabListsTheDeal() {
        BaseActivity main = login("100000001", "123456");
        // The sale's result screen is the source for the order number, product and price compared
        // below.
        PriceMsgActivity sold = deal(main, 1, false);
        String orderNo = text(sold, R.id.odd_name);

        main.findViewById(R.id.radioButton_order).performClick();
        // The list view or its adapter may not exist until the tab loads, and either one missing
        // counts as not ready.
        idleUntil("dealt orders", () -> {
            ExpandableListView l = (ExpandableListView) main.findViewById(R.id.dealorder_eplist);
            return l != null && l.getExpandableListAdapter().getGroupCount() > 0;
        });
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.dealorder_eplist);
        // Newest first.
        View child = expand(list, 0);
        assertEquals(orderNo, text(child, R.id.odd_nums));
        assertEquals("100000001", text(child, R.id.tv_input_user));
        // Only the yyyy-MM-dd prefix is compared, against today's date from the local clock, since
        // the time of the deal is not known.
        assertTrue(text(child, R.id.tv_input_date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        View group = group(list, 0);
        assertEquals(text(sold, R.id.products_name), text(group, R.id.list_odd_name));
        assertEquals(main.getString(R.string.sell), text(group, R.id.list_odd_sb));
        // One lot of LLSUSD is 5000.
        assertEquals(1.0, Double.parseDouble(text(group, R.id.list_odd_sbnum)), 0);
        assertEquals("5000", text(group, R.id.market_porl));
        // The listed price may differ from the result screen by up to 0.1.
        assertEquals(Double.parseDouble(text(sold, R.id.prices_nums)), Double.parseDouble(text(group, R.id.list_odd_trans)), 0.1);
        // The empty-list placeholder must be hidden once an order is listed.
        assertEquals(View.GONE, main.findViewById(R.id.dealorder_no).getVisibility());
    }
}
