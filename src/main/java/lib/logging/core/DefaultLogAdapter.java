package lib.logging.core;

import android.util.Log;

/**
 * Writes LogUtil's messages to the Android log.
 */
public class DefaultLogAdapter {

    public void log(int priority, String tag, String message) {
        // A null message is logged as the text "null" rather than passed on as null.
        Log.println(priority, tag, String.valueOf(message));
    }
}
