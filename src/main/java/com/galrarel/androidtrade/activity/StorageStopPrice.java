/*
 * Lets the user change or clear the stop-loss or take-profit price of one held order handed in
 * through the "stores" bundle. onCreate fills the screen from the bundle, derives a starting
 * price, step size and allowed range from the product's price settings, then asks the server over
 * a web socket for the order's current duration. The OK, delete and plus/minus controls edit the
 * price or build an OPENSTOPLIMIT command in the shared command field and open a fresh socket.
 * Replies reach the handler, which either sets the duration spinner or shows a result dialog.
 * Success sets a static refresh flag on StorageFragment and closes the screen.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.pricing.db.ErrorMessages;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.fragment.StorageFragment;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import app.trade.core.session.SessionInfo;
import net.http.HttpHeader;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 纪录明细修改止损/止盈
 */
public class StorageStopPrice extends TimeActivity implements OnClickListener {

	/**
	 * Starting price put in the edit box: the order's existing "sLosspro" value, or the calcPrice
	 * result when that value is zero.
	 */
	private String basePrice;
	private EditText priceEdit;
	private ErrorMessages helper;
	/**
	 * Both ranges are "low~high" text spanning 15% below or above basePrice; only the one matching
	 * stopType is displayed.
	 */
	private String stopProfitRange;
	private String stopLossRange;
	/**
	 * Decimal pattern built from the third underscore-separated part of precisionSpec; every
	 * displayed price passes through it.
	 */
	private DecimalFormat priceFormat;
	/**
	 * Value stepped by the plus/minus images; it starts at the derived base price and is zeroed by
	 * delete.
	 */
	private double currentPrice;
	/**
	 * First part of precisionSpec divided by 10 to the power of the second part plus one.
	 */
	private double tickSize;
	private Spinner durationSpinner;
	private String duration;
	/**
	 * Spinner position 0, 1 or 2 maps to the duration code sent to the server.
	 */
	private String[] durations = { "1", "2", "3" };
	private String orderNo;
	/**
	 * "1" selects the stop-loss wording and the STOP field; any other value selects the
	 * take-profit wording and the LIMIT field.
	 */
	private String stopType;
	private String buySell;
	private String precisionSpec;
	private TextView timeView;
	private TextView userIdText;
	private TextView amountText;
	private TextView oddText;
	private TextView productText;
	private Button backButton;
	private Button deleteButton;
	private Button okButton;
	private WebSocketClient socketClient;
	/**
	 * Built by requestStopLimit, sendModifyOrder or sendDeleteOrder and read by the socket's
	 * onConnect, so it must be assigned before connectSocket runs.
	 */
	private String command = null;
	private LoadingDialog progressDialog;
	/**
	 * Reset to -1 on each create and replaced by the bundle's "position" only when a bundle is
	 * present.
	 */
	public static int storePosition;
	private Bundle storeBundle=null;
	private TextView lossEarnText;
	private TextView buySellText;
	private TextView priceRangeText;
	private TextView titleText;
	private ImageView subImage;
	private ImageView addImage;
	private String[] precisionSpecTick;
	/**
	 * stopValues[0]代表止损/止盈类型
	 * stopValues[1]代表修改后的价格
	 */
	public static String[] stopValues = new String[2];
	/**
	 * Views are bound before anything touches them, and the settings helper is closed right after
	 * the single lookup. The progress dialog is shown before the duration request so the reply can
	 * dismiss it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_stopprice);
		storePosition=-1;
		//绑定控件
		bindViews();

		helper = new ErrorMessages(this);
		//设置用户名
		userIdText.setText(SessionInfo.getUserId());
		//注册广播接收
		registerTimeReceiver();
		// Without this bundle only the duration spinner is set up and no request is sent.
		storeBundle = getIntent().getBundleExtra("stores");

		if (storeBundle!=null) {
			//获取最小价格单位
			precisionSpec = helper.getPriceSettings(storeBundle.getString("sProduct"));
			helper.close();
			orderNo = storeBundle.getString("sOdd");
			stopType = storeBundle.getString("sloss");
			stopValues[0] = storeBundle.getString("sloss");
			buySell = storeBundle.getString("sBuysell");
			storePosition = storeBundle.getInt("position");
			//设置订单号
			oddText.setText(orderNo);
			productText.setText(storeBundle.getString("sProductCH"));
			// intValue truncates toward zero, so "2.7" is shown as 2.
			int amount = Double.valueOf(storeBundle.getString("sAmount")).intValue();
			amountText.setText(""+amount);
			//小数位格式
			String log = "onCreate:  sLosspro = "+storeBundle.getString("sLosspro")+"  sloss  =   "+storeBundle.getString("sloss")+
					"  sBuysell  = "+storeBundle.getString("sBuysell")+"   sprice = "+storeBundle.getString("sprice")+"   getNdigit  = "+precisionSpec;

			try{
				// With precisionSpec "1_2_3" the loop appends three zeros, giving the pattern
				// "0.000".
				precisionSpecTick=precisionSpec.split("_");
				String temp="";
				for (int i = 0; i <Integer.parseInt(precisionSpecTick[2]) ; i++) {
					temp=temp+"0";
				}
				priceFormat= new DecimalFormat("0."+temp);
			}catch (Exception e){
			}
			//停损价
			if (Double.parseDouble(storeBundle.getString("sLosspro")) == 0){

				basePrice = calcPrice(storeBundle.getString("sloss"), storeBundle.getString("sBuysell"), storeBundle.getString("sprice"), precisionSpec);
			}else{
				basePrice = storeBundle.getString("sLosspro");
				currentPrice = Double.parseDouble(basePrice);
				try{
					// Same formula as calcPrice: "1_2_3" gives 1 / 10^3 = 0.001 per step.
					tickSize=Double.parseDouble(precisionSpecTick[0])/Math.pow(10,Integer.parseInt(precisionSpecTick[1])+1);
				}catch (Exception e){
				}
			}

			priceEdit.setText(basePrice);

			// For a buy with base "100" and pattern "0.00", take profit spans "100~115.00" and
			// stop loss "85.00~100"; a sell swaps the two.
			if (buySell.equals("1")) {
				buySellText.setText(R.string.buy);
				stopProfitRange = basePrice + "~" + priceFormat.format(Double.parseDouble(basePrice) * 1.15);
				stopLossRange = priceFormat.format(Double.parseDouble(basePrice) * 0.85) + "~" + basePrice;
			}else{
				buySellText.setText(R.string.sell);
				stopLossRange = basePrice + "~" + priceFormat.format(Double.parseDouble(basePrice) * 1.15);
				stopProfitRange = priceFormat.format(Double.parseDouble(basePrice) *0.85)+"~" + basePrice;
			}
			if (stopType.equals("1")) {
				lossEarnText.setText(R.string.storage_stop_loss);
				titleText.setText(getResources().getString(R.string.storage_stop_price));
				priceRangeText.setText(stopLossRange);
			}else{
				lossEarnText.setText(R.string.stop_profit);
				titleText.setText(getResources().getString(R.string.storage_limit_price));
				priceRangeText.setText(stopProfitRange);
			}
			//请求止损/止盈价格
			showProgress();
			requestStopLimit();
	         // Back dismisses only the loading dialog, leaving the activity open with whatever the
	         // bundle supplied.
	         progressDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
								return true;
						}
						return false;
					}
				});
		}

		// The selected position indexes durations directly, so the validity array is relied on to
		// have at most three entries.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>( this,
				R.layout.layout_spn_login, getResources().getStringArray(R.array.validity));
		durationSpinner.setAdapter(adapter);
		durationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				duration = durations[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * socket
	 */
	private void connectSocket() {
		//连接socket
		List<HttpHeader> headers = Arrays.asList(
				new HttpHeader("Cookie", "session=abcd")

		);
		String socketUrl = URI.create(SessionInfo.getServerUrl()) + SessionInfo.getSocketPath();

		// One connection at a time: the previous one is closed, and a closed one never reports
		// onConnect, so it sends nothing.
		if (socketClient != null) {
			socketClient.disconnect();
		}
		// Each call opens a new client whose listener sends command on connect and routes every
		// text reply by its content.
		socketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
			@Override
			public void onConnect() {
				// The command to send is whatever was last assigned to the field, so it must be
				// built before connectSocket is called.
				socketClient.send(command);
			}

			@Override
			public void onMessage(String message) {
				Mylog.myLog("StorageStopPrice    stopConnect"+message);
				// Replies containing "ProductId" go to setOrderDuration as 4615; the exact
				// GETSTOPLIMIT acknowledgement only dismisses the progress dialog; everything else
				// goes to handleOpenResult as 4614.
				if (message.indexOf("ProductId")!=-1){
					Message msg = new Message();
					msg.obj = message;
					msg.what = 4615;
					handler.sendMessage(msg);
				}else if (message.equals("{\"type\":\"GETSTOPLIMIT\",\"message\":{\"Command\":\"GetStopLimit\"}}")){
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}else {
					Message msg = new Message();
					msg.obj = message;
					msg.what = 4614;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onMessage(byte[] data) {
			}

			@Override
			public void onDisconnect(int code, String reason) {
			}

			@Override
			public void onError(Exception error) {
			}
		}, headers);
		// Connecting only after the listener is attached ensures onConnect can send the prepared
		// command.
		socketClient.connect();
	}

