/*
 * Keeps the app on a chosen locale. setAppLocale applies the locale to the context's resources and
 * to the JVM default. It applies it again each time a system locale-change broadcast arrives, and
 * each time the main-thread handler gets message 118 carrying a Configuration. The handler hook
 * reaches the hidden ActivityThread handler through reflection, and any failure there is only
 * printed.
 */
package com.galrarel.androidtrade.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;

public class LanguageManagerUtil {

    /**
     * Overwrites the handler's existing callback, so a callback set earlier is no longer called. A
     * null argument leaves the handler untouched.
     */
    public static void hookActivityThreadHandler(Handler.Callback callback) {
        if (callback == null) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object currentActivityThread = method.invoke(null); //其实是获得了ActivityThread

            Field mHField = clazz.getDeclaredField("mH"); //其实是拿到了H
            mHField.setAccessible(true);
            Handler mH = (Handler) mHField.get(currentActivityThread);

            // Handler.dispatchMessage calls mCallback before handleMessage and stops if it returns
            // true, which lets the installed callback see every message first.
            Field field = Handler.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            field.set(mH, callback);  //这里其实就是把原来的callback给替换了要改成什么样的对象
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAppLanguage(Context context, Locale locale) {
        Objects.requireNonNull(context, "loadAppLanguage failed because context is null");
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // Changing the JVM default also changes what default-locale APIs, such as DecimalFormat or
        // String.format, use elsewhere in the app.
        Locale.setDefault(locale);
    }

    public void setAppLocale(final Context context, final Locale locale) {
        loadAppLanguage(context, locale);
        BroadcastReceiver systemLangReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the context handed to onReceive, not the one passed to setAppLocale.
                loadAppLanguage(context, locale);
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(systemLangReceiver, intentFilter);

        //hook点
        hookActivityThreadHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //收到携带 Configuration 的消息时重新应用语言
                if (msg.what == 118 && msg.obj instanceof Configuration) {
                    // Runs before the platform's own handling of the message, because the callback
                    // is checked first, and uses the context captured by setAppLocale.
                    loadAppLanguage(context, locale);
                }
                //返回 false，原有的处理继续进行
                return false;
            }
        });
    }
}
