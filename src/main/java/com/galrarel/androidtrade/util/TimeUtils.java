/*
 * Static string helpers for timestamps: one trims a fixed-length tail, the other rewrites an
 * ISO-style local date-time into a space-separated form.
 */
package com.galrarel.androidtrade.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String interceptionTime(String sourceTime) {
        // Drops the last 7 characters; input shorter than 7 characters makes substring throw.
        return sourceTime.substring(0, sourceTime.length() - 7);
    }

    public static String dealDateFormat(String oldDateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(oldDateStr);
        } catch (ParseException e) {
            // Fallback for input without milliseconds, e.g. "2021-04-26T16:48:24" becomes
            // "2021-04-26 16:48:24"; if this also fails, the method returns an empty string.
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            try {
                date = format2.parse(oldDateStr);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return "";
            }
            e.printStackTrace();
        }
        return format1.format(date);
    }

    public static void main(String[] args) {
        String datee = "2021-04-26T16:48:24.113";
        System.out.println(dealDateFormat(datee));
    }
}
