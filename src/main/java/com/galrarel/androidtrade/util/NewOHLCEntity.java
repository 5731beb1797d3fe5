/*
 * Static candle fields shared across the process, with one copy per class; maxId starts at "1" and
 * the others start null.
 */
package com.galrarel.androidtrade.util;

public class NewOHLCEntity {
	public static String maxId="1";
	public static String ID;
	public static String data;
	public static String open;
	public static String close;
	public static String high;
	public static String low;
	public static String olddata;
}
