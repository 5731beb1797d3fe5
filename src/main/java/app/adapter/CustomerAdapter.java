/*
 * Shows a list of customer accounts, one row per AccountInfo, with user name, account number,
 * product, market profit/loss and asset value. Each row is inflated once and then recycled. A
 * holder of its looked-up TextViews rides in the view's tag, so on reuse getView only rebinds the
 * text. Count and item lookups treat a null list as empty, returning 0 and null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

import app.model.AccountInfo;

import java.util.List;

/**
 * 用户adapter
 * */
public class CustomerAdapter extends BaseAdapter {
	Context context;

	private LayoutInflater inflater;
	private List<AccountInfo> customers;

	public CustomerAdapter(Context context, List<AccountInfo> customers) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.customers = customers;
	}

	/**
	 * Caches the five TextViews of one row so that recycled rows skip findViewById.
	 */
	class CustomerHolder {
		TextView userName;
		TextView account;
		TextView product;
		TextView marketPL;
		TextView assetValue;
	}

	@Override
	public int getCount() {
		return customers == null ? 0 : customers.size();
	}

	@Override
	public Object getItem(int position) {
		if (customers == null || customers.size() == 0)
			return null;
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Both branches yield the position, so ids are simply row indexes.
		if (position == 0)
			return 0;
		else
			return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.customer_list_item,
					null);
			holder = new CustomerHolder();

			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			holder.product = (TextView) convertView.findViewById(R.id.product);
			holder.marketPL = (TextView) convertView.findViewById(R.id.marketPL);
			holder.assetValue = (TextView) convertView.findViewById(R.id.assetVaule);
	
			convertView.setTag(holder);
		} else {
			// A recycled row was tagged with its holder when it was first inflated.
			holder = (CustomerHolder) convertView.getTag();
		}
		
		// getView is reached only when getCount is above zero, so customers is non-null here.
		holder.userName.setText(customers.get(position).getUserName());
		holder.account.setText(customers.get(position).getAccountNo());
		holder.product.setText(customers.get(position).getProduct());
		holder.marketPL.setText(customers.get(position).getMarketPL());
		holder.assetValue.setText(customers.get(position).getAssetValue());
		
		return convertView;
	}

}
