/*
 * Shows a candlestick or line price chart for one selected symbol, fed by a WebSocket. When the
 * socket connects, and on each symbol, timeframe, chart-type or visibility change, it sends an
 * INITCHART request for currentChartId. The reply passes through messageHandler to loadInitialData
 * and setupChart, and that first reply also registers two broadcast receivers. After that, the
 * ChartRefreshService broadcast makes PriceReceiver send ONECHART, and updateLatestCandle puts
 * that single candle at the front of ohlcEntities. The price-changed broadcast moves the chart's
 * live price to the average of the stored sell and buy prices. refreshChartId must run before each
 * request, because it sets chartId and currentChartId and shows the loading dialog that the
 * INITCHART reply dismisses.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ChartPopupAdapter;
import app.model.PriceDetail;
import app.pricing.db.PriceDao;
import app.pricing.db.ErrorMessages;
import app.trade.core.session.SessionInfo;

import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.horizontal_chart;
import com.galrarel.androidtrade.service.ChartRefreshService;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.util.NewOHLCEntity;
import com.galrarel.androidtrade.util.OHLCEntity;
import com.galrarel.androidtrade.util.TimeUtils;
import com.galrarel.androidtrade.view.CandleStickChart;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Supplies the selected symbol list, locale names, price precision and the sell/buy string. It
     * is created in onCreate, and every later method relies on it.
     */
    PriceDao dataStore;
    private TextView titleView;

    private PopupWindow chartPopup;
    private ListView popupList;
    private Button chartSelectorButton;

    private ImageButton candleChartButton;
    private ImageButton lineChartButton;

    private Button oneMinButton;
    private Button fiveMinButton;
    private Button tenMinButton;
    private Button thirtyMinButton;
    private Button oneHourButton;
    private Button fourHourButton;
    private Button oneDayButton;
    private Button horizontalButton;//全屏显示

    private CandleStickChart chartView;

    /**
     * Starting symbol. It is replaced by the first selected price when the selection is not empty,
     * by a popup pick, or by the landscape screen's result.
     */
    String symbol = "LLGUSD";
    /**
     * Appended to the symbol's chart table name in refreshChartId. Each timeframe button in
     * onClick sets it before calling refreshChartId.
     */
    String timeframeSuffix = "_ONE_MIN";
    /**
     * Set together with currentChartId in refreshChartId. messageHandler passes this exact
     * reference to updateLatestCandle as tableName.
     */
    String chartId;

    /**
     * The table name spliced into every INITCHART and ONECHART command sent on the socket.
     */
    String currentChartId;

    /**
     * Number of decimals kept by roundPrice and handed to the chart. getPriceMantissa replaces
     * this default for each new symbol.
     */
    int pricePrecision = 3;

    ArrayList<HashMap<String, String>> popupItems;
    List<PriceDetail> priceItems;
    List<String> symbolList = null;
    List<OHLCEntity> ohlcEntities;
    List<HttpHeader> headers;

    /**
     * Static, so every instance shares it. The landscape button sets it, onResume reloads the
     * chart only while it is true, and the reload paths reset it to false.
     */
    public static boolean landscapeReturn = false;
    private boolean refreshReceiverRegistered = false;
    private boolean priceReceiverRegistered = false;
    private boolean resumed = false;
    /**
     * Written on the UI thread in onDestroy and read in socket callbacks. volatile makes the
     * reconnect check see the latest value.
     */
    private volatile boolean destroyed = false;

    /**
     * Symbol returned by the landscape screen through onActivityResult. onResume uses it in
     * preference to the first selected price.
     */
    private String pendingChartId;

    private LoadingDialog loadingDialog = null;

    /**
     * Both fields use the same receiver class, but each is registered with only one action filter,
     * and onReceive branches on that action.
     */
    PriceReceiver refreshReceiver;
    PriceReceiver priceReceiver;

    /**
     * Completed by appending currentChartId and a closing quote and brace. For table T the full
     * command is {"PATH":"CHART","COMMAND":"INITCHART","TABLENAME":"T"}.
     */
    String initChartCommand = "{\"PATH\":\"CHART\",\"COMMAND\":\"INITCHART\",\"TABLENAME\":\"";
    String oneChartCommand = "{\"PATH\":\"CHART\",\"COMMAND\":\"ONECHART\",\"TABLENAME\":\"";

    View rootView;
    WebSocketClient socketClient;
    private String displayName = "";
    LayoutInflater inflater = null;
    /**
     * Candle built from the latest ONECHART reply, before it is turned into an OHLCEntity.
     */
    NewOHLCEntity   latestEntity;

    /**
     * The socket URL is the server URL followed by the socket path. headers is set in onCreate
     * only when the selection is not empty. Any exception while building or connecting is printed,
     * and socketClient keeps whatever value it had.
     */
    private void connectSocket() {
        try {
            Mylog.myLog("图表**********************");
            Mylog.myLog("图表socket=="+SessionInfo.getServerUrl()+SessionInfo.getSocketPath());
            Mylog.myLog("图表**********************");
            socketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl()+ SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    // currentChartId must already be set here, which is why onCreateView calls
                    // refreshChartId before connectSocket.
                    socketClient.send(initChartCommand + currentChartId + "\"}");
                }

                @Override
                public void onMessage(String message) {

                    System.out.println("onMessage: 图表数据 >>>>>  " + message);
                    try {
                        // A missing "type" or "message.price_list" throws JSONException, which is
                        // printed. An "Error" reply is dropped, and replies of any other type are
                        // parsed but not forwarded.
                        JSONObject object = new JSONObject(message);
                        if (object.getString("type").equals("Error")) {


                        } else {
                            // Only the price_list array is passed on. It is sent back out as a
                            // string because Message.obj carries it to the handler thread.
                            JSONArray jsonArray = object.getJSONObject("message").getJSONArray("price_list");
                            if(object.getString("type").equals("ONECHART")){
                                Message chartMessage = new Message();
                                // The codes 4615 and 4617 only link the ONECHART and INITCHART
                                // branches here to the matching branches in handleMessage.
                                chartMessage.what = 4615;
                                chartMessage.obj =jsonArray.toString();
                                messageHandler.sendMessage(chartMessage);

                            }else if(object.getString("type").equals("INITCHART")){
                                Message chartMessage = new Message();
                                chartMessage.what = 4617;
                                chartMessage.obj =jsonArray.toString();
                                messageHandler.sendMessage(chartMessage);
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

                    // Reconnects straight away on every disconnect, with no delay or retry
                    // limit, until the fragment is destroyed.
                    if (!destroyed) {
                        socketClient.connect();
                    }
                }

                // Uses the same immediate-reconnect rule as onDisconnect.
                @Override
                public void onError(Exception error) {
                    if (!destroyed) {
                        socketClient.connect();
                    }

                }
            }, headers);
            socketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. Socket callbacks post their payload here so that all chart and list work happens
     * on that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 4615) {
                // chartId itself is passed, so updateLatestCandle's reference check on ID succeeds
                // for every call made from here.
                updateLatestCandle(String.valueOf(msg.obj), chartId);
            }

            if (msg.what == 4617) {
                // The data must load before setupChart hands ohlcEntities to the view. Receivers
                // are registered only after the first INITCHART reply, so refresh and price
                // broadcasts never arrive before the chart has data.
                loadInitialData(String.valueOf(msg.obj));
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                setupChart();
                if (!refreshReceiverRegistered) {
                    registerRefreshReceiver();
                }

                if (!priceReceiverRegistered) {
                    registerPriceReceiver();
                }

            }

        }


    };

    private void initPopup() {


        // Uses the inflater field set in onCreateView, so it must run after that assignment. The
        // popup is half the screen in width and half in height.
        View v = inflater.inflate(R.layout.chart_pop, null);
        int popupWidth = SessionInfo.getScreenWidth(getActivity()) / 2;
        int popupHeight = SessionInfo.getScreenHeight(getActivity()) / 2;

        chartPopup = new PopupWindow(v, popupWidth, popupHeight);

        chartPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.poplist_background_style));
        popupList = (ListView) v.findViewById(R.id.pop_list);
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        // The title language follows BaseActivity.countryCode: CN uses the CN name, TW or HK use
        // the TW name, and anything else uses the plain price name. The title is left unchanged
        // when nothing is selected.
        if (priceItems != null && !priceItems.isEmpty()) {

            if(BaseActivity.countryCode.equals("CN")){
                titleView.setText(priceItems.get(0).getNameCn());
            }else if((BaseActivity.countryCode.equals("TW"))||(BaseActivity.countryCode.equals("HK"))){
                titleView.setText(priceItems.get(0).getNameTw());
            }else {
                titleView.setText(priceItems.get(0).getPriceName());
            }
        }

        candleChartButton = (ImageButton) rootView.findViewById(R.id.CandleChart);
        lineChartButton = (ImageButton) rootView.findViewById(R.id.LineChart);

        oneMinButton = (Button) rootView.findViewById(R.id.oneMinChart);
        fiveMinButton = (Button) rootView.findViewById(R.id.fiveMinChart);
        tenMinButton = (Button) rootView.findViewById(R.id.tenMinChart);

        thirtyMinButton = (Button) rootView.findViewById(R.id.thirtyMinChart);
        oneHourButton = (Button) rootView.findViewById(R.id.oneHourChart);
        fourHourButton = (Button) rootView.findViewById(R.id.fourHourChart);
        oneDayButton = (Button) rootView.findViewById(R.id.oneDayChart);
        chartSelectorButton = (Button) rootView.findViewById(R.id.chart_selector);

        horizontalButton = (Button) rootView.findViewById(R.id.horizontal);
        // The fragment itself handles every button click, dispatching on the view id in onClick.
        horizontalButton.setOnClickListener(this);

        candleChartButton.setOnClickListener(this);
        lineChartButton.setOnClickListener(this);

        oneMinButton.setOnClickListener(this);
        fiveMinButton.setOnClickListener(this);
        tenMinButton.setOnClickListener(this);
        thirtyMinButton.setOnClickListener(this);
        oneHourButton.setOnClickListener(this);
        fourHourButton.setOnClickListener(this);
        oneDayButton.setOnClickListener(this);
        chartSelectorButton.setOnClickListener(this);
    }


    private void registerPriceReceiver() {
        if (getActivity() != null) {
            priceReceiver = new PriceReceiver();
            // Each receiver gets its own single-action filter. Together with the registered flags,
            // this lets onDestroy and the landscape button unregister both.
            IntentFilter priceFilter = new IntentFilter("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
            getActivity().registerReceiver(priceReceiver, priceFilter);
            priceReceiverRegistered = true;
        }
    }

    private void registerRefreshReceiver() {
        if (getActivity() != null) {
            refreshReceiver = new PriceReceiver();
            IntentFilter refreshFilter = new IntentFilter("com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart");
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
            refreshReceiverRegistered = true;
        }

    }

    /**
     * Handles an ONECHART reply. It builds one candle, and only when that candle's date differs
     * from the newest stored candle does it rebuild ohlcEntities with the candle in front and
     * redraw. A reply with the same date as index 0 leaves the list and chart unchanged.
     */
    public void  updateLatestCandle(String message,String tableName) {

        System.out.println("newData: "+message);
        try {

            JSONArray newData = new JSONArray(message);

            // Any reply with zero or several rows is ignored.
            if(newData.length()==1){


                JSONObject newlatestOHLCda = newData.getJSONObject(0);

                // Prices stay as strings here and are parsed without roundPrice, unlike the
                // INITCHART candles.
                latestEntity=new NewOHLCEntity();
                latestEntity.ID = tableName;
                latestEntity.data = TimeUtils.interceptionTime(newlatestOHLCda.getString("p_date"));
                latestEntity.open = newlatestOHLCda.getString("p_open");
                latestEntity.high = newlatestOHLCda.getString("p_high");
                latestEntity.low = newlatestOHLCda.getString("p_low");
                latestEntity.close =  newlatestOHLCda.getString("p_close");

                ArrayList<OHLCEntity> newList = new ArrayList<>();
                //旧的
                List<OHLCEntity> oldList = ohlcEntities;

                if(latestEntity.ID==chartId){
                    // Compares against oldList.get(0). An empty INITCHART load takes the candle as
                    // its first one.
                    if(oldList.isEmpty() || !latestEntity.data.equals(oldList.get(0).getDate())){
                        if(latestEntity.data!=latestEntity.olddata){

                            ohlcEntities = new ArrayList<OHLCEntity>();
                            // The loop runs oldList.size()+1 times: index 0 adds the new candle,
                            // and each later i adds oldList.get(i-1). For oldList [A,B,C], i=0..3
                            // gives [N,A,B,C], and an empty oldList gives just [N].
                            for(int i =0;i<oldList.size()+1;i++){


                                if(i==0){

                                    ohlcEntities.add(new OHLCEntity((Double.parseDouble(latestEntity.open)), (Double.parseDouble(latestEntity.high)), (Double.parseDouble(latestEntity.low)), (Double.parseDouble(latestEntity.close)),
                                            latestEntity.data,displayName)
                                    );

                                    System.out.println("新添数据```````````````chartFragment");
                                }else  {
                                    if(i<oldList.size()){
                                        ohlcEntities.add(oldList.get(i - 1));

                                    }else if(i==oldList.size()){
                                        ohlcEntities.add(oldList.get(i-1));

                                    }
                                }

                                latestEntity.olddata = latestEntity.data;
                            }

                            // setupChart re-applies layout and styling and hands the rebuilt list
                            // to the view.
                            setupChart();

                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    /**
     * Returns all seven timeframe buttons to the unselected background and grey text, so onClick
     * can highlight exactly one.
     */
    public void resetTimeButtons() {
        fourHourButton.setBackgroundResource(R.drawable.char_bg);
        fourHourButton.setTextColor(0XFF717171);
        tenMinButton.setBackgroundResource(R.drawable.char_bg);
        tenMinButton.setTextColor(0XFF717171);
        oneMinButton.setBackgroundResource(R.drawable.char_bg);
        oneMinButton.setTextColor(0XFF717171);
        oneDayButton.setBackgroundResource(R.drawable.char_bg);
        oneDayButton.setTextColor(0XFF717171);
        fiveMinButton.setBackgroundResource(R.drawable.char_bg);
        fiveMinButton.setTextColor(0XFF717171);
        oneHourButton.setBackgroundResource(R.drawable.char_bg);
        oneHourButton.setTextColor(0XFF717171);
        thirtyMinButton.setBackgroundResource(R.drawable.char_bg);
        thirtyMinButton.setTextColor(0XFF717171);
    }

    /**
     * The dialog is created once and reused. It stays up until an INITCHART reply reaches
     * messageHandler or the fragment is destroyed.
     */
    public void refreshChartId() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog,getResources().getString(R.string.chart_load));
        }
        loadingDialog.show();

        // timeframeSuffix must already hold the new timeframe. For example, symbol S with suffix
        // _FIVE_MIN gives S's chart table name followed by _FIVE_MIN.
        chartId = new ErrorMessages(getActivity()).getChartTableName(symbol)+timeframeSuffix ;

        currentChartId = chartId;
    }

    /**
     * 横屏返回数据
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code passed when the landscape screen is started. Only a result code
        // of 1002 is accepted.
        if (resultCode == 1002) {
            switch (requestCode) {
                case 1001:
                    // Only stored here. onResume applies it, because it runs after this callback
                    // while landscapeReturn is still true.
                    pendingChartId = data.getStringExtra("Chart_ID");

                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oneMinChart:
                // The same order applies in each timeframe case: clear the highlights, set the
                // suffix, rebuild the chart id (showing the loading dialog), reset the chart's
                // start index, highlight the pressed button, and request INITCHART.
                resetTimeButtons();
                timeframeSuffix = "_ONE_MIN";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                oneMinButton.setBackgroundResource(R.drawable.candle_time);
                oneMinButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.fiveMinChart:
                resetTimeButtons();
                timeframeSuffix = "_FIVE_MIN";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                fiveMinButton.setBackgroundResource(R.drawable.candle_time);
                fiveMinButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.tenMinChart:
                resetTimeButtons();
                timeframeSuffix = "_TEN_MIN";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                tenMinButton.setBackgroundResource(R.drawable.candle_time);
                tenMinButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.thirtyMinChart:
                resetTimeButtons();
                timeframeSuffix = "_THIRTY_MIN";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                thirtyMinButton.setBackgroundResource(R.drawable.candle_time);
                thirtyMinButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.oneHourChart:
                resetTimeButtons();
                timeframeSuffix = "_ONE_HR";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                oneHourButton.setBackgroundResource(R.drawable.candle_time);
                oneHourButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.fourHourChart:
                resetTimeButtons();
                timeframeSuffix = "_FOUR_HR";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                fourHourButton.setBackgroundResource(R.drawable.candle_time);
                fourHourButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.oneDayChart:
                resetTimeButtons();
                timeframeSuffix = "_ONE_DAY";
                refreshChartId();
                chartView.setmDataStartIndext(0);
                oneDayButton.setBackgroundResource(R.drawable.candle_time);
                oneDayButton.setTextColor(Color.WHITE);
                requestChart();
                break;
            case R.id.CandleChart:
                // disLineChart is static, so the candle or line choice is shared by every
                // CandleStickChart, including the landscape screen.
                CandleStickChart.disLineChart = false;
                lineChartButton.setBackgroundResource(R.color.transparent);
                lineChartButton.setImageResource(R.drawable.line_chart);
                candleChartButton.setBackgroundResource(R.drawable.candler_check);
                // The chart type is re-requested through INITCHART, so the redraw uses freshly
                // loaded data in the new style.
                requestChart();
                break;
            case R.id.LineChart:
                CandleStickChart.disLineChart = true;
                candleChartButton.setBackgroundResource(R.color.transparent);
                lineChartButton.setBackgroundResource(R.drawable.candler_check);
                lineChartButton.setImageResource(R.drawable.line_chart_press);
                requestChart();
                break;
            case R.id.chart_selector:
                showSymbolPopup(chartSelectorButton);
                break;
            case R.id.horizontal:
                // The landscape screen receives the current symbol and answers through
                // onActivityResult with request code 1001.
                Intent intent = new Intent(getActivity(), horizontal_chart.class);
                intent.putExtra("Landscape_chartID", symbol);
                startActivityForResult(intent, 1001);
                // Receivers are removed only when both flags are set. The next INITCHART reply
                // after returning registers them again through messageHandler.
                if(refreshReceiverRegistered && priceReceiverRegistered){
                    getActivity().unregisterReceiver(refreshReceiver);
                    getActivity().unregisterReceiver(priceReceiver);
                    refreshReceiverRegistered = false;
                    priceReceiverRegistered = false;
                }
                landscapeReturn = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the selection is not empty, the first selected price becomes the symbol, and the
        // headers used by connectSocket are prepared. Otherwise symbol keeps its default and
        // headers stays unset.
        dataStore = new PriceDao(getActivity());
        priceItems = new ArrayList<PriceDetail>();
        if (!dataStore.getAllSelected().isEmpty()) {
            priceItems = dataStore.getAllSelected();
            headers = Arrays.asList(new HttpHeader("Cookie", "session=abcd"));
            symbol = priceItems.get(0).getPriceName();
            displayName = dataStore.getNameByLocale(symbol);
            refreshChartId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // This separate inflater is kept in a field for initPopup, while the root layout uses the
        // inflater passed in.
        this.inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.chart_main, null);
        chartView = (CandleStickChart) rootView.findViewById(R.id.candlestickchart);

        // Order matters. The chart id must exist before connectSocket's onConnect sends it,
        // titleView must exist before the popup can anchor to it, and pricePrecision must be set
        // before any reply is rounded.
        refreshChartId();
        initPopup();
        initViews();
        pricePrecision = dataStore.getPriceMantissa(symbol);
        connectSocket();
        Intent intent = new Intent(getActivity(), ChartRefreshService.class);
        // The refresh service is started here and stopped in onDestroy. Its broadcasts drive the
        // ONECHART polling in PriceReceiver.
        getActivity().startService(intent);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(getActivity(), ChartRefreshService.class);
        getActivity().stopService(intent);
        // Closes the chart socket for good; the listener no longer reconnects.
        destroyed = true;
        socketClient.disconnect();
        // As with the landscape button, unregistering happens only when both receivers are marked
        // registered.
        if(refreshReceiverRegistered && priceReceiverRegistered){
            getActivity().unregisterReceiver(refreshReceiver);
            getActivity().unregisterReceiver(priceReceiver);
            refreshReceiverRegistered = false;
            priceReceiverRegistered = false;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming shown, the chart reloads for the first selected price. If the selection is
        // empty, nothing changes.
        if (!hidden) {
            priceItems = dataStore.getAllSelected();
            if(priceItems != null && priceItems.size() > 0) {
                if (priceItems.get(0).getPriceName() != null) {
                    symbol = priceItems.get(0).getPriceName();
                }
                refreshChartId();
                pricePrecision = dataStore.getPriceMantissa(symbol);
                // Sent on the existing socket without a connection check. The reply goes through
                // messageHandler like any other INITCHART.
                socketClient.send(initChartCommand + currentChartId + "\"}");
                chartView.postInvalidate();
                landscapeReturn = false;
                displayName = dataStore.getNameByLocale(symbol);
                if (!TextUtils.isEmpty(displayName)) {
                    titleView.setText(displayName);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // resumed has just been set, so this really tests landscapeReturn alone, which is true
        // only after the landscape button was used.
        if (resumed && landscapeReturn) {

            priceItems = dataStore.getAllSelected();
            // A symbol returned from landscape takes precedence. Otherwise the first selected
            // price is used, and failing both the current symbol is kept.
            if(!TextUtils.isEmpty(pendingChartId)){
                symbol = pendingChartId;
            }else if (!priceItems.isEmpty() && priceItems.get(0).getPriceName() != null) {
                symbol = priceItems.get(0).getPriceName();
            }
            refreshChartId();
            pricePrecision = dataStore.getPriceMantissa(symbol);
            socketClient.send(initChartCommand + currentChartId + "\"}");
            chartView.postInvalidate();
            landscapeReturn = false;
            displayName = dataStore.getNameByLocale(symbol);
            if(!TextUtils.isEmpty(displayName)){
                titleView.setText(displayName);
            }
        }
    }

    /*初始化图表数据*/
    public void loadInitialData(String message) {
        // Replaced rather than cleared, so updateLatestCandle always starts from the list of the
        // most recent INITCHART reply.
        ohlcEntities = new ArrayList<OHLCEntity>();

        try {
            JSONArray initialOHLCData = new JSONArray(message);

            if (initialOHLCData.length() >= 0) {

                for (int i = 0; i < initialOHLCData.length(); i++) {

                    JSONObject historyOHLCda = initialOHLCData.getJSONObject(i);

                    System.out.println("data: "+historyOHLCda.getString("p_open")+" "+
                            historyOHLCda.getString("p_high")+" "+
                            historyOHLCda.getString("p_low")+" "+
                            historyOHLCda.getString("p_close")+" "+
                            TimeUtils.interceptionTime(historyOHLCda.getString("p_date"))
                    );

                    // Each price is floored to pricePrecision decimals. Candles keep price_list
                    // order, and updateLatestCandle treats index 0 as the newest candle.
                    ohlcEntities.add(new OHLCEntity(

                                    roundPrice(Double.parseDouble(historyOHLCda.getString("p_open"))),
                                    roundPrice(Double.parseDouble(historyOHLCda.getString("p_high"))),
                                    roundPrice(Double.parseDouble(historyOHLCda.getString("p_low"))),
                                    roundPrice(Double.parseDouble(historyOHLCda.getString("p_close"))),
                                    TimeUtils.interceptionTime(historyOHLCda.getString("p_date")),
                                    displayName

                            )
                    );
                }
                System.out.println("---------------1");
            } else {

                Toast.makeText(getActivity(), getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // If a row fails to parse, the rows before it stay in ohlcEntities, and messageHandler
            // still draws them.
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the selection, which also overwrites the priceItems field. Each entry holds
     * "pricename" (the symbol) and "name_ch" (the name chosen by locale, as in initViews).
     */
    public ArrayList<HashMap<String, String>> buildPopupItems() {
        priceItems = dataStore.getAllSelected();

        ArrayList<HashMap<String, String>> popupItems = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < priceItems.size(); i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("pricename", priceItems.get(i).getPriceName());
            item.put("name_ch", BaseActivity.countryCode.equals("CN")?priceItems.get(i).getNameCn():(BaseActivity.countryCode.equals("TW")||(BaseActivity.countryCode.equals("HK"))?priceItems.get(i).getNameTw():priceItems.get(i).getPriceName()));
            popupItems.add(item);
        }

        return popupItems;
    }

    public void setupChart() {

        // The view is looked up again from rootView on each call.
        chartView  = (CandleStickChart) rootView.findViewById(R.id.candlestickchart);

        // Fonts and margins are picked by view width in pixels: 480 or less is small, 481 to 720
        // is medium, and 721 or more is large. Before layout getWidth returns 0, which selects the
        // small set.
        if(chartView.getWidth()<=480){
            chartView.setLatitudeFontSize(13);
            chartView.setLongtitudeFontSize(13);
            chartView.setAxisMarginBottom(45);
            chartView.setAxisMarginTop(20);
            chartView.setAxisMarginRight(70);
        }else if(chartView.getWidth()>480&&chartView.getWidth()<721){
            chartView.setLatitudeFontSize(20);
            chartView.setLongtitudeFontSize(20);
            chartView.setAxisMarginBottom(50);
            chartView.setAxisMarginTop(30);
            chartView.setAxisMarginRight(100);

        }else {

            chartView.setLatitudeFontSize(30);
            chartView.setLongtitudeFontSize(30);
            chartView.setAxisMarginBottom(100);
            chartView.setAxisMarginTop(50);
            chartView.setAxisMarginRight(150);

        }

        String str="initCandleStickChart: ohlc 的大小 = "+ohlcEntities.size();

        // The view receives the list object itself. updateLatestCandle later replaces the field
        // with a new list and calls this method again.
        chartView.setOHLCData(ohlcEntities);
        System.out.println("---------------2.6");

        chartView.setAxisXColor(Color.LTGRAY);
        chartView.setAxisYColor(Color.GRAY);
        chartView.setLatitudeColor(0xff494949);
        chartView.setLongitudeColor(0xff494949);
        chartView.setLongtitudeFontColor(0xffbbbbbb);
        // The chart uses the same decimals as roundPrice for its labels.
        chartView.setMpriceMantissa(pricePrecision);
        chartView.setLatitudeFontColor(Color.GRAY);
        chartView.setDisplayAxisXTitle(true);
        chartView.setDisplayAxisYTitle(true);
        chartView.setDisplayLatitude(true);
        chartView.setDisplayLongitude(true);
        chartView.setBackgroudColor(Color.BLACK);
        chartView.setShowXLine(false);
        chartView.setShowYLine(false);

        chartView.postInvalidate();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs the same reload as onHiddenChanged whenever the page becomes visible to the user,
        // once onCreateView has made the views and socket; before that, its first connect loads
        // the chart.
        if (isVisibleToUser && socketClient != null) {
            priceItems = dataStore.getAllSelected();
            if (!priceItems.isEmpty() && priceItems.get(0).getPriceName() != null) {
                symbol = priceItems.get(0).getPriceName();
            }
            refreshChartId();

            pricePrecision = dataStore.getPriceMantissa(symbol);
            socketClient.send(initChartCommand + currentChartId + "\"}");
            chartView.postInvalidate();
            landscapeReturn = false;
            displayName = dataStore.getNameByLocale(symbol);
            if(!TextUtils.isEmpty(displayName)){
                titleView.setText(displayName);
            }
        }
    }

    // 数据处理
    public double roundPrice(double price) {

        // Rounds toward negative infinity at pricePrecision decimals. With 3, 1.23456 becomes
        // floor(1234.56)/1000 = 1.234, and -1.2345 becomes -1235/1000 = -1.235. A product that
        // lands just below a whole number in binary, such as 1.005*100 = 100.49999999999999,
        // floors one step lower.
        return Math.floor(price * Math.pow(10, pricePrecision)) / Math.pow(10, pricePrecision);

    }

    public void requestChart() {
        // Reconnects first if the link is down, then asks for the full history of currentChartId.
        // The reply reaches loadInitialData through messageHandler.
        if (!socketClient.isConnected()) {
            socketClient.connect();
        }
        socketClient.send(initChartCommand + currentChartId + "\"}");
    }

    public void showSymbolPopup(View parent) {

        // The result is stored in the field because the item listener below looks entries up by
        // list position.
        popupItems = buildPopupItems();
        popupList.setAdapter(new ChartPopupAdapter(getActivity(), popupItems));
        // Shown below the title, offset by a quarter of the screen width and an eighth of its
        // height. The anchor is titleView, not the view passed in.
        chartPopup.showAsDropDown(titleView,
                SessionInfo.getScreenWidth(getActivity()) / 4,
                SessionInfo.getScreenHeight(getActivity()) / 8);
        chartPopup.setFocusable(true);
        chartPopup.setOutsideTouchable(true);
        chartPopup.update();
        chartPopup.isShowing();

        // A new listener is set on every opening and replaces the one from the previous opening.
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                titleView.setText(popupItems.get(position).get("name_ch"));
                symbol = popupItems.get(position).get("pricename");
                displayName = dataStore.getNameByLocale(popupItems.get(position).get("pricename"));
                // The new symbol is in place before refreshChartId, so the new table name and
                // loading dialog match the picked item. Precision is updated before the request,
                // so the reply is rounded correctly.
                refreshChartId();
                chartPopup.dismiss();

                pricePrecision = dataStore.getPriceMantissa(symbol);
                requestChart();
                chartView.setmDataStartIndext(0);
                chartView.postInvalidate();
            }
        });

    }

    /**
     * Handles both registered actions. Refresh broadcasts poll for the latest candle, and price
     * broadcasts move the chart's live price.
     */
    class PriceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart".equals(intent.getAction())) {
                if (!socketClient.isConnected()) {
                    socketClient.connect();
                }
                // The ONECHART reply reaches updateLatestCandle through messageHandler's 4615
                // branch.
                socketClient.send(oneChartCommand + currentChartId + "\"}");
            }
            if ("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION".equals(intent.getAction())) {
                // The value is expected to hold the sell and buy prices separated by a comma. It
                // is ignored when null, empty or the text "null".
                String sellAndBuy = dataStore.getSellAndBuy(symbol);

                if ((sellAndBuy != null) && (!sellAndBuy.equals("")) && (!sellAndBuy.equals("null"))) {

                    String[] split = sellAndBuy.split(",");
                    if ((!split[0].equals("null")) && (!split[1].equals("null"))) {
                        // The live price is the mean of the two values, floored by roundPrice. For
                        // "1.25,1.75" that is 3.0/2 = 1.5.
                        chartView.setRefreshPrice(roundPrice((Double.parseDouble(split[0]) + Double
                                .parseDouble(split[1])) / 2));

                        // Brings the two chart-type buttons back in line with the shared
                        // disLineChart flag on each price update.
                        if (CandleStickChart.disLineChart == false) {
                            lineChartButton.setBackgroundResource(R.color.transparent);
                            lineChartButton.setImageResource(R.drawable.line_chart);
                            candleChartButton.setBackgroundResource(R.drawable.candler_check);
                        } else {

                            candleChartButton.setBackgroundResource(R.color.transparent);
                            lineChartButton.setBackgroundResource(R.drawable.candler_check);
                            lineChartButton.setImageResource(R.drawable.line_chart_press);
                        }

                        chartView.postInvalidate();

                    }
                }
            }
        }
    }


}
