/*
 * Static helpers that convert byte arrays to lowercase hex strings and back, plus a compact
 * current-time stamp; both converters return null for null or empty input.
 */
package com.galrarel.androidtrade.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestTools {

    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF makes byte -1 read as 255 ("ff") instead of a sign-extended value;
            // one-digit results such as "a" get a leading 0 below.
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }

            sb.append(sTemp);
        }
        return sb.toString();
    }

    public static byte[] StringToBytes(String str) {
        if (str == null || str.length() <= 0) {
            return null;
        }
        // Each pair of hex digits becomes one byte, so the input needs an even length.
        byte[] ret = new byte[str.length() / 2];

        int iter = 0;
        for (int i = 0; i < str.length(); ) {
            ret[iter++] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
            i = i + 2;
        }
        return ret;
    }


    public static String getNowTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static void main(String[] args) {

    }
}