	/**
	 * The dialog is created once and reused; a background thread cancels it after eight seconds if
	 * no reply has dismissed it first.
	 */
	private void showLoading(){
		if(loadingDialog==null){
			loadingDialog=new LoadingDialog(this, R.style.CustomProgressDialog);
		}
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000*8);
					if(loadingDialog.isShowing()){
						loadingDialog.cancel();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 发送删除订单
	 */
	private void sendDeleteOrder() {
		// The three login fields fill ACCOUNT, INPUTUSER and LOGINID in that order.
		String[] userData = SessionInfo.getLoginInfo();

		command = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENSTOPLIMIT\",\"ORDERNO\":\"";

		// The edited side is sent as "0" and the other side as "-1", matching the layout
		// sendModifyOrder uses.
		if (stopType.equals("1")) {
			command = command + orderNo + "\",\"ACCOUNT\":\"" + userData[0]
					+ "\",\"STOP\":\"0\",\"LIMIT\":\"-1\",\"DURATION\":\""
					+ duration + "\",\"INPUTUSER\":\"" + userData[1]
					+ "\",\"LOGINID\":\"" +userData[2] + "\"}";
		} else {
			command = command + orderNo + "\",\"ACCOUNT\":\"" + userData[0]
					+ "\",\"STOP\":\"-1\",\"LIMIT\":\"0\",\"DURATION\":\""
					+ duration + "\",\"INPUTUSER\":\"" + userData[1]
					+ "\",\"LOGINID\":\"" + userData[2]+ "\"}";
		}

		// Records a cleared price in the static stopValues before the request goes out.
		stopValues[1] = "0";

		connectSocket();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {

		// Default duration code until the user picks one or the server's reply sets it.
		duration = "1";
		timeView = (TextView) findViewById(R.id.app_time);
		userIdText = (TextView) findViewById(R.id.user_id);
		titleText = (TextView) findViewById(R.id.tv_storage_title);
		backButton = (Button) findViewById(R.id.store_backButton);
		lossEarnText = (TextView) findViewById(R.id.loss_earn);
		deleteButton = (Button) findViewById(R.id.store_delete);
		okButton = (Button) findViewById(R.id.store_ok);
		oddText = (TextView) findViewById(R.id.store_odd);
		productText = (TextView) findViewById(R.id.store_product);
		buySellText = (TextView) findViewById(R.id.store_buysell);
		amountText = (TextView) findViewById(R.id.store_amount);
		priceEdit = (EditText) findViewById(R.id.store_edit);
		subImage = (ImageView) findViewById(R.id.store_sub);
		addImage = (ImageView) findViewById(R.id.store_add);
		durationSpinner = (Spinner) findViewById(R.id.store_spinner);
		priceRangeText = (TextView) findViewById(R.id.tv_price_range);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		subImage.setOnClickListener(this);
		addImage.setOnClickListener(this);
	}

private LoadingDialog loadingDialog;
	/**
	 * OK and delete both show the loading dialog and then send; the plus/minus images only change
	 * the displayed price locally.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回按钮
			case R.id.store_backButton:
				finish();
				break;
			case R.id.store_ok:
				showLoading();
				sendModifyOrder();
				break;
			case R.id.store_delete:
				currentPrice = 0;
				showLoading();
				sendDeleteOrder();
				break;
			case R.id.store_add:
				// Steps one tick from the last stepped value, e.g. 1.490 + 0.001 is shown as
				// "1.491" with pattern "0.000".
				currentPrice = currentPrice + tickSize;

				priceEdit.setText(priceFormat.format(currentPrice));
				break;
			case R.id.store_sub:
				currentPrice = currentPrice - tickSize;
				priceEdit.setText(priceFormat.format(currentPrice));
				break;
		}
	}

	/**
	 * 计算止损/止盈价格
	 * @param loss 止损/止盈
	 * @param buySell 买卖别
	 * @param price 成本价
	 * @param precisionSpec 小数点位数
	 * @return 计算后的价格
	 */
	private String calcPrice(String loss,String buySell,String price,String precisionSpec){
		String basePrice = null;
		double offsetPrice = 0;
		try{
			//小数点位数
			String[] precisionSpecs = precisionSpec.split("_");
			String temp = "";
			for (int i = 0; i < Integer.parseInt(precisionSpecs[2]) ; i++) {
				temp = temp + "0";
			}

			priceFormat = new DecimalFormat("0."+temp);
			tickSize = Double.parseDouble(precisionSpecs[0])/
					Math.pow(10,Integer.parseInt(precisionSpecs[1])+1);
			if (loss.equals("1")) {
				if (buySell.equals("1")) {
					offsetPrice =Double.parseDouble(price) -
							Double.parseDouble(precisionSpecs[0]) / Math.pow(10, Integer.parseInt(precisionSpecs[1]));
					currentPrice = offsetPrice;
					basePrice = priceFormat.format(offsetPrice);
				}else{
					offsetPrice = Double.parseDouble(price) +
							Double.parseDouble(precisionSpecs[0]) / Math.pow(10, Integer.parseInt(precisionSpecs[1]));
					currentPrice = offsetPrice;
					basePrice = priceFormat.format(offsetPrice);
				}
			}else{
				if (buySell.equals("1")) {
					offsetPrice = Double.parseDouble(price) +
							Double.parseDouble(precisionSpecs[0]) / Math.pow(10, Integer.parseInt(precisionSpecs[1]));
					currentPrice = offsetPrice;
					basePrice = priceFormat.format(offsetPrice);
				}else{
					offsetPrice = Double.parseDouble(price) - Double.parseDouble(precisionSpecs[0]) / Math.pow(10, Integer.parseInt(precisionSpecs[1]));
					currentPrice = offsetPrice;
					basePrice = priceFormat.format(offsetPrice);
				}
			}
		}catch(Exception e){
		}
		return basePrice;
	}

	//加载进度条
	private void showProgress() {
		// Created once with the loading text and reused for later shows.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this,
					R.style.CustomProgressDialog, getResources().getString(R.string.loadding));
		}
		progressDialog.show();
	}

