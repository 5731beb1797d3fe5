/*
 * Keeps one price WebSocket open for the session and, while writing is on, turns each text message
 * into a write to the local price store followed by a price-changed broadcast. Start requests and
 * init-failed broadcasts replace the socket through connectPriceClient, which numbers each socket
 * so that only the newest one's drop or error sets up a reconnect. SessionInfo state 3 pauses
 * writing and state 2 resumes it. After a drop while logged in, a timer sends the
 * connection-broken broadcast and retries the same client every 5 seconds until it connects or the
 * service is destroyed; onDestroy then starts the service again.
 */
package com.galrarel.androidtrade.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import app.pricing.db.PriceDao;

import app.model.PriceDetail;
import app.trade.core.session.SessionInfo;

import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePriceService extends Service implements SessionInfo.StateListener {

    static int reconnectCount;
    private InitFailedReceiver failReceiver;
    private WebSocketClient priceClient;
    private Timer reconnectTimer = null;
    /**
     * Set by the current socket's onConnect and cleared on its drop or error; reconnect ticks stop
     * once it is true.
     */
    private boolean connected = false;

    private Bundle stateBundle = null;
    private Bundle priceBundle = null;

    private Intent initIntent = null;
    private Intent priceIntent = null;
    private Intent breakIntent = null;

    /**
     * While set, a drop or error starts no reconnect; closeClient and onStartCommand set it before
     * disconnecting, and connectPriceClient clears it for the new socket.
     */
    private boolean closing = false;

    /** Counts the sockets connectPriceClient opened; only the newest one's drops reconnect. */
    private volatile int socketCount = 0;

    private String accountCommand = "{\"COMMAND\":\"PRICE\",\"ACCOUNT\":\"";
    String account = null;

    private void registerInitReceiver() {
        failReceiver = new InitFailedReceiver();
        IntentFilter filter = new IntentFilter("galrarel.androidtrade.initFaild");
        registerReceiver(failReceiver, filter);
    }

    /**
     * One Bundle and Intent are reused for every broadcast, so each call overwrites the extra
     * "prcieChange" with the latest price JSON; calls come from PriceUpdateTask threads.
     */
    private void sendPriceChanged(String data) {
        priceBundle.putString("prcieChange", data);
        priceIntent.putExtras(priceBundle);
        priceIntent.setAction("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
        sendBroadcast(priceIntent);
    }

    /**
     * Static; notifyConnectionBroken broadcasts only while it is false, and the drop and error
     * handlers set it false before any tick runs.
     */
    public static boolean connectionLost = false;

    private void notifyConnectionBroken() {
        if (!connectionLost) {
            // A tick that finds the socket already reconnected still sends one break broadcast,
            // with isCintOk true, before its timer is cancelled.
            breakIntent.putExtra("isCintOk",
                    connected ? true : false);
            breakIntent.setAction("com.galrarel.androidtrade.action.WEB_BREAK_ACTION");
            sendBroadcast(breakIntent);
            Mylog.myLog(" HomePriceService  报价连接断开，需重新连接");
        }
    }

    private boolean writeMode = true;

    // state 2 enables writing incoming prices, state 3 disables it
    @Override
    public void onStateChanged(int state) {
        // Other states leave writeMode unchanged.
        if (state == 2) {
            writeMode = true;
        } else if (state == 3) {
            writeMode = false;
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each init-failed broadcast replaces
     * the socket through restartConnection.
     */
    class InitFailedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            restartConnection();
        }

    }

    /**
     * closing stays set until connectPriceClient clears it, so a drop caused by this disconnect
     * starts no reconnect.
     */
    public void closeClient() {
        closing = true;
        if (priceClient != null && priceClient.isConnected()) {
            priceClient.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    PriceDao priceHelper;
    List<PriceDetail> prices;

    /**
     * Sets up the session listener, the store, the receiver and the reused bundles and intents; no
     * socket is opened until onStartCommand. If TimeService reports that services were restarted,
     * the break broadcast is sent at once, with isCintOk false since nothing is connected yet.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        alive = true;
        SessionInfo.setStateListener(this);
        accountCommand = accountCommand + SessionInfo.getAccount() + "\"}";
        priceHelper = new PriceDao(this);
        prices = new ArrayList<>();
        registerInitReceiver();
        stateBundle = new Bundle();
        initIntent = new Intent();
        priceBundle = new Bundle();
        priceIntent = new Intent();
        breakIntent = new Intent();
        if (TimeService.servicesRestarted) {
            Mylog.myLog("  HomePriceService  onCreate  连接已经断开，正在重连中");
            notifyConnectionBroken();
        }
    }

    /**
     * Clearing alive makes any pending reconnect tick cancel itself; after closing the socket,
     * store and receiver, the service sends a start request for itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        alive = false;
        closeClient();
        priceHelper.closeDatabase();
        unregisterReceiver(failReceiver);
        Intent restartIntent = new Intent();
        restartIntent.setClass(this, HomePriceService.class);
        startService(restartIntent);
    }

    /**
     * Every start request replaces the socket; the old one is closed under closing, so its drop is
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Mylog.myLog("  HomePriceService  onStartCommand   >>>>>>>>  ");
        if (priceClient != null && priceClient.isConnected()) {
            closing = true;
            priceClient.disconnect();
        }
        connectPriceClient();
        return super.onStartCommand(intent, flags, startId);
    }

    String tag = "MyIntentService";

    /**
     * Resets reconnectCount, marks BaseActivity.isOnline false, numbers and builds the new socket,
     * then connects it; the listener captures that number. Any exception while building or
     * connecting is swallowed, leaving no new connection.
     */
    public void connectPriceClient() {
        reconnectCount = 0;
        try {
            if (priceClient != null && priceClient.isConnected()) {
                closing = true;
                priceClient.disconnect();
            }
            BaseActivity.isOnline = false;
            // The drop of a socket replaced here (closed on purpose, its onDisconnect comes later
            // on its own thread) is ignored: it sees closing, or a newer socket number.
            final int socketNo = ++socketCount;
            closing = false;
            String info = "priceConnect: >>>>>> " + SessionInfo.getServerUrl() + "/PRICE" + SessionInfo.getPriceSuffix();
            // The price URL is the server URL plus /PRICE and the session's price suffix; no
            // headers are passed.
            priceClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + "/PRICE" + SessionInfo.getPriceSuffix()), new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    Mylog.myLog("  HomePriceService  onConnect   ---------链接成功---------");
                    connected = true;
                    alive = true;
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    if (socketNo != socketCount) {
                        return;
                    }
                    connected = false;
                    connectionLost = false;
                    // Reconnects only while logged in and not closing: after 2 seconds, then every
                    // 5 seconds, and only while services run and the network is up. Each drop or
                    // failed attempt replaces the running timer, so one loop runs at a time.
                    if (SessionInfo.getAccount() != null && !closing) {
                        if (reconnectTimer != null) {
                            reconnectTimer.cancel();
                        }
                        reconnectTimer = new Timer();
                        reconnectTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Mylog.myLog("  HomePriceService  onDisconnect  run方法");
                                // A tick after onDestroy cancels without broadcasting; while
                                // TimeService.servicesStopped is set or the network is down, ticks
                                // do nothing and the timer keeps running.
                                if (!alive) {
                                    cancel();
                                } else if (!TimeService.servicesStopped) {
                                    if ( BaseActivity.networkAvailable ) {
                                        notifyConnectionBroken();
                                        // The timer stops once connected or once the service is
                                        // destroyed; each tick before then sends the break
                                        // broadcast first.
                                        if (connected || !alive) {
                                            cancel();
                                            Mylog.myLog("  HomePriceService  onDisconnect  timer.cancel();");
                                        }
                                        if (!connected) {
                                            Mylog.myLog("  HomePriceService  onDisconnect   priceClient.connect()");
                                            // Reconnects the same client object, so the socket
                                            // number stays current and its next drop is still
                                            // handled here.
                                            priceClient.connect();
                                        }
                                    }

                                }
                            }
                        }, 2000, 5000);
                    }
                }

                // Treated like a drop: the socket is disconnected if still connected, then the
                // same reconnect timer is set up.
                @Override
                public void onError(Exception error) {
                    if (socketNo != socketCount) {
                        return;
                    }
                    if (priceClient.isConnected()) {
                        priceClient.disconnect();
                    }
                    connected = false;
                    connectionLost = false;
                    if (SessionInfo.getAccount() != null && !closing) {
                        if (reconnectTimer != null) {
                            reconnectTimer.cancel();
                        }
                        reconnectTimer = new Timer();
                        reconnectTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!alive) {
                                    cancel();
                                } else if (!TimeService.servicesStopped) {
                                    if ( BaseActivity.networkAvailable ) {
                                        notifyConnectionBroken();
                                        Mylog.myLog("  HomePriceService  onError  连接已经断开，正在重连中");
                                        if (connected || !alive) {
                                            cancel();
                                        }
                                        if (!connected) {
                                            priceClient.connect();
                                        }
                                    }
                                }
                            }
                        }, 2000, 5000);
                    }
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onMessage(String message) {
                    // A message arriving after onDestroy disconnects the socket.
                    if ( !alive ) {
                        priceClient.disconnect();
                    }
                    try {
                        // A message that is not a JSON object throws JSONException here and is
                        // dropped; while writeMode is off, messages are neither stored nor
                        // broadcast.
                        if (writeMode) {
                            // pendingPrice is one shared field; each task takes its own copy when
                            // created, so a newer message does not replace an earlier one.
                            pendingPrice = new JSONObject(message);
                            priceTask = new PriceUpdateTask();
                            priceTask.execute("changeprice");
                        } else {
                            String check = "onMessage: 否认    111  = " + message.substring(0, 10).equals("<x>PRICE_2") + "   222   =  "
                                    + message.substring(message.length() - 11, message.length()).equals("PRICE_2</x>");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(byte[] data) {
                }
            }, null);
            priceClient.connect();
        } catch (Exception ex) {
        }
    }

    boolean started = false;

    String[] values = new String[3];

    int counter = 0;

    Thread priceThread = new Thread(new Runnable() {
        @Override
        public void run() {
            sendPriceMessage(account);
        }
    });

    private void sendPriceMessage(String userId) {
        priceHelper.updateNameIds(userId);
    }


    /**
     * Cleared only in onDestroy and set on create and on each connect; reconnect ticks and
     * incoming messages read it.
     */
    private boolean alive = true;

    /**
     * Writes the pendingPrice it was created with to the price store off the main thread; checks
     * writeMode again, since state 3 may have come in after queuing.
     */
    class PriceUpdateTask extends AsyncTask<String, String, String> {
        private final JSONObject price = pendingPrice;

        @Override
        protected String doInBackground(String... params) {
            if (writeMode) {
                handlePrice(price);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    // handle PRICE event METHOD
    public void handlePrice(JSONObject price) {
        // Clears the store's colors, writes the price, records PriceTime, then broadcasts the
        // JSON. A missing PriceTime only skips the time update; any other exception ends the call
        // silently, and if it comes before the broadcast, none is sent.
        try {
            String info = "getPrice: >>>>>  截断后的价格 " + price.toString();
            priceHelper.clearColors();
            priceHelper.updatePriceInfo(price);
            try {
                priceHelper.updatePriceTime(price.getString("PriceTime"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendPriceChanged(price.toString());
        } catch (Exception ex) {
        }
    }

    PriceUpdateTask priceTask;
    JSONObject pendingPrice;

    /**
     * closeClient closes the old socket on purpose; connectPriceClient clears closing again and
     * opens a new socket, after which the old one's drop starts no reconnect timer.
     */
    public void restartConnection() {
        closeClient();
        connectPriceClient();
    }
}
