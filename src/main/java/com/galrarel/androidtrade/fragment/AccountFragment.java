/*
 * Shows a trading account's summary figures and its per-product position amounts, with the data
 * coming over a WebSocket connection. onCreate completes the two JSON request strings with the
 * session account, builds the socket client and starts a task whose visible effect is a loading
 * dialog; onCreateView binds the views and opens the connection. Each incoming text frame's
 * "message" string is posted to a Handler, which passes it to handleSummaryMessage to fill the
 * text views and the item list shared with the adapter. Pull-to-refresh and the refresh button
 * resend the refresh request, and the refreshRequested and dataReceived flags decide when the
 * refresh header closes.
 */
package com.galrarel.androidtrade.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.PositionAdapter;
import app.model.PositionItem;
import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;

import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.view.PullToRefreshView;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Action of the broadcast whose "time" extra TimeChangedReceiver copies into the clock text
	 * view.
	 */
	public static final String ACTION_TIME_CHANGED = "com.galrarel.androidtrade.action.TIME_CHANGED_ACTION";
	private View rootView;
	private TextView timeText, userIdText;
	private LinearLayout groupLayout1, groupLayout2, groupLayout3;// 交易账户
	private TextView accountBalanceText;// 账户余额
	// 黄金商品
	private TextView metalBalanceText;// 余额
	private TextView metalEffecNumText;// 有效权益
	private TextView metalAssetNumText;// 净资产
	private TextView metalUsedDepositText;// 保证金
	private TextView metalAvailableText;// 可用资金
	private TextView metalCurrentText;// 持仓盈亏
	private TextView metalMarginRatioText;// 保证金比率
	// 外盘商品
	private TextView foreignBalanceText;// 余额
	private TextView foreignEffecNumText;// 有效权益
	private TextView foreignAssetNumText;// 净资产
	private TextView foreignUsedDepositText;// 保证金
	private TextView foreignAvailableText;// 可用资金
	private TextView foreignCurrentText;// 当前盈亏
	private TextView foreignMarginRatioText;// 保证金比率
	PositionAdapter accountAdapter;// 交易账户适配器
	private ImageView refreshButton;
	private PriceDao productNames;// 数据库
	private ListView accountListView;// 模拟持仓
	private List<PositionItem> accountItems;// 模拟持仓数据
	private ProgressDialog loadingDialog;
	private PullToRefreshView refreshView;
	WebSocketClient socketClient;
	List<HttpHeader> cookieList;
	AccountLoadTask accountLoadTask;
	String lastMessage = null;
	TimeChangedReceiver timeReceiver;
	/**
	 * Both request strings are only prefixes here; onCreate appends the account and the closing
	 * quote and brace to make them complete JSON objects.
	 */
	private String summaryRequest = "{\"PATH\":\"CUSTOMERSUMMARY\",\"COMMAND\":\"CUSTOMERSUMMARY\",\"ACCOUNT\":\"";
	private String refreshRequest = "{\"PATH\":\"CUSTOMERSUMMARY\",\"COMMAND\":\"REFRESHCUSTOMERSUMMARY\",\"ACCOUNT\":\"";
	/**
	 * If the first reply has an empty ProductAmount array, handleSummaryMessage sends
	 * summaryRequest once and clears this flag; later empty replies empty the list instead.
	 */
	private boolean firstRequest = true;

	/**
	 * The no-argument Handler uses the looper of the thread that creates it, and the socket
	 * listener posts frames here so the view updates run on that thread; codes other than 0x1201
	 * are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x1201:
				handleSummaryMessage(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Only builds the client, with its URL taken from the session's server URL plus socket path;
	 * the connection is opened later by onCreateView or onHeaderRefresh.
	 */
	private void connectSocket() {
		try {
			cookieList = Arrays.asList(new HttpHeader("Cookie1",
					"session=abcd1"));
			String wsURL = SessionInfo.getServerUrl() + SessionInfo.getSocketPath();
			socketClient = new WebSocketClient(URI.create(wsURL),
					new WebSocketClient.Listener() {
						@Override
						public void onConnect() {
							// Sends the refresh request on every connect, so the first connect and
							// a reconnect from onHeaderRefresh both request the summary.
							socketClient.send(refreshRequest);
						}

						@Override
						public void onMessage(String message) {
							try {
								JSONObject json = new JSONObject(message);
								// Only the "message" field is forwarded; a frame without it throws
								// JSONException, is printed and dropped.
								String result = json.getString("message");
								// dataReceived is set only while a pull refresh is pending, so
								// handleSummaryMessage closes the header only after a reply to
								// that refresh.
								if (refreshRequested)
									dataReceived = true;
								// Keeps the latest payload for AccountLoadTask to read.
								lastMessage = result;
								Message msg = new Message();
								msg.obj = result;
								msg.what = 0x1201;
								messageHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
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
					}, cookieList);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		summaryRequest += SessionInfo.getAccount() + "\"}";
		refreshRequest += SessionInfo.getAccount() + "\"}";
		productNames = new PriceDao(getActivity());
		accountItems = new ArrayList<PositionItem>();
		firstRequest = true;
		// The client must exist before onCreateView, which calls connect on it.
		connectSocket();
		accountLoadTask = new AccountLoadTask();
		// The argument is not read by doInBackground.
		accountLoadTask.execute("accountAy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_main, null);
		timeText = (TextView) rootView.findViewById(R.id.app_time);
		// Registered here and unregistered in onDestroyView, so the two calls stay paired per
		// view.
		registerTimeReceiver();
		initViews(rootView); // 初始化控件
		accountAdapter = new PositionAdapter(getActivity(), accountItems);
		accountListView.setAdapter(accountAdapter);
		// Connects only after initViews and the adapter are set, because the reply to the request
		// sent in onConnect is written into these views and the adapter.
		socketClient.connect();
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshView.startHeaderRefresh();
			}
		});
		return rootView;
	}

	/**
	 * Called from AccountLoadTask.onPreExecute; handleSummaryMessage dismisses the dialog, and the
	 * back key also dismisses it and consumes the event.
	 */
	private void showLoadingDialog() {
		loadingDialog = ProgressDialog.show(getActivity(), "", getResources()
				.getString(R.string.loadding));
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	private void initViews(View view) {
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		refreshButton = (ImageView) view.findViewById(R.id.referch);
		groupLayout1 = (LinearLayout) view.findViewById(R.id.acc_gon1);
		groupLayout2 = (LinearLayout) view.findViewById(R.id.acc_gon2);
		groupLayout3 = (LinearLayout) view.findViewById(R.id.acc_gon3);
		accountBalanceText = (TextView) view.findViewById(R.id.gold_center);
		// 交易账户
		// 黄金商品
		metalBalanceText = (TextView) view.findViewById(R.id.metal_balance);
		metalEffecNumText = (TextView) view.findViewById(R.id.metal_effec_num);
		metalAssetNumText = (TextView) view.findViewById(R.id.metal_asset_num);
		metalUsedDepositText = (TextView) view
				.findViewById(R.id.metal_useddeposit_num);
		metalAvailableText = (TextView) view
				.findViewById(R.id.metal_available_num);
		metalCurrentText = (TextView) view.findViewById(R.id.metal_current_num);
		metalMarginRatioText = (TextView) view
				.findViewById(R.id.metal_marginratio_num);
		// 外盘商品
		foreignBalanceText = (TextView) view
				.findViewById(R.id.foreign_balance_num);
		foreignEffecNumText = (TextView) view
				.findViewById(R.id.foreign_effec_num);
		foreignAssetNumText = (TextView) view
				.findViewById(R.id.foreign_asset_num);
		foreignUsedDepositText = (TextView) view
				.findViewById(R.id.foreign_useddeposit_num);
		foreignAvailableText = (TextView) view
				.findViewById(R.id.foreign_available_num);
		foreignCurrentText = (TextView) view
				.findViewById(R.id.foreign_current_num);
		foreignMarginRatioText = (TextView) view
				.findViewById(R.id.foreign_marginratio);
		// 模拟持仓
		accountListView = (ListView) view.findViewById(R.id.acount_list);
		userIdText = (TextView) view.findViewById(R.id.user_id);

		userIdText.setText(SessionInfo.getAccount());

		accountBalanceText.setFocusable(true);
		accountBalanceText.setFocusableInTouchMode(true);
		accountBalanceText.requestFocus();
		refreshView.setOnHeaderRefreshListener(this);
	}

	private void registerTimeReceiver() {
		timeReceiver = new TimeChangedReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION_TIME_CHANGED);
		getActivity().registerReceiver(timeReceiver, intentFilter);
	}

	/**
	 * Copies the "time" extra of each ACTION_TIME_CHANGED broadcast into the clock text view.
	 */
	class TimeChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String time = bundle.getString("time");
			timeText.setText(time);
		}
	}

	@Override
	public void onDestroyView() {
		// Disconnects only when connected, and unregisters the receiver registered in
		// onCreateView.
		if (socketClient.isConnected()) {
			socketClient.disconnect();
			System.out.println("accountWSC.disconnect()关 闭成功----");
		}
		getActivity().unregisterReceiver(timeReceiver);
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding closes the connection; showing again does not reopen it here, and a later refresh
		// reconnects through onHeaderRefresh.
		if (hidden == true) {
			if (socketClient != null && socketClient.isConnected()) {
				socketClient.disconnect();
			}
		}
	}

	int retryCount = 0;
	/**
	 * Set by onHeaderRefresh and cleared in handleSummaryMessage together with dataReceived once a
	 * reply to the refresh has been shown.
	 */
	boolean refreshRequested = false;
	boolean dataReceived = false;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshRequested = true;
		// When disconnected, connect() is enough, because onConnect sends refreshRequest itself.
		if (socketClient.isConnected())
			socketClient.send(refreshRequest);
		else
			socketClient.connect();
	}

	int requestCount = 0;

	/**
	 * Needs both a "Summary" object and a "ProductAmount" array; a missing key or field throws
	 * JSONException and goes to the catch block.
	 */
	public void handleSummaryMessage(String message) {
		System.out.println("出来吧，神龙message--->" + message);
		try {
			JSONObject json = new JSONObject(message);

			JSONObject summary = json.getJSONObject("Summary");
			if (summary != null) {
				groupLayout1.setVisibility(View.GONE);
				groupLayout2.setVisibility(View.GONE);
				groupLayout3.setVisibility(View.GONE);
				accountBalanceText.setText(R.string.account_balance);// 账户余额
				metalBalanceText.setText(summary.getString("Balance"));// 余额
				metalEffecNumText.setText(summary.getString("EffectEquity"));// 有效权益
				metalAssetNumText.setText(summary.getString("NetEquity"));// 净资产
				metalUsedDepositText.setText(summary.getString("UsedMargin"));// 保证金
				metalAvailableText.setText(summary.getString("UsableMargin"));// 可用资金
				metalCurrentText.setText(summary.getString("FloatPnl")); // 当前盈亏
				// The rate is capped at 100 and formatted with two decimals: "153.4" becomes
				// "100.00", "45.678" becomes "45.68", and 0.5 becomes ".50" because the "#"
				// pattern prints no leading zero.
				String metalMRatioString = new DecimalFormat("#.00")
						.format(Double.parseDouble(summary
								.getString("MarginRate")) > 100 ? 100
								: Double.parseDouble(summary
										.getString("MarginRate")));
				metalMarginRatioText.setText(metalMRatioString + "%");
			}
			JSONArray jsonArray = json.getJSONArray("ProductAmount");
			if (jsonArray != null) {
				// Three cases: a non-empty array replaces the list; an empty array on the first
				// reply sends summaryRequest once; a later empty array empties the list.
				if (jsonArray.length() > 0) {
					List<PositionItem> items = new ArrayList<PositionItem>();
					items.clear();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject productAmount = jsonArray.getJSONObject(i);

						PositionItem item = new PositionItem();
						// The display name comes from the local price database by ProductId
						// instead of from the message.
						item.setProductName(productNames.getPriceNameByProductId(productAmount
								.getString("ProductId")));
						item.setBuyAmount(productAmount.getString("BuyAmount"));
						item.setNetAmount(productAmount.getString("NetAmount"));
						item.setSellAmount(productAmount.getString("SellAmount"));

						items.add(item);
					}
					loadingDialog.dismiss();
					// The new items are copied into accountItems, the list the adapter was built
					// with, instead of replacing it, so notifyDataSetChanged shows them.
					if (!items.isEmpty()) {
						accountItems.clear();
						accountItems.addAll(items);
						accountAdapter.notifyDataSetChanged();
					}
				} else if (firstRequest) {
					socketClient.send(summaryRequest);
					firstRequest = false;
				} else {
					accountItems.clear();
					loadingDialog.dismiss();
					accountAdapter.notifyDataSetChanged();
				}
			}
			// Closes the header only when a refresh was requested and a frame arrived after it,
			// then resets both flags for the next pull.
			if (refreshRequested && dataReceived) {
				accountAdapter.notifyDataSetChanged();
				refreshView.onHeaderRefreshComplete();
				refreshRequested = false;
				dataReceived = false;
			}
		} catch (JSONException e) {
			// On a parse failure the header and dialog are closed and the socket is disconnected,
			// so the next pull refresh has to reconnect.
			refreshView.onHeaderRefreshComplete();
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			if (socketClient != null && socketClient.isConnected())
				socketClient.disconnect();
			e.printStackTrace();
		}
	}

	// 异步任务：显示加载对话框，返回最近一次收到的消息
	class AccountLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The returned message is not used by onPostExecute; the task's visible effect is the
			// dialog shown in onPreExecute.
			return lastMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();// 显示正在加载对话框
		}
	}
}
