/*
 * Robolectric tests for the deal screen of one product, signed in with an English-language
 * account. tapHomeRow waits for the home list, taps a row and returns the SellandBuyActivity once
 * its pages are inflated. The row index decides the product: 3 is GBPUSD and 4 is USDJPY, as the
 * asserts show. Tests press buttons, confirm popups and dialogs, then wait with idleUntil for
 * screen text to change; deal results open a PriceMsgActivity. The chart-page tests read the
 * CandleStickChart, and one of them starts ChartRefreshService itself from the recorded start
 * intent and destroys it in a finally block. The last test restarts TradeServer and counts the
 * receivers the page has registered.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import app.pricing.db.PriceDao;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.PriceMsgActivity;
import com.galrarel.androidtrade.activity.SellandBuyActivity;
import com.galrarel.androidtrade.fragment.SellbuyFragment2;
import com.galrarel.androidtrade.service.ChartRefreshService;
import com.galrarel.androidtrade.util.OHLCEntity;
import com.galrarel.androidtrade.view.CandleStickChart;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tradeserver.TradeServer;

/** Dealing on one product: the deal screen, a deal, one-click mode and the chart page. Account 100000002 (English). */
@RunWith(RobolectricTestRunner.class)
public class DealJobTest {

    static SellandBuyActivity tapHomeRow(BaseActivity main, int row) {
        // Waits until the adapter holds more than row entries, so getView(row) below is in range.
        idleUntil("home list", () -> {
            ListView list = (ListView) main.findViewById(R.id.home_listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > row;
        });
        ListView list = (ListView) main.findViewById(R.id.home_listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        SellandBuyActivity deal = awaitNext(SellandBuyActivity.class);
        // The presence of buy_position shows the deal pages are inflated, and callers read it
        // straight away.
        idleUntil("deal pages", () -> deal.findViewById(R.id.buy_position) != null);
        return deal;
    }

    @Test
    public void dealScreenShowsProductLivePricesLotsAndPosition() {
        SellandBuyActivity deal = tapHomeRow(login("100000002", "654321"), 3);
        assertEquals("GBPUSD", text(deal, R.id.home_title));
        // Each price is split over three TextViews, and joining them gives the full number; for
        // example "1.26" + "54" + "3" reads as 1.26543.
        String sell = text(deal, R.id.price1_sellnum1) + text(deal, R.id.price1_sellnum2) + text(deal, R.id.price1_sellnum3);
        String buy = text(deal, R.id.price1_buynum1) + text(deal, R.id.price1_buynum2) + text(deal, R.id.price1_buynum3);
        // Sell must be below buy, which also shows the two rows are not swapped.
        assertTrue(sell + " < " + buy, Double.parseDouble(sell) < Double.parseDouble(buy));
        // The first sell string is kept, and a change in any of its three parts counts as a new
        // price.
        idleUntil("a new price", () -> !sell.equals(text(deal, R.id.price1_sellnum1) + text(deal, R.id.price1_sellnum2)
                + text(deal, R.id.price1_sellnum3)));
        // GETDEFAULTLOT "1_0.1_0.5_1_2_5": 1 lot chosen, 100000 per lot
        assertEquals("1", text(deal, R.id.input_number));
        assertEquals("100000", text(deal, R.id.choice_number));
        deal.findViewById(R.id.right_btn1).performClick();
        assertEquals("2", text(deal, R.id.input_number));
        deal.findViewById(R.id.left_btn2).performClick();
        assertEquals("0.1", text(deal, R.id.input_number));
        // NEWDEALORDER: the account closes first (WhetherPriorityClosed 2), lots shown whole
        assertTrue(((RadioButton) deal.findViewById(R.id.store_sub)).isChecked());
        // Positions must be plain digit strings, with no sign, decimal point or separator.
        assertTrue(text(deal, R.id.buy_position).matches("\\d+"));
        assertTrue(text(deal, R.id.sell_position).matches("\\d+"));
    }

    @Test
    public void buyConfirmedInPopupShowsOrderThenPositionAndProfitMove() {
        SellandBuyActivity deal = tapHomeRow(login("100000002", "654321"), 4);
        // The position is read before the order so the later wait can check that exactly the
        // ordered amount was added.
        int before = Integer.parseInt(text(deal, R.id.buy_position));
        // store_add opens a position instead of closing one. right_btn1 then raises the lot from 1
        // to 2, so the popup shows 2 lots and 2 × 100000 = 200000.
        deal.findViewById(R.id.store_add).performClick();
        deal.findViewById(R.id.right_btn1).performClick();
        deal.findViewById(R.id.buy_relayout).performClick();
        // The confirmation popup is the application's latest popup window, and its fields are
        // checked before OK is pressed.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("USDJPY", text(pop, R.id.products_name));
        assertEquals("Buy", text(pop, R.id.change_sb));
        assertEquals("2", text(pop, R.id.amouny_lots));
        assertEquals("200000", text(pop, R.id.amouny_nums));
        pop.findViewById(R.id.sb_popok).performClick();

        PriceMsgActivity result = awaitNext(PriceMsgActivity.class);
        assertEquals("Succeeded", text(result, R.id.odd_state));
        assertTrue(text(result, R.id.odd_name).matches("\\d+"));
        assertEquals("USDJPY", text(result, R.id.products_name));
        assertTrue(Double.parseDouble(text(result, R.id.prices_nums)) > 100);
        assertEquals("Buy", text(result, R.id.change_sb));
        assertEquals("200000", text(result, R.id.amouny_nums));

        // The buy position must grow by exactly the 200000 ordered; for example, 0 becomes 200000.
        idleUntil("position", () -> Integer.parseInt(text(deal, R.id.buy_position)) == before + 200000);
        // bought at Ask + spread, valued at Bid: a loss as soon as the position is held
        idleUntil("profit and loss", () -> text(deal, R.id.buy_market_pro_loss).startsWith("-"));
    }

    @Test
    public void oneClickDealAtAFarPriceShowsTheReason() throws Exception {
        // Only the server is started and the login is done by hand, so no feed overwrites the
        // price stored below.
        startServer();
        submitLogin(openLogin(), "100000002", "654321");
        SellandBuyActivity deal = tapHomeRow(awaitNext(BaseActivity.class), 2);
        deal.findViewById(R.id.sellok_faslt).performClick();
        // Pressing the dialog's positive button switches one-click mode on, and waiting until the
        // dialog is hidden lets that switch finish first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("one-click on", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // the stored price lags far behind the market (no price feed runs here)
        new PriceDao(deal).updatePriceInfo(new JSONObject("{\"PriceInfo\":[{\"ProductNameEng\":\"EURUSD\",\"Bid\":1.5,"
                + "\"Ask\":1.5001,\"OriginBid\":1.5,\"OriginAsk\":1.5001,\"Active\":1}]}"));
        // In one-click mode the sell is sent without a confirmation popup, as the null popup check
        // below confirms.
        deal.findViewById(R.id.sell_relayout).performClick();
        PriceMsgActivity result = awaitNext(PriceMsgActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("Failed", text(result, R.id.odd_state));
        // The reason text is compared exactly, including the full-width colon before the code.
        assertEquals("Sorry! Current price has changed, please try again.CODE：008", text(result, R.id.odd_reason));
    }

    /** In one-click mode, close all tapped on buy and at once on sell closes both sides. */
    @Test
    public void oneClickCloseAllOnBothSidesClosesBoth() {
        SellandBuyActivity deal = tapHomeRow(login("100000002", "654321"), 4);
        deal.findViewById(R.id.sellok_faslt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Same one-click switch as above; both orders below then go out without popups.
        idleUntil("one-click on", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Opens one position on each side, waiting for each result screen before the next tap.
        deal.findViewById(R.id.store_add).performClick();
        deal.findViewById(R.id.buy_relayout).performClick();
        awaitNext(PriceMsgActivity.class);
        deal.findViewById(R.id.sell_relayout).performClick();
        awaitNext(PriceMsgActivity.class);
        idleUntil("both sides held", () -> !text(deal, R.id.buy_position).equals("0") && !text(deal, R.id.sell_position).equals("0"));
        // store_suball chooses closing everything. The two taps follow each other without waiting,
        // so both close requests are sent back to back.
        deal.findViewById(R.id.store_suball).performClick();
        deal.findViewById(R.id.buy_relayout).performClick();
        deal.findViewById(R.id.sell_relayout).performClick();
        idleUntil("both sides closed", () -> text(deal, R.id.buy_position).equals("0") && text(deal, R.id.sell_position).equals("0"));
    }

    /** The first product's deal screen on its chart page, with the history shown. */
    static SellandBuyActivity chartPage() {
        SellandBuyActivity deal = tapHomeRow(login("100000002", "654321"), 0);
        deal.findViewById(R.id.chart).performClick();
        // More than 100 candles counts as the history being shown.
        idleUntil("candles", () -> chart(deal) != null && chart(deal).getOHLCData() != null
                && chart(deal).getOHLCData().size() > 100);
        return deal;
    }

    @Test
    public void chartPageShowsCandlesAddsANewOneAndThePriceLine() {
        SellandBuyActivity deal = chartPage();
        // Robolectric records startService calls without running them, so the test builds the
        // service from that recorded intent.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChartRefreshService.class.getName(), asked.getComponent().getClassName());
        // Only onCreate runs on this controller; the finally block below destroys it.
        ServiceController<ChartRefreshService> refresh = Robolectric.buildService(ChartRefreshService.class, asked).create();
        try {
            String newest = chart(deal).getOHLCData().get(0).getDate();
            idleUntil("price line", () -> chart(deal).getRefreshPrice() > 1000);
            // the next minute's candle comes with a ChartRefreshService tick after the minute turns
            idleUntil("new candle", () -> !newest.equals(chart(deal).getOHLCData().get(0).getDate()), 75000);
            // The dates use a fixed-width year-first format, so string order is time order, and a
            // greater string means a newer candle.
            assertTrue(chart(deal).getOHLCData().get(0).getDate().compareTo(newest) > 0);
        } finally {
            refresh.destroy(); // its timer would tick into later tests
        }
    }

    /**
     * Returns null until the chart page is inflated, and chartPage's wait checks for that.
     */
    static CandleStickChart chart(Activity a) {
        return (CandleStickChart) a.findViewById(R.id.candlestickchart);
    }

    @Test
    public void emptyChartShowsNoData() {
        // A bare FragmentActivity with no login or product hosts the page, so only the parsing and
        // empty-state code runs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SellbuyFragment2 page = new SellbuyFragment2();
        host.getSupportFragmentManager().beginTransaction().add(page, "chart").commit();
        // The page is attached at once, so parseHistoryData runs on a fragment whose view exists.
        host.getSupportFragmentManager().executePendingTransactions();
        // An empty JSON array is the empty-history case and must show the no-data toast.
        page.parseHistoryData("[]");
        assertEquals("No chart data", ShadowToast.getTextOfLatestToast());
        // the next live candle starts the chart (no product here, so no chart id either)
        page.updateLatestCandle("[{\"p_date\":\"2026-12-13 09:01:00.000000\",\"p_open\":\"1.1\",\"p_high\":\"1.2\","
                + "\"p_low\":\"1.0\",\"p_close\":\"1.15\"}]", null);
        // The live candle becomes the only entry of a chart that had no history.
        assertEquals(1, ((CandleStickChart) page.getView().findViewById(R.id.candlestickchart)).getOHLCData().size());
    }

    @Test
    public void chartPageReloadsAfterAServerDropKeepingOneReceiverEach() {
        SellandBuyActivity deal = chartPage();
        // The reference is kept so a reload shows up as the chart holding a different list object.
        List<OHLCEntity> shown = chart(deal).getOHLCData();
        // Stopping and starting the server imitates a dropped connection.
        TradeServer.stop();
        TradeServer.start();
        idleUntil("candles again", () -> {
            // Each poll moves the main looper clock on by 1 s, so the reconnect delay passes
            // during the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the chart connects again 3 s after the drop
            return chart(deal).getOHLCData() != shown && chart(deal).getOHLCData().size() > 100;
        });
        // the refresh and the price receiver
        assertEquals(2, receiversOf(SellbuyFragment2.class));
    }
}
