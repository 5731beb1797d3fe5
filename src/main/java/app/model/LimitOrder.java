/*
 * Holds one pending limit order as plain strings, set one field at a time with no parsing or
 * checks, so each field stays null until its setter runs.
 */
package app.model;

/**
 * One pending limit order. LimitedPriceFragment writes the server's names, LimitedPriceAdapter
 * reads the same fields as productId (productNameEng), price (exPrice), sellbuy, stopLoss
 * (stopPrice), stopProfit (limitPrice) and validity (duration).
 */
public class LimitOrder {
	/**
	 * Order number; with productName and amount it is one of the three fields whose getter and
	 * setter share a name.
	 */
	private String orderNo;
	private String productNameEng;
	private String productName;
	private String buySell;
	private String exPrice;
	private String amount;
	private String stopPrice;
	private String limitPrice;
	private String duration;

	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	/**
	 * Despite its name this returns the English product name stored by setProductNameEng, not a
	 * numeric id.
	 */
	public String getProductId() {
		return productNameEng;
	}
	public void setProductNameEng(String productNameEng) {
		this.productNameEng = productNameEng;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getSellbuy() {
		return buySell;
	}
	public void setBuySell(String buySell) {
		this.buySell = buySell;
	}
	public String getPrice() {
		return exPrice;
	}
	public void setExPrice(String exPrice) {
		this.exPrice = exPrice;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStopLoss() {
		return stopPrice;
	}
	public void setStopPrice(String stopPrice) {
		this.stopPrice = stopPrice;
	}
	/**
	 * Take profit reads limitPrice and stop loss reads stopPrice, so swapping the two setters
	 * while filling a row swaps them on screen.
	 */
	public String getStopProfit() {
		return limitPrice;
	}
	public void setLimitPrice(String limitPrice) {
		this.limitPrice = limitPrice;
	}
	public String getValidity() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
}
