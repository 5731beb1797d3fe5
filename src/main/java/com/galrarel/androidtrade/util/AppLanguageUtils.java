/*
 * Maps supported language codes to Locale objects and applies the chosen one to the app's
 * resources. changeAppLanguage puts the locale into the current Resources configuration and saves
 * the code in the "languageUtil" preferences under "language". getAppLanguage reads that saved
 * code back, and uses the system language when nothing was saved. attachBaseContext builds a new
 * context for the language on Android N and later. getLocaleByLanguage resolves an unsupported
 * code to the system default locale when that locale's language is a supported one, and to English
 * otherwise.
 */
package com.galrarel.androidtrade.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class AppLanguageUtils {

    /**
     * Keys are the ConstantLanguages codes and lookups use the exact string, so "zh" and "zh-hant"
     * are separate entries and a code such as "EN" is not found.
     */
    private static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(7) {
        {
            put(ConstantLanguages.ENGLISH, Locale.ENGLISH);//英文
            put(ConstantLanguages.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);//中文
            put(ConstantLanguages.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE);//台湾
            put(ConstantLanguages.FRANCE, Locale.FRANCE);//法国
            put(ConstantLanguages.GERMAN, Locale.GERMANY);//德国
            put(ConstantLanguages.HINDI, new Locale(ConstantLanguages.HINDI, "IN"));//印度
            put(ConstantLanguages.ITALIAN, Locale.ITALY);//意大利
        }};

    /**
     * Only Android N and later get a new context configured for the language; earlier versions get
     * the same context back and depend on changeAppLanguage having updated its resources.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return context;
    }

    public static void changeAppLanguage(Context mContext, String language) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocaleByLanguage(language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // The code is saved as given even when unsupported, so getAppLanguage later returns that
        // raw code rather than the locale it resolved to.
        saveLocale(mContext, language);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 获取App当前使用的语言
     *
     * @return 语言
     */
    public static String getAppLanguage(Context mContext) {
        String RESOURCES_NAME = "languageUtil";
        String lan;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Takes the first entry of the system's default locale list as the fallback.
            lan = LocaleList.getDefault().get(0).getLanguage();
        } else {
            lan = Locale.getDefault().getLanguage();
        }
        return mContext.getSharedPreferences(RESOURCES_NAME, Context.MODE_PRIVATE)
                .getString("language", lan).trim();
    }

    /**
     * Example: "fr" returns Locale.FRANCE; "es" with a de_AT default returns de_AT because German
     * is supported, while "es" with a ja_JP default returns Locale.ENGLISH.
     */
    public static Locale getLocaleByLanguage(String language) {
        if (isSupportLanguage(language)) {
            return mAllLanguages.get(language);
        }

        Locale currentLoc = Locale.getDefault();
        // The loop only checks whether any supported language matches; on a match it returns the
        // current default locale, not the table entry.
        for (String lan : mAllLanguages.keySet()) {
            Locale lc = mAllLanguages.get(lan);
            if (TextUtils.equals(lc.getLanguage(), currentLoc.getLanguage())) {
                return currentLoc;
            }
        }
        return Locale.ENGLISH;
    }

    /**
     * Unlike getLocaleByLanguage, there is no fallback to the system language: anything
     * unsupported becomes "en".
     */
    public static String getSupportLanguage(String language) {
        if (isSupportLanguage(language)) {
            return language;
        }
        return "en";
    }

    /**
     * A null code gives false because the map holds no null key.
     */
    private static boolean isSupportLanguage(String lan) {
        return mAllLanguages.containsKey(lan);
    }

    /**
     * 记录当前选择的语言
     */
    private static void saveLocale(Context context, String language) {
        // Same preferences file and key that getAppLanguage reads.
        String RESOURCES_NAME = "languageUtil";
        SharedPreferences sharedPreferences = context.getSharedPreferences(RESOURCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("language", language);
        editor.commit();
    }

    /**
     * 返回使用所选语言配置的 Context
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Locale locale = getLocaleByLanguage(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // The one-entry list makes the chosen locale the only one, so resources don't fall back to
        // other system languages.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
