package app.core.pricing.model;

/**
 * One product of the product list (name in the app's language, id, shown flag). PriceDao writes
 * name/nameId/selected; HomeFragment and ProductFragmentActivity read getName/getId, and
 * ProductFragmentActivity getIsShow.
 */
public class ProductSummary {
	private String name;
	private String nameId;
	private String selected;   // "1" shown in the quote list, "0" hidden

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns nameId, which only setNameId writes, so the getter and setter names differ for one
	 * field.
	 */
	public String getId() {
		return nameId;
	}
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}
	/**
	 * Returns the selected field, so "1" means shown and "0" hidden.
	 */
	public String getIsShow() {
		return selected;
	}
	public void setIsShow(String isShow) {
		this.selected = isShow;
	}
}
