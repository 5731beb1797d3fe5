package com.galrarel.androidtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.AppStart;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.LoginActivity;
import com.galrarel.androidtrade.service.TimeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import tradeserver.TradeServer;

/**
 * Plays the host's part for the job tests: the stand-in trade server, the activities and services
 * that the app asks for, and the main looper, which Robolectric keeps paused.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The services startServices made, and the application (test) they belong to. */
    private static final List<ServiceController<?>> services = new ArrayList<>();
    private static Application servicesApp;

    /**
     * A new test is a new process: the services an earlier test left running end, so their timers
     * (ONLINESIGN, clock, chart refresh) no longer send into this test.
     */
    private static void endEarlierServices() {
        // Robolectric gives each test a new Application, so an unchanged one means this test has
        // already cleared them.
        if (servicesApp == RuntimeEnvironment.getApplication()) return;
        for (ServiceController<?> c : services) {
            // Destroying TimeService would otherwise end the JVM.
            TimeService.skipExit = true;
            try {
                c.destroy();
            } catch (RuntimeException e) {
                // its receivers went with the earlier test (HomePriceService unregisters one first)
            }
        }
        services.clear();
        // HomePriceService asks to be started again when destroyed
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        servicesApp = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server; TimeService must not end the test JVM when it is destroyed. */
    public static void startServer() {
        endEarlierServices();
        TradeServer.start();
        TimeService.skipExit = true;
    }

    /** Runs the main looper until done is true, failing after 15 s. */
    public static void idleUntil(String what, BooleanSupplier done) {
        idleUntil(what, done, 15000);
    }

    /** Runs the main looper until done is true, failing after timeoutMillis (the app's own timers run in real time). */
    public static void idleUntil(String what, BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so a condition met by posted work passes without a sleep.
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // Gives the socket threads time to deliver replies that the next idle then runs.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, which must be of class cls, created and resumed. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Kept so leave and returnTo can drive this activity; they fail for one not built here.
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The activities built by next, so the host can move them through their lifecycle. */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /** The host's part when the app starts a screen over a: a pauses and stops. */
    public static void leave(Activity a) {
        controllers.get(a).pause().stop();
    }

    /** The host's part when the screens over a have finished: a restarts and resumes. */
    public static void returnTo(Activity a) {
        controllers.get(a).restart().resume();
    }

    /** Waits until the app starts an activity of class cls, passing over others, then creates it. */
    public static <T extends Activity> T awaitNext(Class<T> cls) {
        idleUntil(cls.getSimpleName(), () -> {
            Intent intent;
            // Peeked first so a matching intent stays queued for next to take.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return true;
                // Any other started activity is discarded.
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return false;
        });
        return next(cls);
    }

    /** Creates and starts every service the app has asked to start so far. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Flags 0, start id 1; the controller is kept so endEarlierServices can destroy
                // the service in the next test.
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the TextView id inside root. */
    /** How many receivers of owner's class or its inner classes are registered now. */
    public static long receiversOf(Class<?> owner) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith(owner.getName())).count();
    }

    public static String text(View root, int id) {
        // A missing id ends in a NullPointerException, a view that is no TextView in a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The login screen, reached from the launcher. */
    public static LoginActivity openLogin() {
        Robolectric.buildActivity(AppStart.class).setup();
        return next(LoginActivity.class);
    }

    /** Types the account and password and taps the login button. */
    public static void submitLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.use_name)).setText(account);
        ((EditText) login.findViewById(R.id.use_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * The first reply the stand-in server gives another client (another phone of the same account,
     * the dealing desk) for one request: how a test changes the server's state from outside the app.
     */
    public static org.json.JSONObject otherClient(String request) {
        java.util.concurrent.BlockingQueue<String> replies = new java.util.concurrent.LinkedBlockingQueue<>();
        org.java_websocket.client.WebSocketClient client = new org.java_websocket.client.WebSocketClient(
                java.net.URI.create("ws://127.0.0.1:28080/TRADE")) {
            @Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
                // The request goes out as soon as the handshake is done.
                send(request);
            }

            @Override
            public void onMessage(String message) {
                replies.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        try {
            client.connectBlocking(5, java.util.concurrent.TimeUnit.SECONDS);
            // Only the first reply counts; a failed connect also ends here, as a null reply after
            // 5 s.
            String reply = replies.poll(5, java.util.concurrent.TimeUnit.SECONDS);
            client.closeBlocking();
            assertNotNull("no reply to " + request, reply);
            return new org.json.JSONObject(reply);
        } catch (InterruptedException | org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in from the launcher and returns the main screen with its services started. */
    public static BaseActivity login(String account, String password) {
        startServer();
        LoginActivity login = openLogin();
        submitLogin(login, account, password);
        // Any other screen started on the way is passed over.
        BaseActivity main = awaitNext(BaseActivity.class);
        // Runs the services the app asked for during login and startup.
        startServices();
        return main;
    }

    /** The class of the fragment the activity shows (only one may be shown), or null. */
    public static Class<?> shownFragment(FragmentActivity activity) {
        List<?> added;
        try {
            // Reads the support FragmentManager's private list of added fragments; a renamed field
            // ends in an AssertionError.
            Field field = activity.getSupportFragmentManager().getClass().getDeclaredField("mAdded");
            field.setAccessible(true);
            added = (List<?>) field.get(activity.getSupportFragmentManager());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Class<?> shown = null;
        for (Object f : added) {
            // Null slots in the list are skipped.
            if (f != null && ((Fragment) f).isVisible()) {
                assertNull("two fragments shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }
}
