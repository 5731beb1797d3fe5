/*
 * Shows position summaries, one row per PositionItem, with product name, buy lots, net value and
 * sell lots. On its first inflation a row stores a holder of its four TextViews in the view's tag.
 * Later binds only reset their text from the item at that position. Count and item lookups treat a
 * null list as empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import app.model.PositionItem;

import java.util.List;

/** 该类用途是实现listview的数据填充 */
public class PositionAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 填充器对象
	private List<PositionItem> positions; // 内部数据集合
	Context context;

	/* 构造函数 传入的参数是listview要显示的数据 */
	public PositionAdapter(Context context, List<PositionItem> positions) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.positions = positions;
	}

	/**
	 * Holds one row's TextViews so that recycled rows skip findViewById.
	 */
	class PositionHolder {
		TextView productName;// 产品名称
		TextView buyHandsNum;// 买入手数
		TextView netValueNum;// 净值
		TextView sellHandsNum;// 卖出手数
	}

	@Override
	public int getCount() {// 获取listview的长度 根据传入的集合设置长度
		return positions == null ? 0 : positions.size();
	}

	@Override
	public Object getItem(int position) {// 获取对象的方法 根据传入的集合数据获取对象
		if (positions == null || positions.size() == 0)
			return null;
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {// 获取ID
		// Both branches return the position, so each id is the row index.
		if (position == 0)
			return 0;
		else
			return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PositionHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.account_item, null);
			holder = new PositionHolder();

			holder.productName = (TextView) convertView
					.findViewById(R.id.position_products_name);
			holder.buyHandsNum = (TextView) convertView
					.findViewById(R.id.position_buyhands_num);
			holder.netValueNum = (TextView) convertView
					.findViewById(R.id.position_netvalue_num);
			holder.sellHandsNum = (TextView) convertView
					.findViewById(R.id.position_sellhands_num);
			convertView.setTag(holder);
		} else {
			// The tag was set when the row was first inflated.
			holder = (PositionHolder) convertView.getTag();
		}

		// getView runs only for positions below getCount, so positions is non-null here.
		PositionItem item = positions.get(position);
		holder.productName.setText(item.getProductName());
		holder.buyHandsNum.setText(item.getBuyHandsNum());
		holder.netValueNum.setText(item.getNetValueNum());
		holder.sellHandsNum.setText(item.getSellHandsNum());
		return convertView;
	}

}
