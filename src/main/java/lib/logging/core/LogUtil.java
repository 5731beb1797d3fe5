package lib.logging.core;

import android.util.Log;

/**
 * App log calls; they go to the adapter set by init, and nowhere before it.
 */
public class LogUtil {

    private static final String TAG = "AndroidTrade";
    private static DefaultLogAdapter adapter;

    public static void init(DefaultLogAdapter logAdapter) {
        // Passing null turns logging off again; calls made before init are dropped, not kept.
        adapter = logAdapter;
    }

    public static void debug(String message) {
        if (adapter != null) {
            adapter.log(Log.DEBUG, TAG, message);
        }
    }

    public static void log(String message) {
        if (adapter != null) {
            adapter.log(Log.INFO, TAG, message);
        }
    }
}
