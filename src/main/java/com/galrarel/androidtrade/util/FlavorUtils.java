/*
 * Hard-coded build checks: exactly one of the six methods returns true and the rest return false,
 * so callers always take that one build's branches.
 */
package com.galrarel.androidtrade.util;

/**
 * 这里进行版本的判断，每个方法返回当前构建是否为对应的版本
 */
public class FlavorUtils {

    public static boolean isNericoBrothers()  {
        return false;
    }


    public static boolean isEunitedCapital()  {
        return true;
    }

    public static boolean isEastern()  {
        return false;
    }

    public static boolean isGfa()  {
        return false;
    }

    public static boolean isDifeng()  {
        return false;
    }

    public static boolean isYjt()  {
        return false;
    }



}
