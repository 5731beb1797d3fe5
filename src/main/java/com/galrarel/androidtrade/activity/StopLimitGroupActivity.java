/*
 * Lets the user attach a stop-loss and/or take-profit group to an existing order and sends it to
 * the server over a WebSocket. onCreate reads the order from the intent bundle and looks up the
 * product's lot and price settings. It fills the amount spinners through setMultiples and
 * registers a receiver that keeps the clock and market price current. The checkboxes, arrows,
 * radio buttons and spinners write prices, deal types, amounts and duration into fields that
 * submitOrder reads. submitOrder builds the request, connectWebSocket sends it once connected, and
 * messageHandler turns the reply into a result dialog.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.trade.core.common.AppGlobals;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;
import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and radio buttons and as the listener for both
 * checkboxes; every value it submits is held in the fields below.
 */
@SuppressLint("HandlerLeak")
public class StopLimitGroupActivity extends TimeActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set true only after the checkbox fills the price; while false, submitOrder sends 0 for that
	 * side's price and amount.
	 */
	private boolean profitEnabled = false;  //止盈标志
	private boolean lossEnabled = false;//止损标志

	private Button backButton;

	private MarketReceiver marketReceiver;

	private Spinner validitySpinner, profitHandsSpinner, lossHandsSpinner;
	private Button lossLeftButton, lossRightButton, profitLeftButton,
			profitRightButton, submitButton;

	private TextView timeView, userIdView, marketPriceView, lossMultipleView,
			profitMultipleView, productView, addNumView;
	private EditText stopLossEdit, stopProfitEdit;
	private RadioButton newLossRadio, newProfitRadio, lossPliqRadio,
			profitPliqRadio;
	private CheckBox lossCheckBox, profitCheckBox;
	private String productCode;
	private PriceDao marketData;
	private String orderNo;
	private ErrorMessages productConfig;
	/**
	 * Last prices set by a checkbox or an arrow; the arrows fall back to these when the field
	 * holds no number.
	 */
	private double lossPrice, profitPrice;
	/**
	 * priceScale is replaced in onCreate by the third "_" part of the price settings; buySell 1
	 * picks the first quoted price, and any other value picks the second.
	 */
	private int priceScale = 5, buySell = 1;
	String[] validityOptions = null, lossAmounts, profitAmounts;
	/**
	 * Defaults are sent when the user never touches the matching spinner or radio button.
	 */
	private String duration = "1", stopDealType = "3", limitDealType = "3",
			stopAmount = "0.1", limitAmount = "0.1";
	/**
	 * Copies of the amounts chosen in the spinners, used to restore stopAmount and limitAmount
	 * after submitOrder zeroes them for a failed request.
	 */
	private String stopAmountSaved = "0.1", limitAmountSaved = "0.1";
	/**
	 * Divisor for the spinner entries and factor to turn a chosen entry back into an amount.
	 */
	private double multiple = 0;
	private DecimalFormat priceFormat;
	WebSocketClient webSocketClient;
	List<HttpHeader> httpHeaders;
	String requestJson;
	private LoadingDialog progressDialog;
	ErrorMessages errorMessages;

	/**
	 * 处理新消息
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// 4624 is the same value as the 0x1210 that onMessage posts, so only socket replies
			// reach this branch; the loading dialog is dismissed before parsing.
			if (msg.what == 4624) {
				progressDialog.dismiss();
				String message = msg.obj.toString();
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(message);
					String type = jsonObj.getString("type");
					if (type.equals("OPENSTOPLIMITGROUP")) {
						JSONObject reply = jsonObj.getJSONObject("message");
						String returnType = reply.getString("OPENSTOPLIMITGROUP");
						if (returnType.equals("100")) {
							// Tells StoreGroupActivity to reload its group list once this
							// order group is accepted.
							AppGlobals.stopLimitChanged = true;
							showResultDialog(productConfig.getMessage("100"), 0);
						} else {
							// Failure codes get a language prefix before lookup, so a reply "105"
							// is looked up as "2105" in the alternate language and "1105"
							// otherwise.
							if (SessionInfo.usesAlternateLanguage())
								returnType = "2" + returnType;
							else
								returnType = "1" + returnType;
							showResultDialog(productConfig.getMessage(returnType), 1);
							// submitOrder may have set a disabled side's amount to "0", so the
							// spinner choices are put back before the user retries.
							stopAmount = stopAmountSaved;
							limitAmount = limitAmountSaved;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void registerMarketReceiver() {
		marketReceiver = new MarketReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		filter.addAction("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
		registerReceiver(marketReceiver, filter);
	}

	/**
	 * The dialog is created once and reused on later submits.
	 */
	private void submitOrder() {
		if (progressDialog == null)
			progressDialog = new LoadingDialog(this, 0, getResources()
					.getString(R.string.submitting));
		progressDialog.show();
		
		String lossString = String.valueOf(stopLossEdit.getText());
		// An empty field or an unchecked side sends "0" for both price and amount; the real amount
		// survives in the saved copy.
		if(String.valueOf(stopLossEdit.getText()).equals("") || !lossEnabled){
			lossString = "0";
			stopAmount="0";
		}

		String profitString = String.valueOf(stopProfitEdit.getText());
		if(String.valueOf(stopProfitEdit.getText()).equals("") || !profitEnabled){
			profitString = "0";
			limitAmount="0";
		}

		// The three login values go, in order, into ACCOUNT, INPUTUSER and LOGINID.
		String[] accountInfo = SessionInfo.getLoginInfo();
		// Kept in a field because the socket listener sends it from onConnect, after this method
		// has returned.
		requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENSTOPLIMITGROUP\",\"ORDERNO\":\"" + orderNo + "\"," +
				"\"STOP\":\"" + lossString + "\"," +
				"\"LIMIT\":\"" + profitString + "\",\"STOPAMOUNT\":\"" + stopAmount + "\"," +
				"\"LIMITAMOUNT\":\"" + limitAmount + "\",\"STOPDEALTYPE\":\"" + stopDealType + "\",\"LIMITDEALTYPE\":\"" + limitDealType + "\"," +
				"\"DURATION\":\"" + duration + "\",\"ACCOUNT\":\""
				+ accountInfo[0] + "\",\"INPUTUSER\":\"" +
				accountInfo[1] + "\",\"LOGINID\":\"" + accountInfo[2] + "\"}";
		connectWebSocket();

		// After 8 seconds the dialog is cancelled if still showing; the socket is left open, so a
		// late reply still shows a result dialog.
		Thread timeoutThread = new Thread(new Runnable() {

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
		});
		timeoutThread.start();
	}

	/**
	 * Each call disconnects the previous client and makes a new one, which onDestroy disconnects.
	 * Reply text goes to messageHandler, while binary frames, disconnects and errors are ignored.
	 */
	private void connectWebSocket() {
		try {
			if (webSocketClient != null) {
				webSocketClient.disconnect();
			}
			webSocketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl()
					+ SessionInfo.getSocketPath()), new WebSocketClient.Listener() {

				@Override
				public void onConnect() {
					// Sending waits for onConnect so the request is never written before the
					// socket opens.
					webSocketClient.send(requestJson);
				}

				@Override
				public void onMessage(String message) {
					android.os.Message msg = new android.os.Message();
					msg.obj = message;
					// Must stay equal to the 4624 checked in messageHandler, or replies are
					// dropped.
					msg.what = 0x1210;
					messageHandler.sendMessage(msg);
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

			}, httpHeaders);

			webSocketClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * decimals sets the number of decimal places, so 3 gives the pattern "0.000" and 1.5 is shown
	 * as "1.500".
	 */
	public String formatPrice(double price, int decimals) {
		String zero = "";
		for (int i = 0; i < decimals; i++) {
			zero = zero + "0";
		}

		// Rebuilt on every call; DecimalFormat rounds half-even by default, so digits past
		// decimals are rounded rather than cut.
		priceFormat = new DecimalFormat("0." + zero);
		return priceFormat.format(price);
	}

	/**
	 * lotMultiples is "_"-separated; the last part is the lot multiple, and only the parts before the
	 * last two are compared with num. Each spinner lists those thresholds and then num, all
	 * divided by the multiple, and starts on num.
	 */
	public void setMultiples(double num, String lotMultiples) {
		// thresholds come first; the last part is the lot multiple
		String[] stMultiples = lotMultiples.split("_");
		// Ends as one more than the last checked index whose threshold num exceeds, or 1 when none
		// does. For "1_5_10_0_10" and num 7, parts 1 and 5 are below 7, so stLength is 2 and each
		// spinner shows 0.1, 0.5, 0.7.
		int stLength = 1;
		for (int i = 0; i < stMultiples.length - 2; i++) {
			if (num > Double.parseDouble(stMultiples[i])) {
				stLength = i + 1;
			}

			// The last part divides every entry, so a zero multiple would make the entries
			// infinite or NaN.
			this.multiple = Double.parseDouble(stMultiples[stMultiples.length - 1]);
			lossAmounts = new String[stLength + 1];
			profitAmounts = new String[stLength + 1];
			for (int j = 0; j < stLength; j++) {
				lossAmounts[j] = String.valueOf(Double
						.parseDouble(stMultiples[j])
						/ this.multiple);
				profitAmounts[j] = String.valueOf(Double
						.parseDouble(stMultiples[j])
						/ this.multiple);
			}
			// The final slot is always the order's own size, which is why the spinners start on
			// the last index.
			lossAmounts[lossAmounts.length - 1] = String.valueOf(num / this.multiple);
			profitAmounts[profitAmounts.length - 1] = String.valueOf(num / this.multiple);
			lossMultipleView.setText("×"
					+ stMultiples[stMultiples.length - 1]);
			profitMultipleView.setText("×"
					+ stMultiples[stMultiples.length - 1]);

			ArrayAdapter<String> lossAdapter = new ArrayAdapter<String>(this,
					R.layout.limited_spinner, lossAmounts);
			lossHandsSpinner.setAdapter(lossAdapter);
			lossHandsSpinner.setSelection(lossAmounts.length - 1);

			ArrayAdapter<String> profitAdapter = new ArrayAdapter<String>(this,
					R.layout.limited_spinner, profitAmounts);
			profitHandsSpinner.setAdapter(profitAdapter);
			profitHandsSpinner.setSelection(profitAmounts.length - 1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.Profit_check:
			// Clearing and disabling first means unchecking leaves that side off; checking again
			// refills from the current quote, discarding earlier edits.
			stopProfitEdit.setText("");
			profitLeftButton.setClickable(false);
			profitRightButton.setClickable(false);
			profitEnabled = false;
			if (isChecked) {
				String prices = marketData.getSellAndBuy(productCode);
				String[] saleAndBy = prices.split(",");
				// The price settings give an offset arr[0] scaled by 10^arr[1]; with "20_5_5" the
				// offset is 0.0002.
				String priceSettings = productConfig.getPriceSettings(productCode);
				String[] arr = priceSettings.split("_");

				// For buySell 1 the profit price is the first quote plus the offset (1.23450
				// becomes 1.23470); otherwise it is the second quote minus the offset.
				if (buySell == 1)
					profitPrice = Double.parseDouble(saleAndBy[0])
							+ Double.parseDouble(arr[0])
							/ Math.pow(10, Integer.parseInt(arr[1]));
				else
					profitPrice = Double.parseDouble(saleAndBy[1])
							- Double.parseDouble(arr[0])
							/ Math.pow(10, Integer.parseInt(arr[1]));

				stopProfitEdit.setText(formatPrice(profitPrice, priceScale));
				profitLeftButton.setClickable(true);
				profitRightButton.setClickable(true);
				profitEnabled = true;
			}
			break;
		case R.id.loss_check:
			stopLossEdit.setText("");
			lossLeftButton.setClickable(false);
			lossRightButton.setClickable(false);
			lossEnabled = false;
			if (isChecked) {
				String prices = marketData.getSellAndBuy(productCode);
				String[] saleAndBy = prices.split(",");
				String priceSettings = productConfig.getPriceSettings(productCode);
				String[] arr = priceSettings.split("_");

				// Mirror of the profit case: the loss price lies on the other side of the quote,
				// below it for buySell 1 and above it otherwise.
				if (buySell == 1)
					lossPrice = Double.parseDouble(saleAndBy[0])
							- Double.parseDouble(arr[0])
							/ Math.pow(10, Integer.parseInt(arr[1]));
				else
					lossPrice = Double.parseDouble(saleAndBy[1])
							+ Double.parseDouble(arr[0])
							/ Math.pow(10, Integer.parseInt(arr[1]));

				stopLossEdit.setText(formatPrice(lossPrice, priceScale));
				lossLeftButton.setClickable(true);
				lossRightButton.setClickable(true);
				lossEnabled = true;
			}
			break;
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.new_profit:
			// The "new" radio buttons set deal type "1" and the pliq ones set "3", matching the
			// default.
			limitDealType = "1";
			break;
		case R.id.new_loss:
			stopDealType = "1";
			break;
		case R.id.profit_pliq:
			limitDealType = "3";
			break;
		case R.id.loss_pliq:
			stopDealType = "3";
			break;
		case R.id.profit_left:
			// The arrows step the price in the field, or the last price set when the field holds
			// no number (the user cleared it).
			profitPrice = decrementPrice(fieldPrice(stopProfitEdit, profitPrice));
			stopProfitEdit.setText(formatPrice(profitPrice, priceScale));
			break;
		case R.id.profit_right:
			profitPrice = incrementPrice(fieldPrice(stopProfitEdit, profitPrice));
			stopProfitEdit.setText(formatPrice(profitPrice, priceScale));
			break;
		case R.id.loss_left:
			lossPrice = decrementPrice(fieldPrice(stopLossEdit, lossPrice));
			stopLossEdit.setText(formatPrice(lossPrice, priceScale));

			break;
		case R.id.loss_right:
			lossPrice = incrementPrice(fieldPrice(stopLossEdit, lossPrice));
			stopLossEdit.setText(formatPrice(lossPrice, priceScale));
			break;
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// At least one side must be enabled, or only a toast is shown.
			if (lossEnabled == true || profitEnabled == true) {
				submitOrder();
			} else {
				Toast.makeText(StopLimitGroupActivity.this,
						R.string.toastlimit, 1000).show();	
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		errorMessages = new ErrorMessages(this);

		setContentView(R.layout.stoplimitgroup_add);
		// These headers are passed to every WebSocketClient built in connectWebSocket.
		httpHeaders = Arrays.asList(new HttpHeader("Cookie", "session=abcd"));

		timeView = (TextView) findViewById(R.id.app_time);
		userIdView = (TextView) findViewById(R.id.user_id);
		lossMultipleView = (TextView) findViewById(R.id.loss_multiple);
		profitMultipleView = (TextView) findViewById(R.id.profit_multiple);
		marketPriceView = (TextView) findViewById(R.id.market_Price);
		productView = (TextView) findViewById(R.id.product);
		addNumView = (TextView) findViewById(R.id.add_num);
		backButton = (Button) findViewById(R.id.back);
		lossCheckBox = (CheckBox) findViewById(R.id.loss_check);
		profitCheckBox = (CheckBox) findViewById(R.id.Profit_check);
		newLossRadio = (RadioButton) findViewById(R.id.new_loss);
		newProfitRadio = (RadioButton) findViewById(R.id.new_profit);
		lossPliqRadio = (RadioButton) findViewById(R.id.loss_pliq);
		profitPliqRadio = (RadioButton) findViewById(R.id.profit_pliq);
		stopLossEdit = (EditText) findViewById(R.id.stoplossprice);
		stopProfitEdit = (EditText) findViewById(R.id.stopProfitprice);
		lossLeftButton = (Button) findViewById(R.id.loss_left);
		lossRightButton = (Button) findViewById(R.id.loss_right);
		profitLeftButton = (Button) findViewById(R.id.profit_left);
		profitRightButton = (Button) findViewById(R.id.profit_right);
		submitButton = (Button) findViewById(R.id.submit);
		validitySpinner = (Spinner) findViewById(R.id.validity_spinner);
		lossHandsSpinner = (Spinner) findViewById(R.id.loss_hands);
		profitHandsSpinner = (Spinner) findViewById(R.id.profit_hands);

		// The caller's bundle must carry sProduct, sNum, sBuysell, sOdd and sProductCH; sOdd is
		// both shown and sent as the order number.
		Bundle assateInfo = getIntent().getBundleExtra("stLimit");

		productCode = assateInfo.getString("sProduct");
		marketData = new PriceDao(this);
		productConfig = new ErrorMessages(this);
		double num = assateInfo.getDouble("sNum");
		String lotMultiples = productConfig.queryLots(productCode);
		String priceSettings = productConfig.getPriceSettings(productCode);
		String[] arr = priceSettings.split("_");
		// priceScale must be set before any price is formatted or stepped.
		priceScale = Integer.parseInt(arr[2]);

		// Called after the spinners and multiple views are looked up, because setMultiples writes
		// to them.
		setMultiples(num, lotMultiples);

		buySell = Integer.parseInt(assateInfo.getString("sBuysell"));
		addNumView.setText(assateInfo.getString("sOdd"));
		orderNo = assateInfo.getString("sOdd");

		String userID = SessionInfo.getUserId();
		userIdView.setText(userID);
		productView.setText(assateInfo.getString("sProductCH"));
		String prices = marketData.getSellAndBuy(productCode);
		String[] saleAndBy = prices.split(",");

		// Same quote choice as the checkboxes and the receiver: the first price for buySell 1, the
		// second otherwise.
		if (buySell == 1)
			marketPriceView.setText(saleAndBy[0]);
		else
			marketPriceView.setText(saleAndBy[1]);

		validityOptions = getResources().getStringArray(R.array.validity);

		backButton.setOnClickListener(this);
		lossLeftButton.setOnClickListener(this);
		lossRightButton.setOnClickListener(this);
		profitLeftButton.setOnClickListener(this);
		profitRightButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		newLossRadio.setOnClickListener(this);
		newProfitRadio.setOnClickListener(this);
		lossPliqRadio.setOnClickListener(this);
		profitPliqRadio.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		profitLeftButton.setClickable(false);
		profitRightButton.setClickable(false);
		lossLeftButton.setClickable(false);
		lossRightButton.setClickable(false);

		profitCheckBox.setOnCheckedChangeListener(this);
		lossCheckBox.setOnCheckedChangeListener(this);

		registerMarketReceiver();

		ArrayAdapter<String> validityAdapter = new ArrayAdapter<String>(this,
				R.layout.limited_spinner, validityOptions);
		validitySpinner.setAdapter(validityAdapter);
		validitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 2 map to duration "1" to "3"; any other position leaves the
				// previous value.
				switch (position) {
				case 0:
					duration = "1";
					break;
				case 1:
					duration = "2";
					break;
				case 2:
					duration = "3";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		profitHandsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Undoes the division in setMultiples, so an entry of 0.7 with multiple 10
						// sends about 7.
						limitAmount = String.valueOf(Double.parseDouble(profitAmounts[position])*StopLimitGroupActivity.this.multiple);
						limitAmountSaved = limitAmount;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		lossHandsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Also saved so messageHandler can restore it after a failed submit.
						stopAmount = String.valueOf(Double.parseDouble(lossAmounts[position])*StopLimitGroupActivity.this.multiple);
						stopAmountSaved = stopAmount;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases what onCreate opened; the socket is disconnected only while it is still
		// connected.
		unregisterReceiver(marketReceiver);
		marketData.closeDatabase();
		productConfig.close();
		if (webSocketClient != null && webSocketClient.isConnected()) {
			webSocketClient.disconnect();
		}
	}

	class MarketReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Time updates carry the text in the "time" extra.
			if ("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION".equals(action)) {
				Bundle bundle = intent.getExtras();
				String timeString = bundle.getString("time");
				timeView.setText(timeString);
			} else if ("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION".equals(action)) {
				// Price broadcasts carry no price; the latest quote is read again from the
				// database.
				String prices = marketData.getSellAndBuy(productCode);
				String[] saleAndBy = prices.split(",");
				if (buySell == 1)
					marketPriceView.setText(saleAndBy[0]);
				else
					marketPriceView.setText(saleAndBy[1]);
			}
		}

	}

	/**
	 * Read when OK is pressed rather than captured, so any open dialog acts on the mode of the
	 * latest showResultDialog call.
	 */
	int dialogMode = 0;

	/**
	 * Mode 0 is success, and its OK button closes the socket and returns to StoreGroupActivity,
	 * which reloads on AppGlobals.stopLimitChanged; mode 1 only closes the dialog. A null or empty
	 * message is replaced with the generic error text.
	 */
	protected void showResultDialog(String message, int mode) {
		dialogMode = mode;
		// The empty branch keeps a non-empty message as it is.
		if (null != message && !message.equals("")) {

		} else {
			message = getResources().getString(R.string.otherError);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 创建对话框构建器
		// 设置提示框的标题
		builder.setTitle(mode == 0 ? R.string.MyApplication02
				: R.string.AppException01);
		// 设置提示框的消息
		builder.setMessage(message);

		// 添加确定按钮
		builder.setPositiveButton(R.string.AppException03,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only success closes the screen; after an error the form stays so the
						// user can edit and resubmit.
						if (dialogMode == 0) {
							webSocketClient.disconnect();
							finish();
						}
					}

				});
		AlertDialog resultDialog = builder.create();
		resultDialog.show(); // 显示提示框

	}

	/**
	 * The number in the field, or last when it holds none.
	 */
	private double fieldPrice(EditText edit, double last) {
		try {
			return Double.parseDouble(String.valueOf(edit.getText()));
		} catch (NumberFormatException e) {
			return last;
		}
	}

	public double decrementPrice(double p) {

		// The step is one unit of the second-to-last shown decimal: with priceScale 5, 1.23450
		// becomes 1.2344, shown as "1.23440".
		return (p * Math.pow(10, priceScale - 1) - 1)
				/ Math.pow(10, priceScale - 1);

	}

	public double incrementPrice(double p) {

		// Same step upward, so 1.23450 becomes 1.23460 at priceScale 5.
		return (p * Math.pow(10, priceScale - 1) + 1)
				/ Math.pow(10, priceScale - 1);
	}

}
