/*
 * Displays the fixed price_sell layout and attaches no data or listeners.
 */
package com.galrarel.androidtrade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.eunitedcapital.R;

public class PriceSellFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null root, so the container's layout parameters are not applied.
		return inflater.inflate(R.layout.price_sell, null);
	}
	
	
}
