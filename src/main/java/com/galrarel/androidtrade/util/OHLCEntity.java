package com.galrarel.androidtrade.util;

/**
 * One candle of a chart: open, high, low and close prices, its date text and the product name.
 */
public class OHLCEntity {
	private double open;
	private double high;
	private double low;
	private double close;
	private String date;
	private String productName;

	/**
	 * Values are stored as given; nothing checks that high and low bound open and close. The date
	 * stays unparsed text.
	 */
	public OHLCEntity(double open, double high, double low, double close, String date, String productName) {
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.date = date;
		this.productName = productName;
	}
	public double getOpen() {
		return open;
	}
	public double getHigh() {
		return high;
	}
	public double getLow() {
		return low;
	}
	public double getClose() {
		return close;
	}
	public String getDate() {
		return date;
	}
	public String getProductName() {
		return productName;
	}
}
