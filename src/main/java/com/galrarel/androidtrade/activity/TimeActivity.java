/*
 * Base activity for screens with a time header that react to a lost connection. onCreate applies
 * the screen density and registers WebBreakReceiver for two actions. A web-break broadcast shows a
 * reconnect dialog, and the other action finishes the activity. attachBaseContext applies the
 * stored app language, and onDestroy unregisters the receiver and closes the dialog.
 */
package com.galrarel.androidtrade.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.service.HomePriceService;
import com.galrarel.androidtrade.util.AppLanguageUtils;
import com.galrarel.androidtrade.util.Density;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.view.LoadingDialog;

//显示时间的基础界面
public abstract class TimeActivity	extends Activity {
	class	WebBreakReceiver extends BroadcastReceiver	{
		public	void	onReceive(Context	context, Intent	intent)	{
			Mylog.myLog("  TimeActivity    WebBreakReceiver =>>>>");
			// A break marks the socket as down and shows the reconnect dialog if the network is
			// up. When the same intent carries isCintOk true, the dialog is cancelled at once and
			// the connection is flagged as back. conAgainDialog exists by then, because
			// showReconnectDialog ran under the same network check.
			if	(intent.getAction().equals("com.galrarel.androidtrade.action.WEB_BREAK_ACTION"))	{
				webConnected = false;
				if(BaseActivity.networkAvailable){
					showReconnectDialog();
				}
				if(intent.getBooleanExtra("isCintOk", false)){
					if(BaseActivity.networkAvailable){
						conAgainDialog.cancel();
						webConnected =	true;
						HomePriceService.connectionLost=true;
					}
				}
			}
			if	(intent.getAction().equals("com.hui.androidtrade.outlines"))	{
				finish();
			}
		}
	}
	/**
	 * The dialog is built once and reused. Back is always consumed, but it closes the dialog only
	 * when HomePriceService.connectionLost is true; other keys pass through.
	 */
	private void showReconnectDialog() {
		if  (conAgainDialog == null) {
			conAgainDialog = new LoadingDialog(this, 0, getResources()
					.getString(R.string.conagain));
			conAgainDialog.setOnKeyListener(new DialogInterface.OnKeyListener () {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (HomePriceService.connectionLost)
							conAgainDialog.dismiss();
						return true;
					}

					return false;
				}

			});
		}

		conAgainDialog.show();
	}
	private LoadingDialog	conAgainDialog;
	public	TextView	timeText	=	null;
	//判断WebSocket是否	断开连接
	boolean	webConnected	=	true;
	private	void	registerReceivers()	{
		webBreakReceiver	=	new	WebBreakReceiver();
		IntentFilter filter	=	new	IntentFilter();
		filter.addAction("com.galrarel.androidtrade.action.WEB_BREAK_ACTION");
		filter.addAction("com.hui.androidtrade.outlines");
		registerReceiver(webBreakReceiver,	filter);
	}

	public void applyDensity() {
		Density.setDefault(this);
	}

	/**
	 * Wraps the incoming context in the stored app language before handing it to Activity, so
	 * resources load in that language.
	 */
	protected void attachBaseContext(Context newBase) {
		String language = AppLanguageUtils.getAppLanguage(newBase);
		newBase = AppLanguageUtils.attachBaseContext(newBase, language);
		super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//应用屏幕密度
		applyDensity();
		//注册接收者和广播过滤器
		registerReceivers();
		System.out.println("------继承了TimeActivity-----------");
	}
	protected	void	onDestroy()	{
		super.onDestroy();
		// Pairs with the receiver registered in onCreate, and closes a reconnect dialog still up.
		// Subclasses must call super so this still runs.
		unregisterReceiver(webBreakReceiver);
		if (conAgainDialog != null) {
			conAgainDialog.dismiss();
		}
		System.out.println("------继TimeActivity结束-----------");
	}

	//WebSocket连接断开自定义的广播着
	WebBreakReceiver webBreakReceiver;
}
