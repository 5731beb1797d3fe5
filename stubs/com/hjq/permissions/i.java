// Stand-in: replaces the XXPermissions class of the XXPermissions library under the obfuscated
// name the app calls (l = with, g = permission, h = request, k/j = open the settings page,
// c = isGranted, i = a global flag). It checks real permissions and opens the real settings pages.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class i {

    /** Request code of the settings page, returned to onActivityResult. */
    public static final int REQUEST_CODE = 1025;

    private static boolean flag;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();

    private i(Activity activity) {
        this.activity = activity;
    }

    public static i l(Activity activity) {
        return new i(activity);
    }

    public i g(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    /** Checks the permissions and reports them to the callback. */
    public void h(d callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            (c(activity, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.a(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.a(granted, false);
        }
        callback.b(denied, false);
    }

    public static boolean c(Context context, String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the settings page for the first of the permissions. */
    public static void k(Activity activity, List<String> permissions) {
        j(activity, permissions.get(0));
    }

    /** Opens the app's settings page for the permission, answering to REQUEST_CODE. */
    public static void j(Activity activity, String permission) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The library's global switch; kept, nothing here depends on it. */
    public static void i(boolean on) {
        flag = on;
    }
}