	private TimeReceiver timeReceiver;

	/**
	 * 注册时间广播
	 */
	private void registerTimeReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so the two calls stay paired.
		timeReceiver = new TimeReceiver();
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		registerReceiver(timeReceiver, filter);
	}

	/**
	 * 时间广播接收
	 *
	 */
	class TimeReceiver extends BroadcastReceiver {
		/**
		 * Copies the broadcast's "time" extra into the clock view.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String time = bundle.getString("time");
			timeView.setText(time);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is disconnected only while it still reports a connection.
		if (socketClient != null && socketClient.isConnected()) {
			socketClient.disconnect();
		}
		unregisterReceiver(timeReceiver);
	}

	/**
	 * Runs reply handling on the looper it was created with; 4615 dismisses the progress dialog
	 * before filling the duration.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 4614) {
				handleOpenResult(msg.obj.toString());
			}
			if (msg.what == 4615) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				setOrderDuration(msg.obj.toString());
			}
		}
	};

	/**
	 * Asks for STOP when stopType is "1" and LIMIT when "2"; any other value returns without
	 * connecting.
	 */
	private void requestStopLimit() {
		command = "{\"PATH\":\"ORDER\",\"COMMAND\":\"GETSTOPLIMIT\",\"ORDERNO\":\"";

		if (stopType.equals("1")) {
			command = command + orderNo + "\",\"STOPLIMIT\":\"STOP\"}";
		} else if (stopType.equals("2")) {
			command = command + orderNo + "\",\"STOPLIMIT\":\"LIMIT\"}";
		}else{
			return;
		}

		connectSocket();
	}

	/**
	 * socket接收的订单详细信息
	 *
	 * @param result
	 */
	private void setOrderDuration(String result) {
		Mylog.myLog("zsl===setOrderDuration: "+result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject message = jsonObject.getJSONObject("message");
			// A Duration of "2" selects spinner position 1 and code "2"; the lookup relies on
			// values 1 to 3.
			int durationNo=Integer.parseInt(message.getString("Duration"));
			durationSpinner.setSelection(durationNo-1,true);
			duration=durations[durationNo-1];
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送修改订单
	 */
	private void sendModifyOrder() {
		String[] userData = SessionInfo.getLoginInfo();
		// quote escapes the typed text and wraps it in double quotes, so it forms a JSON string
		// while the other fields are concatenated as they are.
		String priceText = JSONObject.quote(priceEdit.getText().toString());
		command = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENSTOPLIMIT\",\"ORDERNO\":\"";
		// The typed price fills STOP for a stop-loss order and LIMIT otherwise, with "-1" on the
		// other side.
		if (stopType.equals("1")) {
			command = command + orderNo + "\",\"ACCOUNT\":\"" + userData[0]
					+ "\",\"STOP\":" + priceText
					+ ",\"LIMIT\":\"-1\",\"DURATION\":\"" + duration
					+ "\",\"INPUTUSER\":\"" + userData[1] + "\",\"LOGINID\":\"" +userData[2]+ "\"}";

		} else {
			command = command + orderNo + "\",\"ACCOUNT\":\"" + userData[0]
					+ "\",\"STOP\":\"-1\",\"LIMIT\":"
					+ priceText + ",\"DURATION\":\""
					+ duration + "\",\"INPUTUSER\":\"" + userData[1] + "\",\"LOGINID\":\"" +userData[2]+ "\"}";
		}

		// Holds the raw typed text, not the quoted form sent to the server.
		stopValues[1] = priceEdit.getText().toString();

		connectSocket();
	}

	/**
	 * socket返回
	 *
	 * @param result
     */
	private void handleOpenResult(String result) {
		// The loading dialog from showLoading is cleared first so the result dialog is not hidden
		// behind it.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_text, null);
		AlertDialog alertDialog=null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String type = jsonObject.getString("type");
			if(type.equals("OPENSTOPLIMIT")){

				JSONObject message = jsonObject.getJSONObject("message");
				String stopLimit = message.getString("STOPLIMIT");
				// "100" is the only STOPLIMIT value treated as success; its OK closes the socket,
				// sets the refresh flag and finishes the activity.
				if(stopLimit.equals("100")){
					alertDialog = new AlertDialog.Builder(this)
							.setView(layout)
							.setPositiveButton(
									R.string.AppException03,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											socketClient.disconnect();
											markStorageRefresh();
											finish();
										}
									}).create();
					alertDialog.setCancelable(false);
				}else{
					// 错误提示
					ErrorMessages errorMessages = new ErrorMessages(this);
					// 错误码处理
					String code = "";
					// The error code is the reply value prefixed by "4" or "3" by language, e.g.
					// "05" becomes "405" or "305".
					if(SessionInfo.usesAlternateLanguage()){
						code = "4" + stopLimit;
					}else{
						code = "3" + stopLimit;
					}

					alertDialog = new AlertDialog.Builder(this)
							.setMessage(errorMessages.getMessage(code))
							.setPositiveButton(
									R.string.AppException03,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											socketClient.disconnect();
										}
									}).create();
					alertDialog.setCancelable(false);
					// The message was already read into the builder, so the helper can be closed
					// before the dialog is shown.
					errorMessages.close();
				}
			}else{
				// Replies of any other type show the generic price error.
				alertDialog = new AlertDialog.Builder(this)
						.setMessage(R.string.error_price)
						.setPositiveButton(
								R.string.AppException03,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										socketClient.disconnect();
									}
								}).create();
				alertDialog.setCancelable(false);
			}
			// Every branch above assigns a non-cancelable dialog, so only its button closes it.
			alertDialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标记返回需要刷新
	 */
	private void markStorageRefresh(){
		// Reached only from the successful result dialog.
		StorageFragment.stopPriceChanged=true;
	}
}
