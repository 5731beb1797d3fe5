/*
 * Feeds a list widget one text row per string in the list given to the constructor, inflating the
 * search_his_listitem layout and caching its text view in a holder kept on the row's tag. The list
 * is stored by reference, not copied, so later changes to it appear whenever rows are bound again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<String> items;
	/**
	 * Holder attached to each inflated row with setTag, so a recycled row skips the findViewById
	 * lookup.
	 */
	class HistoryViewHolder {
		TextView historyText;//搜索历史
	}
	public HistoryAdapter(Context context, List<String> items) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items == null || items.size() == 0){
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Both branches give the position itself, so row 0 has id 0 and row n has id n.
		if (position == 0) {
			return 0;
		} else {
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder  viewHolder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.search_his_listitem, null);
			viewHolder = new HistoryViewHolder();
			viewHolder.historyText = (TextView) convertView.findViewById(R.id.search_histext);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
		}
		viewHolder.historyText.setText(items.get(position));
		return convertView;
	}

}
