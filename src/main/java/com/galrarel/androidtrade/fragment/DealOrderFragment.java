/*
 * Shows the account's dealt orders in an expandable list, fetched over a WebSocket. onCreate
 * builds the request, the PriceDao and the socket. onCreateView binds the views, starts the
 * loading timer and connects. onConnect sends the request, and the reply reaches messageHandler
 * and then handleData, which rebuilds the orders list the adapter shows. showLoading posts
 * loadTimeout on the same handler: if no reply has dismissed the dialog within 10 seconds, it
 * drops the socket and offers a retry through showNoClientDialog. onDestroyView removes the timer,
 * closes the socket, unregisters the receiver and closes the database.
 */
package com.galrarel.androidtrade.fragment;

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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.adapter.DealOrderAdapter;
import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.util.DealOrderStorage;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史成交: the account's dealt orders, asked for with HISTORYORDER over a WebSocket. BaseActivity
 * makes a new one on every visit, so each visit loads the list once.
 */
public class DealOrderFragment extends Fragment {
    private TextView timeView, userIdView, emptyView;
    private ExpandableListView listView;
    private DealOrderAdapter adapter;
    /**
     * Given to DealOrderAdapter and rebuilt in place by handleData on each HISTORYORDER reply.
     */
    private List<DealOrderStorage> orders = new ArrayList<DealOrderStorage>();
    /**
     * Opened in onCreate and closed in onDestroyView. handleData uses it for product display names
     * and decimal counts.
     */
    private PriceDao helper;
    private TimeChangedReceiver timeReceiver;
    private WebSocketClient webSocket;
    private LoadingDialog loadingDialog;
    /**
     * Sent by onConnect on every connection, including reconnects from the retry button.
     */
    private String requestJson;

    public DealOrderFragment() {
    }

    /**
     * Opens the loading dialog; if it is still up after 10 seconds, the socket is dropped and the
     * retry dialog is shown.
     */
    private void showLoading() {
        // Created on first use with style 0 and reused by later retries.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), 0, getResources().getString(R.string.loadding));
        }
        loadingDialog.show();
        // Each call posts a new timeout, so every retry gets its own 10 seconds.
        messageHandler.postDelayed(loadTimeout, 10000);
    }

    private Runnable loadTimeout = new Runnable() {
        @Override
        public void run() {
            // Only handleData dismisses the dialog, so if it is still showing here no HISTORYORDER
            // reply arrived in time.
            if (loadingDialog.isShowing()) {
                webSocket.disconnect();
                loadingDialog.dismiss();
                showNoClientDialog();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4610) {
                handleData(msg.obj.toString());
            }
        }
    };

    private void showNoClientDialog() {
        // The dialog is not cancelable, so the user must choose to retry or to close it. Closing
        // leaves the list as it was.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_client)
                .setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Reconnects the same client, whose onConnect sends requestJson again.
                        // showLoading then restarts the 10-second timer.
                        webSocket.connect();
                        showLoading();
                    }
                })
                .setNegativeButton(R.string.AppException04, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Only builds the client; onCreateView calls connect after the views exist.
     */
    private void connectWebSocket() {
        try {
            webSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.HandlerListener(messageHandler, 4610) {
                @Override
                public void onConnect() {
                    webSocket.send(requestJson);
                }
            }, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the list from a HISTORYORDER reply; other replies are ignored.
     */
    private void handleData(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Other messages on the socket leave the dialog and the list untouched.
            if (!jsonObject.getString("type").equals("HISTORYORDER")) {
                return;
            }
            // Dismissing here is what makes a pending loadTimeout do nothing.
            loadingDialog.dismiss();
            orders.clear();
            JSONArray array = jsonObject.getJSONArray("message");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // ProductName is the key PriceDao uses for the display name and for the number of
                // decimals.
                String product = object.getString("ProductName");
                DealOrderStorage order = new DealOrderStorage();
                order.setOrderNo(object.getString("OrderNo"));
                order.setAccountNo(object.getString("AccountNo"));
                order.setInputUser(object.getString("InputUser"));
                order.setProduct(helper.getNameByLocale(product));
                order.setProductId(Integer.parseInt(object.getString("ProductId")));
                order.setSellbuy(object.getString("BuySell"));
                // "1" shows as buy and any other value as sell.
                order.setSellbuyName(object.getString("BuySell").equals("1") ?
                        getResources().getString(R.string.buy) : getResources().getString(R.string.sell));
                // The formatting setters below use this many decimals.
                order.setDecimalFormat(helper.getPriceMantissa(product));
                order.setDealPrice(object.getString("DealPrice"));
                order.setLotsOrigin(object.getString("Lots"));
                order.setCommission(object.getString("Commission"));
                order.setAmountOrigin(object.getString("Amount"));
                order.setInputDate(object.getString("InputDate"));
                order.setStopPrice(object.getString("StopPrice"));
                order.setLimitPrice(object.getString("LimitPrice"));
                order.setRateToCustomer(object.getString("ProductToCustomerRate"));
                orders.add(order);
            }
        } catch (JSONException e) {
            // On malformed JSON the rows added before the error stay, and the empty text and the
            // adapter are still updated below.
            e.printStackTrace();
        }
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            timeView.setText(intent.getExtras().getString("time"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the socket exists so onConnect always has a request to send.
        requestJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"HISTORYORDER\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\"}";
        helper = new PriceDao(getActivity());
        connectWebSocket();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dealorder_main, null);
        timeView = (TextView) view.findViewById(R.id.app_time);
        userIdView = (TextView) view.findViewById(R.id.user_id);
        emptyView = (TextView) view.findViewById(R.id.dealorder_no);
        listView = (ExpandableListView) view.findViewById(R.id.dealorder_eplist);
        userIdView.setText(SessionInfo.getAccount());

        adapter = new DealOrderAdapter(getActivity(), orders);
        listView.setAdapter(adapter);
        // Removes the default expand arrow on group rows.
        listView.setGroupIndicator(null);

        timeReceiver = new TimeChangedReceiver();
        getActivity().registerReceiver(timeReceiver, new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION"));

        // The timer starts before connect, so a connection that never answers also ends in the
        // retry dialog.
        showLoading();
        webSocket.connect();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending timeout from firing after the view is gone.
        messageHandler.removeCallbacks(loadTimeout);
        if (webSocket != null && webSocket.isConnected()) {
            webSocket.disconnect();
        }
        getActivity().unregisterReceiver(timeReceiver);
        helper.closeDatabase();
    }
}
