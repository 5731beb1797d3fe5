/*
 * Lets the user choose which products are shown, saves that choice to the server over a WebSocket,
 * and then saves it to the local store. onCreate loads the visible products from PriceDao into a
 * list that ProductAdapter shows as rows with checkboxes. Tapping a row flips that product's
 * IsShow between "1" and "0" in place. The submit button builds the request, sends it on an open
 * socket or opens one whose onConnect sends it, and starts a ten-second timeout. Each reply
 * reaches handleUpdateResult through messageHandler.
 */
package com.galrarel.androidtrade.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.core.pricing.model.ProductSummary;
import app.trade.core.session.SessionInfo;
import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragmentActivity extends FragmentActivity {
	
	private ListView productList;
	private Button shapeButton;
	private List<HashMap<String, String>> rows;
	
	ProductAdapter productAdapter;
	
	private LoadingDialog loadingDialog;
	private Timer timeoutTimer;
	
	WebSocketClient socket;
	List<HttpHeader> headers;
	
	List<ProductSummary> products;
	
	private ProductTimeReceiver timeReceiver;
	private TextView timeText;
	private TextView userIdText;
	
	private PriceDao productStore;
	
	String initRequest = "{\"PATH\":\"SETTING\",\"COMMAND\":\"INITSETTING\",\"ACCOUNT\":\"";
	
	boolean hasChecked;
	
	TextView productText;
	
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler messageHandler = new Handler() {
		
		@SuppressLint("WrongConstant")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (1):
				handleUpdateResult(msg.obj.toString());
				break;
			case (4644):
				Toast.makeText(ProductFragmentActivity.this, getResources().getString(R.string.fail), 2000).show();
				break;
			default:
				break;
			}
			productAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Needs the layout, products and productStore in place, which onCreate sets up before calling
	 * it; the list is refilled from productStore.getVisibleProducts.
	 */
	private void initViews() {
		
		productList = (ListView) findViewById(R.id.product_listView);
		shapeButton = (Button) findViewById(R.id.product_shapeButton);
		timeText = (TextView) findViewById(R.id.app_time);
		userIdText = (TextView) findViewById(R.id.user_id);
		userIdText.setText(SessionInfo.getAccount());
		
		registerTimeReceiver();
		
		shapeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSettings();
			}
		});
		products.clear();
		products.addAll(productStore.getVisibleProducts());
		
		productAdapter = new ProductAdapter(ProductFragmentActivity.this, products);
		productList.setAdapter(productAdapter);
		
	}
	
	@SuppressLint("ShowToast")
	private void showLoadingWithTimeout() {
		loadingDialog = new LoadingDialog(ProductFragmentActivity.this, 0, getResources().getString(R.string.submitting));
		loadingDialog.show();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
					Message msg = new Message();
					msg.what = 4644;
					messageHandler.sendMessage(msg);
				}
				timeoutTimer.cancel();
			}

		}, 1000*10, 1000*10);	
	}
	
	
	private void connectSocket(){
		try {
			socket = new WebSocketClient(URI.create(SessionInfo.getServerUrl()+SessionInfo.getSocketPath()),new WebSocketClient.Listener() {
				
			
			@Override
			public void onConnect() {
				// updateRequest is built by submitSettings before connectSocket is called, so the first
				// frame is the pending update.
				socket.send(updateRequest);
			}

			@Override
			public void onMessage(String message) {
				// Every reply goes to the handler with code 1, whatever its content.
				System.out.println("onMessage--->"+message);
				Message msg = new Message();
				msg.obj = message;
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}
			
			@Override
			public void onMessage(byte[] data) {
				
			}
			
			@Override
			public void onDisconnect(int code, String reason) {
				System.out.println("onDisconnect");
			}

			@Override
			public void onError(Exception error) {
				System.out.println("onError");
			}
			
			
		},headers);
		
		socket.connect();
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	private void registerTimeReceiver() { 
		timeReceiver = new ProductTimeReceiver();
		
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		
		registerReceiver(timeReceiver, filter);
	}
	
	
	
	 /**
	  * Inflates a new row on every getView, ignoring convertView. Clicks edit the ProductSummary
	  * objects of the list passed in, which is the same products list that submitSettings reads.
	  */
	 public class ProductAdapter extends BaseAdapter {
			public List<ProductSummary> items = null;
			 
			private LayoutInflater inflater = null;
			
			int defaultValue = 1;
			
			public ProductAdapter(Context context, List<ProductSummary> items) {
				this.items = items;
				inflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				final View view = inflater.inflate(R.layout.product_main, null);
				
				productText = (TextView) view.findViewById(R.id.product_text);
				
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.product_checked);
				LinearLayout checklinerlayout = (LinearLayout) view.findViewById(R.id.checkline);
				
				productText.setText(items.get(position).getName());
				// Only IsShow "1" shows as checked; any other value shows unchecked.
				if (items.get(position).getIsShow().equals("1")) {
					checkBox.setChecked(true);
					hasChecked = true;
				} else {
					hasChecked = false;
					checkBox.setChecked(false);
				}
				
				// The click reads the model rather than the checkbox, so the box and IsShow change
				// together.
				checklinerlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					if (items.get(position).getIsShow().equals("1")) {
						System.out.println("dianji ");
							checkBox.setChecked(false);
							items.get(position).setIsShow("0");
					} else {
							checkBox.setChecked(true);
							items.get(position).setIsShow("1");
					}
				}
				});
				//自定义布局   
				return view;
			}
		}

	
	
	/**
	 * Builds two strings in one pass: updateRequest lists only products whose IsShow is "1", and
	 * showListJson lists every product. Example with ids 5, 6 and 7 and IsShow 1, 0 and 1: INFO
	 * gets {5,1}, a comma because index 0 is not last, then {7,1}, while showListJson gets all
	 * three. When no product is shown, nothing is sent and the open base request is returned.
	 */
	public String submitSettings() {
		
		showListJson = "[";
		String baseRequest = updateRequest = "{\"PATH\":\"SETTING\",\"COMMAND\":\"UPDATESETTING\",\"ACCOUNT\":\""+ SessionInfo.getAccount() + "\",\"INFO\":[";
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getIsShow().equals("1")) {
				updateRequest = updateRequest + "{\"ProductId\":"+ products.get(i).getId() + ",\"IsShow\":"+ products.get(i).getIsShow()+"}";
				// The comma depends on the index and not on the next shown item; a trailing one
				// is dropped when the array is closed.
				if (products.size() - 1 != i) {
					updateRequest += ",";
				}
			}
			showListJson = showListJson + "{\"ProductId\":"+ products.get(i).getId() + ",\"IsShow\":"+ products.get(i).getIsShow()+"}";
			if (products.size() - 1 != i) {
				showListJson += ",";
			}
		}
		// same reference only when no shown product was appended
		if (updateRequest!=baseRequest) {
			// showListJson is closed with "]" only here, so a call that sends nothing leaves it
			// unclosed until the next call resets it.
			updateRequest = updateRequest.replaceAll(",$", "") + "]}";
			showListJson = showListJson + "]";
			// The dialog and timer start before the send, so a fast reply can dismiss the dialog
			// before the timeout check.
			showLoadingWithTimeout();
			if (socket!=null && socket.isConnected() ) {
				socket.send(updateRequest);
			} else {
				connectSocket();
			}
		}
		return updateRequest;
	}
	
	/**
	 * Written by submitSettings and read by handleUpdateResult, so when a reply arrives it holds
	 * the list from the latest submit.
	 */
	String  showListJson = "";
	
	@SuppressLint({ "ShowToast", "WrongConstant" })
	public void handleUpdateResult(String result) {
		ErrorMessages errorMessages = new ErrorMessages(this);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject message = jsonObject.getJSONObject("message");
			if (message.getString("UPDATEPRODUCTISSHOW").equals("1")) {
				productStore.updateSelectState(showListJson);
				loadingDialog.dismiss();
				Toast.makeText(ProductFragmentActivity.this, errorMessages.getMessage("7001"), 2000).show();
				setResult(808, new Intent());
				finish();
			} else {
				loadingDialog.dismiss();
				Toast.makeText(ProductFragmentActivity.this, errorMessages.getMessage("7000"), 2000).show();
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_listview);
		
		initRequest = initRequest + SessionInfo.getAccount() + "\"}";
		
		headers = Arrays.asList(new HttpHeader("Cookie", "session=abcd"));
		
		productStore = new PriceDao(this);
		
		products = new ArrayList<ProductSummary>(); 
		rows = new ArrayList<HashMap<String,String>>();
		initViews();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (socket!=null && socket.isConnected()) {
			socket.disconnect();
		}
		// Pairs with the registration made in initViews.
		unregisterReceiver(timeReceiver);
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
		// The socket closes whenever the activity leaves the foreground, so a submit still waiting
		// then gets no reply on it.
		if (socket!=null && socket.isConnected()) {
			socket.disconnect();
		}
	}

	/**
	 * Null until the first submit.
	 */
	String updateRequest = null;
	
	class ProductTimeReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, although the registered filter already limits the receiver
			// to it.
			if ("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION".equals(intent.getAction())) {
			String time = intent.getExtras().getString("time");
			timeText.setText(time);
			}
		}
	}

}
