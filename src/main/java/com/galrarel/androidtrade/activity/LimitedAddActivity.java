/*
 * Builds one new limit order and sends it over a trade socket. The product spinner picks a product
 * from the stored selected list and fills the amount choices and the current price. The side
 * buttons refill the price, and submit builds the JSON request and sends it on the open socket or
 * on a new connection. The reply comes back through the handler, which closes the loading dialog
 * and shows success or the looked-up error text.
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
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.PriceDetail;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增限价单: product, side, price, amount, stop loss, take profit and validity, sent as
 * OPENLIMITORDER. On success the screen closes and LimitedPriceFragment reloads in onResume.
 */
public class LimitedAddActivity extends TimeActivity implements View.OnClickListener {

	private TextView timeView, userIdView;
	private Button backButton, submitButton;
	private RadioButton sellRadio, buyRadio;
	private Spinner productSpinner, amountSpinner, validitySpinner;
	private EditText priceEdit, stopEdit, limitEdit;
	private PriceDao productStore;
	private ErrorMessages errorMessages;
	private List<PriceDetail> products;
	/**
	 * Index into products chosen by the product spinner; setAmounts, setPrice and submitOrder all
	 * read it.
	 */
	private int productIndex = 0;
	/** Raw amounts sent as AMOUNT; the spinner shows them in lots. */
	private String[] amounts;
	/**
	 * buySell "1" is buy and "2" sell; it starts at "1" to match the radio checked in onCreate.
	 * duration starts as the first validity choice.
	 */
	private String buySell = "1", duration = "1", amount = "";
	private WebSocketClient socketClient;
	/**
	 * Kept in a field so onConnect can send it once a new connection opens.
	 */
	private String requestJson;
	private LoadingDialog loadingDialog;
	private TimeReceiver timeReceiver;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 4614 is the code connectSocket hands to HandlerListener; messages with any other
			// code are ignored.
			if (msg.what == 4614) {
				handleOpenResult(msg.obj.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limited_add);
		timeView = (TextView) findViewById(R.id.app_time);
		userIdView = (TextView) findViewById(R.id.user_id);
		backButton = (Button) findViewById(R.id.limited_add_back);
		submitButton = (Button) findViewById(R.id.limited_add_submit);
		productSpinner = (Spinner) findViewById(R.id.limited_add_product);
		sellRadio = (RadioButton) findViewById(R.id.limited_add_sell);
		buyRadio = (RadioButton) findViewById(R.id.limited_add_buy);
		priceEdit = (EditText) findViewById(R.id.limited_add_price);
		amountSpinner = (Spinner) findViewById(R.id.limited_add_amount);
		stopEdit = (EditText) findViewById(R.id.limited_add_stop);
		limitEdit = (EditText) findViewById(R.id.limited_add_limit);
		validitySpinner = (Spinner) findViewById(R.id.limited_add_validity);
		userIdView.setText(SessionInfo.getAccount());

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		sellRadio.setOnClickListener(this);
		buyRadio.setOnClickListener(this);
		// setChecked does not fire onClick, so buySell keeps its default "1" instead of being set
		// here.
		buyRadio.setChecked(true);

		productStore = new PriceDao(this);
		errorMessages = new ErrorMessages(this);
		// The home screen's products; each carries the English name the price and lot lookups
		// need and the name_id sent as CCYPAIRID.
		products = productStore.getAllSelected();
		String[] names = new String[products.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = productStore.getNameByLocale(products.get(i).getPriceName());
		}
		// Setting the adapter selects position 0, and the spinner then calls onItemSelected, which
		// loads the first product's amounts and price; an empty list never does.
		productSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.limited_spinner, names));
		productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				productIndex = position;
				setAmounts();
				setPrice();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions match amounts because setAmounts fills amounts and the shown lots in
				// the same order.
				amount = amounts[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		validitySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.limited_spinner,
				getResources().getStringArray(R.array.validity)));
		validitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0, 1 and 2 are DURATION "1", "2" and "3".
				duration = String.valueOf(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		registerTimeReceiver();
	}

	/**
	 * The product's tiers, "t1_t2_..._divisor" as StoreClearActivity reads them: each tier is
	 * shown divided by the divisor and sent raw.
	 */
	private void setAmounts() {
		// Example: hands "1000_5000_10000_1000" gives amounts {1000, 5000, 10000} and shown lots
		// {"1.0", "5.0", "10.0"}; the last token is only the divisor.
		String[] prices = errorMessages.queryLots(products.get(productIndex).getPriceName()).split("_");
		amounts = new String[prices.length - 1];
		String[] lots = new String[prices.length - 1];
		for (int i = 0; i < prices.length - 1; i++) {
			amounts[i] = prices[i];
			lots[i] = String.valueOf(Float.parseFloat(prices[i]) / Float.parseFloat(prices[prices.length - 1]));
		}
		amountSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.limited_spinner, lots));
		// A new adapter may not fire the amount callback at once, so the first tier is set here to
		// keep amount valid for the new product.
		amount = amounts[0];
	}

	/**
	 * Fills in the current price for the side: a buy at the buy price, a sell at the sell price.
	 */
	private void setPrice() {
		String[] sellAndBuy = productStore.getSellAndBuy(products.get(productIndex).getPriceName()).split(",");
		// Index 0 of the comma-split text is taken as the sell price and index 1 as the buy price.
		priceEdit.setText(buySell.equals("1") ? sellAndBuy[1] : sellAndBuy[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.limited_add_back:
			finish();
			break;
		case R.id.limited_add_sell:
			// Switching side refills the price field, replacing whatever the user had typed.
			buySell = "2";
			setPrice();
			break;
		case R.id.limited_add_buy:
			buySell = "1";
			setPrice();
			break;
		case R.id.limited_add_submit:
			// With no products there is nothing to send, and productIndex 0 would be out of range.
			if (!products.isEmpty()) {
				submitOrder();
			}
			break;
		}
	}

	/**
	 * An empty stop loss or take profit goes out as "0".
	 */
	private void submitOrder() {
		String[] loginInfo = SessionInfo.getLoginInfo();
		String stop = stopEdit.getText().toString();
		String limit = limitEdit.getText().toString();
		// PRICE is sent as the text typed in the field; ACCOUNT, INPUTUSER and LOGINID come from
		// the {account, input user, login id} triple in that order.
		requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENLIMITORDER\",\"ACCOUNT\":\"" + loginInfo[0]
				+ "\",\"CCYPAIRID\":\"" + products.get(productIndex).getNameId()
				+ "\",\"PRICE\":\"" + priceEdit.getText().toString() + "\",\"AMOUNT\":\"" + amount
				+ "\",\"BUYSELL\":\"" + buySell + "\",\"STOP\":\"" + (stop.equals("") ? "0" : stop)
				+ "\",\"LIMIT\":\"" + (limit.equals("") ? "0" : limit) + "\",\"DURATION\":\"" + duration
				+ "\",\"INPUTUSER\":\"" + loginInfo[1] + "\",\"LOGINID\":\"" + loginInfo[2] + "\"}";
		showLoading();
		// An open connection is reused; otherwise the request goes out from onConnect after
		// connecting.
		if (socketClient != null && socketClient.isConnected()) {
			socketClient.send(requestJson);
		} else {
			connectSocket();
		}
	}

	private void connectSocket() {
		// The address is the login server plus the trade path; replies reach handler under code
		// 4614.
		socketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.HandlerListener(handler, 4614) {
			@Override
			public void onConnect() {
				socketClient.send(requestJson);
			}
		}, null);
		socketClient.connect();
	}

	/**
	 * Closes by itself after 8 seconds if no reply has dismissed it.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog, getResources().getString(R.string.submitting));
		}
		loadingDialog.show();
		// The delayed task still runs after a reply has dismissed the dialog; the isShowing check
		// makes it do nothing then. Each submit posts one more task.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		}, 8000);
	}

	/**
	 * "100" is success: the dialog's OK closes the screen. Any other code c shows the text of
	 * "3"+c, or a generic text when there is none.
	 */
	private void handleOpenResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Replies of other types leave the loading dialog up and show nothing.
			if (!jsonObject.getString("type").equals("OPENLIMITORDER")) {
				return;
			}
			loadingDialog.dismiss();
			String code = jsonObject.getJSONObject("message").getString("OPENLIMITORDER");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (code.equals("100")) {
				builder.setTitle(R.string.MyApplication02)
						.setMessage(R.string.limited_add_ok)
						.setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							}
						});
			} else {
				// Example: code "05" looks up "305" in the reply texts.
				String message = errorMessages.getMessage("3" + code);
				builder.setTitle(R.string.AppException01).setPositiveButton(R.string.AppException03, null);
				if (message == null) {
					builder.setMessage(R.string.otherError);
				} else {
					builder.setMessage(message);
				}
			}
			// Not cancelable, so the button is the only way out; on success its handler is the
			// only path that closes the screen.
			builder.setCancelable(false);
			builder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void registerTimeReceiver() {
		timeReceiver = new TimeReceiver();
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		registerReceiver(timeReceiver, filter);
	}

	class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new time text comes in the "time" extra of the broadcast.
			timeView.setText(intent.getExtras().getString("time"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (socketClient != null && socketClient.isConnected()) {
			socketClient.disconnect();
		}
		// Pairs with registerTimeReceiver in onCreate; both database helpers are closed after it.
		unregisterReceiver(timeReceiver);
		productStore.closeDatabase();
		errorMessages.close();
	}
}
