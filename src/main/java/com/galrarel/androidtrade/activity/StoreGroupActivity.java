/*
 * Shows the stop-loss and take-profit groups set on one order, and lets the user add a group or
 * delete one. onCreate reads the order from the "stgroup" bundle. requestStopLimitGroup then opens
 * a WebSocket whose onConnect sends requestJson. Replies are routed by type to parseGroupList or
 * handleDeleteResponse, which run on the socket thread. Those methods change items only through
 * Runnables posted to handler, each followed by a 4657 message, so the list is updated before the
 * adapter redraws. remainingAmount starts at the order amount, drops by each parsed group's close
 * amount and rises again when a delete succeeds.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.StoreGroupAdapter;
import app.pricing.db.PriceDao;
import app.trade.core.common.AppGlobals;
import app.model.StopLimitOrder;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import net.http.HttpHeader;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TimeActivity, so it also gets the web-break receiver and reconnect dialog set up there;
 * onCreate and onDestroy must keep calling super for that setup and cleanup to run.
 */
public class StoreGroupActivity extends	TimeActivity{
	/**
	 * Rows shown by the adapter, created in onCreate and shared with StoreGroupAdapter. Every
	 * change to it runs on the handler, and each change is followed by a 4657 refresh.
	 */
	private	List<StopLimitOrder> items;
	private Button	backButton;
	private	Button addButton;
	private	ListView listView;
	private	StoreGroupAdapter adapter;
	private	PriceDao productHelper;
	private Bundle groupExtras;
	private	String orderNo;//委托单号
	private String product;//商品代码
	private String productName;//商品名
	private String buySell;//买卖
	private String amountText;//委托数量
	private DecimalFormat priceFormat;
	private TextView userView,timeView;
	private Double remainingAmount;//可用数量（委托单数量-平仓数量-该委托单已设置平仓条件的手数）
	/**
	 * The order amount as first received. onResume copies it back into remainingAmount before a
	 * reload, since parsing subtracts every group's amount again.
	 */
	private Double originalAmount;
	private String requestJson;//获取停损/停利集合请求
	private	WebSocketClient socketClient;//webSocket
	/**
	 * Both come from PriceDao.getSdfAndChange in onCreate: index 0 is the contract size used to
	 * turn amounts into lots, and index 1 is the pattern for priceFormat.
	 */
	String pricePattern, contractSize;//用来存储合约单位及价格格式
	private LoadingDialog loadingDialog;
	private Timer refreshTimer;
	private	TextView emptyView;
	/**
	 * Row index taken from the last 4659 message.
	 */
	int	selectedPosition;//当前选中的位置
	/** The rows whose delete was sent and not yet answered, oldest first; replies come in that order. */
	private final List<StopLimitOrder> pendingDeletes = new ArrayList<StopLimitOrder>();
	private void registerTimeReceiver()
	{
		timeReceiver	=	new	TimeChangedReceiver();
		IntentFilter cmdFilter	=	new	 IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
		registerReceiver(timeReceiver,cmdFilter);
	}
	/**
	 * Shows the loading dialog and starts a new connection whose onConnect sends the group request
	 * for orderNo. Each call makes a new socket client and a new Timer.
	 */
	private void requestStopLimitGroup() {
		
		loadingDialog = new LoadingDialog(this,0,getResources().getString(R.string.loadding));//加载对话框
		loadingDialog.show();
	
		// 获取停损/停利委托单集合
		requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"STOPLIMITGROUP\",\"ORDERNO\":\"" + orderNo + "\"}";
		connectSocket();// 连接webSocket
		// The task first runs after 15 seconds and cancels the timer in that run, so it acts once.
		// A loading dialog still up at that point is closed, for example when no STOPLIMITGROUP
		// reply has been handled.
		refreshTimer=new Timer();
		//设置定时线程，若15秒后加载对话框仍在显示，则关闭对话框
		refreshTimer.schedule(new	TimerTask(){
			public void run() {
				if(loadingDialog.isShowing()){
					Message msg=new Message();
					msg.what=4640;
					loadingDialog.dismiss();
				}
				refreshTimer.cancel();
			}
		}, 15*1000,15*1000);
	}
	/**
	 * @Title: showBeyondNumDialog
	 * @Description: 超过可用数量时，弹出提示对话框
	 * @return  void    返回类型
	 */
	private void showBeyondNumDialog(){

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.beyond_num);

