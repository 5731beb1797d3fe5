/*
 * Sets up process-wide state when the app starts and holds state that screens share. onCreate
 * stores the application context in a static field, installs a crash handler and a log adapter,
 * applies the saved language and screen density, and turns on the permission library's check mode.
 * Language is also applied in attachBaseContext and again on each configuration change. Quote
 * maps, a static price list and a weak socket reference live here behind plain getters and
 * setters.
 */
package com.galrarel.androidtrade.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import lib.trade.core.bean.PriceItem;
import lib.trade.core.crash.CrashHandler;
import lib.logging.core.DefaultLogAdapter;
import lib.logging.core.LogUtil;

import com.hjq.permissions.XXPermissions;
import com.galrarel.android.eunitedcapital.R;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MyApplication extends Application {

	/**
	 * Null until onCreate runs. getContext and onLanguageChange both read it, so neither works
	 * before then.
	 */
	private static Context context;
	public Map<String, PriceItem> dayMap;//日盘行情 <productName,PriceItem>
	public Map<String, PriceItem> nightMap;//夜盘行情 <productName,PriceItem>
	public Map<Integer, PriceItem> goldMap;//金银行情
	public Map<Integer, PriceItem> crossMap;
	public Map<Integer, PriceItem> USMap;  //美指行情
	
	

	/**
	 * Held weakly, so the socket may be collected once no other strong reference exists. Callers
	 * must check get() for null.
	 */
	private WeakReference<Socket> mSocket;

	/**
	 * Static, so it is shared across the process and does not depend on the Application instance.
	 */
	private static List<PriceItem> list;
	public Map<Integer, PriceItem> getCrossMap() {
		return crossMap;
	}
	
	public Map<String, PriceItem> getDayMap() {
		return dayMap;
	}

	public Map<Integer, PriceItem> getGoldMap() {
		return goldMap;
	}

	public Map<String, PriceItem> getNightMap() {
		return nightMap;
	}

	public static List<PriceItem> getList() {
		return list;
	}
	
	public Map<Integer, PriceItem> getUSMap() {
		return USMap;
	}

	public static Context getContext() {

		return context;
	}

	public WeakReference<Socket> getmSocket() {
		return mSocket;
	}

	/**
	 * 获取当前应用版本信息，如果没有找到则会返回一个无内容的 PackageInfo
	 *
	 * @return 当前应用版本信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = getPackageManager();
			packageInfo =
					packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Falls back to an empty PackageInfo when the lookup fails, so callers always get a
		// non-null object, though its fields may be unset.
		return packageInfo != null ? packageInfo : new PackageInfo();
	}

	@SuppressLint("TrulyRandom")
	public static void handleSSLHandshake() {
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			// Null key and trust managers make the context use the platform defaults. The
			// resulting factory becomes the default for every later HttpsURLConnection; any
			// failure leaves the previous default in place.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception ignored) {
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network yields null, which is reported as not connected.
		return (networkInfo != null && networkInfo.isConnected());
	}

	public void makeToast(Context context) {
		Toast.makeText(context, R.string.MyApplication01,
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void attachBaseContext(Context base) {

		super.attachBaseContext(AppLanguageUtils.attachBaseContext(base,
				AppLanguageUtils.getAppLanguage(base)));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Reapplies the stored language on every configuration change, after the superclass has
		// processed the new configuration.
		onLanguageChange();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must stay before onLanguageChange, which reads this static context.
		context = getApplicationContext();
		//register crash handler
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
		//初始化LogUtils
		LogUtil.init(new DefaultLogAdapter());
		onLanguageChange();
		if (Build.VERSION.SDK_INT >= 14) {
			Density.setDensity(this);
		}

		// Turns on the permission library's check mode.
		XXPermissions.setCheckMode(true);
	}
	
	private void onLanguageChange() {
		AppLanguageUtils.changeAppLanguage(context,
				AppLanguageUtils.getSupportLanguage(AppLanguageUtils.getAppLanguage(context)));
	}


	public void setCrossMap(Map<Integer, PriceItem> crossMap) {
		this.crossMap = crossMap;
	}

	public void setDayMap(Map<String, PriceItem> dayMap) {
		this.dayMap = dayMap;
	}

	public void setGoldMap(Map<Integer, PriceItem> goldMap) {
		this.goldMap = goldMap;
	}

	public void setNightMap(Map<String, PriceItem> nightMap) {
		this.nightMap = nightMap;
	}

	public static void setList(List<PriceItem> list) {
		MyApplication.list = list;
	}

	public void setUSMap(Map<Integer, PriceItem> uSMap) {
		USMap = uSMap;
	}

	public void setmSocket(WeakReference<Socket> mSocket) {
		this.mSocket = mSocket;
	}

	// 网络连接设置提示
	public void showNetWorkDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(R.string.MyApplication02);
		builder.setMessage(R.string.MyApplication03);
		// Pressing the button just dismisses the dialog, since the listener does no work.
		builder.setPositiveButton(R.string.MyApplication04,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();

	}

}
