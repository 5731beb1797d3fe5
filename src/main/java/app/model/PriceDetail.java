/*
 * Holds one product's quote row as filled from the price table, with names in three languages,
 * prices as strings and trend codes as ints. Nothing here derives one field from another: the
 * split price parts, the low and high and the bid and ask are each set on their own, so they agree
 * with priceSell and priceBuy only if the filler keeps them so.
 */
package app.model;

/**
 * One product's quote row from pricetable, filled by PriceDao. The sell and buy prices are also
 * kept split in three parts (head, middle, tail), as the quote list shows them.
 */
public class PriceDetail {
	private String priceName;      // English name, the table key
	private String nameId;
	private String nameCh;
	private String nameHk;
	private String priceSell;
	private String priceBuy;
	private int sellColor;         // 0 up, 1 unchanged, 2 down
	/**
	 * Same trend code as sellColor, for the buy side.
	 */
	private int buyColor;
	/**
	 * Read back as getLowPrice, while getHighPrice reads priceBuyHigh, so the low comes from the
	 * sell side and the high from the buy side.
	 */
	private String priceSellLow;
	private String priceBuyHigh;
	private String bidPrice;       // feed price without spread
	private String askPrice;
	/**
	 * Kept as the text "1" or "0", not a boolean, so callers compare strings.
	 */
	private String active;         // "1" tradable, "0" suspended
	/**
	 * The three sell parts and the three buy parts are stored apart from priceSell and priceBuy;
	 * setting a price does not update its parts.
	 */
	private String sellHead;
	private String sellMiddle;
	private String sellTail;
	private String buyHead;
	private String buyMiddle;
	private String buyTail;

	public String getPriceName() {
		return priceName;
	}
	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}
	public String getNameId() {
		return nameId;
	}
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}
	/**
	 * Returns the nameCh field, so the Cn getter and the Ch setter name the same value.
	 */
	public String getNameCn() {
		return nameCh;
	}
	public void setNameCh(String nameCh) {
		this.nameCh = nameCh;
	}
	/**
	 * Returns the nameHk field; the Tw getter and the Hk setter name the same value.
	 */
	public String getNameTw() {
		return nameHk;
	}
	public void setNameHk(String nameHk) {
		this.nameHk = nameHk;
	}
	public String getPriceSell() {
		return priceSell;
	}
	public void setPriceSell(String priceSell) {
		this.priceSell = priceSell;
	}
	public String getPriceBuy() {
		return priceBuy;
	}
	public void setPriceBuy(String priceBuy) {
		this.priceBuy = priceBuy;
	}
	/**
	 * Returns the raw int code of sellColor; a caller maps 0, 1 and 2 to its own colours.
	 */
	public int getSellTrend() {
		return sellColor;
	}
	public void setSellColor(int sellColor) {
		this.sellColor = sellColor;
	}
	public int getBuyTrend() {
		return buyColor;
	}
	public void setBuyColor(int buyColor) {
		this.buyColor = buyColor;
	}
	public String getLowPrice() {
		return priceSellLow;
	}
	public void setPriceSellLow(String priceSellLow) {
		this.priceSellLow = priceSellLow;
	}
	public String getHighPrice() {
		return priceBuyHigh;
	}
	public void setPriceBuyHigh(String priceBuyHigh) {
		this.priceBuyHigh = priceBuyHigh;
	}
	public String getBidPrice() {
		return bidPrice;
	}
	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}
	public String getAskPrice() {
		return askPrice;
	}
	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}
	public String getActive() {
		return active;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public String getSellPricePart1() {
		return sellHead;
	}
	public void setSellHead(String sellHead) {
		this.sellHead = sellHead;
	}
	public String getSellPricePart2() {
		return sellMiddle;
	}
	public void setSellMiddle(String sellMiddle) {
		this.sellMiddle = sellMiddle;
	}
	public String getSellPricePart3() {
		return sellTail;
	}
	public void setSellTail(String sellTail) {
		this.sellTail = sellTail;
	}
	public String getBuyPricePart1() {
		return buyHead;
	}
	public void setBuyHead(String buyHead) {
		this.buyHead = buyHead;
	}
	public String getBuyPricePart2() {
		return buyMiddle;
	}
	public void setBuyMiddle(String buyMiddle) {
		this.buyMiddle = buyMiddle;
	}
	public String getBuyPricePart3() {
		return buyTail;
	}
	public void setBuyTail(String buyTail) {
		this.buyTail = buyTail;
	}
}
