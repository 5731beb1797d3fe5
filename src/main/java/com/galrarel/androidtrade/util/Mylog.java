/*
 * Keeps one static switch, on by default, and a default tag. Both myLog overloads check the
 * switch, and the second also checks its flag.
 */
package com.galrarel.androidtrade.util;

/**
 * Log统一管理类
 */
public class Mylog {

    private static boolean logSwitch = true; // 日志文件总开关
    
    private static String TAG = "com.galrarel.pacificSky"; // 默认的tag

    public static void myLog(String msg) {
        if (logSwitch) {
        }
    }

    public static void myLog(String msg, Boolean tag) {
        if (logSwitch && tag) {
        }
    }
}
