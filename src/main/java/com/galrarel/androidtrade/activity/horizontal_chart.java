/*
 * Shows a full-screen landscape candlestick chart for one instrument, fed over a WebSocket.
 * onCreate turns the instrument and period into a table name, opens the socket, and on connect
 * sends an INITCHART request; each reply is parsed in the socket listener and passed to
 * dataHandler, which loads the history, redraws and then registers two broadcast receivers. After
 * that, refresh broadcasts ask for ONECHART single-candle updates, which appendLatestCandle puts
 * at the front, and price broadcasts update the chart's live mid price. The period buttons and the
 * instrument popup rebuild the table name and resend INITCHART. The back key and the mvertical
 * button tear down and return Chart_ID with result code 1002.
 */
package com.galrarel.androidtrade.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.adapter.ChartPopupAdapter;

import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;

import app.model.PriceDetail;
import app.trade.core.session.SessionInfo;

import net.http.HttpHeader;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.fragment.ChartFragment;
import com.galrarel.androidtrade.util.Density;
import com.galrarel.androidtrade.util.NewHCOHLCEntity;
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

public class horizontal_chart extends TimeActivity implements View.OnClickListener
{
    /**
     * Default instrument, replaced in onCreate by a non-empty Landscape_chartID extra and later by
     * a popup selection.
     */
    String chartId = "LLGUSD";
    /**
     * Appended to the instrument's chart table name to pick the candle period; each period button
     * sets its own suffix.
     */
    String periodSuffix = "_ONE_MIN";
    /**
     * prepareChartTable always sets this and tableName to the same value; it is passed to
     * appendLatestCandle and compared there, so updates are only applied when they match.
     */
    String baseTableName;
    View lineView;
    PriceDao dataManager;
    WebSocketClient socketClient;
    List<HttpHeader> socketHeaders;
    /**
     * Holds the most recent single-candle update; it is rebuilt on each update.
     */
    NewHCOHLCEntity latestEntity;
    List<OHLCEntity> ohlcData;
    private PopupWindow popupWindow;
    private ImageButton candleButton;
    private ImageButton lineButton;
    String tableName;
    private Button oneMinButton;
    private Button fiveMinButton;
    private Button tenMinButton;
    private Button thirtyMinButton;
    private Button oneHourButton;
    private Button fourHourButton;
    private Button oneDayButton;
    private Button mverticalButton;
    private ListView popList;
    ArrayList<HashMap<String, String>> priceNameList;
    private Button chartSelectButton;
    ChartRefreshReceiver refreshReceiver,priceReceiver;// 广播
    /**
     * Number of decimal places used by roundToMantissa and passed to the chart; it is reloaded
     * from PriceDao whenever the instrument changes.
     */
    int mantissa = 3;
    CandleStickChart candleChart;
    List<String> unusedNames = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Both flags are set only by their register methods and cleared together by the teardown
     * paths, so each receiver is registered at most once.
     */
    private boolean refreshRegistered = false;
    private boolean priceRegistered = false;

    @Override
    public void applyDensity()
    {
        Density.setOrientation(this, "height");
    }

