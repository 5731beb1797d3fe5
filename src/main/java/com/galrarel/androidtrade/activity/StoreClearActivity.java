/*
 * Shows one held order passed in the "clearOdd" bundle, lets the user pick how much of it to
 * close, and sends a closing order over a WebSocket. onCreate fills the views and builds the
 * selectable lot steps. The minus and plus buttons move index through those steps and set amount.
 * PriceChangedReceiver keeps oddMark current. Pressing OK shows a progress dialog and opens a new
 * socket; onConnect calls sendOrder. A LIQUIDATEORDER reply reaches handleOrderResult through the
 * handler, which passes the outcome to ClearMsgActivity and finishes.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.PriceDetail;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;
import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.fragment.StorageFragment;
import com.galrarel.androidtrade.util.DecimalUtils;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平仓
 */
public class StoreClearActivity extends TimeActivity implements View.OnClickListener {
	private TextView timeView, userIdView;
	private ProgressDialog progressDialog;

	private TextView oddView, oddNameView, sellBuyView, marketsView, transView, lotsView, lotSizeView;
	private Button cancelButton, okButton;
	private ImageView subButton, addButton;
	/**
	 * Supplies the latest price, its time and the ask/bid detail used when building the order.
	 */
	private PriceDao tradeHelper;
	private PriceChangedReceiver priceReceiver;
	/**
	 * Supplies error texts by code, the currency pair id and the lot list for a pair name.
	 */
	private ErrorMessages oddHelper;

