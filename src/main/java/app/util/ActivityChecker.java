package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Asks ActivityManager whether one of the app's services or activities is running.
 */
public class ActivityChecker {

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Newer Android versions list only the caller's own services here, which covers this app's
        // services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            // The name is compared with equals against the full class name, so a simple name never
            // matches.
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the activity is at the bottom or the top of one of the app's tasks.
     */
    public static boolean isActivityRunning(Context context, String activityClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Newer Android versions return only the caller's own tasks here.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info : tasks) {
            // An activity in the middle of a task's back stack is not found.
            if ((info.baseActivity != null && info.baseActivity.getClassName().equals(activityClassName))
                    || (info.topActivity != null && info.topActivity.getClassName().equals(activityClassName))) {
                return true;
            }
        }
        return false;
    }
}
