package app.model;

/**
 * One default-lot choice. HomeFragment and LotSettingsAdapter share the items, so edits in the
 * list reach the submit; the adapter shows sellAndBuy as the lot label.
 */
public class LotSettingItem {
	private String value;
	/**
	 * Changed in place on the shared item, so the HomeFragment submit sees the choice without
	 * copying it back.
	 */
	private boolean selected;
	private String sellAndBuy;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * Returns sellAndBuy, which only setSellAndBuy writes.
	 */
	public String getLotLabel() {
		return sellAndBuy;
	}
	public void setSellAndBuy(String sellAndBuy) {
		this.sellAndBuy = sellAndBuy;
	}
}
