/*
 * Lets the user edit a set of custom lot sizes and pick one of them. Each row shows an editable
 * value, the lot label and a checkbox. Typing writes the value straight back into the matching
 * LotSettingItem. Ticking a box clears every selection, marks that item and redraws all rows, so
 * the public lots list holds the live result for the caller to read.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import app.model.LotSettingItem;

import java.util.List;

/**
 * 用于自定义交易手数的adapter
 * */
public class LotSettingsAdapter extends BaseAdapter {

	public List<LotSettingItem> lots = null;
	private LayoutInflater inflater = null;

	public LotSettingsAdapter(Context context, List<LotSettingItem> lots) {
		this.lots = lots;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// lots must be non-null.
		return lots.size();
	}

	@Override
	public Object getItem(int position) {
		return lots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are always inflated fresh, so each EditText gets exactly one text watcher.
		View rowView = inflater.inflate(R.layout.lot_settings_listview_item,
				null);

		final EditText amountEdit = (EditText) rowView.findViewById(R.id.et_amount);
		TextView lotText = (TextView) rowView.findViewById(R.id.tv_lot);
		final CheckBox lotCheck = (CheckBox) rowView.findViewById(R.id.cb_lot);

		amountEdit.setText(String.valueOf(lots.get(position).getValue()));
		// The tag holds the row index that the text watcher reads back.
		amountEdit.setTag(position);

		lotText.setText(" * " + lots.get(position).getLotLabel());
		lotCheck.setChecked(lots.get(position).isSelected());
		lotCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every flag is cleared before this one is set, which keeps a single selection.
				// notifyDataSetChanged then redraws the other checkboxes unchecked.
				for (int i = 0; i < lots.size(); i++) {
					lots.get(i).setSelected(false);
				}

				lots.get(position).setSelected(true);
				lotCheck.setChecked(true);
				LotSettingsAdapter.this.notifyDataSetChanged();
			}
		});

		// The watcher is added after setText, so filling in the initial value is not written back.
		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				lots.get((Integer) amountEdit.getTag()).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return rowView;
	}

}
