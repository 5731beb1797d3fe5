package com.galrarel.androidtrade.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: sets the display density so that the screen's width (or, for the landscape
 * chart, its height) is 360 dp on every device.
 */
public class Density {

    /**
     * Every device is laid out as if the fitted side were 360 dp.
     */
    private static final float DESIGN_DP = 360f;

    public static void setDensity(Application application) {
        Resources resources = application.getResources();
        // Always fits the width, whatever the orientation.
        apply(resources, resources.getDisplayMetrics().widthPixels);
    }

    public static void setDefault(Activity activity) {
        setOrientation(activity, "width");
    }

    /**
     * @param orientation "height" to fit the height, anything else to fit the width
     */
    public static void setOrientation(Activity activity, String orientation) {
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        apply(resources, "height".equals(orientation) ? metrics.heightPixels : metrics.widthPixels);
    }

    private static void apply(Resources resources, int pixels) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, 1080 px / 360 gives a density of 3.0 and a densityDpi of 3.0 × 160 = 480.
        float density = pixels / DESIGN_DP;
        // These writes go into the DisplayMetrics the resources hand out, so later dp conversions
        // through them use the new values.
        metrics.density = density;
        // Keeps the user's font size setting
        metrics.scaledDensity = density * resources.getConfiguration().fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
