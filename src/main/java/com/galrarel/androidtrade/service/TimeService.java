/*
 * Runs a one-second timer that broadcasts the clock and network state, follows whether the app is
 * active, and keeps two WebSocket connections to the session server open. The main socket sends an
 * online-sign request about every 30 seconds. A reply of "0" goes through a main-thread Handler
 * that broadcasts an offline notice; any other reply broadcasts a reconnection notice. While the
 * first notification flag is set, the push socket sends INITPUSH when it connects and ACCEPTPUSH
 * every 6 ticks with the last known maxId, and each order it returns becomes a status-bar
 * notification. The timer also stops the price and chart helper services when the app goes
 * inactive, and restarts them when it comes back.
 */
package com.galrarel.androidtrade.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.util.ActivityChecker;

import app.trade.core.session.SessionInfo;

import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeService extends Service implements SessionInfo.SettingsListener {
    private String tag = "TimeService";
    /**
     * Set by broadcastTimeStatus when the app goes inactive. While it is true, each timer tick
     * calls restartServices instead of broadcasting the time.
     */
    public static boolean servicesStopped = false;
    public static boolean servicesRestarted = false;
    public static boolean isOffline = false;

    private WebSocketClient mainSocket;
    /**
     * When true, onDestroy skips System.exit(0) and then clears the flag, so each skip covers one
     * destroy only.
     */
    public static boolean skipExit = false;
    private Timer timer = null;
    private SimpleDateFormat timeFormat = null;
    private Intent timeIntent = null, reconnectIntent = null, outlinesIntent = null;
    private Bundle timeExtras = null;

    /**
     * Counts timer ticks since onCreate, one per second. The online-sign schedule (every 30th
     * tick) and the push schedule (every 6th tick) are read from it.
     */
    private int tickCount = 0;
    private String onlineSignPrefix = "{\"PATH\":\"INIT\",\"COMMAND\":\"ONLINESIGN\",\"ACCOUNT\":\"";

    /**
     * Makes sure only one delayed-stop thread is started per inactive spell. restartServices
     * clears it again.
     */
    private boolean servicesStopScheduled = false;
    /**
     * Counts consecutive ticks without BaseActivity running. It is reset when a stop is scheduled
     * or when the activity is seen.
     */
    private int offlineCount = 0;
    /**
     * Read from SessionInfo at the first online-sign tick and cached once it is non-null.
     */
    private String loginId = null;

    //Push Service
    private WebSocketClient pushSocket;
    private String acceptPushMessage = "{\"PATH\":\"PUSHSERVER\",\"COMMAND\":\"ACCEPTPUSH\",\"ACCOUNT\":\"";
    private int notifyDefaults;
    /**
     * Index 0 turns push on or off. Index 1 (sound) and index 2 (vibration) are mapped by
     * getStatusCode to the notification defaults.
     */
    private boolean[] statusFlags = new boolean[3];
    /**
     * Cycles through 1 to 8, so at most eight order notifications show at once and the ninth
     * replaces the first.
     */
    private int notificationId = 1;
    private NotificationManager notificationManager = null;
    /**
     * The push cursor sent with ACCEPTPUSH. It is set from the INITPUSH reply and then from each
     * ACCEPTPUSH reply. Until then, string concatenation puts the text null in the message.
     */
    private String maxId = null;

    @Override
    public void onSettingsChanged(int what) {
        // Only settings change 1 is handled. When push is turned off, the socket is closed and set
        // to null. When push is turned back on, nothing reconnects here; the next 6th timer tick
        // sees no connected socket and calls connectPushSocket.
        if (what == 1) {
            statusFlags = SessionInfo.getNotifySettings();
            if (statusFlags[0]) {
                notifyDefaults = getStatusCode(statusFlags);
            } else if (pushSocket != null && pushSocket.isConnected()) {
                pushSocket.disconnect();
                pushSocket = null;
            }
        }
    }

    // Handles the offline sign from the main socket on the main thread
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1215) {
                notifyOffline();
            }
        }
    };

    private void connectMainSocket() {
        final List<HttpHeader> headers = Arrays.asList(
                new HttpHeader("Cookie1", "session=abcd1")
        );
        // Each call replaces mainSocket with a new client. The same server URL and socket path are
        // used by the push socket.
        mainSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(String message) {
                try {
                    // A reply looks like {"type":..., "message":{"ONLINESIGN":...}}. A missing key
                    // throws a JSONException, which is caught below, and the reply is dropped.
                    JSONObject recJson = new JSONObject(message);
                    if (recJson.getString("type").equals("Error")) {
                        return;
                    } else if (recJson.getString("type").equals("ONLINESIGN")) {
                        JSONObject msg = recJson.getJSONObject("message");
                        String onlinesign = msg.getString("ONLINESIGN");
                        // "0" means the session is offline. Any other value, including an empty
                        // one, broadcasts the reconnection action.
                        if (onlinesign.equals("0")) {
                            Message offlineMessage = new Message();
                            offlineMessage.what = 0x1215;
                            handler.sendMessage(offlineMessage);
                        } else {
                            reconnectIntent.setAction("com.hui.androidtrade.reconnection");
                            sendBroadcast(reconnectIntent);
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
            public void onDisconnect(int code, String reason) {
            }

            @Override
            public void onError(Exception error) {
            }
        }, headers);

        mainSocket.connect();
    }

    // send status bar notification
    private void sendOrderNotification(String orderNo) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_android);
            String channel = getResources().getString(R.string.price_message);

            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;

            Notification notification;
            // From API 26 a notification must name a channel. The channel is created on every call
            // with the same id, and the builder is tied to it through setChannelId. Older versions
            // set the priority on the notification instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("com.galrarel.android.eunitedcapital", channel, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);//可以设置指示灯
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);//可以设置震动
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.canBypassDnd();//可设置绕过，免打扰模式
                mChannel.getGroup();//获取通知渠道组
                mChannel.setShowBadge(true);//桌面launcher消息角标
                mChannel.setBypassDnd(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

                manager.createNotificationChannel(mChannel);
                //使用Notification构建器生成通知对象
                builder = new Notification.Builder(this).setChannelId("com.galrarel.android.eunitedcapital")
                        .setLargeIcon(bitmap)  //设置通知的图标
                        .setContentTitle(this.getResources().getString(R.string.notitle))
                        .setContentText(this.getResources().getString(R.string.notiOrder) + orderNo + this.getResources().getString(R.string.notiOK)) //设置通知的内容
                        .setTicker("")
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon_android)
                        .setLargeIcon(bitmap)
                        .setDefaults(notifyDefaults)
                        // 清除通知
                        .setAutoCancel(true);
                notification = builder.build();

            } else {
                builder = new Notification.Builder(this)
                        .setAutoCancel(true)
                        .setTicker("")//表示通知刚被创建时显示在顶部通栏的文本信息
                        .setSmallIcon(R.drawable.icon_android)//设置小图标
                        .setContentTitle(this.getResources().getString(R.string.notitle))//设置通知内容的标题
                        .setContentText(this.getResources().getString(R.string.notiOrder) + orderNo + this.getResources().getString(R.string.notiOK))
                        .setDefaults(notifyDefaults)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setWhen(System.currentTimeMillis());
                notification = builder.build();
            }

            // Posts through the notificationManager field, which startPushing sets. The catch
            // below drops any exception quietly, so a failed notification stops nothing else.
            notificationManager.notify(notificationId, notification);
            // Example: after posting with id 8, the increment gives 9, which resets the id to 1.
            if (++notificationId >= 9) {
                notificationId = 1;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Resets the static flags too, because they outlive an earlier instance of the service.
        servicesStopScheduled = false;
        offlineCount = 0;
        servicesStopped = false;
        skipExit = false;
        initFields();
        connectMainSocket();
        // isOffline is set true here and by notifyOffline. The check inside the timer reconnects
        // the main socket on every tick only while it is false.
        isOffline = true;
        // The first run comes after 1 s and then every 1 s on the Timer's own thread. Broadcasts
        // and socket calls are therefore made off the main thread.
        timer.schedule(new TimerTask() {
            public void run() {
                if (!servicesStopped) {
                    broadcastTimeStatus();
                } else {
                    restartServices();
                }
                // Send onlinesign actively.
                tickCount++;
                // Fires on ticks 30, 60, 90 and so on. The message reads
                // {"PATH":"INIT","COMMAND":"ONLINESIGN","ACCOUNT":"<account>","LOGINID":"<loginId>"}.
                // If the socket is down, it is reconnected instead, and the sign waits for the
                // next 30th tick.
                if (tickCount % 30 == 0 && tickCount >= 10) {
                    if (loginId == null) {
                        loginId = SessionInfo.getLoginId();
                    }
                    if (mainSocket != null && mainSocket.isConnected()) {
                        mainSocket.send(onlineSignPrefix + SessionInfo.getAccount()
                                + "\",\"LOGINID\":\"" + loginId + "\"}");
                    } else {
                        connectMainSocket();
                    }
                }

                if (!isOffline) {
                    connectMainSocket();
                }

                // Fires on ticks 6, 12, 18 and so on, while push is enabled. The message is
                // rebuilt in full each time, so it always carries the current account and maxId.
                if (tickCount % 6 == 0 && tickCount >= 6 && statusFlags[0]) {
                    acceptPushMessage = "{\"PATH\":\"PUSHSERVER\",\"COMMAND\":\"ACCEPTPUSH\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\",\"MAXID\":\"" + maxId + "\"}";

                    if (pushSocket != null && pushSocket.isConnected()) {
                        pushSocket.send(acceptPushMessage);
                    } else {
                        connectPushSocket();
                    }
                }
            }
        }, 1000, 1000); // Update per sec
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mainSocket is never null here, because onCreate always calls connectMainSocket.
        if (mainSocket.isConnected()) {
            mainSocket.disconnect();
        }
        // The timer is cancelled before the helpers are stopped, so no late tick can start them
        // again through restartServices.
        timer.cancel();
        Intent intentPrice = new Intent(this, HomePriceService.class);
        stopService(intentPrice);
        Intent intentChart = new Intent(this, ChartRefreshService.class);
        stopService(intentChart);

        // Unless skipExit was set, destroying this service ends the whole process.
        if (!skipExit) {
            System.exit(0);
        }
        skipExit = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reloads the settings and reconnects the push socket if push is
        // enabled.
        startPushing();
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastTimeStatus() {
        // The Bundle and Intent are reused on every tick, so each broadcast overwrites the time
        // and internet values of the one before.
        String networkStatus = isNetworkAvailable(this) ? "true" : "false";
        timeExtras.putString("time", formatTime());
        timeExtras.putString("internet", networkStatus);
        timeIntent.putExtras(timeExtras);
        timeIntent.setAction("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
        sendBroadcast(timeIntent);

        // Schedules one delayed stop: the helpers are stopped 60 s later only if servicesStopped
        // is still true then. If restartServices runs first, the flag is false and the stop is
        // skipped.
        if (!SessionInfo.isAppActive(this) && !servicesStopScheduled) {
            offlineCount = 0;
            servicesStopped = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on its own thread so that the timer thread keeps ticking
                        // during the minute.
                        Thread.sleep(1000 * 60);
                        if (servicesStopped) {
                            Intent intentChart = new Intent(TimeService.this, ChartRefreshService.class);
                            TimeService.this.stopService(intentChart);
                            Intent intentPrice = new Intent(TimeService.this, HomePriceService.class);
                            TimeService.this.stopService(intentPrice);
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();

            servicesStopScheduled = true;
        } else {
            // Reached while the app is active or a stop is already scheduled. Three consecutive
            // ticks without BaseActivity running (offlineCount > 2) shut this service and both
            // helpers down and cancel the timer. A tick with BaseActivity running resets the count.
            if (!ActivityChecker.isActivityRunning(TimeService.this, "com.galrarel.androidtrade.activity.BaseActivity")) {
                offlineCount++;
                if (offlineCount > 2) {
                    stopService(new Intent(this, TimeService.class));
                    stopService(new Intent(this, HomePriceService.class));
                    stopService(new Intent(this, ChartRefreshService.class));
                    timer.cancel();
                }
            } else {
                offlineCount = 0;
            }
        }
    }

    private void notifyOffline() {
        // The outlines action is sent with the package name set, unlike the time and reconnection
        // broadcasts.
        outlinesIntent.setAction("com.hui.androidtrade.outlines");
        // Only a broadcast naming the package still reaches OutLinesReceiver from the manifest (API 26+)
        outlinesIntent.setPackage(getPackageName());
        sendBroadcast(outlinesIntent);
        isOffline = true;
        if (mainSocket != null && mainSocket.isConnected()) {
            mainSocket.disconnect();
        }
    }

    /**
     * Returns false for a null context and also when there is no active network. Otherwise the
     * result is whatever NetworkInfo.isAvailable reports.
     */
    public boolean isNetworkAvailable(Context c) {
        boolean result = false;

        if (c != null) {
            ConnectivityManager connectivity = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = null;
            networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                result = networkInfo.isAvailable();
            } else {
                result = false;
            }
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    private void initFields() {
        // Each onCreate builds a new Timer, intents and Bundle before connectMainSocket and the
        // timer schedule use them.
        timer = new Timer();
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeIntent = new Intent();
        reconnectIntent = new Intent();
        outlinesIntent = new Intent();
        timeExtras = new Bundle();
    }

    private String formatTime() {
        return timeFormat.format(new Date());
    }

    private void parseInitMaxId(JSONObject reJsonObject) {
        try {
            // The INITPUSH reply spells the key MaxID, while ACCEPTPUSH uses MaxId. A missing or
            // non-numeric value leaves maxId as it was.
            maxId = String.valueOf(reJsonObject.getLong("MaxID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAcceptPush(JSONObject reJsonObject) {
        try {
            // maxId is read first. If the key fails, no notification is sent for this reply. If
            // one array entry fails, the entries before it have already been notified.
            maxId = String.valueOf(reJsonObject.getLong("MaxId"));
            JSONArray reDatas = reJsonObject.getJSONArray("reData");

            for (int i = 0; i < reDatas.length(); i++) {
                JSONObject jsonData = reDatas.getJSONObject(i);
                String orderNo = jsonData.getString("order_no");
                sendOrderNotification(orderNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartServices() {
        // Acts only once the app is active again. Clearing servicesStopScheduled lets a later
        // inactive spell schedule a new stop.
        if (SessionInfo.isAppActive(this) && servicesStopped) {
            servicesRestarted = true;
            servicesStopped = false;
            Intent intentChart = new Intent(TimeService.this, ChartRefreshService.class);
            TimeService.this.startService(intentChart);
            Intent intentPrice = new Intent(TimeService.this, HomePriceService.class);
            TimeService.this.startService(intentPrice);
            servicesStopScheduled = false;
        }
    }

    private void startPushing() {
        SessionInfo.loadSettings(this);

        statusFlags = SessionInfo.getNotifySettings();
        notifyDefaults = getStatusCode(statusFlags);

        // Appends to the current field value. The timer later rebuilds the whole message before
        // sending it.
        acceptPushMessage += SessionInfo.getAccount() + "\",\"MAXID\":\"" + maxId + "\"}";

        if (statusFlags[0]) {
            connectPushSocket();
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Example: flags {true, true, false} give DEFAULT_SOUND, and {true, false, false} fall through
     * to DEFAULT_LIGHTS. Index 0 is not read here.
     */
    private int getStatusCode(boolean[] statusFlags) {
        int result;
        if (statusFlags[1] && statusFlags[2]) {
            result = Notification.DEFAULT_ALL;
        } else if (statusFlags[1] && !statusFlags[2]) {
            result = Notification.DEFAULT_SOUND;
        } else if (!statusFlags[1] && statusFlags[2]) {
            result = Notification.DEFAULT_VIBRATE;
        } else {
            result = Notification.DEFAULT_LIGHTS;
        }
        return result;
    }

    public void connectPushSocket() {
        try {
            // The socket it replaces (from an earlier start, or still connecting) is closed first
            if (pushSocket != null) {
                pushSocket.disconnect();
            }
            // create socket
            pushSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    // send init msg
                    pushSocket.send("{\"PATH\":\"PUSHSERVER\",\"COMMAND\":\"INITPUSH\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\"}");
                }

                @Override
                public void onMessage(String message) {
                    try {
                        JSONObject recJson = new JSONObject(message);
                        if (recJson.getString("type").equals("Error")) {
                            return;
                        }
                        JSONObject reJsonObject = recJson.getJSONObject("message");
                        if (recJson.getString("type").equals("INITPUSH")) {
                            parseInitMaxId(reJsonObject);
                        } else if (recJson.getString("type").equals("ACCEPTPUSH")) {
                            parseAcceptPush(reJsonObject);
                        }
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
                    // After an error the socket is closed. The next 6th timer tick finds it
                    // disconnected and calls connectPushSocket again.
                    pushSocket.disconnect();
                }
            }, null);
            pushSocket.connect();
        } catch (Exception ex) {
        }
    }
}
