package app.model;

/**
 * One product's position row: AccountFragment writes the server's amounts, PositionAdapter reads
 * them as hands and net value (buyAmount = getBuyHandsNum, and so on).
 */
public class PositionItem {
	private String productName;
	private String buyAmount;
	private String netAmount;
	private String sellAmount;

	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * Returns buyAmount as text; the hands wording is only in the getter names.
	 */
	public String getBuyHandsNum() {
		return buyAmount;
	}
	public void setBuyAmount(String buyAmount) {
		this.buyAmount = buyAmount;
	}
	/**
	 * Returns netAmount as the net value; it is stored as given, not worked out from the buy and
	 * sell amounts.
	 */
	public String getNetValueNum() {
		return netAmount;
	}
	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}
	public String getSellHandsNum() {
		return sellAmount;
	}
	public void setSellAmount(String sellAmount) {
		this.sellAmount = sellAmount;
	}
}
