/*
 * Loads the signed-in user's customer accounts over a WebSocket and shows them in a
 * pull-to-refresh, load-more list. requestPage records the page and request text, then either
 * sends it on the open socket or opens a socket whose onConnect sends it. Replies reach
 * messageHandler on its looper and go to parseAccountList, which clears or extends the customers
 * list the adapter shows. The refreshing and hasMore flags are shared by the list listeners and
 * the parser. onCreateView registers the clock receiver, shows the loading dialog and asks for
 * page 1; onDestroyView closes the socket and unregisters the receiver.
 */
package com.galrarel.androidtrade.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.adapter.CustomerAdapter;
import app.model.AccountInfo;
import app.trade.core.common.AppGlobals;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.SearchActivity;
import com.galrarel.androidtrade.view.CustomListView;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户列表: the sales user's customers, paged with GETACCOUNTLIST as SearchActivity pages them.
 * Pulling reloads page 1, scrolling to the end asks for the next page, and an empty page ends the
 * paging. A tap hands the account to the listener.
 */
public class CustomerFragmnt extends Fragment {

    /**
     * Implemented by the host and called with the tapped row's account number.
     */
    public interface OnAccountSelectListener {
        void onAccountSelected(CustomerFragmnt fragment, String custNum);
    }

    private OnAccountSelectListener listener;
    private TextView timeView, userIdView, emptyView;
    private Button searchButton;
    private CustomListView listView;
    private CustomerAdapter adapter;
    /**
     * Handed to CustomerAdapter in onCreateView and afterwards only cleared and appended to, never
     * reassigned.
     */
    private List<AccountInfo> customers = new ArrayList<AccountInfo>();
    private WebSocketClient socketClient;
    private TimeChangedReceiver timeReceiver;
    private LoadingDialog loadingDialog;
    /**
     * Two decimals with at least one integer digit, so 1234.5 becomes "1234.50" and 0.456 becomes
     * "0.46".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * Kept in a field because the onConnect callback of a newly opened socket reads it when the
     * connection completes, so it sends the latest request.
     */
    private String requestJson;
    /** The page last asked for, from 1. */
    private int pageIndex = 1;
    /**
     * refreshing marks a pull in progress so the parser knows to end the pull animation. hasMore
     * turns false on the first empty page and back to true on the next pull.
     */
    private boolean refreshing = false, hasMore = true;

    public CustomerFragmnt() {
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other code are ignored.
            if (msg.what == 4610) {
                parseAccountList(msg.obj.toString());
            }
        }
    };

    /**
     * Sends the page on the open socket, or opens one that sends it on connect.
     */
    private void requestPage(int page) {
        // Set when the request is made rather than when the reply comes, so load-more counts from
        // the last page asked for, and parseAccountList clears rows only when this is 1.
        pageIndex = page;
        // PAGEINDEX goes as text, for example "2" for the second page, with 15 rows asked per
        // page.
        requestJson = "{\"PATH\":\"CUSTOMERSUMMARY\",\"COMMAND\":\"GETACCOUNTLIST\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\",\"ACCOUNTFROM\":\"000000000\",\"ACCOUNTTO\":\"999999999\",\"PAGEINDEX\":\"" + String.valueOf(pageIndex) + "\",\"PAGESIZE\":\"15\"}";
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.send(requestJson);
        } else {
            // The request is not lost while connecting, because onConnect sends requestJson once
            // the socket is up.
            connectSocket();
        }
    }

    private void connectSocket() {
        try {
            socketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.HandlerListener(messageHandler, 4610) {
                @Override
                public void onConnect() {
                    socketClient.send(requestJson);
                }
            }, null);
            socketClient.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page 1 replaces the rows, later pages append; an empty page ends the paging.
     */
    private void parseAccountList(String content) {
        // Runs on every reply, including load-more pages for which the dialog was not shown again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        try {
            JSONArray array = new JSONObject(content).getJSONArray("message");
            // Page 1 comes from the first load or a pull, so old rows go; replies to page 2 and
            // later keep them.
            if (pageIndex == 1) {
                customers.clear();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                AccountInfo account = new AccountInfo();
                account.setAccountNo(jsonObject.getString("ac_no"));
                account.setName(jsonObject.getString("Name"));
                // "1" is foreign exchange, anything else metal, as in SearchActivity.
                if (!jsonObject.getString("ProductType").equals("1")) {
                    account.setProductType(getResources().getString(R.string.metal));
                } else {
                    account.setProductType(getResources().getString(R.string.foreign_exchange));
                }
                account.setMarketPL(jsonObject.getString("MarketPL"));
                // A NetEquity of "1234.5" is shown as "1234.50". A non-numeric value throws, which
                // ends the loop with the rows added so far kept.
                account.setNetEquity(priceFormat.format(Double.parseDouble(jsonObject.getString("NetEquity"))));
                account.setIsGroup(jsonObject.getString("IsGroup"));
                customers.add(account);
            }
            // The hasMore check makes load-more switch off once, on the first empty page.
            if (array.length() == 0 && hasMore) {
                hasMore = false;
                listView.setCanLoadMore(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These steps run after a parse error too, so the empty text, the rows and the list's pull
        // and load states are updated on every reply.
        emptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        if (refreshing) {
            refreshing = false;
            listView.onRefreshComplete();
        }
        // Called on every reply so that any pending load-more ends.
        listView.finishLoad();
    }

    class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            timeView.setText(intent.getExtras().getString("time"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_main, null);
        timeView = (TextView) view.findViewById(R.id.app_time);
        userIdView = (TextView) view.findViewById(R.id.user_id);
        emptyView = (TextView) view.findViewById(R.id.customer_no);
        searchButton = (Button) view.findViewById(R.id.customer_search);
        listView = (CustomListView) view.findViewById(R.id.customer_list);
        userIdView.setText(SessionInfo.getUserId());

        adapter = new CustomerAdapter(getActivity(), customers);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reopens paging if an empty page had closed it, then asks for page 1 so
                // that the parser replaces the rows.
                refreshing = true;
                if (!hasMore) {
                    hasMore = true;
                    listView.setCanLoadMore(true);
                }
                requestPage(1);
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With pageIndex at 2 this asks for page 3.
                requestPage(pageIndex + 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The header and footer rows carry no AccountInfo.
                AccountInfo info = (AccountInfo) parent.getItemAtPosition(position);
                // info is null for header and footer rows, and a tap does nothing until a listener
                // is set.
                if (info != null && listener != null) {
                    // Set before the callback, so it already holds the chosen account's value when
                    // the listener runs.
                    AppGlobals.isGroup = info.getIsGroup();
                    listener.onAccountSelected(CustomerFragmnt.this, info.getAccountNo());
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        timeReceiver = new TimeChangedReceiver();
        // Paired with the unregister in onDestroyView, so each view lifetime holds one
        // registration.
        getActivity().registerReceiver(timeReceiver, new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION"));

        // The dialog is reused if the view is created again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog, getResources().getString(R.string.loadding));
        }
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        // Each new view starts with paging open before page 1 is asked for.
        hasMore = true;
        requestPage(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a connected socket is disconnected.
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.disconnect();
        }
        getActivity().unregisterReceiver(timeReceiver);
    }
}
