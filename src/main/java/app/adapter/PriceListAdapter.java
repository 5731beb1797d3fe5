/*
 * Fills the home-screen quote list, one row per PriceDetail. Each bind picks the product name by
 * the shared static BaseActivity.countryCode and colours it by the item's active flag. It shows
 * the sell and buy prices split into three parts, with the middle part coloured by trend, plus the
 * low and high prices. Rows are recycled through a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;

import app.model.PriceDetail;

import java.util.List;

/**
 * 类用途：实现listview的数据填充 用途：首页
 * */
public class PriceListAdapter extends BaseAdapter {

	Context context;

	private LayoutInflater inflater;// 填充器
	private List<PriceDetail> items;// 内部数据集合

	public PriceListAdapter(Context context,
			List<PriceDetail> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Caches the nine TextViews of one row for reuse.
	 */
	class PriceListHolder {
		TextView nameText; // 商品名称
		TextView sell1Text; // 卖一
		TextView sell2Text; // 卖二
		TextView sell3Text; // 卖三
		TextView buy1Text; // 买一
		TextView buy2Text; // 买二
		TextView buy3Text; // 买三
		TextView lowSellText; // 最低卖价
		TextView highBuyText; // 最高买价
	}

	@Override
	public int getCount() {// 获取listview的长度 根据传入的集合设置长度
		// A null list gives an empty view.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {// 获取对象的方法 根据传入的集合数据获取对象
		if (items == null || items.size() == 0)
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {// 获取ID
		if (position == 0)
			return 0;
		else
			return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceListHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_home_item,
					null);
			holder = new PriceListHolder();

			holder.nameText = (TextView) convertView
					.findViewById(R.id.pricelist_name);
			holder.sell1Text = (TextView) convertView
					.findViewById(R.id.pricelist_sell1);

			holder.sell2Text = (TextView) convertView
					.findViewById(R.id.pricelist_sell2);

			holder.sell3Text = (TextView) convertView
					.findViewById(R.id.pricelist_sell3);

			holder.buy1Text = (TextView) convertView
					.findViewById(R.id.pricelist_buy1);

			holder.buy2Text = (TextView) convertView
					.findViewById(R.id.pricelist_buy2);

			holder.buy3Text = (TextView) convertView
					.findViewById(R.id.pricelist_buy3);

			holder.lowSellText = (TextView) convertView
					.findViewById(R.id.pricelist_lowsell);

			holder.highBuyText = (TextView) convertView
					.findViewById(R.id.pricelist_highbuy);

			convertView.setTag(holder);
		} else {
			// The holder was attached when this row was first inflated.
			holder = (PriceListHolder) convertView.getTag();
		}

		PriceDetail item = items.get(position);

		// CN uses getNameCn, TW and HK use getNameTw, and any other code uses getPriceName. A null
		// countryCode throws here.
		if (BaseActivity.countryCode.equals("CN")) {
			holder.nameText.setText(item.getNameCn());
		} else if (BaseActivity.countryCode.equals("TW")
				|| BaseActivity.countryCode.equals("HK")) {
			holder.nameText.setText(item.getNameTw());
		} else {
			holder.nameText.setText(item.getPriceName());
		}

		// 根据颜色状态设置商品名称颜色
		if (!TextUtils.isEmpty(items.get(position).getActive())) {
			// An active flag of "0" gives price_color3 and "1" gives hgc1c1c1. An empty, null or
			// other flag leaves the name's current colour.
			if (items.get(position).getActive().equals("0")) {
				holder.nameText.setTextColor(context.getResources().getColor(R.color.price_color3));
			} else if (items.get(position).getActive().equals("1")) {
				holder.nameText.setTextColor(context.getResources().getColor(R.color.hgc1c1c1));
			}
		}

		// Each price is split into three parts shown in separate views, and only the middle part
		// is coloured.
		holder.sell1Text.setText(item.getSellPricePart1());

		// Trends 0 and 1 each have their own colour; any other value, negatives included, falls to
		// 0xffff0200.
		if (item.getSellTrend() == 0) {//绿色		
			holder.sell2Text.setTextColor(0xff46ED00);
		} else if (item.getSellTrend() == 1) {//白色	
			holder.sell2Text.setTextColor(0xffFFffff);
		} else {
			holder.sell2Text.setTextColor(0xffff0200);
		}

		holder.sell2Text.setText(item.getSellPricePart2());

		holder.sell3Text.setText(item.getSellPricePart3());

		holder.buy1Text.setText(item.getBuyPricePart1());

		// The buy trend uses the same three-way colour rule as the sell trend.
		if (item.getBuyTrend() == 0) {	
			holder.buy2Text.setTextColor(0xff46ED00);
		} else if (item.getBuyTrend() == 1) {	
			holder.buy2Text.setTextColor(0xffFFffff);
		} else {
			holder.buy2Text.setTextColor(0xffff0200);
		}

		holder.buy2Text.setText(item.getBuyPricePart2());

		holder.buy3Text.setText(item.getBuyPricePart3());

		holder.lowSellText.setText(item.getLowPrice());

		holder.highBuyText.setText(item.getHighPrice());

		return convertView;
	}
}
