package lib.trade.core.crash;

import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // Created when MyApplication first asks for it, before it is installed as the default
    private static final CrashHandler INSTANCE = new CrashHandler();

    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
        // Read once, when this class is initialised; a handler installed after that is never seen
        // here.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), ex);
        if (previousHandler != null) {
            // Leaves the earlier handler's behaviour in place; with none, the exception is only
            // logged.
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
