/*
 * Language codes used as the keys of AppLanguageUtils' supported-language table and as the value
 * it saves for the chosen language.
 */
package com.galrarel.androidtrade.util;

public class ConstantLanguages {
    public static final String ENGLISH = "en";
    public static final String SIMPLIFIED_CHINESE = "zh";
    public static final String TRADITIONAL_CHINESE = "zh-hant";
    public static final String FRANCE = "fr";
    public static final String GERMAN = "de";
    public static final String HINDI = "hi";
    public static final String ITALIAN = "it";
}
