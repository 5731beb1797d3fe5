/*
 * Shows the result of one order from the "clearPrice" bundle next to the session account, plus a
 * clock that broadcasts keep updating. onCreate binds the views, fills them from the bundle when
 * one was passed, registers the clock receiver and wires the close button to finish. onDestroy
 * unregisters the clock receiver.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import app.trade.core.session.SessionInfo;

public class ClearMsgActivity extends TimeActivity{
	
	private Bundle bundle;
	public TextView timeView;
	public TextView userIdView;
	private TextView oddStateView;
	private TextView oddReasonView;
	private TextView oddNameView;
	private TextView productNameView;
	private TextView priceNumView;
	private TextView changeView;
	private TextView amountView;
	private Button closeButton;
	ClearMsgActivity.ClockReceiver clockReceiver;
	
	/**
	 * Listens for the same action that BaseActivity uses for network state; this receiver reads
	 * only its "time" extra.
	 */
	private void registerClockReceiver() { //注册时钟广播接收器
		clockReceiver = new ClearMsgActivity.ClockReceiver();
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		registerReceiver(clockReceiver, filter);
		
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_message);

		timeView = (TextView) findViewById(R.id.app_time);
		userIdView = (TextView)findViewById(R.id.user_id);
		oddStateView = (TextView) findViewById(R.id.odd_state);
		oddReasonView = (TextView) findViewById(R.id.odd_reason);
		oddNameView = (TextView) findViewById(R.id.odd_name);
		productNameView = (TextView) findViewById(R.id.products_name);
		priceNumView = (TextView) findViewById(R.id.prices_nums);
		changeView = (TextView) findViewById(R.id.change_sb);
		amountView = (TextView) findViewById(R.id.amouny_nums);
		closeButton = (Button) findViewById(R.id.close_btn);
		
		
		// The account comes from the session, not from the bundle, so it shows whichever account
		// is currently selected.
		userIdView.setText(SessionInfo.getAccount());
		bundle = getIntent().getBundleExtra("clearPrice");// 获取Bundle
		if (bundle!=null) {
			oddNameView.setText(bundle.getString("priceOdd"));
			// The status is derived from the order number. Example: an empty "priceOdd" shows the
			// fail text, and any non-empty value such as "123" shows succeed.
			if (bundle.getString("priceOdd").equals("")) {
				oddStateView.setText(R.string.fail);
			}else {
				oddStateView.setText(R.string.succeed);
			}
			oddReasonView.setText(bundle.getString("oddReason"));
			productNameView.setText(bundle.getString("priceName"));
			priceNumView.setText(bundle.getString("priceNum"));
			changeView.setText(bundle.getString("priceSB"));
			amountView.setText(bundle.getString("priceNums"));
		}
		registerClockReceiver();
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Unregistering here balances the registration in onCreate, which runs even when no bundle was
	 * passed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clockReceiver);
	}


	/**
	 * Copies the "time" extra into the clock view on every broadcast of the registered action.
	 */
	class ClockReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String timeStr = intent.getExtras().getString("time");
			timeView.setText(timeStr);
		}
		
	}
		
}
