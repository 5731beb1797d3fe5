/*
 * Shows the account's limit orders in a list filled over a WebSocket, and lets the user delete
 * them or open the add screen. The socket listener turns each LIMITORDER or DELETELIMITORDER reply
 * into a Message for messageHandler. The handler runs on the main thread and fills or edits the
 * orders list that the adapter displays. A 4616 message with a row position in arg1 sends a delete
 * request, and the order stays queued in deleting until a reply is matched to it. onResume and
 * setUserVisibleHint both clear the list and resend the LIMITORDER request, opening a new socket
 * when none is connected.
 */
package com.galrarel.androidtrade.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.LimitedPriceAdapter;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.model.LimitOrder;
import app.trade.core.session.SessionInfo;
import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.LimitedAddActivity;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitedPriceFragment extends Fragment {
	
	private TextView timeText;
	private TextView userIdText;
	
	WebSocketClient socket;
	/**
	 * Passed to every WebSocketClient this fragment creates; set once in onCreate.
	 */
	List<HttpHeader> headers;
	
	LimitedTimeReceiver timeReceiver;
	Button addButton;
	View rootView;
	/**
	 * Handed to the adapter in onCreateView and only assigned in onCreate, so it is emptied and
	 * refilled in place.
	 */
	List<LimitOrder> orders;
	
	private ListView listView;
	
	LimitedPriceAdapter adapter=null;
	
	private boolean loaded=false;
	private LoadingDialog loadingDialog=null;
	
	/**
	 * Only a prefix: onCreate, onResume and setUserVisibleHint append the account and closing
	 * brace before it is sent.
	 */
	String requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"LIMITORDER\",\"ACCOUNT\":\"";
	private PriceDao productStore;
	
	private TextView emptyView;
	/**
	 * Row index of the most recent delete request.
	 */
	int selectedPosition = 0;
	/** Orders whose delete was sent on the current socket, oldest first, as the replies come. */
	List<LimitOrder> deleting = new ArrayList<LimitOrder>();
	
	/**
	 * Read from the "usetype" argument; "SALES" makes the add button show a notice instead of
	 * opening the add screen.
	 */
	private String userType = "";
	
	private void connectSocket(){
		// The old socket is closed first, so its replies stop; those to its deletes never come.
		if (socket != null) {
			socket.disconnect();
		}
		// Pending deletes of the old socket are dropped so that a reply on the new socket is not
		// matched to them.
		deleting.clear();
		try {
			// Results go to messageHandler as Messages rather than touching views or the list
			// here.
			socket = new WebSocketClient(URI.create(SessionInfo.getServerUrl()+SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
				
				@Override
				public void onConnect() {
					System.out.println("onOpen");
					System.out.println("我连接了ma ?"+requestJson);
					// The first frame on each new connection is the list request, so every
					// reconnect reloads the orders.
					socket.send(requestJson);
			
					System.out.println("data: " + requestJson);
				}

				@Override
				public void onMessage(String data) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Replies are told apart by their type field; other types are ignored, and
						// a missing field throws a JSONException that is only printed.
						if (jsonObject.getString("type").equals("LIMITORDER")) {
							JSONArray jsonarray=jsonObject.getJSONArray("message");
							Message msg=new Message();
							msg.what=4615;
							// The array is passed on as a string and parsed again by loadOrders on
							// the main thread.
							msg.obj=jsonarray.toString();
							messageHandler.sendMessage(msg);
							loaded=true;
						} else if(jsonObject.getString("type").equals("DELETELIMITORDER")){
							JSONObject object = jsonObject.getJSONObject("message");
							
							Message msg=new Message();
							
							// "0" counts as success; any other value is parsed as an integer into
							// arg2, which selects the error text.
							if (object.getString("DELETELIMITORDER").equals("0")) {
								msg.what=4617;
								messageHandler.sendMessage(msg);
							} else {
								msg.what=4624;
								msg.arg2 = Integer.parseInt(object.getString("DELETELIMITORDER"));
								messageHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Dismissed after every text frame, whatever its type and even when parsing
					// failed.
					if (loadingDialog!=null) {
						loadingDialog.dismiss();
					}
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
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ErrorMessages errorMessages = new ErrorMessages(getActivity());
			System.out.println("handler ");
			if (msg.what == 4615) {
				// loadOrders appends to the current list, which is why each reload clears orders
				// before the request is sent.
				loadOrders(msg.obj.toString());
				adapter.notifyDataSetChanged();
			}
			if (msg.what == 4616) {
				// The row's order is queued so the 4617 reply removes that order, even when a
				// second delete is requested before the first reply arrives.
				selectedPosition = msg.arg1;
				deleting.add(orders.get(selectedPosition));
				String[] loginInfo = SessionInfo.getLoginInfo();
				
				String account = loginInfo[0];
				
				// Login info is read as account, input user and login id, in that index order.
				String deleteRequest = "{\"PATH\":\"ORDER\",\"COMMAND\":\"DELETELIMITORDER\",\"ACCOUNT\":\"" + account + "\",\"ORDERNUMBER\":\""+ orders.get(selectedPosition).getOrderNo() +"\",\""
						+ "INPUTUSER\":\""+ loginInfo[1] + "\",\"LOGINID\":\""+ loginInfo[2] +"\"}";
				
				// Assumes the socket was already created by connectSocket; the send is not guarded
				// against a null socket.
				socket.send(deleteRequest);
				
			}
			
			if (msg.what == 4617) {
				// Taking the head of the queue assumes replies come in the order the deletes were
				// sent; the order leaves the list only when the user confirms.
				final LimitOrder deleted = deleting.remove(0);
				AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.MyApplication02);
				builder.setMessage(errorMessages.getMessage("6000"));
				builder.setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {	
								
								// Removed by object rather than by position, so rows that shifted
								// after the request do not matter; the empty view appears when the
								// last order goes.
								orders.remove(deleted);
								
								if (orders.isEmpty()) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
								
								adapter.notifyDataSetChanged();
							}
						});
				// Not cancelable, so the removal only happens through the confirm button.
				builder.setCancelable(false);
				builder.create().show();
	
			} 
			
			if (msg.what == 4624) {
				deleting.remove(0);
				// The key is "600" followed by the code: code 2 looks up "6002" and code 12 looks
				// up "60012".
				String errorText = errorMessages.getMessage("600"+ msg.arg2);
				System.out.println("删除限价单的Id，--"+errorText);
				showError(errorText);
			}
			
		}

	};


	
	/**
	 * Registered on every onCreateView and unregistered in onDestroyView.
	 */
	private void registerTimeReceiver() { 
		timeReceiver = new LimitedTimeReceiver();
		
		IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		
		getActivity().registerReceiver(timeReceiver, filter);
	}
	
	
	/**
	 * Shown to SALES users instead of the add screen; its only button cancels it.
	 */
	private void showSelectDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.MyApplication02);
		builder.setMessage(R.string.isselet);
		builder.setPositiveButton(R.string.out_line_know, new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Appends one LimitOrder per array element and looks up the displayed product name from
	 * ProductNameEng through productStore. An empty array shows emptyView. A malformed element
	 * stops parsing at that element: the orders added before it are kept and the exception is
	 * printed.
	 */
	public void loadOrders(String strResult) {
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			
			if (jsonArray.length() != 0) {
				emptyView.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					LimitOrder order = new LimitOrder();
					order.setOrderNo(object.getString("OrderNo"));
					order.setProductNameEng(object.getString("ProductNameEng"));
					order.setProductName(productStore.getNameByLocale(object.getString("ProductNameEng")));
					order.setBuySell(object.getString("BuySell"));
					order.setExPrice(object.getString("ExPrice"));
					order.setAmount(object.getString("Amount"));
					order.setStopPrice(object.getString("StopPrice"));
					order.setLimitPrice(object.getString("LimitPrice"));
					order.setDuration(object.getString("Duration"));	
					orders.add(order);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * A null message falls back to the generic error text; the button only closes the dialog.
	 */
	protected void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.AppException01);
		if (message==null) {
			builder.setMessage(R.string.otherError);
		}else {
			builder.setMessage(message);
		}
		builder.setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs once per instance before the view exists; the loading dialog shown here is
		// dismissed by the next text frame from the socket.
		super.onCreate(savedInstanceState);
		
		loaded=false;
		productStore = new PriceDao(getActivity());	
		headers = Arrays.asList(new HttpHeader("Cookie", "session=abcd"));
		orders = new ArrayList<LimitOrder>();
		// Appends to the current value, giving the complete request.
		requestJson = requestJson + SessionInfo.getAccount() + "\"}";
		if (loadingDialog==null) {
			loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog,getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));
		}
		loadingDialog.show();
	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		Bundle bundle=getArguments();
		// The arguments Bundle is read without a null check, so it must be set before the view is
		// created.
		userType=bundle.getString("usetype");
		//清空缓存
		orders.clear();
		rootView = mInflater.inflate(R.layout.limitedprice_listview,null);
		
		addButton = (Button) rootView.findViewById(R.id.limited_add);
		listView = (ListView) rootView.findViewById(R.id.limited_listview);
		timeText = (TextView) rootView.findViewById(R.id.app_time);
		userIdText = (TextView) rootView.findViewById(R.id.user_id);
		
		emptyView = (TextView) rootView.findViewById(R.id.limited_no);
		userIdText.setText(SessionInfo.getAccount());
		// Paired with the unregister in onDestroyView, so each view has one receiver.
		registerTimeReceiver();
	
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userType.equals("SALES")) {
					showSelectDialog();
				} else {
					Intent intent = new Intent(getActivity(),LimitedAddActivity.class);
					getActivity().startActivity(intent);
				}
			}
		};
		
		addButton.setOnClickListener(listener);
		// Rebuilt with every new view and bound to the same orders list and handler.
		adapter = new LimitedPriceAdapter(getActivity(), orders, messageHandler);
		listView.setAdapter(adapter);
		
		return rootView;
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The socket outlives the view and is closed only here.
		if (socket != null) {
			socket.disconnect();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(timeReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only while the fragment is shown. The request is rebuilt from the prefix, so the
		// account is appended once. An open socket gets the request directly; otherwise onConnect
		// sends it after connectSocket.
		if (loadingDialog!=null && !isHidden()) {
			loadingDialog.show();
			loadingDialog.setCancelable(true);
			requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"LIMITORDER\",\"ACCOUNT\":\"";
			requestJson = requestJson + SessionInfo.getAccount() + "\"}";
			orders.clear();
			adapter.notifyDataSetChanged();
			if ( socket!=null && socket.isConnected()) {
				socket.send(requestJson);
			} else {
				connectSocket();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads the list when the page becomes visible. Before onCreateView there is no list
		// yet; the first onResume loads it.
		if (!isVisibleToUser || adapter == null) {
			return;
		}
		requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"LIMITORDER\",\"ACCOUNT\":\"";
		requestJson = requestJson + SessionInfo.getAccount() + "\"}";
		orders.clear();
		adapter.notifyDataSetChanged();
		if (socket!=null && socket.isConnected()) {
			socket.send(requestJson);
		}else {
			connectSocket();
		}
		}
	
	
	/**
	 * Copies the "time" extra of each broadcast into the header clock.
	 */
	class LimitedTimeReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String time = intent.getExtras().getString("time");
			timeText.setText(time);
		}
	}
}
