/*
 * Tests the main screen after a login. It covers pushed prices reaching both the home list and the
 * local price store, and a restarted price service that raises no link-break broadcast. It also
 * covers tab switching, the reconnect dialog and NoInternet screen when the server or network is
 * lost, the double-back exit, and a start while the static network flag is already false.
 * showsStored compares a home row with a stored PriceDetail, and trendColour gives the colour each
 * trend code must be drawn in. timerThreads bounds the reconnect loop by counting threads named
 * "Timer-", and breaks counts WEB_BREAK_ACTION broadcasts. Tests that stop TradeServer or clear
 * the active network restore them in finally blocks.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.idleUntil;
import static com.galrarel.androidtrade.AppTestSupport.shownFragment;
import static com.galrarel.androidtrade.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.fragment.AccountFragment;
import com.galrarel.androidtrade.fragment.ChartFragment;
import com.galrarel.androidtrade.fragment.DealOrderFragment;
import com.galrarel.androidtrade.fragment.HomeFragment;
import com.galrarel.androidtrade.fragment.LimitedPriceFragment;
import com.galrarel.androidtrade.fragment.NoInternet;
import com.galrarel.androidtrade.fragment.StorageFragment;
import com.galrarel.androidtrade.service.HomePriceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.model.PriceDetail;
import app.pricing.db.PriceDao;
import tradeserver.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    private static int trendColour(int trend) {
        // Trend 0 maps to the first colour and 1 to the second; any other value, e.g. 2 or -1,
        // gets 0xffff0200.
        return trend == 0 ? 0xff46ED00 : trend == 1 ? 0xffFFFFFF : 0xffff0200;
    }

    /** The home row shows the stored quote: sell and buy parts, their trend colours, low and high. */
    private static boolean showsStored(View row, PriceDetail d) {
        // Only the middle views, sell2 and buy2, are checked for trend colour. Low and high are
        // compared as text with the stored values.
        return (text(row, R.id.pricelist_sell1) + text(row, R.id.pricelist_sell2) + text(row, R.id.pricelist_sell3))
                .equals(d.getSellPricePart1() + d.getSellPricePart2() + d.getSellPricePart3())
                && (text(row, R.id.pricelist_buy1) + text(row, R.id.pricelist_buy2) + text(row, R.id.pricelist_buy3))
                .equals(d.getBuyPricePart1() + d.getBuyPricePart2() + d.getBuyPricePart3())
                && ((TextView) row.findViewById(R.id.pricelist_sell2)).getCurrentTextColor() == trendColour(d.getSellTrend())
                && ((TextView) row.findViewById(R.id.pricelist_buy2)).getCurrentTextColor() == trendColour(d.getBuyTrend())
                && text(row, R.id.pricelist_lowsell).equals(d.getLowPrice())
                && text(row, R.id.pricelist_highbuy).equals(d.getHighPrice());
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number by default. This counts every
        // such live thread in the JVM, not just the app's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Prices pushed on the price feed are stored and shown in the home list as they come. */
    @Test
    public void pushedPricesRefreshHomeList() throws Exception {
        BaseActivity main = AppTestSupport.login("100000002", "654321");
        ListView list = (ListView) main.findViewById(R.id.home_listview);
        idleUntil("home list", () -> list.getAdapter().getCount() > 0);
        View first = list.getAdapter().getView(0, null, list);
        // The first row's sell price is captured so the wait below only ends on a changed price.
        String firstSell = text(first, R.id.pricelist_sell1) + text(first, R.id.pricelist_sell2) + text(first, R.id.pricelist_sell3);
        PriceDao prices = new PriceDao(main);
        idleUntil("a pushed price shown", () -> {
            View row = list.getAdapter().getView(0, null, list);
            // The row must both differ from the captured price and match the DAO's detail for the
            // product named in that row.
            return !firstSell.equals(text(row, R.id.pricelist_sell1) + text(row, R.id.pricelist_sell2) + text(row, R.id.pricelist_sell3))
                    && showsStored(row, prices.getPriceDetail(text(row, R.id.pricelist_name)));
        });

        // The price service started again while connected (the app back within a minute): the socket it replaces reports no break.
        ServiceController<HomePriceService> feed = Robolectric.buildService(HomePriceService.class).create().startCommand(0, 1);
        // Real sleeps, not looper idling, are used because the socket work runs off the main
        // thread. Breaks are counted after the first connection settles so only the restart is
        // measured.
        Thread.sleep(1500);
        long breaks = breaks();
        feed.startCommand(0, 2);
        Thread.sleep(3000);
        // An unchanged count means replacing the socket raised no WEB_BREAK_ACTION broadcast.
        assertEquals(breaks, breaks());
        feed.destroy();
    }

    private static long breaks() {
        // Counts every matching broadcast recorded so far, so it is cumulative and only
        // differences between two calls are meaningful.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.galrarel.androidtrade.action.WEB_BREAK_ACTION".equals(i.getAction())).count();
    }

    /**
     * Each tab shows its screen; a lost server link shows the reconnect dialog until the link is back;
     * a lost network shows NoInternet; back twice within 2 s leaves.
     */
    @Test
    public void tabsShowTheirScreens() throws Exception {
        BaseActivity main = AppTestSupport.login("100000004", "111111");
        // TimeService keeps ticking only while BaseActivity runs in a task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = main.getComponentName();
        // Makes the activity manager report a single running task whose base is this main screen.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals(HomeFragment.class, shownFragment(main));

        TradeServer.stop();
        // A one-element array lets the lambda hand out the dialog it matched. anyMatch stops at
        // the first match, so dialog[0] ends as the reconnect dialog.
        Dialog[] dialog = new Dialog[1];
        try {
            // another dialog (the home list's) may open after it
            idleUntil("reconnect dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> (dialog[0] = d).isShowing()
                    && d.findViewById(R.id.loading_message) != null
                    && main.getString(R.string.conagain).equals(((TextView) d.findViewById(R.id.loading_message)).getText().toString())));
            // while the server stays away, one reconnect loop runs: a failed attempt adds no timer
            long timers = timerThreads();
            Thread.sleep(12000);
            // Over twelve seconds of real time, at most two new Timer threads are tolerated.
            assertTrue(timerThreads() <= timers + 2);
            // A tab tapped while the link is down shows NoInternet alone.
            main.findViewById(R.id.radioButton_order).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(NoInternet.class, shownFragment(main));
        } finally {
            TradeServer.start();
        }
        // Once the server is back, the reconnect dialog must close and the home screen must be
        // shown again.
        idleUntil("reconnected", () -> !dialog[0].isShowing());
        assertEquals(HomeFragment.class, shownFragment(main));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the connectivity shadow reports no connection; the saved
        // info is put back in finally.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            idleUntil("no internet", () -> shownFragment(main) == NoInternet.class);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // The static flag must return to true before tabs are tested, or they would show
        // NoInternet.
        idleUntil("network back", () -> BaseActivity.networkAvailable);

        // tabs and screens are parallel by index, and home comes last so the loop leaves the main
        // screen on home.
        int[] tabs = {R.id.radioButton_chart1, R.id.radioButton_order, R.id.radioButton_storage1,
                R.id.radioButton_account1, R.id.radioButton_limitedprice1, R.id.radioButton_home1};
        Class<?>[] screens = {ChartFragment.class, DealOrderFragment.class, StorageFragment.class,
                AccountFragment.class, LimitedPriceFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shownFragment(main));
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The two back presses run with no looper time passing between them, so the second one
        // falls inside the 2 s window. The first only shows the exit toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** Started while offline, the main screen shows NoInternet; with the network back the home tab shows home. */
    @Test
    public void startedOfflineShowsHomeOnceNetworkIsBack() {
        // The network was lost under an earlier main screen, which was left before it came back.
        BaseActivity.networkAvailable = false;
        BaseActivity main = AppTestSupport.login("100000004", "111111");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Even after the flag is back, the screen stays on NoInternet until the home tab is
        // tapped.
        idleUntil("network back", () -> BaseActivity.networkAvailable);
        assertEquals(NoInternet.class, shownFragment(main));
        main.findViewById(R.id.radioButton_home1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, shownFragment(main));
    }
}
