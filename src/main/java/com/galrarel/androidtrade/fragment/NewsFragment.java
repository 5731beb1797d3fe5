/*
 * Shows one order's details in fixed text fields and offers a back button. Every field is filled
 * from constant strings, not from arguments or stored data. The back button replaces what is in
 * the content container with a new LimitedPriceFragment, without adding the transaction to the
 * back stack.
 */
package com.galrarel.androidtrade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;

public class NewsFragment extends Fragment {
	private TextView numberText;
	private TextView productText;
	private TextView priceText;
	private TextView dealText;
	private TextView amountText;
	private Button backButton;
	
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			
			View rootView = mInflater.inflate(R.layout.limited_news, null);
			backButton = (Button) rootView.findViewById(R.id.news_backButton);
			numberText = (TextView) rootView.findViewById(R.id.news_number);
			productText = (TextView) rootView.findViewById(R.id.news_product);
			priceText = (TextView) rootView.findViewById(R.id.news_price);
			dealText = (TextView) rootView.findViewById(R.id.news_deal);
			amountText = (TextView) rootView.findViewById(R.id.news_amount);
			
			
			// These values are the same for every instance; nothing later in the fragment changes
			// them.
			numberText.setText("201512120013");
			productText.setText("美元日元");
			priceText.setText("118.3");
			dealText.setText("买");
			amountText.setText("1000000");
			
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LimitedPriceFragment limitedPriceFragment = new LimitedPriceFragment();
					FragmentManager manager = getFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
		            // replace removes this fragment from the container, so this screen is gone
		            // once the commit runs.
		            transaction.replace(R.id.content, limitedPriceFragment);
					transaction.commit();
				}
			});
	
			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

		}


}
