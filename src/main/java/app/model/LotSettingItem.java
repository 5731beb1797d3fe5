package app.model;

/**
 * One default-lot choice. HomeFragment uses value/selected/sellAndBuy, LotSettingsAdapter the
 * names amount/checked/lotLabel for the same fields, so edits in the list reach the submit.
 */
public class LotSettingItem {
	private String value;
	private boolean selected;
	private String sellAndBuy;

	public String getValue() {
		return value;
	}
	public String getAmount() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setAmount(String amount) {
		this.value = amount;
	}
	public boolean isSelected() {
		return selected;
	}
	public boolean isChecked() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setChecked(boolean checked) {
		this.selected = checked;
	}
	public String getLotLabel() {
		return sellAndBuy;
	}
	public void setSellAndBuy(String sellAndBuy) {
		this.sellAndBuy = sellAndBuy;
	}
}
