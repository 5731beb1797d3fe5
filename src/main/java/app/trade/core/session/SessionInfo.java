package app.trade.core.session;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.util.AppLanguageUtils;
import com.galrarel.androidtrade.util.MyApplication;

/**
 * The logged-in session. LoginActivity hands nothing over: everything is read from what it saves in
 * the "user" preferences. getServerUrl gives the address LoginActivity logged in to, and
 * getLoginInfo the triple {account, input user, login id}.
 */
public class SessionInfo {

    /** Told of setLoginState: 2 = price snapshot stored, 3 = reconnecting. */
    public interface StateListener {
        void onStateChanged(int state);
    }

    /** Told of saveNotifySettings with 1 (push settings). */
    public interface SettingsListener {
        void onSettingsChanged(int what);
    }

    // The customer a sales user acts for, and the login it was picked under
    private static String actingAccount;
    private static String actingLoginId;
    private static StateListener stateListener;
    private static SettingsListener settingsListener;

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * The account the app acts for: the customer a sales user picked (until clearAccount or a new
     * login), else the login's account. Null before any login.
     */
    public static String getAccount() {
        // A customer pick only counts while the login id is the one it was made under, so after
        // another login the pick falls back to that login's own account.
        if (actingAccount != null && TextUtils.equals(actingLoginId, getLoginId())) {
            return actingAccount;
        }
        return prefs().getString("account", null);
    }

    public static void setAccount(String account) {
        actingAccount = account;
        // Records the login id at pick time for the check in getAccount.
        actingLoginId = getLoginId();
    }

    /** Back to the login's own account. */
    public static void clearAccount() {
        // actingLoginId is left as it was; with actingAccount null it is never consulted.
        actingAccount = null;
    }

    public static String getUserId() {
        return prefs().getString("userId", null);
    }

    /** The login user, sent as INPUTUSER; for a sales user acting for a customer it stays the sales login. */
    public static String getInputUser() {
        // Always the stored userId, even while getAccount returns a picked customer.
        return getUserId();
    }

    public static String getLoginId() {
        return prefs().getString("onLineId", null);
    }

    public static String[] getLoginInfo() {
        // Callers index it as 0 ACCOUNT, 1 INPUTUSER and 2 LOGINID, so the order must stay the
        // same.
        return new String[]{getAccount(), getInputUser(), getLoginId()};
    }




    /**
     * BaseActivity passes 3 when a sales user starts acting for a customer. Nothing reads the code:
     * getUserType keeps the login's type, so a sales user is offered the way back to the customers.
     */
    public static void setUserType(int type) {
    }

    /** The login's AccountType, "CLIENT" or "SALES". */
    public static String getUserType() {
        return prefs().getString("userType", null);
    }

    public static void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public static void setLoginState(int state) {
        // There is one listener; setStateListener replaces it, and with none set the state is
        // dropped.
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /** Registers the listener that saveNotifySettings tells; the settings are read from prefs. */
    public static void loadSettings(SettingsListener listener) {
        settingsListener = listener;
    }

    /** {notify, sound, shake}; all on until saved otherwise. */
    public static boolean[] getNotifySettings() {
        SharedPreferences p = prefs();
        return new boolean[]{p.getBoolean("notify", true), p.getBoolean("sound", true), p.getBoolean("shake", true)};
    }


    public static void saveNotifySettings(boolean notify, boolean sound, boolean shake) {
        // commit writes before the listener is told, so a listener reading prefs sees the new
        // values.
        prefs().edit().putBoolean("notify", notify).putBoolean("sound", sound).putBoolean("shake", shake).commit();
        if (settingsListener != null) {
            settingsListener.onSettingsChanged(1);
        }
    }

    /**
     * The server address chosen as LoginActivity chooses it: server 0 uses spn2/spn3 by login type;
     * server 1 uses spn1/spn5 when socketNum is 1 (zh-CN) and spn0/spn4 when it is 0 (other locales
     * or after the fallback).
     */
    public static String getServerUrl() {
        SharedPreferences p = prefs();
        // The defaults for a missing key are typesp 0, spNum 0 and socketNum 1. Any type other
        // than 0 takes the second url of each pair.
        int type = p.getInt("typesp", 0);
        int id;
        if (p.getInt("spNum", 0) == 0) {
            id = type == 0 ? R.string.spn2url : R.string.spn3url;
        } else if (p.getInt("socketNum", 1) == 1) {
            id = type == 0 ? R.string.spn1url : R.string.spn5url;
        } else {
            id = type == 0 ? R.string.spn0url : R.string.spn4url;
        }
        return MyApplication.getContext().getString(id);
    }








    public static String getUrlSuffix() {
        return "/INIT";
    }

    public static String getSocketPath() {
        return "/TRADE";
    }



    public static String getOrderPath() {
        return "/ORDER";
    }

    /** Follows "/PRICE" in the price feed address. */
    public static String getPriceSuffix() {
        // Before a login the account is null, and this gives "/null".
        return "/" + getAccount();
    }

    /** Whether the app is in the foreground. */
    public static boolean isAppActive(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's importance, and only with that.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 rounds half up for positive values: 3 dp at density 1.5 is 4.5 + 0.5, so 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Error texts come in two families: "1xxx"/"3xxx" in Chinese only, "2xxx"/"4xxx" also in
     * English. The English family is used when the app language is not Chinese.
     */
    public static boolean usesAlternateLanguage() {
        // Any "zh" language, zh-CN or zh-TW alike, keeps the Chinese-only family.
        return !AppLanguageUtils.getAppLanguage(MyApplication.getContext()).startsWith("zh");
    }

}
