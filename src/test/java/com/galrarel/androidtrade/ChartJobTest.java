/*
 * Robolectric tests for the chart tab in portrait and in the landscape screen. Each test logs in,
 * opens the chart and waits with idleUntil until the CandleStickChart shows candles for the
 * expected product at the expected spacing. awaitChart decides the product from prices: the newest
 * close must lie within 1% of the stored sell price. draw renders the chart onto a bitmap canvas
 * and counts the recorded rect and line paints by colour. Buttons switch chart type and period,
 * and popup pickers switch product. For the landscape screen, the test passes its result back to
 * the main activity itself with receiveResult before returnTo.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.horizontal_chart;
import com.galrarel.androidtrade.util.OHLCEntity;
import com.galrarel.androidtrade.view.CandleStickChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.text.SimpleDateFormat;
import java.util.List;

import app.pricing.db.PriceDao;

@RunWith(RobolectricTestRunner.class)
public class ChartJobTest {

    /**
     * Returns null until the chart layout is inflated, and awaitChart treats that null as not
     * ready yet.
     */
    static CandleStickChart chart(Activity a) {
        return (CandleStickChart) a.findViewById(R.id.candlestickchart);
    }

    /** Seconds between the two newest candles. */
    static long period(CandleStickChart c) throws Exception {
        // The data lists the newest candle first, so index 0 minus index 1 is positive. For
        // example, 09:02:00 and 09:01:00 differ by 60000 ms, which gives 60. It needs at least two
        // entries and throws a ParseException on any other date format.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<OHLCEntity> d = c.getOHLCData();
        return (f.parse(d.get(0).getDate()).getTime() - f.parse(d.get(1).getDate()).getTime()) / 1000;
    }

    /** Waits until the chart shows candles of the product, closes near its current sell price. */
    static void awaitChart(Activity a, String product, long seconds) {
        // The DAO is built once, but the sell price is read again on every poll, so the check
        // follows live prices.
        PriceDao dao = new PriceDao(a);
        idleUntil(product + " candles every " + seconds + " s", () -> {
            CandleStickChart c = chart(a);
            // A missing view, missing data or fewer than 20 candles all count as not loaded, so a
            // partly filled chart does not pass.
            if (c == null || c.getOHLCData() == null || c.getOHLCData().size() < 20) return false;
            // getSellAndBuy returns a comma-separated string, and only its first field is parsed
            // as the sell price.
            double sell = Double.parseDouble(dao.getSellAndBuy(product).split(",")[0]);
            try {
                // For example, a sell price of 1.1000 and a close of 1.1050 give |1.1050/1.1000 -
                // 1| ≈ 0.0045, which is under 0.01 and passes. The period must also match exactly,
                // so the wrong product or the wrong interval keeps the wait going.
                return Math.abs(c.getOHLCData().get(0).getClose() / sell - 1) < 0.01 && period(c) == seconds;
            } catch (Exception e) {
                // A date that fails to parse counts as not ready rather than failing the test.
                return false;
            }
        });
    }

    /** Draws the chart; {candle bodies, MA20 line segments}. */
    static int[] draw(CandleStickChart c) {
        // The bitmap takes the view's laid-out size, so the chart must already be measured;
        // createBitmap throws on a width or height of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888));
        c.draw(canvas);
        // Robolectric's legacy canvas shadow records each drawRect and drawLine call with its
        // Paint, so the counts come from that history and not from pixels.
        ShadowLegacyCanvas s = Shadow.extract(canvas);
        int bodies = 0, ma = 0;
        for (int i = 0; i < s.getRectPaintHistoryCount(); i++) {
            int color = s.getDrawnRect(i).paint.getColor();
            // Only rects in one of these two colours count as candle bodies; rects in any other
            // colour are ignored.
            if (color == 0xff179f16 || color == 0xffd50000) bodies++;
        }
        for (int i = 0; i < s.getLinePaintHistoryCount(); i++) {
            // Only lines in this one colour are counted as MA20 segments.
            if (s.getDrawnLine(i).paint.getColor() == 0xff00ff00) ma++;
        }
        return new int[]{bodies, ma};
    }

    /** Opens the picker (button id) and taps its row. */
    static void pick(Activity a, int button, int row) {
        // The click shows a popup window, and the application's latest popup is taken to be that
        // picker.
        a.findViewById(button).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_list);
        // The view comes from the adapter for that row, and row is passed as both position and id,
        // which imitates a user tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static BaseActivity openChartTab(String account, String password) {
        BaseActivity main = login(account, password);
        main.findViewById(R.id.radioButton_chart1).performClick();
        return main;
    }

    @Test
    public void chartTabDrawsCandlesAndFollowsControlsAndPrices() throws Exception {
        BaseActivity main = openChartTab("100000001", "123456");
        PriceDao dao = new PriceDao(main);
        String first = dao.getAllSelected().get(0).getPriceName();
        // The one-minute chart of the first selected product has to be on screen before services
        // start, so the initial load is checked apart from live updates.
        awaitChart(main, first, 60);
        startServices();
        CandleStickChart c = chart(main);
        assertEquals(dao.getNameByLocale(first), ((TextView) main.findViewById(R.id.title)).getText().toString());
        int[] candles = draw(c);
        assertTrue("candle bodies", candles[0] > 0);
        assertTrue("MA20 line", candles[1] > 0);

        main.findViewById(R.id.LineChart).performClick();
        // Line mode still draws the chart but produces no rects in either body colour.
        assertEquals("line mode draws no bodies", 0, draw(c)[0]);
        main.findViewById(R.id.CandleChart).performClick();
        assertTrue(draw(c)[0] > 0);

        // The live price line follows the prices.
        idleUntil("price line", () -> c.getRefreshPrice() > 0);
        double price = c.getRefreshPrice();
        // The first price is captured once, and any different value counts as movement.
        idleUntil("price line moves", () -> c.getRefreshPrice() != price);

        // ONECHART puts the next minute's candle in front.
        int size = c.getOHLCData().size();
        String newest = c.getOHLCData().get(0).getDate();
        // The longer limit of 75000 leaves room for a whole minute to turn before the new candle
        // appears.
        idleUntil("new candle", () -> c.getOHLCData().size() == size + 1, 75000);
        // The old newest date is now at index 1, which shows the candle was added at the front,
        // and the spacing is still 60 s.
        assertEquals(newest, c.getOHLCData().get(1).getDate());
        assertEquals(60, period(c));

        main.findViewById(R.id.oneHourChart).performClick();
        awaitChart(main, first, 3600);
        // Row 1 of the picker matches getAllSelected().get(1), the second selected product.
        pick(main, R.id.chart_selector, 1);
        String second = dao.getAllSelected().get(1).getPriceName();
        awaitChart(main, second, 3600);
        assertEquals(dao.getNameByLocale(second), ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void landscapeChartHasSameControlsAndReturnsItsProduct() throws Exception {
        BaseActivity main = openChartTab("100000001", "123456");
        PriceDao dao = new PriceDao(main);
        String first = dao.getAllSelected().get(0).getPriceName();
        String third = dao.getAllSelected().get(2).getPriceName();
        awaitChart(main, first, 60);

        main.findViewById(R.id.horizontal).performClick();
        // The intent is captured now because it is used for both result deliveries later,
        // including the second visit.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        leave(main);
        horizontal_chart land = awaitNext(horizontal_chart.class);
        awaitChart(land, first, 60);
        land.findViewById(R.id.LineChart).performClick();
        assertEquals(0, draw(chart(land))[0]);
        land.findViewById(R.id.CandleChart).performClick();
        land.findViewById(R.id.fiveMinChart).performClick();
        awaitChart(land, first, 300);
        // Row 2 of the landscape picker matches the third selected product.
        pick(land, R.id.chart_select, 2);
        awaitChart(land, third, 300);

        // A Back key-down finishes the landscape screen with a result carrying its product. Main
        // then shows the third product, but at 60 s and not at the landscape five-minute period.
        land.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(land.isFinishing());
        // Robolectric does not route results between activities, so the landscape code and intent
        // are handed to main here.
        shadowOf(main).receiveResult(started.intent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
        returnTo(main);
        awaitChart(main, third, 60);
        assertEquals(dao.getNameByLocale(third), ((TextView) main.findViewById(R.id.title)).getText().toString());

        // The system back action closes the landscape screen without a result; the chart stays.
        main.findViewById(R.id.horizontal).performClick();
        leave(main);
        land = awaitNext(horizontal_chart.class);
        land.onBackPressed();
        // Whatever result the landscape screen recorded is delivered, and main must still show the
        // third product afterwards.
        shadowOf(main).receiveResult(started.intent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
        returnTo(main);
        awaitChart(main, third, 60);
    }

    @Test
    public void landscapeChartAfterAnEmptyHistoryTakesTheNextCandle() {
        BaseActivity main = openChartTab("100000001", "123456");
        String first = new PriceDao(main).getAllSelected().get(0).getPriceName();
        awaitChart(main, first, 60);
        main.findViewById(R.id.horizontal).performClick();
        leave(main);
        horizontal_chart land = awaitNext(horizontal_chart.class);
        awaitChart(land, first, 60);
        // Replaces the shown history with an empty list.
        land.loadInitialChart("[]"); // a history that came back empty
        // Sends the chart refresh broadcast directly, so the next candle arrives without waiting
        // for a tick.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart"));
        // After an empty history, the refreshed candle must become the chart's only entry.
        idleUntil("the next candle", () -> chart(land).getOHLCData().size() == 1);
    }

    @Test
    public void periodTappedWhileFirstChartLoads() {
        BaseActivity main = login("100000001", "123456");
        main.findViewById(R.id.radioButton_chart1).performClick();
        // Running pending transactions makes the chart fragment's views exist, so the five-minute
        // button can be tapped while the first chart is still loading.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.fiveMinChart).performClick();
        // Passing means the period tapped during loading wins over the initial one-minute request.
        awaitChart(main, new PriceDao(main).getAllSelected().get(0).getPriceName(), 300);
    }
}
