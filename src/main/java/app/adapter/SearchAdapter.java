/*
 * Binds a list of AccountInfo records to a list widget, one search_cus_listitem row per record
 * showing user name, account number, product, market P/L and asset value. Views found on first
 * inflation are cached in a holder stored on the row's tag and reused when the widget hands back a
 * recycled row; the record list is kept by reference, not copied.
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

public class SearchAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<AccountInfo> items;
	class SearchViewHolder {
		TextView userNameView;//用户名称
		TextView accountView;//账户id
		TextView productView;//产品id
		TextView marketPlView;//市场盈亏
		TextView assetValueView;//资产价值
	}
	public SearchAdapter(Context context, List<AccountInfo> items) {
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
		// A null or empty list gives null instead of an element; for any other list the position
		// must lie inside it or get throws.
		if(items == null || items.size() == 0){
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Either branch yields the position, so ids simply mirror row positions.
		if (position == 0) {
			return 0;
		} else {
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All five text views are rewritten on each bind, so a recycled row never shows values
		// from the record it held before.
		SearchViewHolder  viewHolder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.search_cus_listitem, null);
			viewHolder = new SearchViewHolder();
			viewHolder.userNameView = (TextView) convertView.findViewById(R.id.sea_userName);
			viewHolder.accountView = (TextView) convertView.findViewById(R.id.sea_account);
			viewHolder.productView = (TextView) convertView.findViewById(R.id.sea_product);
			viewHolder.marketPlView = (TextView) convertView.findViewById(R.id.sea_marketPL);
			viewHolder.assetValueView=(TextView) convertView.findViewById(R.id.sea_assetVaule);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchViewHolder) convertView.getTag();
		}
		viewHolder.userNameView.setText(items.get(position).getUserName());
		viewHolder.accountView.setText(items.get(position).getAccountNo());
		viewHolder.productView.setText(items.get(position).getProduct());
		viewHolder.marketPlView.setText(items.get(position).getMarketPL());
		viewHolder.assetValueView.setText(items.get(position).getAssetValue());
		
		return convertView;
	}

}
