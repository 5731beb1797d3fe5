package app.model;

/**
 * One customer account row of a sales user's list. SearchActivity writes it under the server's
 * names; the adapters read some of the same fields under theirs (getUserName = name, getProduct =
 * productType, getAssetValue = netEquity).
 */
public class AccountInfo {
	private String accountNo;
	private String name;
	private String productType;
	private String marketPL;
	private String netEquity;
	private String isGroup;

	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	/**
	 * Returns the name field that setName fills; the server's name and the adapters' name differ
	 * only in the getter.
	 */
	public String getUserName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProduct() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public String getMarketPL() {
		return marketPL;
	}
	public void setMarketPL(String marketPL) {
		this.marketPL = marketPL;
	}
	/**
	 * Returns netEquity, which only setNetEquity writes.
	 */
	public String getAssetValue() {
		return netEquity;
	}
	public void setNetEquity(String netEquity) {
		this.netEquity = netEquity;
	}
	/**
	 * Kept as the server's text; nothing here turns it into a boolean.
	 */
	public String getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
}
