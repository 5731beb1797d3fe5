package com.galrarel.androidtrade.util;

import android.content.Context;
import android.text.TextUtils;

import app.pricing.db.PriceDao;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtils {

    /**
     * The price with as many decimals as the product's price_mantissa; "" for an empty value.
     */
    public static String getFormatDecimal(Context context, String value, String pricename) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Opens a PriceDao on every call.
        int mantissa = new PriceDao(context).getPriceMantissa(pricename);
        // HALF_UP with a mantissa of 2 gives "1.23" for "1.2345" and "1.24" for "1.235".
        // toPlainString avoids exponent notation, and non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(value.trim()).setScale(mantissa, RoundingMode.HALF_UP).toPlainString();
    }
}