	// 广播接收器，用于接收时间改变的广播
	TimeChangedReceiver timeReceiver;
	/**
	 * Lot list split on "_"; the last entry is the lot size that every other value is divided by
	 * for display.
	 */
	private String[] prices;
	private Bundle oddBundle;
	private WebSocketClient webSocket;
	/**
	 * Amount sent as AMOUNT. onCreate sets it to the full held amount, and the minus and plus
	 * buttons change it.
	 */
	private String amount = "";
	/**
	 * Parallel to ratios: ratios[i] is shown in lotsView and amounts[i] is what is sent, both
	 * chosen by index.
	 */
	private String[] amounts;
	private String[] ratios;
	private int index = 0;
	/**
	 * Price sent as PRICE. It starts as the bundle's "oddMark" and is replaced on each price
	 * broadcast.
	 */
	String oddMark;
	private String priceName;
	/**
	 * Number of the held order, sent as LIQUIDATEORDER so the new order refers to it.
	 */
	private String oddNum = "";
	private String buySell = null; // 订单的买卖选项，1.买入表示多单，2.卖出表示空单


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only onMessage posts what 4613, for LIQUIDATEORDER replies. Because this Handler
			// runs on the main thread, handleOrderResult can touch views and start activities.
			if (msg.what == 4613) {
				handleOrderResult(msg.obj.toString());
			}
		}
	};
	String oddName = null;
	String oddSide = null;

	private void connectWebSocket() {
		List<HttpHeader> headers = Arrays.asList(new HttpHeader[] { new HttpHeader("Cookie", "session=abcd") });
		// Only one socket is kept; a second OK press drops the first connection before opening
		// another.
		if (webSocket != null) {
			webSocket.disconnect();
		}
		webSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
			@Override
			public void onConnect() {
				// The order is sent only from onConnect, so it goes out after the socket is open.
				// Each press of OK closes the previous connection, opens a new one and sends a
				// new order.
				sendOrder();
			}

			@Override
			public void onMessage(String message) {

				try {
					JSONObject object = new JSONObject(message);
					// Error replies are ignored here, so the progress dialog stays until the
					// 8-second timer cancels it.
					if (object.getString("type").equals("Error")) {

					} else {
						// For any non-Error type this reads "message" before checking the type, so
						// a reply without it goes to the JSONException catch.
						JSONObject jObject = object.getJSONObject("message");
						if (object.getString("type").equals("LIQUIDATEORDER")) {
							Message msg = new Message();
							msg.obj = jObject.toString();
							msg.what = 4613;
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onMessage(byte[] data) {
			}

			@Override
			public void onError(Exception error) {

			}

			@Override
			public void onDisconnect(int code, String reason) {

			}
		}, headers);
		webSocket.connect();
	}

	private void showSubmitDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getResources().getString(R.string.submitting));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Background timer: if no reply has dismissed the dialog within 8 seconds, it is cancelled
		// so the screen is usable again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(8000);
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void bindViews() {
		timeView = (TextView) findViewById(R.id.app_time);
		userIdView = (TextView) findViewById(R.id.user_id);

		cancelButton = (Button) findViewById(R.id.clear_cancel);
		okButton = (Button) findViewById(R.id.clear_ok);

		oddView = (TextView) findViewById(R.id.clear_odd);
		oddNameView = (TextView) findViewById(R.id.clear_oddname);
		sellBuyView = (TextView) findViewById(R.id.clear_sellbuy);
		marketsView = (TextView) findViewById(R.id.clear_markets);
		transView = (TextView) findViewById(R.id.clear_trans);

		lotsView = (TextView) findViewById(R.id.clear_text);// 件
		lotSizeView = (TextView) findViewById(R.id.clear_text2);

		subButton = (ImageView) findViewById(R.id.clear_sub);
		addButton = (ImageView) findViewById(R.id.clear_add);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		subButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	private void handleOrderResult(String reply) {
		System.out.println("做单状态返回结果-- " + reply);
		try {
			webSocket.disconnect();
			JSONObject jsonObject = new JSONObject(reply);
			// Status 0 means success. Any other value shows an error text in place of order
			// details.
			int status = jsonObject.getInt("OPENDEALORDER");
			String odd = jsonObject.getString("OrderNo");
			String price = jsonObject.getString("PRICE");
			if (status != 0) {
				Bundle bundle = new Bundle();
				bundle.putString("priceOdd", "");
				// The error text is looked up by "5" plus the status in three digits. For example,
				// status 3 uses key "5003".
				bundle.putString("oddReason", oddHelper.getMessage(String.format("5%03d", status)));
				bundle.putString("priceName", priceName);
				bundle.putString("priceNum", "");
				bundle.putString("priceSB", "");
				bundle.putString("priceNums", "");

				progressDialog.dismiss();
				// 跳转
				Intent intent = new Intent(this, ClearMsgActivity.class);
				intent.putExtra("clearPrice", bundle);
				startActivity(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("priceOdd", odd);
				bundle.putString("oddReason", "");
				bundle.putString("priceName", priceName);
				bundle.putString("priceNum", price);
				// buySell is the side that sendOrder computed, so the label names the closing
				// side, not the held side.
				bundle.putString("priceSB", buySell.equals("1") ? getResources().getString(R.string.buy) : getResources().getString(R.string.sell));
				bundle.putString("priceNums", amount);
				progressDialog.dismiss();

				// Sets a flag on StorageFragment after a successful close.
				StorageFragment.tradeChanged = true;

				// 跳转
				Intent intent = new Intent(this, ClearMsgActivity.class);
				intent.putExtra("clearPrice", bundle);
				startActivity(intent);
			}

			// Reached after either branch, so this screen closes once a result screen has been
			// started.
			finish();
		} catch (Exception e) {

		}
	}

	/**
	 * 注册时间差广播接收器
	 */
	private void registerTimeReceiver() {
		timeReceiver = new TimeChangedReceiver();
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		registerReceiver(timeReceiver, filter);
	}

	/**
	 * 注册价格变化广播接收器
	 */
	private void registerPriceReceiver() {
		priceReceiver = new PriceChangedReceiver();
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
		registerReceiver(priceReceiver, filter);
	}

	private void sendOrder() {
		// The closing order takes the opposite side: a held "1" (buy, long) is sent as "2" (sell),
		// and any other value is sent as "1".
		if (oddSide.equals("1")) {
			buySell = "2";
		} else {
			buySell = "1";
		}
		// The pair id feeds both the price-time lookup and the CCYPAIRID field.
		String priceId = oddHelper.getCurrencyPairId(oddName);

		String orderTime = tradeHelper.getPriceTime(priceId);

		PriceDetail ccyDetail = tradeHelper.getPriceDetail(oddName);

		String askPrice = ccyDetail.getAskPrice();

		String bidPrice = ccyDetail.getBidPrice();

		// {"PATH":"ORDER","COMMAND":"OPENDEALORDER","ACCOUNT":"","CCYPAIRID":"","PRICE":"","AMOUNT":"","BUYSELL":"","DEALTYPE"
		// :"","LIQUIDATEORDER":"","PRICETIME":"","INPUTUSER":"",
		// "LOGINID":"","ORIGINALASKPRICE":"","ORIGINALBIDPRICE":""}
		// buySell=1表示多单，2表示空单
		String content = "{\"PATH\":\"" + "ORDER" + "\"," + "\"COMMAND\":\"" + "OPENDEALORDER" + "\"," + "\"ACCOUNT\":\"" + SessionInfo.getAccount() +

		"\",\"CCYPAIRID\":\"" + priceId + "\"," + "\"PRICE\":\"" + oddMark + "\"," + "\"AMOUNT\":\"" + amount + "\"," + "\"BUYSELL\":\"" + buySell + "\"," +

		"\"DEALTYPE\":\"3\"," + "\"LIQUIDATEORDER\":\"" + oddNum + "\"," + "\"PRICETIME\":\"" + orderTime + "\"," + "\"INPUTUSER\":\"" + SessionInfo.getInputUser() +

		"\",\"LOGINID\":\"" + SessionInfo.getLoginInfo()[2] + "\",\"ORIGINALASKPRICE\":\"" + askPrice + "\",\"ORIGINALBIDPRICE\":\"" + bidPrice + "\"}";
		System.out.println("sendOdd: >>>>>   " + content);
		// PRICE is the current oddMark, and AMOUNT is the step chosen with the buttons.
		webSocket.send(content);
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_cancel:
			finish();
			break;
		case R.id.clear_ok:
			try {
				showSubmitDialog();

				connectWebSocket();

			} catch (Exception e) {
			}
			break;
		// 减少件数
		case R.id.clear_sub:
			// Clamped at 0, so pressing minus on the first step keeps it there.
			index--;
			if (index <= 0) {
				index = 0;
			}
			amount = amounts[index];
			lotsView.setText(ratios[index]);
			break;
		case R.id.clear_add:
			index++;
			// Clamped at the last step, which is the full held amount. With 3 steps, index stays
			// at 2.
			if (index >= ratios.length - 1) {
				index = ratios.length - 1;
			}
			amount = amounts[index];
			lotsView.setText(ratios[index]);
			break;

		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.storage_oddclear);

		// 变量初始化
		bindViews();

		userIdView.setText(SessionInfo.getAccount());

		tradeHelper = new PriceDao(this);
		oddHelper = new ErrorMessages(this);

		// 页面传值
		oddBundle = this.getIntent().getBundleExtra("clearOdd");
		if (oddBundle != null) {
			oddName = oddBundle.getString("oddName");
			oddNum = oddBundle.getString("oddNum");
			priceName = oddBundle.getString("oddNameCH");
			oddView.setText(oddBundle.getString("oddNum"));
			oddNameView.setText(oddBundle.getString("oddNameCH"));
			oddSide = oddBundle.getString("oddSB");
			// Chooses only the label and colour. The opposite side is worked out later in
			// sendOrder.
			if (oddBundle.getString("oddSB").equals("1")) {
				sellBuyView.setText(R.string.buy);
				sellBuyView.setTextColor(0xff6633cc);
			} else {
				sellBuyView.setText(R.string.sell);
				sellBuyView.setTextColor(0xffcc9900);
			}
			oddMark = oddBundle.getString("oddMark");
			marketsView.setText(oddBundle.getString("oddMark"));
			transView.setText(DecimalUtils.getFormatDecimal(this, oddBundle.getString("oddTrans"), oddName));

			// The held amount. It caps the steps and becomes the last, default step.
			float sbNum = Float.parseFloat(oddBundle.getString("oddSBNum"));

			// 当前币种的做单件数列表
			String priceRsl = oddHelper.queryLots(oddName);
			prices = priceRsl.split("_");

			// 算出做单时满足条件的档位数
			int length = 1;
			// Counts lot entries below the held amount, excluding the trailing lot size, plus one
			// for the full amount. Example: "1000_5000_10000_1000" with held 6000 gives 1000 and
			// 5000 below, so length 3.
			for (int i = 0; i < prices.length - 1; i++) {
				if (Float.parseFloat(prices[i]) < sbNum) {
					length++;
				}
			}
			ratios = new String[length];
			amounts = new String[length];

			// 各档位显示在界面上的值
			for (int i = 0; i < length - 1; i++) {
				// Takes the first length-1 lot entries divided by the lot size. In the example
				// above, ratios[0]="1.0" and ratios[1]="5.0", with amounts "1000" and "5000".
				ratios[i] = String.valueOf(Float.parseFloat(prices[i]) / Float.parseFloat(prices[prices.length - 1]));
				amounts[i] = prices[i];
			}
			// The last step is the held amount itself: 6000/1000 gives "6.0", and the amount is
			// "6000".
			ratios[ratios.length - 1] = String.valueOf(sbNum / Float.parseFloat(prices[prices.length - 1]));
			amounts[amounts.length - 1] = oddBundle.getString("oddSBNum");

			lotsView.setText(ratios[ratios.length - 1]);
			lotSizeView.setText(prices[prices.length - 1]);
			// Starts on the last step, so OK without adjusting closes the whole held amount.
			index = ratios.length - 1;
			amount = amounts[ratios.length - 1];
		}

		// 注册时间差广播接收器
		registerTimeReceiver();
		registerPriceReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases both database helpers and the socket, and unregisters the two receivers
		// registered in onCreate.
		tradeHelper.closeDatabase();
		oddHelper.close();
		if (webSocket != null) {
			webSocket.disconnect();
		}
		// 取消注册广播接收器
		unregisterReceiver(timeReceiver);
		unregisterReceiver(priceReceiver);
	}

	/**
	 * 更改界面上的时间
	 * 
	 */
	class TimeChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Expects a "time" extra; the broadcast's text is shown as-is.
			String time = bundle.getString("time");
			timeView.setText(time);
		}
	}

	/**
	 * 更改界面上的价格
	 * 
	 */
	class PriceChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the intent's contents and re-reads the price for this pair and held side, so
			// the next order uses the newest stored price.
			oddMark = tradeHelper.getPrice(oddName, oddSide);
			marketsView.setText(oddMark);
		}
	}
}
