/*
 * Drives an expandable list of deal or position orders in which every order is a group with
 * exactly one child. The group row shows the order's product, buy/sell side, original lots,
 * original amount and deal price. It is coloured by side, and its background flips when the group
 * expands. The child row shows the same order's number, commission, input date and input user.
 * Group rows are recycled through a tagged holder, while child rows are inflated fresh on each
 * call, and both index the orders list by groupPosition.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.util.DealOrderStorage;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 历史成交、持仓
 * */
public class DealOrderAdapter extends BaseExpandableListAdapter {
	/**
	 * These child-row TextViews are fields that getChildView reassigns on every call, so they only
	 * ever point at the most recently built child row.
	 */
	TextView orderNoText; // 订单号
	TextView inputUserText; // 操作者
	TextView commissionText; // 佣金
	TextView inputDateText; // 输入日期

	LayoutInflater inflater = null;
	private Context context;
	List<DealOrderStorage> orders;
	DecimalFormat priceFormat;

	public DealOrderAdapter(Context context, List<DealOrderStorage> orders) {
		this.context = context;
		this.orders = orders;
		inflater = LayoutInflater.from(context);
		priceFormat = new DecimalFormat("0.00");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is not reused here, so a new child row is inflated on every call.
		View rowView = inflater.inflate(R.layout.eplistview_order_item, null);

		orderNoText = (TextView) rowView.findViewById(R.id.odd_nums);
		commissionText = (TextView) rowView.findViewById(R.id.tv_commission);
		inputDateText = (TextView) rowView.findViewById(R.id.tv_input_date);
		inputUserText = (TextView) rowView.findViewById(R.id.tv_input_user);

		// The child reads from the group's order rather than from childPosition, since each group
		// has a single child.
		orderNoText.setText(orders.get(groupPosition).getOrderNo());
		commissionText.setText(orders.get(groupPosition).getCommission());
		inputDateText.setText(orders.get(groupPosition).getInputDate());
		inputUserText.setText(orders.get(groupPosition).getInputUser());
		return rowView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each order expands into exactly one detail row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list yields no groups, but getGroup and getGroupView assume orders is non-null.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class OrderGroupHolder {
		TextView productName;
		TextView sellbuyName;
		TextView lotsText;
		TextView colonText;
		TextView sellbuyNumText;
		TextView marketPorl;
		TextView transText;
		LinearLayout buttonLayout;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		OrderGroupHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_order_item, null);
			holder = new OrderGroupHolder();

			holder.productName = (TextView) convertView
					.findViewById(R.id.list_odd_name);
			holder.sellbuyName = (TextView) convertView
					.findViewById(R.id.list_odd_sb);
			holder.lotsText = (TextView) convertView
					.findViewById(R.id.list_odd_lot);
			holder.colonText = (TextView) convertView
					.findViewById(R.id.list_odd_colon);
			holder.sellbuyNumText = (TextView) convertView
					.findViewById(R.id.list_odd_sbnum);

			holder.marketPorl = (TextView) convertView
					.findViewById(R.id.market_porl);
			holder.transText = (TextView) convertView
					.findViewById(R.id.list_odd_trans);
			holder.buttonLayout = (LinearLayout) convertView
					.findViewById(R.id.line_button);
			convertView.setTag(holder);

		} else {
			holder = (OrderGroupHolder) convertView.getTag();
		}

		// The background is set on every call because a recycled row may still carry the other
		// state's background.
		if (isExpanded) {
			holder.buttonLayout.setBackgroundResource(R.drawable.sto_open);
		} else {
			holder.buttonLayout.setBackgroundResource(R.drawable.sto_close);
		}

		holder.productName.setText(orders.get(groupPosition).getProduct());
		holder.sellbuyName.setText(orders.get(groupPosition).getSellbuyName());

		holder.sellbuyNumText.setText(orders.get(groupPosition).getLotsOrigin());

		// Side "1" paints the side name, colon, lots label and number in (102,51,204). Every other
		// value, including an empty one, gets (204,153,0). A null side throws here. Both branches
		// set all four views, so a recycled row never keeps the previous order's colours.
		if (orders.get(groupPosition).getSellbuy().equals("1")) {
			holder.sellbuyName.setTextColor(Color.argb(255, 102, 51, 204));
			holder.colonText.setTextColor(Color.argb(255, 102, 51, 204));
			holder.lotsText.setTextColor(Color.argb(255, 102, 51, 204));
			holder.sellbuyNumText.setTextColor(Color.argb(255, 102, 51, 204));
		} else {
			holder.sellbuyName.setTextColor(Color.argb(255, 204, 153, 0));
			holder.colonText.setTextColor(Color.argb(255, 204, 153, 0));
			holder.lotsText.setTextColor(Color.argb(255, 204, 153, 0));
			holder.sellbuyNumText.setTextColor(Color.argb(255, 204, 153, 0));
		}

		holder.marketPorl.setText(orders.get(groupPosition).getAmountOrigin());
		holder.transText.setText(orders.get(groupPosition).getDealPrice());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// Group and child ids are the raw positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
