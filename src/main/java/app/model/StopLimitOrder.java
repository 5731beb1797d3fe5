/*
 * Holds one stop-loss and take-profit group: a product, a validity and an order number, then one
 * stop order and one limit order, each with its own number, price, amount, lots and type. Every
 * value but closeAmount is stored as received text.
 */
package app.model;

/**
 * One stop-loss/take-profit group. StoreGroupActivity writes the server's names, StoreGroupAdapter
 * reads the same fields as group* (product, validity, order), stop* (stop order) and profit*
 * (limit order); *Num is the lots and *Num1 the amount.
 */
public class StopLimitOrder {
	private String productName;
	private String duration;
	/**
	 * The group's own order number, separate from stopOrderNo and limitOrderNo of its two legs.
	 */
	private String orderNo;
	private String stopOrderNo;
	private String stopOrderPrice;
	private String stopOrderAmount;
	private String stopOrderLots;
	private String stopOrderType;
	private String limitOrderNo;
	private String limitOrderPrice;
	private String limitOrderAmount;
	private String limitOrderLots;
	private String limitOrderType;
	/**
	 * A boxed Double, unlike the String fields, so it stays null until set.
	 */
	private Double closeAmount;

	public String getGroupName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * Despite its name this returns the duration field, the validity of the group.
	 */
	public String getGroupDied() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getGroupOdd() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getStopOrderNo() {
		return stopOrderNo;
	}
	public void setStopOrderNo(String stopOrderNo) {
		this.stopOrderNo = stopOrderNo;
	}
	public String getStopPrice() {
		return stopOrderPrice;
	}
	public void setStopOrderPrice(String stopOrderPrice) {
		this.stopOrderPrice = stopOrderPrice;
	}
	/**
	 * Num1 returns the amount and Num the lots; the suffix alone tells them apart, so they are
	 * easy to swap.
	 */
	public String getStopNum1() {
		return stopOrderAmount;
	}
	public void setStopOrderAmount(String stopOrderAmount) {
		this.stopOrderAmount = stopOrderAmount;
	}
	public String getStopNum() {
		return stopOrderLots;
	}
	public void setStopOrderLots(String stopOrderLots) {
		this.stopOrderLots = stopOrderLots;
	}
	public String getStopType() {
		return stopOrderType;
	}
	public void setStopOrderType(String stopOrderType) {
		this.stopOrderType = stopOrderType;
	}
	public String getLimitOrderNo() {
		return limitOrderNo;
	}
	public void setLimitOrderNo(String limitOrderNo) {
		this.limitOrderNo = limitOrderNo;
	}
	public String getProfitPrice() {
		return limitOrderPrice;
	}
	public void setLimitOrderPrice(String limitOrderPrice) {
		this.limitOrderPrice = limitOrderPrice;
	}
	public String getProfitNum1() {
		return limitOrderAmount;
	}
	public void setLimitOrderAmount(String limitOrderAmount) {
		this.limitOrderAmount = limitOrderAmount;
	}
	public String getProfitNum() {
		return limitOrderLots;
	}
	public void setLimitOrderLots(String limitOrderLots) {
		this.limitOrderLots = limitOrderLots;
	}
	public String getProfitType() {
		return limitOrderType;
	}
	public void setLimitOrderType(String limitOrderType) {
		this.limitOrderType = limitOrderType;
	}
	/**
	 * May return null; a caller that unboxes it to a double gets a NullPointerException before
	 * setCloseAmount has run.
	 */
	public Double getCloseAmount() {
		return closeAmount;
	}
	public void setCloseAmount(Double closeAmount) {
		this.closeAmount = closeAmount;
	}
}
