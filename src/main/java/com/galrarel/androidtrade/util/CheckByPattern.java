package com.galrarel.androidtrade.util;

public class CheckByPattern {

    /**
     * The text as a float; throws NumberFormatException when it is not a number.
     */
    public float ConvertToFloat(String value) {
        // Surrounding spaces are allowed, e.g. " 1.5 " gives 1.5. A null value throws
        // NullPointerException.
        return Float.parseFloat(value.trim());
    }
}
