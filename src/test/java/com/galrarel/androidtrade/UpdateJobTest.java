/*
 * Robolectric tests of the update check on the app's first launch, run against the local test
 * server that AppTestSupport starts. Each test sets the installed versionCode and the
 * install-packages permission through the shadow package manager, then calls firstLaunch. When the
 * permission is granted, the check should show an offer dialog whose positive button opens the
 * download URL, or show nothing when the version already matches. Without the permission, the
 * unknown-sources settings page is expected instead.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.ThreadPoolExecutor;

import app.trade.core.common.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** The app's first launch in a fresh process; returns the login screen once its update check ran. */
    static LoginActivity firstLaunch() {
        startServer();
        AppGlobals.firstLaunch = true;
        // The update check runs on AsyncTask's pool. Comparing its completed-task count before and
        // after opening the login screen tells when the check has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        LoginActivity login = openLogin();
        // Without install permission the test expects the settings page and no check, so there is
        // no pool task to wait for.
        if (RuntimeEnvironment.getApplication().getPackageManager().canRequestPackageInstalls())
            idleUntil("update check", () -> pool.getCompletedTaskCount() > done);
        return login;
    }

    @Test
    public void firstLaunchOffersNewerVersion() {
        packages().setCanRequestPackageInstalls(true);
        // Sets the versionCode the app reads for its own package. Version 1 should be older than
        // the server's 1.1, so an offer is expected.
        packages().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 1;
        firstLaunch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update offered", offer);
        assertTrue(offer.isShowing());
        assertEquals("Version 1.1 is available. Update now?",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts its work to the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:28081/download/app.apk", download.getDataString());
    }

    @Test
    public void sameVersionIsNotOfferedAndWithoutPermissionItsSettingsAreOpened() {
        packages().setCanRequestPackageInstalls(true);
        // Version 2 is treated as the same version as the server's, so no dialog is expected.
        packages().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        firstLaunch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        packages().setCanRequestPackageInstalls(false);
        LoginActivity login = firstLaunch();
        Intent settings = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // This is still null because no dialog was shown in either launch of this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