		builder.setPositiveButton(R.string.out_line_know,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});
		builder.create().show();
	}	
	/**
	 * The last delete request built in the 4659 case. The reconnect path copies it into
	 * requestJson so that onConnect sends it.
	 */
	String deleteRequest = null;
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		@SuppressLint("WrongConstant")
		public	void	handleMessage(Message	msg)	{
			super.handleMessage(msg);
			switch	(msg.what)	{
			// Redraws after a parse or a delete. The posted list change was queued earlier on this
			// same handler, so it has already run. An empty list shows emptyView instead.
			case	4657:
				adapter.notifyDataSetChanged();
				if (null != loadingDialog && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if(!items.isEmpty()){
					emptyView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				break;	
			case 4659:
				selectedPosition = msg.arg1;
				// Queued before sending, so the reply handled later in handleDeleteResponse finds
				// its row even if the list changes in the meantime.
				pendingDeletes.add(items.get(selectedPosition));
				String[] infoValue = SessionInfo.getLoginInfo();
				// A group is deleted by its stop order number, or by its limit order number when
				// it has no stop order. The three login values fill ACCOUNT, INPUTUSER and LOGINID
				// in that order.
				if (!items.get(selectedPosition).getStopOrderNo().equals("")) {
					deleteRequest = "{\"PATH\":\"ORDER\",\"COMMAND\":\"DELETESTOPLIMITGROUP\",\"ORDERNO\":\""
							+ items.get(selectedPosition).getStopOrderNo() + "\",\"ACCOUNT\":\""
							+ infoValue[0] + "\",\"INPUTUSER\":\""
							+ infoValue[1] + "\",\"LOGINID\":\""
							+ infoValue[2] + "\"}";
				} else {
					deleteRequest = "{\"PATH\":\"ORDER\",\"COMMAND\":\"DELETESTOPLIMITGROUP\",\"ORDERNO\":\""
							+ items.get(selectedPosition).getLimitOrderNo() + "\",\"ACCOUNT\":\""
							+ infoValue[0] + "\",\"INPUTUSER\":\""
							+ infoValue[1] + "\",\"LOGINID\":\""
							+ infoValue[2] + "\"}";
				}
				// If the socket is not connected (it closes on pause), it connects again and
				// sends the delete on connect.
				if (null != socketClient && socketClient.isConnected()) {
					socketClient.send(deleteRequest);
				} else {
					requestJson = deleteRequest;
					connectSocket();
				}
				break;
			// Sent by handleDeleteResponse for any non-zero result.
			case 4660:
				Toast toast = Toast.makeText(StoreGroupActivity.this, R.string.deletefail, 2000);
				toast.show();
			}
		}
	};
	/**
	 * @Title: initViews
	 * @Description:　初始化页面组件，并设置点击事件监听器
	 * @return  void    返回类型
	 */
	private void initViews() {
		userView = (TextView) this
				.findViewById(R.id.user_id);
		timeView = (TextView) this
				.findViewById(R.id.app_time);
		emptyView	=(TextView)findViewById(R.id.group_emp);
		backButton = (Button) this
				.findViewById(R.id.group_back);
		addButton = (Button) this
				.findViewById(R.id.group_add);
		listView = (ListView) this
				.findViewById(R.id.group_list);
		// Shows the logged-in user id; timeView is filled later by TimeChangedReceiver.
		userView.setText(SessionInfo.getUserId());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//点击添加按钮
		addButton.setOnClickListener(new View.OnClickListener() {
			// remainingAmount is what is left after every listed group's close amount. For
			// example, 10000 with one group closing 3000 leaves 7000, which is passed on as sNum,
			// the most the new group may use.
			public void onClick(View v) {
				//判断可用数量
				if(remainingAmount <= 0){
					//弹出提示对话框，不允许再设置委托单，只能修改
					showBeyondNumDialog();
				}else{
				
				// The order is passed under the "stLimit" extra with the keys sOdd, sProduct,
				// sProductCH and sBuysell.
				Bundle bundle	=	new	Bundle();
				bundle.putString("sOdd", orderNo);
				bundle.putString("sProduct", product);
				bundle.putString("sProductCH", productName);
				bundle.putString("sBuysell", buySell);
				bundle.putDouble("sNum", remainingAmount);
				
				Intent	intent	=	new Intent(StoreGroupActivity.this,StopLimitGroupActivity.class);	
				intent.putExtra("stLimit", bundle);	
				startActivity(intent);
				}
			}
		});
	}
	/**
	 * Handles the body of a DELETESTOPLIMITGROUP reply, whose DELETESTOPLIMITGROUP field holds 0
	 * for success and any other value for failure.
	 */
	private void handleDeleteResponse(String response){
		try {
			JSONObject json = new JSONObject(response);
			final int result = json.getInt("DELETESTOPLIMITGROUP");
			Message msg = null;
			Message	message = null;
			// The reply answers the oldest pending delete. On success its amount is added back and
			// its row removed, on the UI thread, where the adapter reads the list.
			handler.post(new Runnable() {
				public void run() {
					StopLimitOrder deleted = pendingDeletes.remove(0);
					if (result == 0) {
						remainingAmount += deleted.getCloseAmount();
						items.remove(deleted);
					}
				}
			});
			// Sent after the Runnable above on the same handler, so the row is gone before 4657
			// redraws. A failure leaves the row in place and shows the 4660 toast.
			if (result == 0) {
				msg = new Message();
				msg.what = 4657;// 删除成功，刷新列表
				handler.sendMessage(msg);
			} else {
				message = new Message();
				message.what =	4660;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @Title: parseGroupList
	 * @Description: 解析停损停利组
	 * @param @param response    参数
	 * @return  void    返回类型
	 */
	private	void	parseGroupList(String response){
		StopLimitOrder	item;
		try {
			// The groups are parsed into a new list, which replaces the entries on the UI thread,
			// where the adapter reads them. A parse error leaves the list as it was, and no
			// refresh message is sent.
			final List<StopLimitOrder> parsed = new ArrayList<StopLimitOrder>();
			// The response is the "message" array of a STOPLIMITGROUP reply. Each object is one
			// group holding a stop leg and a limit leg, and any leg field may be an empty string.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject groupJson = array.getJSONObject(i);
				item=new StopLimitOrder();
				
				
				item.setProductName(productName);
				// Duration codes "1" and "2" each pick their own label; any other value, including
				// empty, gets deid3.
				String durationNo = groupJson.getString("Duration");
				if(durationNo.equals("1")){
					item.setDuration(getResources().getString(R.string.deid1));
				}else if(durationNo.equals("2")){
					item.setDuration(getResources().getString(R.string.deid2));
				}else{
					item.setDuration(getResources().getString(R.string.deid3));
				}
				
				item.setOrderNo(orderNo);
				item.setStopOrderNo(groupJson.getString("StopOrderNo"));
				String stopOrderPrice = "";
				if (!TextUtils.isEmpty(groupJson.getString("StopOrderPrice"))) {
					// Prices are reformatted with the product's pattern; a pattern such as "0.00"
					// turns "1.5" into "1.50". An empty price stays empty.
					stopOrderPrice = priceFormat.format(Double.parseDouble(groupJson.getString("StopOrderPrice")));

				}
				item.setStopOrderPrice(stopOrderPrice);
				
				//平仓数量
				if (TextUtils.isEmpty(groupJson.getString("StopOrderAmount"))) {
					item.setStopOrderAmount("");
					item.setStopOrderLots("");
				} else {
					// The amount is shown truncated to an int, and lots are the amount divided by
					// the contract size. For example, 2500.7 shows as 2500, and 3000 with a
					// contract size of 1000 gives lots "3.0".
					item.setStopOrderAmount(String.valueOf((int) Double.parseDouble(groupJson.getString("StopOrderAmount"))));
					item.setStopOrderLots(String.valueOf(Double.parseDouble(groupJson.getString("StopOrderAmount")) / Double.parseDouble(contractSize)));
				}
				// Type "1" maps to new_order and "3" maps to auto; any other non-empty code sets
				// no type on the item.
				if (!TextUtils.isEmpty(groupJson.getString("StopOrderType"))) {
					if (groupJson.getString("StopOrderType").equals("1")) {
						item.setStopOrderType(getResources().getString(R.string.new_order));

					} else if (groupJson.getString("StopOrderType").equals("3")) {
						item.setStopOrderType(getResources().getString(R.string.auto));

					}
				} else {
					item.setStopOrderType("");
				}
				if (!TextUtils.isEmpty(groupJson.getString("LimitOrderNo"))) {
					item.setLimitOrderNo(groupJson.getString("LimitOrderNo"));
				} else {
					item.setLimitOrderNo("");
				}
				String limitOrderPrice = "";
				if (!TextUtils.isEmpty(groupJson.getString("LimitOrderPrice"))) {
					limitOrderPrice = priceFormat.format(Double.parseDouble(groupJson.getString("LimitOrderPrice")));						
				}
				item.setLimitOrderPrice(limitOrderPrice);
				if (!TextUtils.isEmpty(groupJson.getString("LimitOrderAmount"))) {
					item.setLimitOrderAmount(String.valueOf((int) Double.parseDouble(groupJson.getString("LimitOrderAmount"))));
					item.setLimitOrderLots(String.valueOf(Double.parseDouble(groupJson.getString("LimitOrderAmount")) / Double.parseDouble(contractSize)));
				} else {
					item.setLimitOrderAmount("");
					item.setLimitOrderLots("");
				}
				if (!TextUtils.isEmpty(groupJson.getString("LimitOrderType"))) {
					if (groupJson.getString("LimitOrderType").equals("1")) {
						item.setLimitOrderType(getResources().getString(R.string.new_order));
					} else if (groupJson.getString("LimitOrderType").equals("3")) {
						item.setLimitOrderType(getResources().getString(R.string.auto));
					}
				} else {
					item.setLimitOrderType("");
				}
				
				
				// Only a group with both amounts set gets a close amount, which is the larger of
				// the two. For example, stop 3000 and limit 2000 give 3000. A group with one leg
				// empty counts as 0.
				Double closeAmount = 0.00;
				if (!TextUtils.isEmpty(groupJson.getString("StopOrderAmount")) && !TextUtils.isEmpty(groupJson.getString("LimitOrderAmount"))
						&& !TextUtils.isEmpty(groupJson.getString("StopOrderAmount")) && !TextUtils.isEmpty(groupJson.getString("LimitOrderAmount"))) {
					if (Double.parseDouble(groupJson.getString("StopOrderAmount")) > Double.parseDouble(groupJson.getString("LimitOrderAmount"))) {
						closeAmount = Double.parseDouble(groupJson.getString("StopOrderAmount"));
					} else {
						closeAmount = Double.parseDouble(groupJson.getString("LimitOrderAmount"));
					}
				}
				item.setCloseAmount(closeAmount);
				
				parsed.add(item);
				// Subtracts from the amount set in onCreate or onResume, so a reload must start
				// again from originalAmount.
				remainingAmount -= closeAmount;
			}
			handler.post(new Runnable() {
				public void run() {
					items.clear();
					items.addAll(parsed);
				}
			});
			Message	msg=new	Message();
			msg.what=4657;
			handler.sendMessage(msg);
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	/**
	 * websocket连接socket
	 */
	private void connectSocket(){
		try {
			HttpHeader header	=	new	HttpHeader("Cookie1","session=abcd1");
			List<HttpHeader> headers	=	Arrays.asList(header);
			socketClient	=	new	WebSocketClient(URI.create(SessionInfo.getServerUrl()	+	SessionInfo.getSocketPath()),	
					new	WebSocketClient.Listener()	{
				public	void	onConnect()	{
					socketClient.send(requestJson);
				}
				// Replies are routed by their "type" field, and "Error" replies are ignored. JSON
				// parsing runs here, off the UI thread; list changes and the UI go through the
				// handler.
				public	void	onMessage(String	message)	{
					try	{
						
						JSONObject	json=new	JSONObject(message);
						String type	=	json.getString("type");
						if (type.equals("Error"))
						{
							return;
						}
						if	(type.equals("STOPLIMITGROUP"))	{
							JSONArray groups	=	json.getJSONArray("message");	
							parseGroupList(groups.toString());	
						}else	if(type.equals("DELETESTOPLIMITGROUP"))	{
							JSONObject result = json.getJSONObject("message");
							handleDeleteResponse(result.toString());
						}
					}	catch	(JSONException	e)	{
						e.printStackTrace();
					}	
				}
				public	void	onMessage(byte[]	data)	{
					final	String	message	=	String.format("Got binary message! %s",	String.valueOf(data));
				}
				public	void	onDisconnect(int	code,	String	reason)	{	
				}
				public	void	onError(Exception	error)	{	

				}
			},	headers);
			socketClient.connect();
		}	catch	(Exception	e)	{
			
		}
	}
	@Override
	public	void	onCreate(Bundle	savedInstanceState)	{
		// Order data comes from the "stgroup" bundle. Its sAmount sets both remainingAmount and
		// originalAmount, and sProduct looks up the contract size and price pattern before the
		// database is closed below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storegroup);
		System.out.println("StoreGroupActivity.onCreate()");
		productHelper = new PriceDao(this);
		registerTimeReceiver();
		items = new	ArrayList<StopLimitOrder>();
		groupExtras	=	getIntent().getBundleExtra("stgroup");
		if (groupExtras	!=	null)	{
			this.orderNo = groupExtras.getString("sOdd");		
			this.product = groupExtras.getString("sProduct");	
			String[] array = productHelper.getSdfAndChange(product);
			contractSize = array[0];
			pricePattern = array[1];	
			priceFormat = new DecimalFormat(pricePattern);
			this.productName = groupExtras.getString("sProductCH");
			this.buySell = groupExtras.getString("sBuysell");
			this.amountText = groupExtras.getString("sAmount");
			remainingAmount = Double.parseDouble(amountText);
			originalAmount = Double.parseDouble(amountText);
		}
		initViews();
		// The request starts before the adapter exists. Replies reach the list only through
		// handler messages, which the main thread runs after onCreate returns, so by then the
		// adapter is set.
		requestStopLimitGroup();
		adapter=new StoreGroupAdapter(this,items,handler);
		listView.setAdapter(adapter);
		//关闭数据库连接
		productHelper.closeDatabase();
	}
	//销毁页面时，断开连接并取消广播接收者
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs TimeActivity's cleanup for its own receiver; timeReceiver is
		// unregistered here because it was registered in this class's onCreate.
		if (null != socketClient && socketClient.isConnected()) {
			socketClient.disconnect();
		}
		unregisterReceiver(timeReceiver);
	}
	/**
	 * @Title: onKeyDown
	 * @Description: 绑定对返回键的操作
	 * @param @return  true
	 * @return  boolean    返回类型
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//页面切换到后台时的处理
	@Override
	protected void onPause() {
		super.onPause();
		// The connection is dropped while paused. A delete sent later reconnects (see the 4659
		// case), and onResume reloads only when the change flag is set.
		if (null != socketClient && socketClient.isConnected()) {
			socketClient.disconnect();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// When the flag is set, the amount is reset and the list reloaded, since each parse
		// subtracts every group again. The flag is then cleared, so a later resume does not
		// reload.
		if(AppGlobals.stopLimitChanged == true){
			remainingAmount = originalAmount;
			requestStopLimitGroup();
		}
		AppGlobals.stopLimitChanged = false;
		System.out.println("StoreGroupActivity.onResume()");
	}
	/**
	 * Receives the TIME_CHANGED_ACTION broadcast registered in registerTimeReceiver and shows its
	 * "time" extra in the header.
	 */
	class TimeChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String	time	=	intent.getExtras().getString("time");
			timeView.setText(time);
		}
	}
	//更新时间的接收者
	TimeChangedReceiver timeReceiver;
}
