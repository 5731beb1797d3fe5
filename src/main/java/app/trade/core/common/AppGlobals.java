package app.trade.core.common;

/**
 * Process-wide flags shared between screens.
 */
public class AppGlobals {

    /** True until LoginActivity has run its one update check. */
    public static boolean firstLaunch = true;

    /** Cleared when a login is for an account other than the session's. */
    public static boolean sessionValid = true;

    /** The login reply's StopLimitMode; "1" shows the stop-loss and stop-profit controls. */
    public static String fundState = "0";

    /** Set when a stop-limit group was accepted, so StoreGroupActivity reloads its list. */
    public static boolean stopLimitChanged;

    /** IsGroup of the account a sales user picked. */
    public static String isGroup;
}
