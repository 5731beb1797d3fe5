/*
 * Lists the account's orders in an expandable list, loaded over a WebSocket and repriced from the
 * local price store. onCreate builds the socket and the order command, onCreateView arms a
 * 10-second loading timeout and connects, and onConnect sends the command. Each reply reaches the
 * main thread through messageHandler as what 4610, and handleData appends its orders to storages;
 * the first reply also registers the price receiver, whose broadcasts repaint changed rows through
 * what 4645. onResume applies edits signalled through public static flags: a full reload after a
 * trade, or one row's new stop or limit price.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.adapter.StorageExpandableAdapter;
import app.pricing.db.PriceDao;

import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.StorageStopPrice;
import com.galrarel.androidtrade.util.Storage;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import app.trade.core.session.SessionInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageFragment extends Fragment {
    public TextView timeView = null;
    private TextView emptyView, userIdView;

    private ExpandableListView listView;
    private StorageExpandableAdapter adapter;
    List<Storage> storages;
    private PriceDao helper;
    private TimeChangedReceiver timeReceiver;
    private PriceChangedReceiver priceReceiver;
    WebSocketClient webSocket;
    private LoadingDialog loadingDialog;
    /**
     * True until the first reply after a view is created: handleData then registers priceReceiver
     * and clears it, and onDestroyView unregisters the receiver and sets it back.
     */
    private boolean first = true;
    /**
     * Set by the load timeout so that replies which still arrive are not parsed; the retry button
     * and onCreate clear it again.
     */
    private boolean ignoreMessages = false;
    private Dialog errorDialog;
    public static boolean tradeChanged = false, stopPriceChanged = false;
    Timer loadTimer;


    /**
     * Shows the loading dialog, creating it on first use, and starts a new timer whose first tick
     * comes after 10 seconds. If no reply has dismissed the dialog by then, the tick drops the
     * socket, sets ignoreMessages, closes the dialog and posts what 4640, so the retry dialog
     * opens on the main thread.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), 0, getResources().getString(R.string.updata_price));
        }
        loadingDialog.show();
        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingDialog.isShowing()) {
                    if (webSocket != null) {
                        webSocket.disconnect();
                    }
                    ignoreMessages = true;
                    Message msg = new Message();
                    msg.what = 4640;
                    loadingDialog.dismiss();
                    messageHandler.sendMessage(msg);
                }
                loadTimer.cancel();
            }
        }, 10000, 10000);
    }

    /**
     * Dispatches by what: 4610 carries a socket reply in obj for handleData, 4645 only repaints
     * the list, and 4640 opens the retry dialog. Socket and timer threads post here so that views
     * are touched only on the handler's own thread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4610) {
                handleData(msg.obj.toString());
            } else if (msg.what == 4645) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == 4640) {
                showNoClientDialog();
            }
        }
    };

    /**
     * Only the start of the request: onCreate appends the session account plus the closing quote
     * and brace, so for account A1 it becomes
     * {"PATH":"ORDER","COMMAND":"DEALORDER","ACCOUNT":"A1"}. It must not be sent before onCreate
     * has run.
     */
    String accountCommand = "{\"PATH\":\"ORDER\",\"COMMAND\":\"DEALORDER\",\"ACCOUNT\":\"", account;

    /**
     * Appends one Storage per element of the JSON array text and never clears storages, so callers
     * decide whether earlier rows stay. The display name and market price come from the price
     * store by product name and side. A JSONException ends the loop, keeping the rows added before
     * it.
     */
    private void parseOrders(String orders) {
        try {
            JSONArray jsonArray = new JSONArray(orders);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Storage storage = new Storage();
                storage.setOddnumbers(jsonObject.getString("OrderNo"));

                storage.setProduct(jsonObject.getString("ProductName"));
                storage.setProductCH(helper.getNameByLocale(jsonObject.getString("ProductName")));

                storage.setSellbuy(jsonObject.getString("BuySell"));
                // BuySell "1" gets the buy label; any other value gets the sell label.
                storage.setSellbuyName(jsonObject.getString("BuySell").equals("1") ?
                        getActivity().getResources().getString(R.string.buy) : getActivity().getResources().getString(R.string.sell));
                storage.setTransaction(jsonObject.getString("DealPrice"));

                // The store's answer holds two fields joined by an underscore: the first is shown
                // as the market price, the second is the divisor for Amount below.
                String[] marketPrices = helper.getPriceWithChange(jsonObject.getString("ProductName"),
                        jsonObject.getString("BuySell")).split("_");

                storage.setMarketPrice(marketPrices[0]);
                float smnumber = Float.parseFloat(jsonObject.getString("Amount")) / Float.parseFloat((marketPrices[1]));
                storage.setNumber(jsonObject.getString("Amount"));
                // A quantity of 1 or more is cut to a whole number, a smaller one keeps its float
                // text: Amount 250000 over 100000 gives 2.5, shown as 2, while 50000 over 100000
                // shows 0.5.
                storage.setSmNumber(smnumber >= 1 ? (int) smnumber + "" : String.valueOf(smnumber));
                storage.setExchangerate(jsonObject.getString("ProductToCustomerRate"));
                storage.setStopLoss(jsonObject.getString("StopPrice"));
                storage.setProfit(jsonObject.getString("LimitPrice"));
                storage.setMarketPorl();
                if (jsonObject.getString("Status").equals("1")) {
                    storage.setStatus(getResources().getString(R.string.trade_ok));
                }
                storages.add(storage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //用广播监听时间的改变
    class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isHidden follows hide and show of the fragment, while hidden is this class's own
            // flag set between onPause and onResume; the time is shown only when both are false.
            if (!isHidden() && !hidden) {
                Bundle bundle = intent.getExtras();
                String timeStr = bundle.getString("time");
                timeView.setText(timeStr);
            }
        }
    }

    boolean loaded = true;

    class PriceChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isHidden() && !hidden) {
                // Compares each row with the price store off the main thread and posts what 4645
                // for every row whose shown price changed. The rows are copied here on the main
                // thread, where the list itself is cleared and filled.
                final List<Storage> rows = new ArrayList<Storage>(storages);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < rows.size(); i++) {
                            String product_en = rows.get(i).getProduct();
                            String buysell = rows.get(i).getSellbuy();
                            String showprice = rows.get(i).getMarketPrice();
                            String updateprice = helper.getPrice(product_en, buysell);
                            // The copy holds the same Storage objects as storages, so rows updated
                            // here change what the adapter shows.
                            if (!showprice.equals(updateprice)) {
                                Message msg = new Message();
                                msg.what = 4645;
                                messageHandler.sendMessage(msg);
                                rows.get(i).setMarketPrice(updateprice);
                                rows.get(i).setMarketPorl();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void registerTimeReceiver() {
        //动态注册广播接收器
        timeReceiver = new TimeChangedReceiver();
        IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
        getActivity().registerReceiver(timeReceiver, filter);
    }

    /**
     * Called only from handleData while first is true, so at most one price receiver is registered
     * per view.
     */
    private void registerPriceReceiver() {
        priceReceiver = new PriceChangedReceiver();
        IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
        getActivity().registerReceiver(priceReceiver, filter);
    }

    /**
     * Built anew each time the load times out and kept open on outside touches. The positive
     * button clears ignoreMessages before reconnecting, so the next reply is parsed, and rearms
     * the timeout; the negative button only closes the dialog, leaving the socket closed and
     * replies ignored.
     */
    private void showNoClientDialog() {
        errorDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_client)
                .setPositiveButton(R.string.AppException03,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ignoreMessages = false;
                                webSocket.connect();
                                showLoading();
                            }
                        })
                .setNegativeButton(R.string.AppException04,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    /**
     * Builds the client without connecting it; onCreateView and the retry button call connect.
     * Each connect sends the account command, and each text reply goes to the main thread as what
     * 4610 unless ignoreMessages is set. Binary frames, drops and errors are not acted on, and an
     * exception while building leaves webSocket unassigned.
     */
    private void connectWebSocket() {
        try {
            List<HttpHeader> headers = Arrays.asList(
                    new HttpHeader("Cookie1", "session=abcd1")
            );
            webSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getOrderPath()), new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    webSocket.send(accountCommand);
                }

                @Override
                public void onMessage(String data) {
                    if (!ignoreMessages) {
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = 4610;
                        messageHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                }

                @Override
                public void onError(final Exception error) {
                }

            }, headers);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the main thread for each reply. A message field that is an empty string adds no
     * rows; an array, either inside a JSON string or as a JSON array, is appended through
     * parseOrders. The tests search the raw text, so they need exactly ,"message":"[{ or
     * ,"message":[{ with no spaces. A JSONException skips the refresh below.
     */
    @SuppressLint("ShowToast")
    public void handleData(String message) {
        // Any reply ends loading, so the pending timeout tick finds the dialog closed and does
        // nothing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        System.out.println("data()");
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (!message.contains(",\"message\":\"\"")) {
                String ordersJson = "";
                if (message.contains(",\"message\":\"[{")) {
                    ordersJson = jsonObject.getString("message");
                    parseOrders(ordersJson);
                } else if (message.contains(",\"message\":[{")) {
                    JSONArray orders = jsonObject.getJSONArray("message");
                    ordersJson = orders.toString();
                    parseOrders(ordersJson);
                }
            }
            if (storages.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            if (first) {
                registerPriceReceiver();
                first = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignoreMessages = false;
        accountCommand = accountCommand + SessionInfo.getAccount() + "\"}";
        storages = new ArrayList<Storage>();
        helper = new PriceDao(getActivity());

        connectWebSocket();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storage_main, null);
        showLoading();
        System.out.println("------------storgment------------");

        timeView = (TextView) view.findViewById(R.id.app_time);
        userIdView = (TextView) view.findViewById(R.id.user_id);
        emptyView = (TextView) view.findViewById(R.id.store_no);
        userIdView.setText(SessionInfo.getAccount());

        // The socket is built in onCreate but opened only here, once showLoading has armed the
        // timeout. Its reply lists every order, so rows of an earlier view are dropped first.
        storages.clear();
        webSocket.connect();

        listView = (ExpandableListView) view.findViewById(R.id.storage_eplist);
        adapter = new StorageExpandableAdapter(getActivity(), storages);
        listView.setAdapter(adapter);
        registerTimeReceiver();
        listView.setGroupIndicator(null);
        return view;

    }

    /**
     * Closes the socket only if it is connected; the same client is connected again by the next
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( webSocket != null ) {
            if ( webSocket.isConnected() ) {
                webSocket.disconnect();
            }
        }
        getActivity().unregisterReceiver(timeReceiver);
        // priceReceiver is registered only once first is false, so unregistering it earlier would
        // throw; first is set again so that the next view's first reply registers it anew.
        if (!first) {
            getActivity().unregisterReceiver(priceReceiver);
            first = true;
        }
    }

    /**
     * Set in onPause and cleared in onResume; both receivers skip broadcasts while it is true. The
     * parameter of onHiddenChanged shadows it and does not change it.
     */
    private boolean hidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment cancels an open retry dialog; showing it again does not reopen it.
        if (hidden && errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        hidden = false;
        System.out.println("----message0000--------------->");
        // Rows are cleared and the order command resent only over a socket already connected;
        // otherwise the list stays empty until a later reply fills it.
        if (tradeChanged) {
            System.out.println("----message1111----------->");
            tradeChanged = false;
            storages.clear();
            adapter.notifyDataSetChanged();
            if ( webSocket != null ) {
                if ( webSocket.isConnected() ) {
                    webSocket.send(accountCommand);
                }
            }
        }
        if (stopPriceChanged) {
            System.out.println("----message2222----------->");
            stopPriceChanged = false;
            // storePosition -1 means nothing was edited. Otherwise stopValues[0] "1" marks a
            // stop-loss edit and any other value a limit edit, with the new price in
            // stopValues[1]; the index is applied to storages as it stands, so the rows must still
            // be in the same order. Resetting it keeps one edit from being applied twice.
            if (StorageStopPrice.storePosition != -1) {
                if (StorageStopPrice.stopValues[0].equals("1")) {
                    storages.get(StorageStopPrice.storePosition).setStopLoss(StorageStopPrice.stopValues[1]);
                } else {
                    storages.get(StorageStopPrice.storePosition).setProfit(StorageStopPrice.stopValues[1]);
                }
                adapter.notifyDataSetChanged();
                StorageStopPrice.storePosition = -1;
            }
            System.out.println("----message----------->" + StorageStopPrice.stopValues[1]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