    public final Handler handler = new Handler();
    // 数据接收类型 ONECHART 4615, INITCHART 4617
    Handler dataHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Runs on the thread that created this handler (the activity's main thread), so the
            // chart and dialog can be touched here even though the socket listener posts the
            // messages.
            if (msg.what == 4615)
            {
                appendLatestCandle(String.valueOf(msg.obj), baseTableName);
            }
            if (msg.what == 4617)
            {
                // The history is loaded first, then the loading dialog shown by prepareChartTable
                // is closed and the chart redrawn; receivers start only after the first history
                // arrives, so refresh and price ticks never act on a chart with no data.
                loadInitialChart(String.valueOf(msg.obj));
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                refreshChartView();
                // INITCHART comes again after every period or instrument change, and these checks
                // stop a second registration of the same receivers.
                if (!refreshRegistered)
                {
                    registerRefreshReceiver();
                }
                if (!priceRegistered)
                {
                    registerPriceReceiver();
                }

            }
        }

    };

    LayoutInflater inflater = null;
    /**
     * Request prefixes; the sender appends the table name and a closing quote and brace, so for
     * table X the result is {"PATH":"CHART","COMMAND":"INITCHART","TABLENAME":"X"}.
     */
    String initChartMessage = "{\"PATH\":\"CHART\",\"COMMAND\":\"INITCHART\",\"TABLENAME\":\"";
    String oneChartMessage = "{\"PATH\":\"CHART\",\"COMMAND\":\"ONECHART\",\"TABLENAME\":\"";

    private String chartName = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // The window feature has to be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horizontal_chart);
        candleChart = (CandleStickChart) findViewById(R.id.candlestickchart);
        Intent intent = getIntent();
        // A missing or empty extra keeps the default chartId.
        if (intent.getStringExtra("Landscape_chartID") != null
                && !intent.getStringExtra("Landscape_chartID").equals(""))
        {
            chartId = intent.getStringExtra("Landscape_chartID");
        }

        dataManager = new PriceDao(this);

        // The inflater has to be set before initPopup, which uses it to inflate the popup layout.
        inflater=LayoutInflater.from(this);
        // Sets tableName before connectSocket below, because onConnect sends it straight away.
        prepareChartTable();

        initPopup();

        lineView=(View)findViewById(R.id.line);
        candleButton = (ImageButton) findViewById(R.id.CandleChart);
        lineButton = (ImageButton) findViewById(R.id.LineChart);


        oneMinButton = (Button) findViewById(R.id.oneMinChart);
        fiveMinButton = (Button) findViewById(R.id.fiveMinChart);
        tenMinButton = (Button) findViewById(R.id.tenMinChart);
        thirtyMinButton = (Button) findViewById(R.id.thirtyMinChart);
        oneHourButton = (Button) findViewById(R.id.oneHourChart);
        fourHourButton = (Button) findViewById(R.id.fourHourChart);
        oneDayButton = (Button) findViewById(R.id.oneDayChart);
        chartSelectButton = (Button) findViewById(R.id.chart_select);
        mverticalButton = (Button) findViewById(R.id.mvertical);
        candleButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        oneMinButton.setOnClickListener(this);
        fiveMinButton.setOnClickListener(this);
        tenMinButton.setOnClickListener(this);
        thirtyMinButton.setOnClickListener(this);
        oneHourButton.setOnClickListener(this);
        fourHourButton.setOnClickListener(this);
        oneDayButton.setOnClickListener(this);
        chartSelectButton.setOnClickListener(this);
        mverticalButton.setOnClickListener(this);
        // Precision is read per instrument so prices are floored to the right number of decimal
        // places.
        mantissa = dataManager.getPriceMantissa(chartId);
        socketHeaders = Arrays.asList(new HttpHeader("Cookie", "session=abcd"));
        // Connecting is the last step, after the table name and views are ready, so the first
        // INITCHART reply can be drawn.
        connectSocket();

    }

    private void connectSocket(){
        try {
            // The endpoint is the session server URL with the socket path appended directly.
            socketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl()+ SessionInfo.getSocketPath()), new WebSocketClient.Listener() {

                @Override
                public void onConnect() {
                    System.out.println("onOpen");
                    System.out.println("我连接了ma ?" + initChartMessage);
                    // Each new connection requests the full history for the current table; the
                    // reply comes back through onMessage as INITCHART.
                    socketClient.send(initChartMessage + tableName + "\"}");
                    System.out.println("data: " + initChartMessage);
                }

                @Override
                public void onMessage(String message) {

                    Message msg = null;
                    try {
                        // Each message is expected to carry a "type" and, unless it is "Error", a
                        // "message" object with a "price_list" array; error replies are ignored.
                        JSONObject dataJsonObj = new JSONObject(message);
                        String type = dataJsonObj.getString("type");
                        if(type.equals("Error")){

                        }else{

                            JSONObject dataObj = dataJsonObj.getJSONObject("message");
                            JSONArray array = dataObj.getJSONArray("price_list");
                            // Only the price_list array is handed on, as a string, and other types
                            // are dropped; the work goes through dataHandler so the chart is
                            // updated on its thread rather than in the socket callback.
                            if (dataJsonObj.getString("type").equals("ONECHART"))
                            {
                                msg = new Message();
                                msg.what = 4615;
                                msg.obj = array.toString();
                                dataHandler.sendMessage(msg);
                            }
                            else if (dataJsonObj.getString("type").equals(
                                    "INITCHART"))
                            {
                                msg = new Message();
                                msg.what = 4617;
                                msg.obj = array.toString();
                                dataHandler.sendMessage(msg);
                            }

                        }
                    } catch (JSONException e) {
                        // Malformed JSON is printed and that message is skipped, with the chart
                        // left as it was.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    System.out.println("onDisconnect");
                }

                @Override
                public void onError(Exception error) {
                    System.out.println("onError");
                }
            }, socketHeaders);

            // Errors from building or connecting the client are caught below and only printed.
            socketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPopup(){
        View contentView = inflater.inflate(R.layout.chart_pop, null);
        // Integer division sizes the popup; for a 1080-pixel-high screen the height is 1080/4*3 =
        // 810.
        popupWindow=new PopupWindow(contentView,SessionInfo.getScreenWidth(this)/3,SessionInfo.getScreenHeight(this)/4*3);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.poplist_background_style));
        popList = (ListView) contentView.findViewById(R.id.pop_list);

    }

    private void registerPriceReceiver()
    {
        priceReceiver = new ChartRefreshReceiver();
        // Both receivers are ChartRefreshReceiver instances; onReceive picks its work by action,
        // so each one handles only the action it is registered for.
        IntentFilter intentFilter = new IntentFilter("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
        registerReceiver(priceReceiver, intentFilter);
        priceRegistered = true;
    }


    private void registerRefreshReceiver()
    {
        refreshReceiver = new ChartRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart");
        registerReceiver(refreshReceiver, intentFilter);
        refreshRegistered = true;
    }


    public void sendSubscribe()
    {
        // Reconnects first if the link dropped, then asks for the full history of the current
        // tableName.
        if (!socketClient.isConnected())
        {
            socketClient.connect();
        }
        socketClient.send(initChartMessage
                + tableName + "\"}");
    }

    /**
     * The list is kept newest first. A single-candle update is added at index 0 only when its date
     * differs from the current newest candle, or when the history came back empty.
     */
    public void appendLatestCandle(String newData, String tableName)
    {
        // Only a price_list of exactly one candle is treated as an update; arrays of any other
        // length are ignored.
        System.out.println("newData: " + newData);
        try
        {
            JSONArray priceList = new JSONArray(newData);

            if (priceList.length() == 1)
            {
                JSONObject candle = priceList.getJSONObject(0);

                latestEntity = new NewHCOHLCEntity();
                latestEntity.ID = tableName;
                // The date goes through TimeUtils.interceptionTime, as in loadInitialChart, so it
                // can be compared with the dates already in the list.
                latestEntity.data = TimeUtils.interceptionTime(candle
                        .getString("p_date"));
                latestEntity.open = candle.getString("p_open");
                latestEntity.high = candle.getString("p_high");
                latestEntity.low = candle.getString("p_low");
                latestEntity.close = candle.getString("p_close");

                List<OHLCEntity> oldList = new ArrayList<OHLCEntity>();
                oldList = ohlcData;

                // Updates for a table other than the current one (for example, replies still
                // arriving after a period switch) are dropped.
                if (latestEntity.ID == baseTableName)
                {
                    // Example: with the list [10:01, 10:00], an update dated 10:02 is added, while
                    // a second update dated 10:01 only repeats the newest candle and is skipped.
                    if (oldList.isEmpty() || !latestEntity.data.equals(oldList.get(0).getDate()))
                    {
                        if (latestEntity.data != latestEntity.olddata)
                        {
                            ohlcData = new ArrayList<OHLCEntity>();
                            // Builds a new list one longer than the old one: index 0 gets the new
                            // candle, and every other index i takes old element i-1, so [B, A]
                            // plus C becomes [C, B, A].
                            for (int i = 0; i < oldList.size() + 1; i++)
                            {
                                if (i == 0)
                                {

                                    ohlcData.add(new OHLCEntity(Double
                                            .parseDouble(latestEntity.open),
                                            Double
                                                    .parseDouble(latestEntity.high),
                                            Double
                                                    .parseDouble(latestEntity.low),
                                            Double
                                                    .parseDouble(latestEntity.close),
                                            latestEntity.data,chartName));
                                    System.out
                                            .println("新添数据```````````````chartFragment");

                                }
                                else if (i < oldList.size())
                                {
                                    ohlcData.add(oldList.get(i - 1));
                                }
                                else if (i == oldList.size())
                                {
                                    ohlcData.add(oldList.get(i - 1));
                                }
                                latestEntity.olddata = latestEntity.data;
                            }

                            // The chart is given the rebuilt list and redrawn only when a candle
                            // was actually added.
                            refreshChartView();
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // 图标 click事件
        switch (v.getId())
        {
            // Each period case resets all period buttons, sets the suffix, rebuilds the table name
            // (showing the loading dialog), sets the chart's data start index to 0 and highlights
            // its button; the shared sendSubscribe after the switch then asks for the new history.
            case R.id.oneMinChart:
                resetPeriodButtons();
                periodSuffix = "_ONE_MIN";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                oneMinButton.setBackgroundResource(R.drawable.candle_time);
                oneMinButton.setTextColor(Color.WHITE);
                break;
            case R.id.fiveMinChart:
                resetPeriodButtons();
                periodSuffix = "_FIVE_MIN";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                fiveMinButton.setBackgroundResource(R.drawable.candle_time);
                fiveMinButton.setTextColor(Color.WHITE);
                break;
            case R.id.tenMinChart:
                resetPeriodButtons();
                periodSuffix = "_TEN_MIN";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                tenMinButton.setBackgroundResource(R.drawable.candle_time);
                tenMinButton.setTextColor(Color.WHITE);
                break;
            case R.id.thirtyMinChart:
                resetPeriodButtons();
                periodSuffix = "_THIRTY_MIN";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                thirtyMinButton.setBackgroundResource(R.drawable.candle_time);
                thirtyMinButton.setTextColor(Color.WHITE);
                break;
            case R.id.oneHourChart:
                resetPeriodButtons();
                periodSuffix = "_ONE_HR";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                oneHourButton.setBackgroundResource(R.drawable.candle_time);
                oneHourButton.setTextColor(Color.WHITE);
                break;
            case R.id.fourHourChart:
                resetPeriodButtons();
                periodSuffix = "_FOUR_HR";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                fourHourButton.setBackgroundResource(R.drawable.candle_time);
                fourHourButton.setTextColor(Color.WHITE);
                break;
            case R.id.oneDayChart:
                resetPeriodButtons();
                periodSuffix = "_ONE_DAY";
                prepareChartTable();
                candleChart.setmDataStartIndext(0);
                oneDayButton.setBackgroundResource(R.drawable.candle_time);
                oneDayButton.setTextColor(Color.WHITE);
                break;
            case R.id.CandleChart:
                // disLineChart is static, so the chosen style is shared by every CandleStickChart.
                // These cases also resubscribe after the break.
                CandleStickChart.disLineChart=false;
                lineButton.setBackgroundResource(R.color.transparent);
                lineButton.setImageResource(R.drawable.line_chart);
                candleButton.setBackgroundResource(R.drawable.candler_check);
                break;
            case R.id.LineChart:
                CandleStickChart.disLineChart=true;
                candleButton.setBackgroundResource(R.color.transparent);
                lineButton.setBackgroundResource(R.drawable.candler_check);
                lineButton.setImageResource(R.drawable.line_chart_press);
                break;
            case R.id.chart_select:
                // Returns without resubscribing; a new subscription is sent only when an item in
                // the popup is chosen.
                showPop(chartSelectButton);
                return;
            case R.id.mvertical:
                // Same teardown as the back key, but ChartFragment.landscapeReturn is not set
                // here.
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Both flags are only ever true together, so both receivers are unregistered as a
                // pair and a second call finds nothing to do.
                if (refreshRegistered && priceRegistered)
                {
                    unregisterReceiver(refreshReceiver);
                    unregisterReceiver(priceReceiver);
                    refreshRegistered = false;
                    priceRegistered = false;
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Chart_ID", chartId);
                // The caller gets the instrument shown at exit, which may differ from the one
                // passed in if the popup changed it.
                setResult(1002, resultIntent);
                finish();
                return;
            default:
                return;
        }
        sendSubscribe();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the dialog and receivers, marks ChartFragment.landscapeReturn and returns
        // the current chart ID; the method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (refreshRegistered && priceRegistered)
            {
                unregisterReceiver(refreshReceiver);
                unregisterReceiver(priceReceiver);
                refreshRegistered = false;
                priceRegistered = false;
            }

            ChartFragment.landscapeReturn = true;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Chart_ID", chartId);
            setResult(1002, resultIntent);
            finish();

        }
        return false;
    }


    @Override
    public void onDestroy()
    {
        // Closes the database and disconnects the socket; receivers are unregistered only if a
        // finish path has not already done it.
        super.onDestroy();
        dataManager.closeDatabase();
        socketClient.disconnect();
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (refreshRegistered && priceRegistered)
        {
            unregisterReceiver(refreshReceiver);
            unregisterReceiver(priceReceiver);
            refreshRegistered = false;
            priceRegistered = false;
        }
    }

    /**
     * Puts every period button back to the unselected background and grey text; the clicked case
     * then highlights one.
     */
    public void resetPeriodButtons()
    {
        fourHourButton.setBackgroundResource(R.drawable.char_bg);
        fourHourButton.setTextColor(0xff717171);
        tenMinButton.setBackgroundResource(R.drawable.char_bg);
        tenMinButton.setTextColor(0xff717171);
        oneMinButton.setBackgroundResource(R.drawable.char_bg);
        oneMinButton.setTextColor(0xff717171);

        oneDayButton.setBackgroundResource(R.drawable.char_bg);
        oneDayButton.setTextColor(0xff717171);
        fiveMinButton.setBackgroundResource(R.drawable.char_bg);
        fiveMinButton.setTextColor(0xff717171);
        oneHourButton.setBackgroundResource(R.drawable.char_bg);
        oneHourButton.setTextColor(0xff717171);
        thirtyMinButton.setBackgroundResource(R.drawable.char_bg);
        thirtyMinButton.setTextColor(0xff717171);

    }

    public void prepareChartTable()
    {

        // An existing dialog is reused, so repeated switches show one dialog; dataHandler
        // dismisses it when the INITCHART reply arrives.
        if (loadingDialog == null)
        {

            loadingDialog = new LoadingDialog(this,
                    R.style.CustomProgressDialog, getResources().getString(
                    R.string.chart_load));
        }
        loadingDialog.show();

        // The period suffix is added to the name from ErrorMessages; if that name were T and the
        // period five minutes, both fields would become T_FIVE_MIN.
        tableName = baseTableName = new ErrorMessages(this).getChartTableName(chartId) + periodSuffix;
        mantissa = dataManager.getPriceMantissa(chartId);
        chartName = dataManager.getNameByLocale(chartId);
    }

    public void showPop(View view)
    {
        // The list is rebuilt each time the popup opens, so it follows the current selections in
        // PriceDao.
        priceNameList=buildPriceList();
        ChartPopupAdapter pAdapter = new ChartPopupAdapter(
                horizontal_chart.this, priceNameList);
        popList.setAdapter(pAdapter);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 显示弹框
        popupWindow.showAsDropDown(
                lineView, SessionInfo.getScreenWidth(this) / 4 , SessionInfo.getScreenHeight(this) / 8);
        // 使其聚焦
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.isShowing();

        popList.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id)
            {
                // Each row's "pricename" is the instrument ID; prepareChartTable then rebuilds the
                // table name and shows the loading dialog before the new INITCHART is sent.
                chartId = priceNameList.get(position).get("pricename");
                chartName = dataManager.getNameByLocale(priceNameList.get(position).get("pricename"));
                prepareChartTable();
                popupWindow.dismiss();
                mantissa = dataManager.getPriceMantissa(chartId);
                sendSubscribe();
                candleChart.postInvalidate();

            }
        });
    }
    public void loadInitialChart(String priceListJson)
    {
        OHLCEntity entity;
        // A fresh list replaces the old one, so an empty reply leaves the chart with no candles,
        // and a parse error partway through keeps the candles read so far.
        ohlcData = new ArrayList<OHLCEntity>();
        try
        {
            JSONArray priceList = new JSONArray(priceListJson);
            // An empty array shows the "no data" toast; dataHandler still redraws with the empty
            // list and registers the receivers.
            if (priceList.length() >= 1)
            {
                for (int i = 0; i < priceList.length(); i++)
                {
                    JSONObject candle = priceList.getJSONObject(i);

                    System.out.println("data: "
                            + candle.getString("p_open") + " "
                            + candle.getString("p_high") + " "
                            + candle.getString("p_low") + " "
                            + candle.getString("p_close") + " "
                            + TimeUtils.interceptionTime(candle
                            .getString("p_date")));

                    // Each price is floored to the current mantissa, and candles are added in the
                    // order the server sends them.
                    entity = new OHLCEntity(roundToMantissa(Double.parseDouble(candle
                            .getString("p_open"))), roundToMantissa(Double
                            .parseDouble(candle.getString("p_high"))), roundToMantissa(Double
                            .parseDouble(candle.getString("p_low"))), roundToMantissa(Double
                            .parseDouble(candle.getString("p_close"))),
                            TimeUtils.interceptionTime(candle
                                    .getString("p_date")),chartName);
                    ohlcData.add(entity);
                }
                System.out.println("---------------1");

            }
            else
            {
                Toast.makeText(horizontal_chart.this,
                        getResources().getString(R.string.nodata),
                        Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    public ArrayList<HashMap<String, String>> buildPriceList()
    {
        // One map per selected price, each with the ID under "pricename" and a display name under
        // "name_ch"; no selections give an empty list.
        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        List<PriceDetail> priceList = dataManager.getAllSelected();

        for (int i = 0; i < priceList.size(); i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pricename", priceList.get(i).getPriceName());

            // CN uses the simplified name, TW and HK use the traditional one, and any other
            // country code falls back to the price ID.
            if (BaseActivity.countryCode.equals("CN"))
            {
                map.put("name_ch", priceList.get(i).getNameCn());

            }
            else if (BaseActivity.countryCode.equals("TW")
                    || BaseActivity.countryCode.equals("HK"))
            {
                map.put("name_ch", priceList.get(i).getNameTw());

            }
            else
            {
                map.put("name_ch", priceList.get(i).getPriceName());
            }
            listItem.add(map);
        }

        return listItem;
    }

    public void refreshChartView()
    {
        // Fonts and axis margins go by the chart's pixel width in three bands: up to 480, 481 to
        // 720, and 721 or more.
        candleChart = (CandleStickChart) findViewById(R.id.candlestickchart);
        if (candleChart.getWidth() <= 480)
        {

            candleChart.setLatitudeFontSize(13);
            candleChart.setLongtitudeFontSize(13);
            candleChart.setAxisMarginBottom(45);
            candleChart.setAxisMarginTop(20);
            candleChart.setAxisMarginRight(70);
        }
        else if (candleChart.getWidth() > 480 && candleChart.getWidth() < 721)
        {

            candleChart.setLatitudeFontSize(20);
            candleChart.setLongtitudeFontSize(20);
            candleChart.setAxisMarginBottom(50);
            candleChart.setAxisMarginTop(30);
            candleChart.setAxisMarginRight(100);
        }

        else
        {

            candleChart.setLatitudeFontSize(30);
            candleChart.setLongtitudeFontSize(30);
            candleChart.setAxisMarginBottom(100);
            candleChart.setAxisMarginTop(50);
            candleChart.setAxisMarginRight(150);
        }

        String sizeInfo = "initCandleStickChart: ohlc 的大小 = " + ohlcData.size();

        // The chart gets the current list and mantissa on every call; postInvalidate schedules the
        // redraw.
        candleChart.setOHLCData(ohlcData);
        candleChart.setAxisXColor(Color.LTGRAY);
        candleChart.setAxisYColor(Color.GRAY);
        candleChart.setLatitudeColor(0xff494949);
        candleChart.setLongitudeColor(0xff494949);
        candleChart.setLongtitudeFontColor(0xffBBBBBB);
        candleChart.setMpriceMantissa(mantissa);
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

    // 按小数位数向下截断
    public double roundToMantissa(double value) {
        // Floors rather than rounds: with mantissa 3, 1.23456 becomes floor(1234.56)/1000 = 1.234,
        // and -1.2345 becomes floor(-1234.5)/1000 = -1.235.
        return Math.floor(value * Math.pow(10,
                mantissa)) / Math.pow(10, mantissa);
    }
    class ChartRefreshReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // A refresh tick asks for one candle of the current table; the ONECHART reply goes
            // through dataHandler to appendLatestCandle.
            if ("com.galrarel.androidtrade.service.ChartRefreshService.Refresh.chart".equals(action))
            {
                //数据接收
                if (!socketClient.isConnected())
                {
                    socketClient.connect();
                }
                socketClient.send(oneChartMessage
                        + tableName + "\"}");
            }
            else if ("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION".equals(action))
            {
                // The first two comma-separated values are averaged and floored to the mantissa:
                // with mantissa 2, "1.20,1.45" gives 1.325, which floors to 1.32.
                String priceStr = dataManager.getSellAndBuy(chartId);
                if (priceStr != null && !priceStr.equals(""))
                {
                    String[] prices = priceStr.split(",");

                    candleChart.setRefreshPrice(roundToMantissa((Double
                            .parseDouble(prices[0]) + Double
                            .parseDouble(prices[1])) / 2));
                    // Reapplies the button highlight to match the static disLineChart on every price
                    // tick.
                    if(CandleStickChart.disLineChart== false){
                        lineButton.setBackgroundResource(R.color.transparent);
                        lineButton.setImageResource(R.drawable.line_chart);
                        candleButton.setBackgroundResource(R.drawable.candler_check);

                    }else{
                        candleButton.setBackgroundResource(R.color.transparent);
                        lineButton.setBackgroundResource(R.drawable.candler_check);
                        lineButton.setImageResource(R.drawable.line_chart_press);
                    }
                    candleChart.postInvalidate();
                }
            }
        }
    }
}
