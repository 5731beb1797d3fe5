/*
 * Feeds a chart popup list in which each row shows the "name_ch" value of one map from the
 * supplied list, and the row count is that list's size. The list is kept by reference, so later
 * changes to it show on the next redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 该类用途是图表弹出窗口选择的listview数据适配
 * */
public class ChartPopupAdapter extends BaseAdapter {
	private LayoutInflater inflater;// 填充器对象
	private ArrayList<HashMap<String, String>> items;

	public ChartPopupAdapter(Context context,
			ArrayList<HashMap<String, String>> items) {

		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {// 获取listview的长度 根据传入的集合设置长度
		// items must be non-null here, because a null list throws.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chartpop_item, null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.poplist_text);
		textView.setText(items.get(position).get("name_ch"));
		return convertView;
	}
}
