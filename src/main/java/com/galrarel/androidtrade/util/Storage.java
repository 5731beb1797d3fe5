/*
 * Holds one position's display fields as strings and derives its profit-or-loss text from them.
 */
package com.galrarel.androidtrade.util;

import java.text.DecimalFormat;

public class Storage {
	private String productHK;
	private String productCH;
	private String product;
	private String profit;
	private String number;
	private String marketPrice;
	private String stopLoss;
	private String transaction;
	private String smNumber;
	private String sellbuy;
	private String sellbuyName;
	private String status;
	private String marketPorl;
	private String exchangerate;
	private String oddnumbers;
	
	
	/**
	 * Formats with exactly two decimals and at least one integer digit, so 7.8 becomes "7.80" and
	 * 0.456 becomes "0.46".
	 */
	DecimalFormat   def=new   DecimalFormat("0.00");  
	
	public String getExchangerate() {
		return exchangerate;
	}

	
	public String getMarketPorl() {
		return marketPorl;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getNumber() {
		return number;
	}
	
	public String getOddnumbers() {
		return oddnumbers;
	}
	
	public String getProduct() {
		return product;
	}

	public String getProductCH() {
		return productCH;
	}

	public String getProductHK() {
		return productHK;
	}

	public String getProfit() {
		return profit;
	}

	public String getSellbuy() {
		return sellbuy;
	}

	public String getSellbuyName() {
		return sellbuyName;
	}
	
	public String getSmNumber() {
		return smNumber;
	}

	public String getStatus() {
		return status;
	}

	public String getStopLoss() {
		return stopLoss;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setExchangerate(String exchangerate) {
		this.exchangerate = exchangerate;
	}
	/**
	 * Computes (s - b) × number × exchangerate and stores the formatted result. When sellbuy is
	 * "1", s is the market price and b the transaction price; any other value swaps them. Example:
	 * sellbuy "1", market 10.5, transaction 10.0, number 2 and rate 7.8 give 0.5 × 2 × 7.8 =
	 * "7.80"; with sellbuy "2" the same inputs give "-7.80". sellbuy, marketPrice, transaction,
	 * number and exchangerate must already hold numeric strings. Otherwise a NullPointerException
	 * or NumberFormatException is thrown and marketPorl keeps its old value.
	 */
	public void setMarketPorl() {
		double s,b;
		if (getSellbuy().equals("1")) {
			s=Double.parseDouble(getMarketPrice());
			b=Double.parseDouble(getTransaction());
		}else{
			s=Double.parseDouble(getTransaction());
			b=Double.parseDouble(getMarketPrice());
		}
		double marketPorl1=(s-b)*Double.parseDouble(getNumber())* Double.parseDouble(getExchangerate());
		this.marketPorl =String.valueOf( def.format(marketPorl1));
	}
	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOddnumbers(String oddnumbers) {
		this.oddnumbers = oddnumbers;
	}
	
	public void setProduct(String product) {
		this.product = product;
	}

	public void setProductCH(String productCH) {
		this.productCH = productCH;
	}

	public void setProductHK(String productHK) {
		this.productHK = productHK;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public void setSellbuy(String sellbuy) {
		this.sellbuy = sellbuy;
	}

	public void setSellbuyName(String sellbuyName) {
		this.sellbuyName = sellbuyName;
	}

	public void setSmNumber(String smNumber) {
		this.smNumber = smNumber;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStopLoss(String stopLoss) {
		this.stopLoss = stopLoss;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

}
