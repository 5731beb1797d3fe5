package com.galrarel.androidtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.AppStart;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.LoginActivity;
import com.galrarel.androidtrade.service.TimeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import tradeserver.TradeServer;

/**
 * Plays the host's part for the job tests: the stand-in trade server, the activities and services
 * that the app asks for, and the main looper, which Robolectric keeps paused.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server; TimeService must not end the test JVM when it is destroyed. */
    public static void startServer() {
        TradeServer.start();
        TimeService.skipExit = true;
    }

    /** Runs the main looper until done is true, failing after 15 s. */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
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
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the app starts an activity of class cls, passing over others, then creates it. */
    public static <T extends Activity> T awaitNext(Class<T> cls) {
        idleUntil(cls.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return true;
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
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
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

    /** Logs in from the launcher and returns the main screen with its services started. */
    public static BaseActivity login(String account, String password) {
        startServer();
        LoginActivity login = openLogin();
        submitLogin(login, account, password);
        BaseActivity main = awaitNext(BaseActivity.class);
        startServices();
        return main;
    }
}
