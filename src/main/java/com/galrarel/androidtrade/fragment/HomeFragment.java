/*
 * Shows the account's selected price rows and keeps them current. A quote WebSocket sends INIT and
 * receives a product list, which is parsed into the database before prices are requested; a PRICE
 * reply is stored by PriceTask, which then posts the selected rows to the list. Later price
 * broadcasts start RefreshTask, which copies fresh database values into the same row objects,
 * while havePrice, paused and deleting hold refreshes back during a touch or scroll. Background
 * work reaches the views through the shared handler, whose message codes drive refreshes,
 * lot-setting replies and the reconnect prompt. A settings popup opens a notification dialog, an
 * exit prompt and a default-lot dialog backed by a second WebSocket; onCreate inflates the views
 * that onCreateView later binds and returns.
 */
package com.galrarel.androidtrade.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.LotSettingsAdapter;
import app.adapter.PriceListAdapter;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.model.LotSettingItem;
import app.model.PriceDetail;
import app.core.pricing.model.ProductSummary;
import app.trade.core.session.SessionInfo;
import lib.logging.core.LogUtil;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.SellandBuyActivity;
import com.galrarel.androidtrade.view.HomeScrollView;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	PriceReceiver priceReceiver;
	/**
	 * Holds the latest PRICE payload from the quote socket; each new message overwrites it before
	 * a PriceTask reads it in onPriceReceived.
	 */
	JSONObject priceJson;
	PriceTask priceTask;
	PriceDao dataManager;
	ErrorMessages settingManager;
	View rootView;
	View popupView;
	RefreshTask refreshTask;
	private TextView accountText;
	private ListView listView;

	private LinearLayout homeSetButton;
	private LinearLayout productSetButton;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private List<PriceDetail> items;
	private PriceListAdapter itemAdapter;
	private boolean hasPrice;
	/**
	 * Read from the "isShow" argument; together with the SALES user type it decides whether the
	 * popup offers the customer entry.
	 */
	private boolean showFlag;
	/**
	 * Read from the "isDialog" argument; when true the list starts empty, the updating dialog is
	 * shown, and PRICE_LOW broadcasts reload the whole selected list.
	 */
	private boolean isDialog;

	private HomeSetListener homeSetListener;
	private WebSocketClient quoteSocket;
	private Intent pendingIntent = null;

	private List<String> selectedNames = new ArrayList<String>();
	/**
	 * While true, the scroll watcher, PriceReceiver and RefreshTask all skip their list refreshes.
	 */
	boolean deleting = false;
	boolean lowPriceFlag = false;
	private LoadingDialog updatingDialog;
	private Timer refreshTimer;
	private String userType;
	/**
	 * Read from the "isStart" argument; when true onCreateView opens the quote socket and waits
	 * for a first valid price.
	 */
	private boolean isStart = false;
	/**
	 * False while waiting for the first valid price after connecting; PriceReceiver ignores
	 * PRICE_CHANGED until it is true, and the updating timer shows the reconnect prompt if it is
	 * still false after 10 s.
	 */
	private boolean priceReady;

	LotSettingsAdapter lotAdapter;
	/**
	 * Looked up from settingManager for ccyPairId each time a lot reply arrives and handed to
	 * every LotSettingItem.
	 */
	private String defaultLot;// 全部默认手数

	private LoadingDialog settingsLoadingDialog;

	private WebSocketClient settingSocket;

	private Spinner productSpinner;

	private CheckBox notifyCheckBox;

	private HomeScrollView scrollView;

	private TextView notifyCancelText;

	private TextView notifyOkText;

	private TextView notifyBackText;

	private CheckBox soundCheckBox;

	private CheckBox shakeCheckBox;

	/**
	 * Rebuilt from the visible products each time lot settings are opened; its order is the
	 * spinner's order, so a spinner position indexes straight into it.
	 */
	List<ProductSummary> ccyPairs;

	private int selectedIndex = 0;// 定义当前spinner选中的索引位置

	/**
	 * The product whose lots are requested and updated; it is set to the first product when the
	 * dialog opens and then to each spinner pick.
	 */
	private String ccyPairId = "";

	/**
	 * Product-list text handed from the quote socket callback to the delayed thread in
	 * requestPricesDelayed.
	 */
	private String pendingPriceData;

	/**
	 * Rows of the lot dialog; lotAdapter wraps this same list, so a 513 reply refills it in place
	 * rather than replacing it.
	 */
	private List<LotSettingItem> lots = new ArrayList<LotSettingItem>();

	/**
	 * Runs on the thread that created the fragment and is the one path by which the socket
	 * callbacks, timer, scroll thread and tasks reach the views, keyed by message.what.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// Sent by the scroll watcher once a scroll has stopped; reruns the refresh that was
			// held back while the list moved.
			case 261:
				refreshTask = new RefreshTask();
				refreshTask.execute("s");
				break;
			// Sent by onPriceReceived after a valid price; closes the updating dialog and sets
			// login state 2.
			case 262:
				if (updatingDialog != null && updatingDialog.isShowing()) {
					updatingDialog.dismiss();
				}
				// postItems queued its list swap on this same handler before this message was
				// sent, so the new rows are already in place when the adapter is notified.
				itemAdapter.notifyDataSetChanged();
				SessionInfo.setLoginState(2);
				break;

			// Reply to UPDATEDEFAULTLOT: "1" shows the success toast, "0" the failure toast, and
			// any other text returns without a toast.
			case 512:// 修改默认手数 成功或失败
				String msg = (String) message.obj;
				if (msg.equals("1")) {
					Toast.makeText(getActivity(),
							getResources().getText(R.string.succeed),
							Toast.LENGTH_LONG).show();
				} else if (msg.equals("0")) {
					Toast.makeText(getActivity(),
							getResources().getText(R.string.fail),
							Toast.LENGTH_LONG).show();
				} else {
					return;
				}
				break;
			// The reply is underscore-separated: the first field is the current default and the
			// rest are the choices; for example "2_1_2_5" yields rows 1, 2 and 5 with the row 2
			// selected.
			case 513:// 获取默认手数

				String lotInfo = (String) message.obj;

				lotBuffer.append(lotInfo);
				defaultLot = settingManager.getDefaultLot(ccyPairId);

				String[] splitLots = lotInfo.split("_");

				lots.clear();
				// 解析服务器返回的默认手数
				for (int i = 1; i < splitLots.length; i++) {
					LotSettingItem item = new LotSettingItem();
					item.setValue(splitLots[i]);
					if (splitLots[i].equals(splitLots[0])) {
						item.setSelected(true);
					} else {
						item.setSelected(false);
					}
					item.setSellAndBuy(defaultLot);
					lots.add(item);
				}

				// connectSettingSocket runs before showLotSettingsDialog builds the adapter, so a
				// fast reply can arrive first; the lots list is still filled and the adapter picks
				// it up when created.
				if (lotAdapter != null) {
					lotAdapter.notifyDataSetChanged();
				}

				// Paired with showSettingsLoading, which the spinner selection calls; the reply to
				// the request sent on connect can come before the first selection.
				if (settingsLoadingDialog != null && settingsLoadingDialog.isShowing()) {
					settingsLoadingDialog.dismiss();
				}

				break;
			// Sent by the updating timer when no valid price arrived within 10 s.
			case 4640:
				showOnlineAgainDialog();
				break;
			}
		}
	};

	/*
	 * 通过一个线程，并对变量赋权来解决滚动条停止更新UI列表问题
	 */
	boolean scrolling = true;
	/**
	 * scrollY and lastScrollY are samples taken 120 ms apart; equal samples mean the scroll view
	 * has come to rest.
	 */
	int scrollY = 0;
	int lastScrollY = 0;

	/**
	 * Set on each drag move so that exactly one catch-up refresh is requested after the motion
	 * ends, then cleared.
	 */
	boolean paused = false;
	/**
	 * Polls the scroll position on its own thread and never touches views itself; it only flips
	 * flags and posts 261 to the handler.
	 */
	Thread scrollThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (scrolling) {
				scrollY = scrollView.getScrollY();
				if (scrollY == lastScrollY) {
					// Re-enables broadcast refreshes once the view is still, undoing the touch
					// listener.
					havePrice = true;
				}
				if ((scrollY == lastScrollY) && (paused) && (!deleting)) {// 两次滚动条位置的Y值相等
																			// ，表示此时滚动条不在滚动
					Message message = new Message();
					message.what = 261;
					handler.sendMessage(message);
					paused = false;
				}
				lastScrollY = scrollY;
				try {
					Thread.sleep(120);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});

	/**
	 * notifyDialog is built on first use and then reused; lotDialog is rebuilt each time lot
	 * settings open.
	 */
	private AlertDialog notifyDialog = null;
	private AlertDialog lotDialog = null;
	/**
	 * Built on submit as the selected value followed by all values, the same layout a 513 reply
	 * uses.
	 */
	private StringBuilder lotBuffer = new StringBuilder();

	/**
	 * Shows the progress dialog and arms a timer; after 10 s, if priceReady is still false, it
	 * closes the dialog and posts 4640 for the reconnect prompt.
	 */
	private void showUpdatingDialog() {
		updatingDialog = new LoadingDialog(getActivity(), 0, getResources()
				.getString(R.string.updata_price));
		updatingDialog.show();
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!priceReady) {
					Message message = new Message();
					message.what = 4640;
					if (updatingDialog != null && updatingDialog.isShowing()) {
						updatingDialog.dismiss();
					}
					handler.sendMessage(message);
				}
				// Runs whether or not a price arrived, so the 10 s period never repeats and the
				// check happens only once per call.
				refreshTimer.cancel();
			}
		}, 10000, 10000);
	}

	/**
	 * The positive button finishes the host activity; the negative one just closes the prompt.
	 */
	private void showExitDialog() {

		AlertDialog exitDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_out)
				.setPositiveButton(R.string.AppException03,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								getActivity().finish();
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.AppException04,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		// Neither touching outside nor the back key closes it, so one of the two buttons must be
		// chosen.
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setCancelable(false);
		exitDialog.show();
	}

	/**
	 * Opens the quote connection at the server URL plus socket path and sends INIT on connect;
	 * replies take one of two paths in onMessage.
	 */
	private void connectQuoteSocket() {
		quoteSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl()
				+ SessionInfo.getSocketPath()), new WebSocketClient.Listener() {

			@Override
			public void onConnect() {
				// 第一步：
				String sendMsg = "{\"PATH\":\"INIT\",\"COMMAND\":\"INIT\",\"ACCOUNT\":\""
						+ SessionInfo.getAccount() + "\"}";
				quoteSocket.send(sendMsg);
			}

			@Override
			public void onMessage(String message) {
				try {
					JSONObject jsonObject = new JSONObject(message);
					String msg = jsonObject.getString("message");
					LogUtil.log("logactivysdnaaaaad" + msg);
					// A message body starting with the eight characters [{"ItemN is taken as the
					// product list; any other body is checked for type PRICE, and JSON errors are
					// only logged.
					if (msg.subSequence(0, 8).equals("[{\"ItemN")) {
						pendingPriceData = msg;
						requestPricesDelayed();
					} else {

						// Each PRICE message starts its own PriceTask, which reads priceJson as it
						// stands when the task runs.
						if (jsonObject.getString("type").equals("PRICE")) {
							priceJson = jsonObject.getJSONObject("message");
							priceTask = new PriceTask();
							priceTask.execute("as3");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Binary frames, disconnects and errors are not acted on; a missing price is noticed
			// only by the updating timer, when armed.
			@Override
			public void onMessage(byte[] data) {
			}

			@Override
			public void onDisconnect(int code, String reason) {
			}

			@Override
			public void onError(Exception error) {

			}
		}, null);

		quoteSocket.connect();
	}

	/**
	 * 后台通过 webSocket 请求默认手数设置
	 */
	private void connectSettingSocket() {
		// On connect it requests the default lots for ccyPairId as it is at that moment; replies
		// are routed to the handler by type, and any other type leaves what at 0, which the switch
		// ignores.
		settingSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl()
				+ SessionInfo.getSocketPath()), new WebSocketClient.Listener() {

			@Override
			public void onConnect() {
				String msg = "{\"PATH\":\"SETTING\",\"COMMAND\":\"GETDEFAULTLOT\",\"ACCOUNT\":\""
						+ SessionInfo.getAccount()
						+ "\",\"CCYPAIRID\":\""
						+ ccyPairId + "\"}";
				settingSocket.send(msg);
			}

			@SuppressLint("LongLogTag")
			@Override
			public void onMessage(String message) {
				try {
					JSONObject jsonObject = new JSONObject(message);
					String type = jsonObject.getString("type");
					String msg = jsonObject.getString("message");
					LogUtil.log("lotsettingsClient onMessage " + msg);
					Message handlerMessage = new Message();
					if (type.equals("GETDEFAULTLOT")) {
						handlerMessage.what = 513;
					} else if (type.equals("UPDATEDEFAULTLOT")) {
						handlerMessage.what = 512;
					}
					handlerMessage.obj = msg;
					handler.sendMessage(handlerMessage);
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
		}, null);

		settingSocket.connect();
	}

	/**
	 * Builds the lot dialog at 80% of the screen with a product spinner, the lot list and submit,
	 * cancel and close controls.
	 */
	private void showLotSettingsDialog() {
		// 默认手数设置窗口
		lotDialog = new AlertDialog.Builder(getActivity()).create();
		// show() is called before the window is configured, and the custom layout is set on the
		// window afterwards.
		lotDialog.show();
		// 清除不可获取焦点的标志，使输入法可以弹出，并显示软键盘
		lotDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		lotDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// 重置屏幕显示样式
		Window window = lotDialog.getWindow();
		// 设置布局管理器的宽和高
		WindowManager.LayoutParams attributes = window.getAttributes();
		// For example, a 1080-pixel-wide screen gives a dialog 864 pixels wide.
		attributes.width = (int) (SessionInfo.getScreenWidth(getActivity()) * 0.8);
		attributes.height = (int) (SessionInfo.getScreenHeight(getActivity()) * 0.8);

		// 宽高校正后并设置对齐方式
		window.setGravity(Gravity.CENTER);
		window.setAttributes(attributes);
		window.setContentView(R.layout.lot_settings_listview);

		productSpinner = (Spinner) window
				.findViewById(R.id.product_spinner);

		ListView lotListView = (ListView) window
				.findViewById(R.id.lot_listView);
		final TextView tvTitle = (TextView) window
				.findViewById(R.id.tv_title);
		ImageView ivClose = (ImageView) window.findViewById(R.id.iv_close);
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btnSubmit = (Button) window.findViewById(R.id.btn_submit);

		// Starts with the first product's name, matching the spinner's initial index 0 and the
		// ccyPairId the caller set.
		tvTitle.setText(ccyPairs.get(0).getName());

		ArrayAdapter<String> productAdapter = new ArrayAdapter<>(
				getActivity(), R.layout.layout_spn_login, getCcyPairNames());

		productSpinner.setAdapter(productAdapter);
		// The listener also fires for this initial selection, so opening the dialog shows the
		// loading dialog as well.
		productSpinner.setSelection(selectedIndex);
		productSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						ccyPairId = ccyPairs.get(position).getId();
						tvTitle.setText(ccyPairs.get(position).getName());
						// The request is sent only while the socket is connected, but the loading
						// dialog shows either way and is closed by the next 513 reply.
						if (settingSocket != null
								&& settingSocket.isConnected()) {
							String msg = "{\"PATH\":\"SETTING\",\"COMMAND\":\"GETDEFAULTLOT\",\"ACCOUNT\":\""
									+ SessionInfo.getAccount()
									+ "\",\"CCYPAIRID\":\"" + ccyPairId + "\"}";
							settingSocket.send(msg);
						}
						showSettingsLoading();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// listview设置适配器
		lotAdapter = new LotSettingsAdapter(getActivity(), lots);
		lotListView.setAdapter(lotAdapter);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotDialog.dismiss();
			}
		});
		// With rows 1, 2 and 5 and row 2 selected, the loops build "2_1_2_5_", and the trailing
		// underscore is cut before sending, giving "2_1_2_5"; with nothing selected only the
		// values are sent.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lotBuffer.delete(0, lotBuffer.length());// 拼接默认手数
				int i = 0;
				for (; i < lots.size(); i++) {
					if (lots.get(i).isSelected()) {
						lotBuffer.append(lots.get(i).getValue()).append("_");
						break;
					}
				}
				for (i = 0; i < lots.size(); i++) {
					lotBuffer.append(lots.get(i).getValue()).append("_");
				}

				// The update is sent only over a connected socket; the result comes back as a 512
				// message.
				if (settingSocket != null && settingSocket.isConnected()) {
					// 更新默认手数
					String msg = "{\"PATH\":\"SETTING\",\"COMMAND\":\"UPDATEDEFAULTLOT\",\"ACCOUNT\":\""
							+ SessionInfo.getAccount()
							+ "\",\"CCYPAIRID\":\""
							+ ccyPairId
							+ "\",\"DEFAULTLOT\":\""
							+ lotBuffer.toString().substring(0,
									lotBuffer.length() - 1) + "\"}";
					settingSocket
							.send("{\"PATH\":\"SETTING\",\"COMMAND\":\"UPDATEDEFAULTLOT\",\"ACCOUNT\":\""
									+ SessionInfo.getAccount()
									+ "\",\"CCYPAIRID\":\""
									+ ccyPairId
									+ "\",\"DEFAULTLOT\":\""
									+ lotBuffer.toString().substring(0,
											lotBuffer.length() - 1) + "\"}");
				}
			}
		});

	}

	/**
	 * Creates a new loading dialog on each call; the 513 handler dismisses the one last stored.
	 */
	private void showSettingsLoading() {
		settingsLoadingDialog = new LoadingDialog(getActivity(), 0,
				getResources().getString(R.string.loadding));
		settingsLoadingDialog.show();

	}

	/**
	 * The first call builds the dialog and wires its controls; later calls reload the three boxes
	 * from the saved settings, so edits closed with cancel are discarded.
	 */
	private void showNotifyDialog() {
		boolean[] notifySettings = SessionInfo.getNotifySettings();

		if (null == notifyDialog) {
			notifyDialog = new AlertDialog.Builder(getActivity()).create();
			notifyDialog.show();

			Window window = notifyDialog.getWindow();
			window.setContentView(R.layout.notifion_main);

			notifyCheckBox = (CheckBox) window
					.findViewById(R.id.notifion_yn);
			soundCheckBox = (CheckBox) window
					.findViewById(R.id.noti_sound);
			shakeCheckBox = (CheckBox) window
					.findViewById(R.id.noti_shake);
			notifyCancelText = (TextView) window
					.findViewById(R.id.noti_cancle);
			notifyOkText = (TextView) window.findViewById(R.id.noti_ok);
			notifyBackText = (TextView) window
					.findViewById(R.id.noti_back);

			// The saved settings array holds notifications on, sound and shake, in that order.
			notifyCheckBox.setChecked(notifySettings[0]);
			soundCheckBox.setChecked(notifySettings[1]);
			shakeCheckBox.setChecked(notifySettings[2]);

			// The extra text is visible exactly when notifications are off.
			if (!notifyCheckBox.isChecked()) {
				notifyBackText.setVisibility(View.VISIBLE);
			} else {
				notifyBackText.setVisibility(View.GONE);
			}

			notifyCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							notifyBackText
									.setVisibility(isChecked ? View.GONE : View.VISIBLE);

							// Turning notifications off also clears sound and shake.
							if (!isChecked) {
								soundCheckBox.setChecked(false);
								shakeCheckBox.setChecked(false);
							}
						}
					});

			// These undo a tick while notifications are off, so sound and shake can be on only
			// with notifications on.
			soundCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!notifyCheckBox.isChecked())
						soundCheckBox.setChecked(false);
				}
			});

			shakeCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!notifyCheckBox.isChecked())
						shakeCheckBox.setChecked(false);
				}
			});

			notifyCancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					notifyDialog.dismiss();
				}
			});
			notifyOkText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Settings are saved only here; the cancel text just dismisses.
					SessionInfo.saveNotifySettings(
							notifyCheckBox.isChecked(),
							soundCheckBox.isChecked(),
							shakeCheckBox.isChecked());
					notifyDialog.dismiss();
				}
			});

		} else {
			notifyCheckBox.setChecked(notifySettings[0]);
			soundCheckBox.setChecked(notifySettings[1]);
			shakeCheckBox.setChecked(notifySettings[2]);
			notifyDialog.show();
		}

	}

	/**
	 * The only button clears the rows, sets login state 3, drops any live quote connection, opens
	 * a new one and re-arms the 10 s check; the prompt cannot be cancelled otherwise.
	 */
	private void showOnlineAgainDialog() {
		AlertDialog onlineAgainDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.MyApplication02)
				.setMessage(R.string.onlineAgain)
				.setPositiveButton(R.string.AppException03,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								items.clear();
								itemAdapter.notifyDataSetChanged();
								dialog.cancel();

								SessionInfo.setLoginState(3);
								if (null != quoteSocket
										&& quoteSocket.isConnected()) {
									quoteSocket.disconnect();
								}
								connectQuoteSocket();
								showUpdatingDialog();
							}
						}).create();

		onlineAgainDialog.setCancelable(false);
		onlineAgainDialog.setCanceledOnTouchOutside(false);
		onlineAgainDialog.show();
	}

	/**
	 * Runs in RefreshTask's background thread and copies the stored detail for each row's price
	 * name into that same row object, so the adapter sees new values once notified; rows are
	 * neither added nor removed.
	 */
	private void refreshItemPrices() {
		for (int i = 0; i < items.size(); i++) {
			PriceDetail priceDetail = new PriceDetail();
			priceDetail = dataManager.getPriceDetail(items.get(i).getPriceName());
			items.get(i).setBidPrice(priceDetail.getBidPrice());
			items.get(i).setAskPrice(priceDetail.getAskPrice());
			items.get(i).setSellHead(priceDetail.getSellPricePart1());
			items.get(i).setSellMiddle(priceDetail.getSellPricePart2());
			items.get(i).setSellTail(priceDetail.getSellPricePart3());
			items.get(i).setBuyHead(priceDetail.getBuyPricePart1());
			items.get(i).setBuyMiddle(priceDetail.getBuyPricePart2());
			items.get(i).setBuyTail(priceDetail.getBuyPricePart3());
			items.get(i).setPriceSellLow(priceDetail.getLowPrice());
			items.get(i).setPriceBuyHigh(priceDetail.getHighPrice());
			items.get(i).setSellColor(priceDetail.getSellTrend());
			items.get(i).setBuyColor(priceDetail.getBuyTrend());
			items.get(i).setActive(priceDetail.getActive());
		}

	}

	/**
	 * Listens for price-changed and low-price actions on the host activity until onDestroy
	 * unregisters it.
	 */
	private void registerPriceReceiver() {
		priceReceiver = new PriceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
		intentFilter.addAction("com.galrarel.androidtrade.action.PRICE_LOW_ACTION");
		getActivity().registerReceiver(priceReceiver, intentFilter);
	}

	/**
	 * PRICE_CHANGED is handled only once priceReady is set, while resumed and not hidden;
	 * PRICE_LOW needs only resumed and not hidden.
	 */
	class PriceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (priceReady && !isPaused && !HomeFragment.this.isHidden()
					&& intent.getAction().equals("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION")) {
				// While a touch or scroll is in progress the refresh is skipped, and the scroll
				// watcher's 261 message catches up later.
				if (havePrice && !deleting) {
					refreshTask = new RefreshTask();
					refreshTask.execute("s");
				}
				hasPrice = true;
				// The first handled price change also closes the updating dialog.
				if (updatingDialog != null && updatingDialog.isShowing()) {
					updatingDialog.dismiss();
				}
			} else if (!isPaused
					&& !HomeFragment.this.isHidden()
					&& intent.getAction().equals(
							"com.galrarel.androidtrade.action.PRICE_LOW_ACTION")) {
				lowPriceFlag = true;
				// Only in dialog mode does a low-price broadcast reload the whole selected list.
				if (isDialog) {
					new LowPriceTask().execute("homeDialog");
				}
			}
		}
	}

	/**
	 * The product list is parsed before the products are initialised.
	 */
	private void updatePriceData(String data) {
		settingManager.parseProducts(data);
		settingManager.initProducts();
	}

	/**
	 * Waits 600 ms on a new thread, stores the product list, then asks the quote socket for
	 * prices; any exception, including interruption, is swallowed and no price request is sent.
	 */
	private void requestPricesDelayed() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(600);
					updatePriceData(pendingPriceData);
					if (quoteSocket != null && quoteSocket.isConnected()) {
						quoteSocket.send("{\"PATH\":\"INIT\",\"COMMAND\":\"PRICE\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\"}");
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Runs onPriceReceived off the main thread; its result is unused.
	 */
	class PriceTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			onPriceReceived();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads stored prices off the main thread and notifies the adapter only if no touch, scroll or
	 * delete began meanwhile; otherwise the scroll watcher requests another run.
	 */
	class RefreshTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			refreshItemPrices();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String logMsg = "测试: 从服务中接收到刷新UI的广播onPostExecute    havePrice = "
					+ havePrice + "  isDeletegrid = " + deleting;
			if (havePrice && !deleting) {
				itemAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Replaces the rows with selected on the UI thread, where the list view reads them, and
	 * refreshes the list.
	 */
	private void postItems(final List<PriceDetail> selected) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				items.clear();
				items.addAll(selected);
				itemAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The selected list is read in the background and handed to postItems; onPostExecute also
	 * closes the updating dialog.
	 */
	class LowPriceTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			selectedNames.clear();
			postItems(dataManager.getAllSelected());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			itemAdapter.notifyDataSetChanged();
			if (null != updatingDialog && updatingDialog.isShowing()) {
				updatingDialog.dismiss();
			}
		}
	}

	/**
	 * Cleared by touch-down and drag, set again by the scroll watcher once the view is still;
	 * broadcast refreshes and RefreshTask honour it.
	 */
	boolean havePrice = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 808 && requestCode == 909) {
			items.clear();
			items.addAll(dataManager.getAllSelected());
			if (itemAdapter != null) {
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = new ArrayList<PriceDetail>();
		hasPrice = false;
		dataManager = new PriceDao(getActivity());
		settingManager = new ErrorMessages(getActivity());
		selectedNames.clear();
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_main, null);
		homeSetButton = (LinearLayout) rootView
				.findViewById(R.id.home_set);
		productSetButton = (LinearLayout) rootView
				.findViewById(R.id.product_set);
		accountText = (TextView) rootView
				.findViewById(R.id.home_acount);
		listView = (ListView) rootView
				.findViewById(R.id.home_listview);
		scrollView = (HomeScrollView) rootView
				.findViewById(R.id.home_scroll);
	}

	/**
	 * Requires arguments carrying isStart, isShow and isDialog; priceReady starts true and is
	 * cleared only when a quote connection is opened.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		userType = SessionInfo.getUserType();
		isStart = getArguments().getBoolean("isStart");
		showFlag = getArguments().getBoolean("isShow");
		isDialog = getArguments().getBoolean("isDialog");
		priceReady = true;

		accountText.setText(SessionInfo.getAccount());
		itemAdapter = new PriceListAdapter(getActivity(), items);
		listView.setAdapter(itemAdapter);
		// Outside dialog mode the stored rows show at once; in dialog mode the list stays empty
		// until prices arrive.
		if (!isDialog) {
			items.clear();
			items.addAll(dataManager.getAllSelected());
			if (items.size() > 0 && itemAdapter != null) {
				itemAdapter.notifyDataSetChanged();
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						SellandBuyActivity.class);
				intent.putExtra("nameid", items.get(position).getNameId());
				intent.putExtra("nameen", items.get(position).getPriceName());
				startActivity(intent);
			}
		});
		// Returns false so the scroll view still handles every touch; the listener only flips
		// refresh flags.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下:手指放到屏幕的时候发生
					havePrice = false;
					break;
				case MotionEvent.ACTION_MOVE:
					havePrice = false;
					paused = true;
					// The watcher thread is started on the first drag and left running.
					if (!scrollThread.isAlive()) {
						scrollThread.start();
					}
					break;
				}
				return false;
			}
		});

		if (isDialog) {
			showUpdatingDialog();
		}
		homeSetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHomeSetPopup();
			}
		});
		productSetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ProductFragmentActivity.class);
				// Request code 909 is the one onActivityResult checks.
				startActivityForResult(intent, 909);
			}
		});

		if (isStart) {// 是否进行行情连接
			// The receiver ignores price changes until onPriceReceived sets this again from a
			// stored price.
			priceReady = false;
			connectQuoteSocket();
		}

		// Registered each time the view is created and unregistered in onDestroy.
		registerPriceReceiver();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending 4640 messages are removed as well, so a prompt already queued does not show
		// either.
		getActivity().unregisterReceiver(priceReceiver);
		// The reconnect check must not show its dialog once the fragment is gone.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		handler.removeMessages(4640);
	}

	/**
	 * True between onPause and onResume; PriceReceiver ignores broadcasts meanwhile.
	 */
	private boolean isPaused;

	/**
	 * Must be set before a SALES user taps the customer entry, which calls it without a null
	 * check.
	 */
	public void setHomeSetListener(final HomeSetListener listener) {
		this.homeSetListener = listener;
	}

	public interface HomeSetListener {
		// 回调函数，用于在Fragment中调用实现类中的方法。
		public void onCustomerClick(HomeFragment fragment);
	}

	/**
	 * 获取产品名称，用于产品选择列表的显示。
	 * 
	 * @return 产品名称数组
	 */
	public String[] getCcyPairNames() {
		// Names come out in ccyPairs order, so spinner positions map straight back to products;
		// ccyPairs must already be filled.
		String[] ccyPairNames = new String[ccyPairs.size()];
		for (int i = 0; i < ccyPairs.size(); i++) {
			ccyPairNames[i] = ccyPairs.get(i).getName();
		}
		return ccyPairNames;
	}

	/**
	 * Runs on PriceTask's thread: stores the prices, info and price time, closes the quote socket,
	 * then posts the selected rows or an empty list; a missing PriceTime is only logged.
	 */
	public void onPriceReceived() {

		// The update's result becomes priceReady; false keeps the receiver idle and lets the 10 s
		// timer raise the reconnect prompt.
		priceReady = dataManager.updatePrices(priceJson);
		String logMsg = "getPrice: >>>>>=HomeFragment   截断后的价格 "
				+ priceJson.toString();
		dataManager.updatePriceInfo(priceJson);

		try {
			dataManager.updatePriceTime(priceJson.getString("PriceTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (null != quoteSocket && quoteSocket.isConnected()) {
			quoteSocket.disconnect();
		}
		// If the prices were not accepted the list is emptied rather than left showing old rows.
		postItems(priceReady ? dataManager.getAllSelected() : new ArrayList<PriceDetail>());
		if (priceReady) {
			hasPrice = true;
			Message message = new Message();
			message.what = 262;
			handler.sendMessage(message);
		}
	}

	/**
	 * Builds the popup once and reuses it; click listeners are reattached on every show.
	 */
	public void showHomeSetPopup() {
		if (null == popupWindow) {
			inflater = LayoutInflater.from(getActivity());
			popupView = inflater.inflate(R.layout.home_set_pop, null);
			if (showFlag && "SALES".equals(userType)) {
				popupWindow = new PopupWindow(popupView,
						SessionInfo.dpToPx(getActivity(), 125),
						SessionInfo.dpToPx(getActivity(), 137));
			} else {
				popupWindow = new PopupWindow(popupView,
						SessionInfo.dpToPx(getActivity(), 125),
						SessionInfo.dpToPx(getActivity(), 137));
			}

			popupWindow.setBackgroundDrawable(getActivity()
					.getResources().getDrawable(
							R.drawable.spn_chose_no));
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		}

		// The customer entry appears only for a SALES user when showFlag is set.
		if (showFlag && "SALES".equals(userType)) {
			LinearLayout customerEntry = (LinearLayout) popupView
					.findViewById(R.id.homeset_cust);
			customerEntry.setVisibility(View.VISIBLE);

			customerEntry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					homeSetListener.onCustomerClick(HomeFragment.this);
				}
			});
		}

		TextView notification = (TextView) popupView
				.findViewById(R.id.homeset_noti);
		TextView loginOut = (TextView) popupView
				.findViewById(R.id.homeset_out);
		TextView lotSetting = (TextView) popupView
				.findViewById(R.id.tv_lot_settings);

		// Focus and outside touch are set after showing, so update() applies them to the visible
		// popup.
		popupWindow.showAsDropDown(homeSetButton, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showNotifyDialog();
			}
		});

		loginOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showExitDialog();
			}
		});

		lotSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The product list is rebuilt on each open so the spinner reflects the currently
				// visible products.
				ccyPairs = new ArrayList<ProductSummary>();
				ccyPairs.clear();
				ccyPairs.addAll(dataManager.getVisibleProducts());

				// With no visible products only a toast shows; otherwise ccyPairId is set before
				// connecting because the socket's onConnect sends it.
				if (ccyPairs.size() > 0) {
					ccyPairId = ccyPairs.get(0).getId();
					connectSettingSocket();
					showLotSettingsDialog();
				} else {
					Toast.makeText(getActivity(),
							getResources().getText(R.string.Nodata),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * Marks the fragment as paused for PriceReceiver; onResume clears it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
