/*
 * Checks the background work of a logged-in client. The first test fakes a task list whose base
 * activity is BaseActivity and logs in. It then checks the on-screen clock, that TimeService is
 * not stopped while that task briefly leaves the list, and that an order filled by the server
 * produces a notification naming its order number. It also checks that a second login of the same
 * account brings the out_line_title dialog, AppStart and then the login screen. The second test
 * creates ProtectService alone and waits for it to start TimeService. bracketElsewhere talks to
 * the server directly through otherClient, not through the screens.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.AppStart;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.LoginActivity;
import com.galrarel.androidtrade.service.ProtectService;
import com.galrarel.androidtrade.service.TimeService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceJobTest {

    /**
     * The same account is used by bracketElsewhere and by the screen login, so pushes for its
     * orders reach the logged-in client.
     */
    static final String ACCOUNT = "100000004";

    /** A buy of the account made elsewhere, with a stop and a limit close around the price: it fills within seconds. */
    static void bracketElsewhere() throws Exception {
        AccountJobTest.dealElsewhere("1", "LLGUSD", "1", "100");
        JSONArray open = otherClient("{\"PATH\":\"ORDER\",\"COMMAND\":\"DEALORDER\",\"ACCOUNT\":\"" + ACCOUNT + "\"}")
                .getJSONArray("message");
        // The new buy is taken to be the last order in the DEALORDER reply.
        String orderNo = open.getJSONObject(open.length() - 1).getString("OrderNo");
        String code = null;
        // Tries at most three times and stops once the reply code is "100"; each try reads fresh
        // prices, so a moved price gets a new stop and limit.
        for (int tries = 0; tries < 3 && !"100".equals(code); tries++) {
            JSONArray prices = otherClient("{\"PATH\":\"INIT\",\"COMMAND\":\"PRICE\",\"ACCOUNT\":\"" + ACCOUNT + "\"}")
                    .getJSONObject("message").getJSONArray("PriceInfo");
            // Stop and limit sit 0.05 either side of a point 0.20 below the bid. For example, a
            // bid of 1234.50 gives a stop of 1234.25 and a limit of 1234.35.
            double sell = prices.getJSONObject(0).getDouble("Bid") - 0.20;
            code = otherClient("{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENSTOPLIMIT\",\"ACCOUNT\":\"" + ACCOUNT + "\",\"ORDERNO\":\""
                    + orderNo + "\",\"STOP\":\"" + String.format(java.util.Locale.ROOT, "%.2f", sell - 0.05) + "\",\"LIMIT\":\""
                    + String.format(java.util.Locale.ROOT, "%.2f", sell + 0.05) + "\",\"DURATION\":\"3\"}").getJSONObject("message").getString("STOPLIMIT");
        }
        assertEquals("100", code);
    }

    @Test
    public void clockOnlineSignAndOrderPush() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), BaseActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager reports one task whose base activity is BaseActivity, as if
        // the app's main screen were running.
        shadowOf(am).setTasks(Collections.singletonList(task));
        BaseActivity main = login(ACCOUNT, "111111");
        // Taken right after login; it is later used to check that the logged-out dialog came more
        // than 29 seconds after it.
        long loggedIn = System.currentTimeMillis();

        // The clock on the screens.
        main.findViewById(R.id.radioButton_account1).performClick();
        // Waits until app_time takes the form hh:mm:ss, for example 09:41:07.
        idleUntil("clock", () -> ((TextView) main.findViewById(R.id.app_time)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // BaseActivity leaves the task list for a moment three times (screen changes): TimeService keeps running.
        for (int i = 0; i < 3; i++) {
            shadowOf(am).setTasks(Collections.emptyList());
            Thread.sleep(1500);
            shadowOf(am).setTasks(Collections.singletonList(task));
            Thread.sleep(1500);
        }
        // Drains every recorded service stop, and none of them may name TimeService.
        for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            assertNotEquals(TimeService.class.getName(), stopped.getComponent().getClassName());
        }

        // An order filled by the server is pushed and notified.
        bracketElsewhere();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for any notification. The first one must contain the order number of the first
        // HISTORYORDER entry.
        idleUntil("order notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        JSONArray history = otherClient("{\"PATH\":\"ORDER\",\"COMMAND\":\"HISTORYORDER\",\"ACCOUNT\":\"" + ACCOUNT + "\"}")
                .getJSONArray("message");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains(history.getJSONObject(0).getString("OrderNo")));

        // The account logs in elsewhere: the next ONLINESIGN is answered 0.
        JSONObject other = otherClient("{\"COMMAND\":\"LOGIN\",\"ACCOUNT\":\"" + ACCOUNT + "\",\"PASSWORD\":\"111111\",\"ACCOUTTYPE\":\"CLIENT\",\"PATH\":\"LOGIN\"}");
        // The second login of the same account is answered with LoginResult 5.
        assertEquals("5", other.getJSONObject("message").getString("LoginResult"));
        String title = main.getString(R.string.out_line_title);
        // The wait allows up to 35000 ms here, because the dialog comes only after a later
        // ONLINESIGN reply.
        idleUntil("logged out dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 35000);
        assertTrue(System.currentTimeMillis() - loggedIn > 29000);
        // OutLinesReceiver opens AppStart.
        Intent started, last = null;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = started;
        assertEquals(AppStart.class.getName(), last.getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog leads to the login screen and finishes main.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNext(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Empties the fake task list again at the end of the test.
        shadowOf(am).setTasks(Collections.emptyList());
    }

    /** ProtectService starts TimeService when it finds it not running. */
    @Test
    public void protectServiceStartsTimeService() {
        // Only ProtectService is built and created; no activity is involved.
        ServiceController<ProtectService> protect = Robolectric.buildService(ProtectService.class).create();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep each started intent it pulls. Starts of other
        // services are skipped, and the wait ends at the first intent naming TimeService.
        idleUntil("TimeService started", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && TimeService.class.getName().equals(started[0].getComponent().getClassName()));
        protect.destroy();
    }
}
