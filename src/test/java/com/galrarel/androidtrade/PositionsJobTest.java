/*
 * Checks the positions tab. A buy deal appears as a row whose side, lots, fill price, market price
 * and profit follow pushed prices. Closing through the clear screen steps through lot tiers,
 * reports the sale and drops the row, and the empty notice shows once no rows remain. Two further
 * tests check that a recycled group view blanks a missing transaction price, and that detaching
 * and reattaching the tab's fragment lists each order once. The tests open deals, find rows by
 * order number and read group and child views through the static helpers imported from
 * AppTestSupport and PositionsSupport. profit gives the expected profit text, and reloaded waits
 * for the list to drop a closed order.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static com.galrarel.androidtrade.PositionsSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.ClearMsgActivity;
import com.galrarel.androidtrade.activity.PriceMsgActivity;
import com.galrarel.androidtrade.activity.StoreClearActivity;
import com.galrarel.androidtrade.fragment.StorageFragment;
import com.galrarel.androidtrade.util.Storage;

import app.adapter.StorageExpandableAdapter;
import app.pricing.db.PriceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PositionsJobTest {

    /** Profit and loss of a 100-unit buy (LLGUSD, rate 1) at deal when the sell price is market. */
    static String profit(String market, String deal) {
        // For example, market "2351.20" and deal "2350.50" give 0.70 × 100 = 70.00. The "%.2f"
        // format rounds away the floating-point error in the subtraction.
        return String.format("%.2f", (Double.parseDouble(market) - Double.parseDouble(deal)) * 100);
    }

    @Test
    public void positionsTabListsBuyWithProfitFollowingPrices() {
        BaseActivity main = login("100000001", "123456");
        PriceMsgActivity bought = deal(main, 0, true);
        // The order number shown on the deal result screen is the key used to find the row in the
        // list.
        String orderNo = text(bought, R.id.odd_name);

        ExpandableListView list = positions(main);
        int row = rowOf(list, orderNo);
        // rowOf returns a negative value when no row carries the order number.
        assertTrue(row >= 0);
        View child = expand(list, row);
        assertEquals(main.getString(R.string.buy), text(group(list, row), R.id.list_odd_sb));
        assertEquals("1", text(group(list, row), R.id.list_odd_sbnum));
        // The server's fill price, near the price the deal screen sent.
        String price = text(group(list, row), R.id.list_odd_trans);
        // The fill price may differ by up to 3.0 from the price the deal screen showed.
        assertEquals(Double.parseDouble(text(bought, R.id.prices_nums)), Double.parseDouble(price), 3.0);
        assertEquals(View.GONE, main.findViewById(R.id.store_no).getVisibility());

        // The pushed prices move the market price and the profit and loss with it (the tab is
        // shown again if a link broadcast switched to home meanwhile).
        String market = text(child, R.id.list_odd_market);
        idleUntil("a new price", () -> {
            ExpandableListView shown = positions(main);
            int r = rowOf(shown, orderNo);
            View c = expand(shown, r);
            // A new market price alone is not enough: the profit column must also equal profit()
            // for that market and the fill price.
            return !text(c, R.id.list_odd_market).equals(market)
                    && text(group(shown, r), R.id.market_porl).equals(profit(text(c, R.id.list_odd_market), price));
        });
    }

    @Test
    public void closeOffersTiersAndRemovesThePosition() {
        BaseActivity main = login("100000001", "123456");
        String orderNo = text(deal(main, 0, true), R.id.odd_name);
        ExpandableListView list = positions(main);
        int row = rowOf(list, orderNo);
        // The market price is read before leaving, so the clear screen's starting price can be
        // compared with it.
        String market = text(expand(list, row), R.id.list_odd_market);

        leave(main);
        group(list, row).findViewById(R.id.list_odd_clear).performClick();
        StoreClearActivity clear = awaitNext(StoreClearActivity.class);
        assertEquals(orderNo, text(clear, R.id.clear_odd));
        assertEquals(main.getString(R.string.buy), text(clear, R.id.clear_sellbuy));
        // A buy closes at the sell price (the buy price is 0.70 above it), which follows the pushes.
        assertEquals(Double.parseDouble(market), Double.parseDouble(text(clear, R.id.clear_markets)), 0.3);
        String shown = text(clear, R.id.clear_markets);
        idleUntil("a new sell price", () -> !text(clear, R.id.clear_markets).equals(shown));
        // After a push, the clear screen must show exactly what PriceDao currently stores for
        // LLGUSD.
        assertEquals(new PriceDao(clear).getPrice("LLGUSD", "1"), text(clear, R.id.clear_markets));
        // Tiers of LLGUSD below the 100 held (10, 50), then all of it; the steps stop at both ends.
        assertEquals("1.0", text(clear, R.id.clear_text));
        clear.findViewById(R.id.clear_add).performClick();
        assertEquals("1.0", text(clear, R.id.clear_text));
        for (String lots : new String[]{"0.5", "0.1", "0.1"}) {
            clear.findViewById(R.id.clear_sub).performClick();
            assertEquals(lots, text(clear, R.id.clear_text));
        }
        clear.findViewById(R.id.clear_add).performClick();
        clear.findViewById(R.id.clear_add).performClick();
        assertEquals("1.0", text(clear, R.id.clear_text));

        clear.findViewById(R.id.clear_ok).performClick();
        ClearMsgActivity result = awaitNext(ClearMsgActivity.class);
        // Confirming finishes the clear screen and opens the result. The result reports success,
        // the opposite side (sell) and 100 units.
        assertTrue(clear.isFinishing());
        assertEquals(main.getString(R.string.succeed), text(result, R.id.odd_state));
        assertEquals(main.getString(R.string.sell), text(result, R.id.change_sb));
        assertEquals("100", text(result, R.id.amouny_nums));
        result.findViewById(R.id.close_btn).performClick();

        returnTo(main);
        reloaded(main, list, orderNo);

        // With every other position closed as well, the tab says there are none.
        while (list.getExpandableListAdapter().getGroupCount() > 0) {
            String next = text(expand(list, 0), R.id.odd_nums);
            leave(main);
            group(list, 0).findViewById(R.id.list_odd_clear).performClick();
            awaitNext(StoreClearActivity.class).findViewById(R.id.clear_ok).performClick();
            awaitNext(ClearMsgActivity.class).findViewById(R.id.close_btn).performClick();
            returnTo(main);
            reloaded(main, list, next);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.store_no).getVisibility());
    }

    @Test
    public void recycledRowShowsAnEmptyTransactionPrice() {
        // Both entries are buys, but only the first has a product and transaction price.
        Storage priced = new Storage(), empty = new Storage();
        priced.setSellbuy("1");
        priced.setProduct("LLGUSD");
        priced.setTransaction("2350.5");
        empty.setSellbuy("1");
        StorageExpandableAdapter adapter = new StorageExpandableAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(priced, empty));
        View row = adapter.getGroupView(0, false, null, null);
        // A transaction of "2350.5" is shown with two decimals.
        assertEquals("2350.50", text(row, R.id.list_odd_trans));
        // The first row is passed back as convertView; the second entry has no transaction, so the
        // reused view must show blank text rather than "2350.50".
        assertEquals("", text(adapter.getGroupView(1, false, row, null), R.id.list_odd_trans));
    }

    @Test
    public void positionsViewMadeAgainListsEachOrderOnce() {
        BaseActivity main = login("100000001", "123456");
        deal(main, 0, true);
        // The row count before detaching is the value each rebuilt view must show again.
        int rows = positions(main).getExpandableListAdapter().getGroupCount();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment tab = fm.findFragmentById(R.id.content);
        assertTrue(tab instanceof StorageFragment);
        // twice: the second view's price receiver is registered and unregistered as well
        for (int i = 0; i < 2; i++) {
            // executePendingTransactions runs each commit at once, so the fragment's view is
            // destroyed and made anew within each pass.
            fm.beginTransaction().detach(tab).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(tab).commit();
            fm.executePendingTransactions();
            // The wait ends once the latest dialog is no longer showing.
            idleUntil("orders again", () -> !ShadowDialog.getLatestDialog().isShowing());
            // tab.getView() is the view made by the latest attach; a count above rows would mean
            // orders were listed twice.
            assertEquals(rows, ((ExpandableListView) tab.getView().findViewById(R.id.storage_eplist))
                    .getExpandableListAdapter().getGroupCount());
        }
    }

    /** Waits for the list reloaded after a close, without the closed order. */
    static void reloaded(BaseActivity main, ExpandableListView list, String closed) {
        // rowOf alone would also be true for a list that is briefly empty during the reload. The
        // wait therefore also requires rows to be present or store_no to be visible.
        idleUntil("the list without " + closed, () -> rowOf(list, closed) < 0
                && (list.getExpandableListAdapter().getGroupCount() > 0
                || main.findViewById(R.id.store_no).getVisibility() == View.VISIBLE));
    }
}
