package lib.trade.core.bean;

/**
 * One quote kept in MyApplication's maps; FinallyList compares bids and sets the trend
 * ("1" up, "0" unchanged, "-1" down).
 */
public class PriceItem {
	private int id;
	private String code;
	/**
	 * Kept as text; it is never parsed here.
	 */
	private String bid;
	/**
	 * Null until FinallyList sets it, so a new item has no trend.
	 */
	private String trend;

	public PriceItem(int id, String code, String bid) {
		this.id = id;
		this.code = code;
		this.bid = bid;
	}
	public int getId() {
		return id;
	}
	public String getCode() {
		return code;
	}
	public String getBid() {
		return bid;
	}
	public String getTrend() {
		return trend;
	}
	public void setTrend(String trend) {
		this.trend = trend;
	}
}
