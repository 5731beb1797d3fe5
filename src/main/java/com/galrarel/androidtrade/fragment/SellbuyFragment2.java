/*
 * Shows a live candlestick chart for one instrument, fed by a WebSocket and by two broadcasts.
 * setChartName has to come before onCreateView, which derives the table name and precision through
 * initChartKeys and starts ChartRefreshService; loadChart then opens the socket. Each connect
 * sends an INITCHART request, and the listener hands every reply's price_list array to dataHandler
 * under code 0x1209 (history) or 0x1207 (one candle), which fills ohlcList and rebinds
 * candleChart. Refresh broadcasts ask for ONECHART updates, and price broadcasts draw the bid/ask
 * midpoint as the chart's refresh price.
 */
package com.galrarel.androidtrade.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;

import app.trade.core.session.SessionInfo;

import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.service.ChartRefreshService;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.util.NewOneOHLCEntity;
import com.galrarel.androidtrade.util.OHLCEntity;
import com.galrarel.androidtrade.util.TimeUtils;
import com.galrarel.androidtrade.view.CandleStickChart;
import com.galrarel.androidtrade.view.Chart_Viewpager;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellbuyFragment2 extends Fragment {
    /**
     * Key for ErrorMessages and PriceDao lookups; while it is null, initChartKeys leaves
     * tableName, chartId and precision untouched.
     */
    private String chartName = null;
    CandleStickChart candleChart;
    PriceDao priceDb;
    WebSocketClient webSocket;
    /**
     * Suffix appended to the looked-up table name, so a lookup result "A" becomes "A_ONE_MIN".
     */
    String period = "_ONE_MIN";
    // 精度
    int priceMantissa = 3;
    List<HttpHeader> headers;
    Chart_Viewpager viewPager;
    View rootView;
    ChartReceiver refreshReceiver;
    ChartReceiver priceReceiver;
    List<String> tableNames = null;
    /**
     * Candles bound to the chart; history replaces it whole, and updateLatestCandle treats index 0
     * as the newest entry.
     */
    List<OHLCEntity> ohlcList;
    String tableName;
    /**
     * Always the same String object as tableName, and it is passed back as the id argument, so the
     * identity check in updateLatestCandle holds for this fragment's own messages.
     */
    String chartId;
    /**
     * Number of candles the chart shows at once.
     */
    private int showCandleNum = 70;
    public final Handler mainHandler = new Handler();
    LayoutInflater inflater = null;
    /**
     * Keeps repeated INITCHART replies from registering the receivers twice, and tells onDestroy
     * whether there is anything to unregister.
     */
    private boolean isReceiversRegistered = false;
    NewOneOHLCEntity newOneEntity;
    /**
     * Both request templates leave the JSON open; senders append tableName plus "\"}", giving
     * {"PATH":"CHART","COMMAND":"INITCHART","TABLENAME":"A_ONE_MIN"} for table "A_ONE_MIN".
     */
    String initChartTemplate = "{\"PATH\":\"CHART\",\"COMMAND\":\"INITCHART\",\"TABLENAME\":\"";
    String oneChartTemplate = "{\"PATH\":\"CHART\",\"COMMAND\":\"ONECHART\",\"TABLENAME\":\"";
    private LoadingDialog progressDialog;
    /**
     * Receives the codes posted by the socket listener; msg.obj always holds the price_list array
     * as a JSON string.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1207) {
                updateLatestCandle(String.valueOf(msg.obj), chartId);
            }
            if (msg.what == 0x1209) {
                parseHistoryData(String.valueOf(msg.obj));
                // Clearing the field makes the next loadChart build a fresh dialog, and it stops
                // the timeout thread in loadChart from cancelling a dialog that is already gone.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Receivers are registered only after the history has been parsed and the chart
                // bound. A refresh or price broadcast arriving earlier would find ohlcList and
                // candleChart still unset. The history sent again after a reconnect keeps them.
                applyChartSettings();
                if (!isReceiversRegistered) {
                    registerRefreshReceiver();
                    registerPriceReceiver();
                }
                isReceiversRegistered = true;
            }
        }
    };


    private String dataSource = "";

    // A dropped socket connects again after 3 seconds, unless the fragment has gone meanwhile.
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                webSocket.connect();
            }
        }
    };

    /**
     * Builds the socket URL by joining the server URL and socket path from SessionInfo. If
     * construction throws, the exception is only printed and webSocket keeps its previous value,
     * which is null on the first call.
     */
    private void connectSocket() {
        try {

            Mylog.myLog("图表**********************");
            Mylog.myLog("图表socket==" + SessionInfo.getServerUrl());
            Mylog.myLog("图表**********************");

            webSocket = new WebSocketClient(URI.create(SessionInfo.getServerUrl()+ SessionInfo
                 .getSocketPath()), new WebSocketClient.Listener() {

          @Override
          public void onConnect() {
           System.out.println("onOpen");
           System.out.println("我连接了ma ?" + initChartTemplate);
           // Runs on every connect, reconnects included, so the full history is requested again
           // and replaces ohlcList.
           webSocket.send(initChartTemplate + tableName + "\"}");
           System.out.println("data: " + initChartTemplate);

          }

          @Override
          public void onMessage(String message) {
           try {
            JSONObject jsonObject=new JSONObject(message);
            // A missing "type", "message" or "price_list" makes getString or getJSONObject throw,
            // and the catch below drops the message. The price_list lookup comes before the type
            // check, so a message without it is dropped whatever its type.
            if(jsonObject.getString("type").equals("Error")){
             return;
            }
            JSONObject tempObject=jsonObject.getJSONObject("message");
            JSONArray array=  tempObject.getJSONArray("price_list");
            if(jsonObject.getString("type").equals("ONECHART")){
             // A fresh Message per reply carries the array text to dataHandler, so parsing and
             // chart updates happen on the handler's thread rather than the socket's.
             Message msg = new Message();
             msg.what = 0x1207;
             msg.obj = array.toString();
             dataHandler.sendMessage(msg);
            }else if(jsonObject.getString("type").equals("INITCHART")){
             Message msg = new Message();
             msg.what = 0x1209;
             msg.obj = array.toString();
             dataHandler.sendMessage(msg);
            }else{
             return;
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
           System.out.println("onDisconnect");
           // Disconnect and error both schedule the same delayed reconnect.
           mainHandler.postDelayed(reconnect, 3000);
          }

          @Override
          public void onError(Exception error) {
           System.out.println("onError");
           mainHandler.postDelayed(reconnect, 3000);
          }

      }, headers);
            webSocket.connect();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Both receivers are ChartReceiver instances; each listens for one action, and onReceive
     * branches on that action.
     */
    private void registerPriceReceiver() {
        priceReceiver = new ChartReceiver();
        IntentFilter iFilter = new IntentFilter(
                "com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
        getActivity().registerReceiver(priceReceiver, iFilter);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new ChartReceiver();
        IntentFilter iFilter = new IntentFilter(
                "com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart");
        getActivity().registerReceiver(refreshReceiver, iFilter);
    }

    class ChartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart".equals(action)) {
                // The socket is reconnected if needed before ONECHART is sent, using the same
                // request form as INITCHART.
                if (!webSocket.isConnected()) {
                    webSocket.connect();
                }
                webSocket.send(oneChartTemplate + tableName + "\"}");
            }
            if ("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION".equals(action)) {
                // The stored value is comma separated and its first two fields are averaged. For
                // example, "100,101" gives 100.5, and with priceMantissa 3 roundPrice keeps 100.5.
                String price = priceDb.getSellAndBuy(chartName);
                if (null != price && !price.equals("")) {
                    String[] pl = price.split(",");
                    candleChart.setRefreshPrice(roundPrice((Double.parseDouble(pl[0]) + Double.parseDouble(pl[1])) / 2));
                    candleChart.postInvalidate();
                }
            }
        }
    }

    /**
     * Shows the loading dialog and opens the socket. A background thread cancels the dialog after
     * 10 seconds if it is still showing, in case no history arrives.
     */
    public void loadChart() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog, getResources().getString(R.string.chart_load));
        }
        progressDialog.show();
        connectSocket();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000L);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Accepts only an array of exactly one candle object; any other length is ignored. The candle
     * is staged in NewOneOHLCEntity's static fields, so olddata keeps its value across calls and
     * across fragment instances.
     */
    public void updateLatestCandle(final String newData, final String id) {
        System.out.println("newData: " + newData);
        try {
            JSONArray candleArray = new JSONArray(newData);
            if (candleArray.length() == 1) {
                JSONObject candleObject = candleArray.getJSONObject(0);
                newOneEntity = new NewOneOHLCEntity();
                NewOneOHLCEntity.ID = id;

                NewOneOHLCEntity.data = TimeUtils.interceptionTime(candleObject
                        .getString("p_date"));

                NewOneOHLCEntity.open = candleObject.getString("p_open");
                NewOneOHLCEntity.high = candleObject.getString("p_high");
                NewOneOHLCEntity.low = candleObject.getString("p_low");
                NewOneOHLCEntity.close = candleObject.getString("p_close");
                List<OHLCEntity> arrays = new ArrayList<OHLCEntity>();

                // arrays now aliases the old ohlcList, so the empty list made above is discarded
                // and the old candles stay reachable while ohlcList is rebuilt.
                arrays = ohlcList;
                // A candle is prepended only when the list is empty or its date differs from the
                // newest one at index 0, and when it differs from the last date added. Repeated
                // ticks for the same period therefore leave the list unchanged.
                if (NewOneOHLCEntity.ID == chartId
                        && (arrays.isEmpty() || !NewOneOHLCEntity.data.equals(
                        arrays.get(0).getDate()))
                        && NewOneOHLCEntity.data != NewOneOHLCEntity
                        .olddata) {
                    // the new candle goes first, followed by all previous candles
                    ohlcList = new ArrayList<OHLCEntity>();
                    // The loop runs size+1 times: i = 0 adds the new candle, and every later i
                    // copies arrays.get(i - 1). Old [B, A] therefore becomes [N, B, A]. The new
                    // candle's prices are parsed as they arrive, without roundPrice.
                    for (int i = 0; i < arrays.size() + 1; i++) {
                        if (i == 0) {
                            ohlcList
                                    .add(new OHLCEntity(Double
                                            .parseDouble(NewOneOHLCEntity.open), Double
                                            .parseDouble(NewOneOHLCEntity.high), Double
                                            .parseDouble(NewOneOHLCEntity.low), Double
                                            .parseDouble(NewOneOHLCEntity.close),
                                            NewOneOHLCEntity.data, dataSource));
                            System.out
                                    .println("新添数据```````````````chartFragment");

                        } else if (i < arrays.size()) {
                            ohlcList.add(arrays.get(i - 1));
                        } else if (i == arrays.size()) {
                            ohlcList.add(arrays.get(i - 1));
                        }
                        // Set on every pass but always to the same date; the next call compares
                        // against it.
                        NewOneOHLCEntity.olddata = NewOneOHLCEntity.data;
                    }
                    // Rebinds the whole chart, which also moves the view back to the first candle.
                    applyChartSettings();

                }

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Needs priceDb and an attached activity, which is why onCreateView calls it only after
     * creating priceDb.
     */
    public void initChartKeys() {


        if (chartName != null) {
            tableName = new ErrorMessages(getActivity()).getChartTableName(chartName) + period;
            chartId = tableName;
            priceMantissa = priceDb.getPriceMantissa(chartName);
            dataSource = priceDb.getNameByLocale(chartName);
        }
    }


    /**
     * Replaces ohlcList with a new list and floors every price through roundPrice. An empty array
     * shows a toast and leaves the list empty. A JSON error partway through keeps the candles
     * parsed before it.
     */
    public void parseHistoryData(String strChartData) {
        String message;
        message = "message: >>>>>   " + strChartData;
        ohlcList = new ArrayList<OHLCEntity>();
        try {
            JSONArray tempArray = new JSONArray(strChartData);
            if (tempArray.length() > 0) {
                for (int i = 0; i < tempArray.length(); i++) {
                    JSONObject tempObject = tempArray.getJSONObject(i);
                    String open = tempObject.getString("p_open");
                    String high = tempObject.getString("p_high");
                    String low = tempObject.getString("p_low");
                    String close = tempObject.getString("p_close");
                    String timestamp = tempObject.getString("p_date");
                    System.out.println("data: " + open + " " + high + " "
                            + low + " " + close + " "
                            + TimeUtils.interceptionTime(timestamp));
                    ohlcList
                            .add(new OHLCEntity(roundPrice(Double.parseDouble(open)), roundPrice(Double
                                    .parseDouble(high)), roundPrice(Double
                                    .parseDouble(low)), roundPrice(Double
                                    .parseDouble(close)), TimeUtils
                                    .interceptionTime(timestamp),
                                    dataSource));
                }
                System.out.println("---------------1");
            }
            else {
                Toast.makeText(getActivity(),getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Looks the chart up again in rootView on every call, so rootView must already be inflated.
     * Sizes come in three width buckets: up to 480, 481 to 720, and 721 or more; a width of 720
     * takes the middle set. A chart not yet laid out has width 0 and gets the smallest set.
     */
    public void applyChartSettings() {
        candleChart = (CandleStickChart) rootView.findViewById(R.id.candlestickchart);
        candleChart.getParent().requestDisallowInterceptTouchEvent(false);
        if (candleChart.getWidth() <= 480) {
            candleChart.setLatitudeFontSize(13);
            candleChart.setLongtitudeFontSize(13);
            candleChart.setAxisMarginBottom(45);
            candleChart.setAxisMarginTop(20);
            candleChart.setAxisMarginRight(70);
        } else if (candleChart.getWidth() > 480
                && candleChart.getWidth() < 721) {
            candleChart.setLatitudeFontSize(20);
            candleChart.setLongtitudeFontSize(20);
            candleChart.setAxisMarginBottom(50);
            candleChart.setAxisMarginTop(30);
            candleChart.setAxisMarginRight(100);
        } else {
            candleChart.setLatitudeFontSize(30);
            candleChart.setLongtitudeFontSize(30);
            candleChart.setAxisMarginBottom(100);
            candleChart.setAxisMarginTop(50);
            candleChart.setAxisMarginRight(150);
        }
        // Show count and start index are reset on every bind, so each history load or new candle
        // brings the view back to index 0.
        candleChart.setmShowCandleSticksNum(showCandleNum);
        candleChart.setDisMove(false);
        candleChart.setmDataStartIndext(0);
        CandleStickChart.setDisLineChart(false);
        candleChart.setOHLCData(ohlcList);
        candleChart.setAxisXColor(Color.LTGRAY);
        candleChart.setAxisYColor(Color.GRAY);
        candleChart.setLatitudeColor(0xFF494949);
        candleChart.setLongitudeColor(0xFF494949);
        candleChart.setLongtitudeFontColor(0xFFBBBBBB);
        candleChart.setMpriceMantissa(priceMantissa);
        candleChart.setLatitudeFontColor(Color.GRAY);
        candleChart.setDisplayAxisXTitle(true);
        candleChart.setDisplayAxisYTitle(true);
        candleChart.setDisplayLatitude(true);
        candleChart.setDisplayLongitude(true);
        candleChart.setBackgroudColor(Color.BLACK);
        candleChart.setShowXLine(false);
        candleChart.setShowYLine(false);
        candleChart.postInvalidate();
    }

    /**
     * Truncates toward negative infinity rather than rounding: 1.23456 with 3 places becomes
     * floor(1234.56) = 1234, so 1.234, and -1.2345 becomes -1.235.
     */
    public double roundPrice(double price) {
        return Math.floor(price * Math.pow(10, priceMantissa)) / Math.pow(10, priceMantissa);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * priceDb must exist before initChartKeys queries it. The layout is inflated with the inflater
     * passed in and a null parent. ChartRefreshService is started each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        priceDb = new PriceDao(getActivity());
        this.inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.chart_onemin, null);
        viewPager = (Chart_Viewpager) rootView.findViewById(R.id.viewpager);
        initChartKeys();
        Intent refreshIntent = new Intent(getActivity(), ChartRefreshService.class);
        getActivity().startService(refreshIntent);
        return rootView;
    }

    /**
     * Receivers are unregistered only if the first history reply registered them. After the
     * disconnect, a reconnect already posted still checks getActivity before it connects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isReceiversRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
            getActivity().unregisterReceiver(priceReceiver);
            isReceiversRegistered = false;
        }
        // The socket closes with the fragment; reconnect no longer runs once it is detached.
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    /**
     * Must be called before onCreateView, because initChartKeys reads chartName there and runs
     * only once.
     */
    public void setChartName(String name) {
        chartName = name;
    }
}
