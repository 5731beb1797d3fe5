/*
 * Lists stop/limit order groups, one row per StopLimitOrder. Each row shows the group name, its
 * validity, the group's pending order, and the stop-loss and take-profit legs with their order
 * numbers, types, prices and lot counts. Rows are recycled through a GroupHolder stored in the
 * view tag, and every field is rebound from the item at that position. A delete button on each row
 * posts a message naming the row position to the supplied Handler, and nothing here removes the
 * item itself.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import app.model.StopLimitOrder;

import java.util.List;

public class StoreGroupAdapter extends BaseAdapter {
	Context context;
	Handler handler;
	private LayoutInflater inflater; // 填充器对象
	private List<StopLimitOrder> groups; // 内部数据集合

	/* 构造函数 传入的参数是listview要显示的数据 */
	public StoreGroupAdapter(Context context, List<StopLimitOrder> groups,
			Handler handler) {
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	/**
	 * Caches the row's thirteen TextViews and its delete Button.
	 */
	class GroupHolder {
		TextView groupName;// 组名
		TextView groupDied;// 订单有效期
		TextView groupOdd;// 挂单
		TextView stopOdd;// 止损挂单
		TextView profitOdd;// 止盈挂单
		TextView stopType;// 止损类型
		TextView profitType;// 止盈类型
		TextView stopPrice;// 止损价格
		TextView profitPrice;// 止盈价格
		TextView stopNum;// 止损手数
		TextView profitNum;// 止盈手数
		TextView stopNum1;// 止损挂单手数
		TextView profitNum1;// 止盈
		Button deleteButton;// 删除按钮
	}

	@Override
	public int getCount() {// 获取listview的长度 根据传入的集合设置长度
		// A null list shows no rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {// 获取对象的方法 根据传入的集合数据获取对象
		if (groups == null || groups.size() == 0)
			return null;
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {// 获取ID
		// Both branches return the position, so ids are row indexes.
		if (position == 0)
			return 0;
		else
			return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.storegroup_list, null);
			holder = new GroupHolder();
			holder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.groupDied = (TextView) convertView
					.findViewById(R.id.group_died);
			holder.groupOdd = (TextView) convertView
					.findViewById(R.id.group_odd);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.group_delete);
			holder.stopOdd = (TextView) convertView.findViewById(R.id.grstop_odd);
			holder.profitOdd = (TextView) convertView
					.findViewById(R.id.grprofit_odd);
			holder.stopType = (TextView) convertView.findViewById(R.id.grstop_type);
			holder.profitType = (TextView) convertView.findViewById(R.id.grprofit_type);
			holder.stopPrice = (TextView) convertView.findViewById(R.id.grstop_price);
			holder.profitPrice = (TextView) convertView.findViewById(R.id.grprofit_price);
			holder.stopNum = (TextView) convertView.findViewById(R.id.grstop_num);
			holder.profitNum = (TextView) convertView.findViewById(R.id.grprofit_num);
			holder.stopNum1 = (TextView) convertView.findViewById(R.id.grstop_num1);
			holder.profitNum1 = (TextView) convertView.findViewById(R.id.grprofit_num1);
			convertView.setTag(holder);
		} else {
			// The holder was tagged when the row was first inflated.
			holder = (GroupHolder) convertView.getTag();
		}
		// Every field is rebound each time, so a recycled row never keeps a previous group's text.
		holder.groupName.setText(groups.get(position).getGroupName());
		holder.groupDied.setText(groups.get(position).getGroupDied());
		holder.groupOdd.setText(groups.get(position).getGroupOdd());
		holder.stopOdd.setText(groups.get(position).getStopOrderNo());
		// The take-profit order number comes from getLimitOrderNo.
		holder.profitOdd.setText(groups.get(position).getLimitOrderNo());
		holder.stopType.setText(groups.get(position).getStopType());
		holder.profitType.setText(groups.get(position).getProfitType());
		holder.stopPrice.setText(groups.get(position).getStopPrice());
		holder.profitPrice.setText(groups.get(position).getProfitPrice());
		holder.stopNum.setText(groups.get(position).getStopNum());
		holder.profitNum.setText(groups.get(position).getProfitNum());
		holder.stopNum1.setText(groups.get(position).getStopNum1());
		holder.profitNum1.setText(groups.get(position).getProfitNum1());
		// A new listener on each bind captures the current position. Otherwise it would report the
		// position the row was first built for.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message m=new Message();
				m.arg1=position;
				// Only what (4659) and arg1 are set and no bundle is attached, so the handler has
				// to find the group in its own list by position.
				m.what=4659;
				handler.sendMessage(m);
			}
		});
		return convertView;
	}
}
