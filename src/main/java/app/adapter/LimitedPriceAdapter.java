/*
 * Lists pending limit orders, one row per LimitOrder, and reports delete taps to the supplied
 * Handler. Each bind looks up the product's price precision through PriceDao. formatPrice then
 * formats price, stop-loss and stop-profit to that many decimals. Side and validity codes become
 * text from the sellbuy and validity string arrays. Rows are recycled through a holder in the view
 * tag, and the delete listener is reinstalled on every bind so that it carries the row's current
 * position.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import app.model.LimitOrder;
import app.pricing.db.PriceDao;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 该类用途是实现listview的数据填充
 * */
public class LimitedPriceAdapter extends BaseAdapter {
	Context context;
	private List<LimitOrder> items = null;
	private LayoutInflater inflater = null;
	private Handler handler = null;
	/**
	 * Each formatPrice call rebuilds this with that call's pattern.
	 */
	private DecimalFormat decimalFormat;// 数字格式转化类

	public LimitedPriceAdapter(Context context, List<LimitOrder> items,
			Handler handler) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	/**
	 * 函数用途：格式化价格 返回类型：String 函数参数：price为价格 函数参数：num为小数点后小数位数
	 * */
	public String formatPrice(double price, int num) {
		// Builds a pattern of "0." followed by num zeros and formats with it. For example, price
		// 12.3 with num 2 gives pattern "0.00" and the result "12.30".
		String s = "";
		for (int i = 0; i < num; i++) {
			s = s + "0";
		}
		decimalFormat = new DecimalFormat("0." + s);
		s = decimalFormat.format(price);// format 返回的是字符串
		return s;
	}

	class LimitedPriceHolder {

		TextView textLeft; // 左侧显示

		TextView deleteView; // 删除按钮

		TextView numberText; /* 编号 */
		TextView productText; /* 产品 */
		TextView priceText; /* 价格 */

		TextView dealText; /* 买卖 */
		TextView amountText; /* 手数 */
		TextView stopLossText; /* 止损 */

		TextView stopProfitText; /* 止盈 */
		TextView validityText; /* 有效时长 */

	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null || items.size() == 0)
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (position == 0)
			return 0;
		else
			return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LimitedPriceHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.limitedprice_main, null);
			holder = new LimitedPriceHolder();

			holder.textLeft = (TextView) convertView.findViewById(R.id.textLeft);
			
			holder.deleteView = (TextView) convertView.findViewById(R.id.delete);

			holder.numberText = (TextView) convertView
					.findViewById(R.id.news_number);
			holder.productText = (TextView) convertView
					.findViewById(R.id.news_product);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.news_price);
			holder.dealText = (TextView) convertView
					.findViewById(R.id.news_deal);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.news_amount);
			holder.stopLossText = (TextView) convertView
					.findViewById(R.id.new_stoploss);
			holder.stopProfitText = (TextView) convertView
					.findViewById(R.id.news_stopProfit);
			holder.validityText = (TextView) convertView
					.findViewById(R.id.validitytime);

			convertView.setTag(holder);
		} else {
			holder = (LimitedPriceHolder) convertView.getTag();
		}

		holder.textLeft.setText(String.valueOf(items.get(position).getProductName()));

		// The listener is replaced on each bind so that a recycled row reports its new position,
		// not the one it was first built for.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				// The handler tells this message apart by its what value of 4616. arg1 carries the
				// row position, and the bundle's "number" key carries the order number.
				message.what = 4616;
				message.arg1 = position;

				Bundle bundle = new Bundle();
				bundle.putString("number", items.get(position).getOrderNo());
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});

		holder.numberText.setText(items.get(position).getOrderNo());
		holder.productText.setText(items.get(position).getProductName());

		PriceDao priceDao = new PriceDao(context);
		// Precision is looked up by product id on every bind, and it sets the decimals of price,
		// stop-loss and stop-profit.
		int mantissa = priceDao.getPriceMantissa(items.get(position)
				.getProductId());

		String price = items.get(position).getPrice();
		// A price string that is not a number makes parseDouble throw NumberFormatException out of
		// getView.
		holder.priceText.setText(formatPrice(Double.parseDouble(price),
				mantissa));

		String[] names = context.getResources().getStringArray(R.array.sellbuy);
		// Code "1" shows the first sellbuy entry and "2" the second; any other code leaves
		// dealText untouched.
		if (items.get(position).getSellbuy().equals("1")) {
			holder.dealText.setText(names[0]);
		} else if (items.get(position).getSellbuy().equals("2")) {
			holder.dealText.setText(names[1]);
		}

		holder.amountText.setText(items.get(position).getAmount());
		
		// A stop value of "0", ignoring surrounding spaces, shows blank. Any other value is
		// formatted with the same precision as the price.
		if (items.get(position).getStopLoss().trim().equals("0")) {
			holder.stopLossText.setText("");
		} else {
			holder.stopLossText.setText(formatPrice(Double
					.parseDouble(items.get(position).getStopLoss()), mantissa));
		}

		if (items.get(position).getStopProfit().trim().equals("0")) {
			holder.stopProfitText.setText("");
		} else {
			holder.stopProfitText.setText(formatPrice(Double
					.parseDouble(items.get(position).getStopProfit()), mantissa));
		}

		String[] validitynames = context.getResources().getStringArray(
				R.array.validity);
		// Codes "1" to "3" pick entries 0 to 2 of the validity array; any other code returns
		// without setting validityText.
		if (items.get(position).getValidity().equals("1")) {
			holder.validityText.setText(validitynames[0]);
		} else if (items.get(position).getValidity().equals("2")) {
			holder.validityText.setText(validitynames[1]);
		} else if (items.get(position).getValidity().equals("3")) {
			holder.validityText.setText(validitynames[2]);
		} else {
			return convertView;
		}
		return convertView;
	}

}
