/*
 * Shows the result of a price or order request passed in through the Intent's "price" bundle, and
 * keeps a clock label current from a broadcast. onCreate binds the views, fills them from the
 * bundle and only then registers the time receiver, so the clock label exists before any broadcast
 * reaches it. onDestroy unregisters that same receiver, pairing the two across the activity's
 * lifecycle. The close button only finishes the activity.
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

import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;

/**
 * 报价信息类
 */
public class PriceMsgActivity extends TimeActivity {
	public TextView clockText = null;
	private TextView userIdText=null;
	private TextView oddStateText=null,oddReasonText=null,oddNameText=null;
	private TextView productNameText=null,priceNumText=null;
	private TextView changeText=null ,amountText=null;
	private Button closeButton=null;
	private Bundle priceBundle;
	
	TimeReceiver timeReceiver;
	/**
	 * Each matching broadcast carries the formatted time under the "time" extra, which is copied
	 * straight into clockText on the main thread.
	 */
	class TimeReceiver extends BroadcastReceiver{ 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            Bundle bundle = intent.getExtras(); 
            String upDateTime = bundle.getString("time"); 
            clockText.setText(upDateTime);
        } 
    };
    /**
   	  * 注册广播  TIME_CHANGED_ACTION
     */
   	private void registerTimeReceiver() { 
   		timeReceiver = new TimeReceiver(); 
        IntentFilter filter = new IntentFilter(); 
        // Only this custom action is matched, so the clock changes only when some sender
        // broadcasts it with a "time" extra.
        filter.addAction("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION"); 
        registerReceiver(timeReceiver, filter); 
    };
    // 页面加载数据
    @SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_message);
        // 页面初始化
        clockText = (TextView)findViewById(R.id.app_time);
        userIdText = (TextView)findViewById(R.id.user_id);
        oddStateText = (TextView)findViewById(R.id.odd_state);
        oddReasonText = (TextView)findViewById(R.id.odd_reason);
        oddNameText = (TextView)findViewById(R.id.odd_name);
        productNameText = (TextView)findViewById(R.id.products_name);
        priceNumText = (TextView)findViewById(R.id.prices_nums);
        changeText = (TextView)findViewById(R.id.change_sb);
        amountText = (TextView)findViewById(R.id.amouny_nums);
        closeButton = (Button)findViewById(R.id.close_btn);
        userIdText.setText(SessionInfo.getUserId());
        // 获捕Intent传过来的Bundle 数据
		 Intent intent = getIntent();
		 // With no "price" bundle every detail field keeps its layout text, and only the user ID
		 // and the clock are filled in.
		 priceBundle = intent.getBundleExtra("price");
		 if(priceBundle != null){
			String oddNum = priceBundle.getString("priceOdd");
			oddNameText.setText(oddNum);
			// An empty "priceOdd" value is shown as failure; any other value is shown as success,
			// in a highlight color.
			if(oddNum.equals("")){
				oddStateText.setText(R.string.fail);
			}else{
				oddStateText.setText(R.string.succeed);
				oddStateText.setTextColor(0xFFFF9933);
			}
			oddReasonText.setText(priceBundle.getString("priceReason"));
			productNameText.setText(priceBundle.getString("priceName"));
			priceNumText.setText(priceBundle.getString("priceNum"));
			changeText.setText(priceBundle.getString("priceSB"));
			amountText.setText(priceBundle.getString("priceNums"));
		 }
		 //注册广播
		 registerTimeReceiver();
		 // 关闭按钮监听
	     closeButton.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of onCreate, which also created the receiver
		// stored in timeReceiver.
		unregisterReceiver(timeReceiver);
	}
}
