package app.core.pricing.model;

/**
 * One product of the product list (name in the app's language, id, shown flag). PriceDao writes
 * name/nameId/selected; HomeFragment reads getName/getId and ProductFragmentActivity
 * getProductName/getProductId/getIsShow, each the same field.
 */
public class ProductSummary {
	private String name;
	private String nameId;
	private String selected;   // "1" shown in the quote list, "0" hidden

	public String getName() {
		return name;
	}
	public String getProductName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return nameId;
	}
	public String getProductId() {
		return nameId;
	}
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}
	public String getIsShow() {
		return selected;
	}
	public void setIsShow(String isShow) {
		this.selected = isShow;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
}
