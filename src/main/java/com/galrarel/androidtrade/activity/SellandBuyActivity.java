/*
 * Runs the buy-and-sell screen for one instrument, fed by a WebSocket and by prices read from
 * PriceDao. onCreate reads the instrument from the intent, draws the stored prices, registers
 * three broadcast receivers and calls sendOrderRequest, which subscribes over the socket and arms
 * a 10 s timeout. Socket replies go through messageHandler. The first NEWDEALORDER reply builds
 * the two-page pager (trading page, chart page) and later replies go to the trading fragment;
 * GETDEFAULTLOT stores the default count, and OPENDEALORDER results open PriceMsgActivity. A buy
 * or sell tap sets buySellFlag, then either shows a confirmation popup or, with one-tap trading
 * on, calls submitOrder directly.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.PriceDetail;
import app.pricing.db.PriceDao;
import app.pricing.db.ErrorMessages;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.fragment.SellbuyFragment1;
import com.galrarel.androidtrade.fragment.SellbuyFragment2;
import com.galrarel.androidtrade.service.HomePriceService;
import com.galrarel.androidtrade.util.AppLanguageUtils;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.view.Chart_Viewpager;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做单主界面
 */
public class SellandBuyActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Pager with the trading page at position 0 and the chart page at 1; its adapter is set only
     * when the first NEWDEALORDER reply arrives.
     */
    private Chart_Viewpager viewPager;
    /**
     * Filled with fragment1 then fragment2 on the first reply, which fixes the page order that
     * onPageSelected relies on; cleared in onDestroy.
     */
    private List<Fragment> fragments;
    /**
     * Latest stored detail for instrumentName, read again in onCreate, on every price broadcast
     * and at each submit, so views and orders use the newest row.
     */
    private PriceDetail priceData;
    private PriceDao priceStore;
    private PriceChangedReceiver priceReceiver;
    private WebBreakReceiver webBreakReceiver;
    private ErrorMessages reasonHelper;
    int counter = 0;
    /**
     * Name from the intent extra "nameen"; it is the key for every PriceDao price lookup here.
     */
    private String instrumentName = "";
    private Button backButton;
    private TextView titleText;
    /**
     * The sell price is shown in three pieces taken from getSellPricePart1..3; only the middle
     * piece is coloured by trend.
     */
    private TextView sellNum1;
    private TextView sellNum2;
    private TextView sellNum3;
    /**
     * Buy price pieces, filled and coloured the same way as the sell pieces.
     */
    private TextView buyNum1;
    private TextView buyNum2;
    private TextView buyNum3;
    private TextView buyHighNum;
    private TextView sellLowNum;
    private ImageView selectImage;
    private ImageView unselectImage;
    private RelativeLayout sellLayout;
    private RelativeLayout buyLayout;
    private LinearLayout sellOkLayout;
    private ImageView sellOkImage;
    private TextView accountText;
    private TimeChangedReceiver timeReceiver;
    private Dialog offlineDialog;
    private LoadingDialog waitDialog;
    /**
     * When true, a buy or sell tap submits without the popup; toggled only through
     * showSwitchConfirm, which also swaps sellOkImage.
     */
    boolean oneTradeOn = false;
    /**
     * Id from the intent extra "nameid"; it is sent as CCYPAIRID in every request.
     */
    private String instrumentId;
    /**
     * Chart page, created with the activity and added to the pager on the first reply.
     */
    SellbuyFragment2 fragment2 = new SellbuyFragment2();
    private ProgressDialog submitDialog;
    /**
     * Head of the NEWDEALORDER request. onCreate appends the account and the CCYPAIRID key, and
     * subscribeTail closes it with the quoted id and a brace, so an id X1 gives
     * ..."CCYPAIRID":"X1"}.
     */
    private String orderPrefix = "{\"PATH\":\"ORDER\",\"COMMAND\":\"NEWDEALORDER\",\"ACCOUNT\":\"";
    /**
     * Set in onConnect, so it is null until the socket has connected once.
     */
    private String subscribeTail;
    /**
     * Last OPENDEALORDER request built by submitOrder; when submitOrder has to reconnect,
     * onConnect sends this string once the socket is up.
     */
    private String orderJson;
    private View popupView;
    private PopupWindow popupWindow;
    private Button popCancelButton;
    private Button popOkButton;
    private TextView popupText1;
    private TextView popupText2;
    private TextView productNameText;//点击买入，卖出弹出框中产品名称
    private TextView pricesText;//点击买入，卖出弹出框中 价格
    private TextView changeSbText;//点击买入，卖出弹出框中 --买入，卖出
    private TextView amountText;//点击买入，卖出弹出框中 --总金额
    private TextView lotsText;//点击买入，卖出弹出框中 --手
    /**
     * 价格最新变化
     */
    private String priceValue = null;
    /**
     * 买或者卖代码 1：买 2：卖
     */
    private String buySellFlag = null;
    /**
     * With closeMode "3", the count of the side sent by the last order; summary keeps both counts.
     */
    private String closeLots = null;
    /**
     * True until the chart page is first shown, so the chart loads only once.
     */
    private boolean firstPage = true;
    /**
     * True until the first NEWDEALORDER reply is handled. It decides whether a reply builds the
     * pager or is forwarded, and whether onConnect subscribes or resends orderJson. It also gates
     * the heartbeat and onResume.
     */
    private boolean isFirst = true;
    /**
     * Set true in onConnect and false in showWaitDialog.
     */
    private boolean connected = false;
    private Timer timeoutTimer;
    private WebSocketClient socketClient;
    /**
     * Created in sendOrderRequest; dismissed by a NEWDEALORDER reply or by the 10 s timeout.
     */
    private LoadingDialog loadingDialog;
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The first reply builds the pages; every later reply, from a heartbeat, onResume or a
            // retry, refreshes the trading page.
            if (msg.what == 4612) {
                if (isFirst) {

                    // The reply text becomes fragment1's arguments together with the name, id,
                    // stored count and current prices.
                    SellbuyFragment1 fragment1 = buildFragment1(msg.obj.toString());
                    fragments.add(fragment1);
                    fragments.add(fragment2);
                    TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(SellandBuyActivity.this.getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(tabPagerAdapter);

                    // instantiateItem returns the instance the adapter manages at position 0. Its
                    // view can still be null, and then the chart button is left unwired.
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
                    fragment1 = (SellbuyFragment1) adapter.instantiateItem(viewPager, 0);
                    if (fragment1 != null) {
                        if (fragment1.getView() != null) {
                            Button chartButton = (Button) fragment1.getView().findViewById(R.id.chart);
                            chartButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    viewPager.setCurrentItem(1);

                                }
                            });
                        }
                    }


                    // isFirst is cleared only after the pager exists, so the heartbeat and
                    // onConnect switch to their later behaviour from here on.
                    loadingDialog.dismiss();
                    isFirst = false;
                    startHeartbeat();
                } else {
                    // Later replies reach the trading fragment as code 4628 with the raw JSON
                    // text.
                    Message message = new Message();
                    message.what = 4628;
                    message.obj = msg.obj.toString();
                    if (fragment1 != null) {
                        fragment1.handler.sendMessage(message);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }


            } else if (msg.what == 4662) {
                // Shown when no reply arrived within 10 s; it offers a retry or leaving the
                // screen.
                showNoClientDialog();
            } else if (msg.what == 513) {
                // Default count from GETDEFAULTLOT. buildFragment1 passes whatever is stored when
                // the first NEWDEALORDER reply is handled, else the empty string.
                handsText = msg.obj.toString();
            }
        }

    };
    private String handsText = new String();
    /**
     * Trading page, created with the activity. buildFragment1 reuses this instance, and showPopup
     * and the price receiver read it.
     */
    SellbuyFragment1 fragment1 = new SellbuyFragment1();
    boolean resumed = true;
    private int retryCount = 0;
    boolean reconnectAllowed = true;
    /**
     * Keeps the offline dialog from showing more than once per outage; dismissOfflineDialog resets
     * it.
     */
    private boolean dialogShown = false;
    private Thread heartbeatThread;


    /**
     * Wraps the base context with the app's chosen language, so resources on this screen resolve
     * in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, AppLanguageUtils.getAppLanguage(newBase)));
    }

    /**
     * Price arguments are passed as "sell_buy"; for example, sell 1.2345 and buy 1.2350 give
     * "1.2345_1.2350".
     */
    public SellbuyFragment1 buildFragment1(String firstReply) {
        Bundle bs = new Bundle();
        bs.putString("sbData", firstReply);
        bs.putString("sbName", instrumentName);
        bs.putString("sbId", instrumentId);
        bs.putString("sbHands", handsText);
        bs.putString("sbPrice", priceData.getPriceSell() + "_" + priceData.getPriceBuy());
        fragment1.setArguments(bs);

        return fragment1;
    }

    /**
     * 关闭dialog
     */
    private void dismissOfflineDialog() {
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.cancel();
        }
        // The network is back, so the next outage shows the dialog again.
        dialogShown = false;
    }

    /**
     * 刷新交易界面数据
     */
    private void updatePriceViews() {
        // The popup exists only after a tap has set buySellFlag; "2" shows the sell price and
        // anything else shows the buy price.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (buySellFlag.equals("2")) {
                pricesText.setText(priceData.getPriceSell());
            } else {

                pricesText.setText(priceData.getPriceBuy());
            }
        }
        //刷新交易数据
        if (priceData.getSellTrend() == 0) {
            sellNum2.setTextColor(0xff46ed00);
        } else if (priceData.getSellTrend() == 1) {
            sellNum2.setTextColor(0xffFFFFFF);
        } else {
            sellNum2.setTextColor(0xffff0200);
        }

        sellNum1.setText(priceData.getSellPricePart1());
        sellNum2.setText(priceData.getSellPricePart2());
        sellNum3.setText(priceData.getSellPricePart3());


        if (priceData.getBuyTrend() == 0) {
            buyNum2.setTextColor(0xff46ed00);
        } else if (priceData.getBuyTrend() == 1) {
            buyNum2.setTextColor(0xffFFFFFF);
        } else {
            buyNum2.setTextColor(0xffff0200);
        }

        buyNum1.setText(priceData.getBuyPricePart1());
        buyNum2.setText(priceData.getBuyPricePart2());
        buyNum3.setText(priceData.getBuyPricePart3());

        // High and low of the stored detail, refreshed with every price update.
        buyHighNum.setText(priceData.getHighPrice());
        sellLowNum.setText(priceData.getLowPrice());
    }

    /**
     * api 断线 显示等待连接 dialog
     */
    private void showWaitDialog() {
        // Marks the socket down and hides the submit progress, so it does not sit under the wait
        // dialog.
        connected = false;
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this, 0, getResources().getString(R.string.conagain));
        }
        // Back is always consumed, but it closes the dialog only while
        // HomePriceService.connectionLost is true; other keys pass through.
        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (HomePriceService.connectionLost) {
                    waitDialog.dismiss();
                }
                return true;
            }
        });
        waitDialog.show();
    }

    /**
     * 关闭时复原弹出窗窗口
     */
    private void restorePopupWindow() {
        // Undoes the 0.5 window dimming that showPopup applies before the popup closes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        popupWindow.dismiss();
    }

    /**
     * Looks up the views, shows the session account and sets the one-tap image to match
     * oneTradeOn.
     */
    private void bindViews() {
        backButton = (Button) findViewById(R.id.pricesell_back);
        sellOkLayout = (LinearLayout) findViewById(R.id.sellok_faslt);
        sellOkImage = (ImageView) findViewById(R.id.sellok_img);
        titleText = (TextView) findViewById(R.id.home_title);
        buyLayout = (RelativeLayout) findViewById(R.id.buy_relayout);
        sellLayout = (RelativeLayout) findViewById(R.id.sell_relayout);
        accountText = (TextView) findViewById(R.id.sb_account);
        sellNum1 = (TextView) findViewById(R.id.price1_sellnum1);
        sellNum2 = (TextView) findViewById(R.id.price1_sellnum2);
        sellNum3 = (TextView) findViewById(R.id.price1_sellnum3);

        buyNum1 = (TextView) findViewById(R.id.price1_buynum1);
        buyNum2 = (TextView) findViewById(R.id.price1_buynum2);
        buyNum3 = (TextView) findViewById(R.id.price1_buynum3);

        buyHighNum = (TextView) findViewById(R.id.price_buyhigh_num);
        sellLowNum = (TextView) findViewById(R.id.price_selllow_num);


        selectImage = (ImageView) findViewById(R.id.select);
        unselectImage = (ImageView) findViewById(R.id.unselect);
        accountText.setText(SessionInfo.getAccount());

        if (oneTradeOn) {
            sellOkImage.setImageResource(R.drawable.makedeal_true);
        } else {
            sellOkImage.setImageResource(R.drawable.makedeal_false);
        }
    }

    /**
     * 初始化并显示popupWindow
     */
    private void initPopup() {
        // The popup is inflated once and reused. Its width is 5/7 of the screen in integer maths,
        // so 1080 px gives 771.
        if (popupWindow == null) {

            popupView = getLayoutInflater().inflate(R.layout.sellbuypopwin, null);

            popupText1 = (TextView) popupView.findViewById(R.id.sb_poptext1);
            popupText2 = (TextView) popupView.findViewById(R.id.sb_poptext2);
            productNameText = (TextView) popupView.findViewById(R.id.products_name);
            pricesText = (TextView) popupView.findViewById(R.id.prices_nums);
            changeSbText = (TextView) popupView.findViewById(R.id.change_sb);
            amountText = (TextView) popupView.findViewById(R.id.amouny_nums);
            lotsText = (TextView) popupView.findViewById(R.id.amouny_lots);
            popCancelButton = (Button) popupView.findViewById(R.id.sb_popcanle);
            popOkButton = (Button) popupView.findViewById(R.id.sb_popok);
            popupWindow = new PopupWindow(popupView, SessionInfo.getScreenWidth(this) * 5 / 7, WindowManager.LayoutParams.WRAP_CONTENT);

        }
        showPopup();

    }

    /**
     * 切换单次交易对话框
     */
    private void showSwitchConfirm() {
        // Asks before toggling one-tap trading. Only the positive button changes the flag and
        // image; the negative one leaves both as they are.
        AlertDialog.Builder builder;
        if (!oneTradeOn) {
            builder = new AlertDialog.Builder(this).setMessage(R.string.open_onetrade).setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sellOkImage.setImageResource(R.drawable.makedeal_true);
                    oneTradeOn = true;
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.AppException04, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
        } else {
            builder = new AlertDialog.Builder(this).setMessage(R.string.close_onetrade).setPositiveButton(R.string.MyApplication04, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sellOkImage.setImageResource(R.drawable.makedeal_false);
                    oneTradeOn = false;
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.AppException04, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
        }
    }

    /**
     * 判断 是否成功做单
     */
    private void handleOpenOrderResult(String responseObj) {
        // A reply without OPENDEALORDER or OrderNo throws, and the empty catch then opens no
        // result screen and leaves submitDialog showing until its 10 s timer.
        try {

            JSONObject resultObj = new JSONObject(responseObj);
            int resultCode = resultObj.getInt("OPENDEALORDER");
            String orderNo = resultObj.getString("OrderNo");

            // Results 0 and 141 both count as a placed order. Any other code is looked up as a
            // reason under the key "5" followed by the code in three digits, so 8 becomes "5008".
            if (resultCode == 0 || resultCode == 141) {
                Bundle bs = new Bundle();
                bs.putString("priceOdd", orderNo);
                // The name follows BaseActivity.countryCode: CN uses the simplified name, HK and
                // TW the traditional one, and others the default name.
                bs.putString("priceName", BaseActivity.countryCode.equals("CN") ? priceData.getNameCn() : (BaseActivity.countryCode.equals("HK") || BaseActivity.countryCode.equals("TW")) ? priceData.getNameTw() : priceData
                        .getPriceName());
                bs.putString("priceReason", "");
                bs.putString("priceNum", priceValue);
                bs.putString("priceSB",
                        buySellFlag.equals("1") ? getResources().getString(R.string.buy) : getResources()
                                .getString(R.string.sell));
                // With closeMode "3" this is the single side's count that submitOrder sent.
                bs.putString("priceNums", SellbuyFragment1.closeMode.equals("3") ? closeLots : SellbuyFragment1.selectedChoice);

                // The progress is dismissed before the result screen opens, so it is not left over
                // this screen.
                submitDialog.dismiss();
                Intent i = new Intent(SellandBuyActivity.this, PriceMsgActivity.class);
                i.putExtra("price", bs);
                startActivity(i);
            } else {
                // A failed order passes only the name and the looked-up reason; the number, side
                // and amount are empty.
                Bundle bs = new Bundle();
                bs.putString("priceOdd", "");
                bs.putString("priceName", BaseActivity.countryCode.equals("CN") ? priceData.getNameCn() : (BaseActivity.countryCode.equals("HK") || BaseActivity.countryCode.equals("TW")) ? priceData.getNameTw() : priceData
                        .getPriceName());
                bs.putString("priceReason", reasonHelper.getMessage(String.format("5%03d", resultCode)));
                bs.putString("priceNum", "");
                bs.putString("priceSB", "");
                bs.putString("priceNums", "");

                submitDialog.dismiss();
                Intent i = new Intent(SellandBuyActivity.this, PriceMsgActivity.class);
                i.putExtra("price", bs);
                startActivity(i);
            }

        } catch (Exception e) {
        }
    }


    /**
     * Reads buySellFlag, which the tap handler sets just before this call.
     */
    private void onSellBuyClick() {
        if (!oneTradeOn) {
            initPopup();
        } else {
            submitOrder();
        }
    }

    /**
     * 点击做单时禁止用户的手数和总金额均为0
     */
    private void showNoOrderDialog() {
        // Used in closeMode "3" when the chosen side's count is "0".
        new AlertDialog.Builder(this).setMessage(R.string.no_cleae_Allorder).setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        }).create().show();
    }

    /**
     * Offered after the 10 s timeout: OK calls sendOrderRequest again with a new loading dialog
     * and timer, and the other button closes the screen.
     */
    private void showNoClientDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.no_client).setPositiveButton(R.string.AppException03, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                sendOrderRequest();
            }

        }).setNegativeButton(R.string.goback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }).create().show();
    }

    /**
     * Only one heartbeat thread is ever created. Every 15 s it resends the subscription once the
     * first reply has arrived and the socket is up. The loop ends only on an exception, such as the
     * interrupt from onDestroy.
     */
    private void startHeartbeat() {
        if (heartbeatThread == null) {
            heartbeatThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            Thread.sleep(15 * 1000);
                            if (!isFirst && socketClient.isConnected()) {
                                socketClient.send(orderPrefix + subscribeTail);
                            }
                        }

                    } catch (Exception e) {

                    }

                }
            });
            heartbeatThread.start();
        }

    }

    /**
     * 注册浏览实时价格的广播
     */
    private void registerPriceReceiver() {
        // Registered after the first request in onCreate; each broadcast re-reads the store
        // instead of reading the intent.
        priceReceiver = new PriceChangedReceiver();
        IntentFilter priceFilter = new IntentFilter("com.galrarel.androidtrade.action.PRICE_CHANGED_ACTION");
        registerReceiver(priceReceiver, priceFilter);
    }

    private void registerTimeReceiver() {
        // Each broadcast re-checks BaseActivity.networkAvailable to show or hide the offline
        // dialog.
        timeReceiver = new TimeChangedReceiver();
        IntentFilter timeFilter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
        registerReceiver(timeReceiver, timeFilter);
    }

    private void connectSocket() {
        // The URL is the session server URL plus the socket path. Any exception while creating or
        // connecting is swallowed, and the 10 s timer then reports no reply.
        try {
            socketClient = new WebSocketClient(URI.create(SessionInfo.getServerUrl() + SessionInfo.getSocketPath()), new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    connected = true;
                    // Built on each connect from instrumentId, which completes the subscription
                    // string.
                    subscribeTail = "\"" + instrumentId + "\"}";
                    // The first connect asks for the default count and then subscribes. Later
                    // connects send orderJson, which is how submitOrder's reconnect delivers the
                    // order.
                    if (isFirst) {
                        socketClient.send("{\"PATH\":\"SETTING\",\"COMMAND\":\"GETDEFAULTLOT\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\",\"CCYPAIRID\":\"" + instrumentId + "\"}");
                        socketClient.send(orderPrefix + subscribeTail);

                    } else {
                        socketClient.send(orderJson);
                    }
                }


                @Override
                public void onMessage(String message) {
                    try {

                        JSONObject jsonObject = new JSONObject(message);

                        // Replies are routed by "type". An "Error" type is dropped, and a message
                        // without "type" or "message" is only logged.
                        if (jsonObject.getString("type").equals("Error")) {
                            return;
                        } else if ((jsonObject.getString("type").equals("NEWDEALORDER"))) {
                            JSONObject msgObject = jsonObject.getJSONObject("message");
                            Message msg = new Message();
                            msg.obj = msgObject.toString();
                            msg.what = 4612;
                            // Posted to messageHandler because building the pager must run on the
                            // main thread.
                            messageHandler.sendMessage(msg);
                        } else if (jsonObject.getString("type").equals("OPENDEALORDER")) {
                            JSONObject msgObject = jsonObject.getJSONObject("message");
                            String msgStr = msgObject.toString();
                            // Order results are handled here, inside the socket callback, not
                            // through messageHandler.
                            handleOpenOrderResult(msgStr);
                        } else if (jsonObject.getString("type").equals("GETDEFAULTLOT")) {

                            Message msg = new Message();
                            // The message field is read as plain text and stored as the default
                            // count.
                            msg.obj = jsonObject.getString("message");
                            msg.what = 513;
                            messageHandler.sendMessage(msg);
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
            }, null);

            socketClient.connect();
        } catch (Exception e) {

        }

    }

    /**
     * The dialog is created on first use and reused. A background thread dismisses it after 10 s
     * if no result screen has done so first.
     */
    private void showSubmitProgress() {
        if (submitDialog == null) {
            submitDialog = ProgressDialog.show(SellandBuyActivity.this, "", getResources().getString(R.string.submit_order));
        } else {
            submitDialog.show();
        }


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                } catch (Exception e) {

                }

            }
        }).start();

    }

    /**
     * 做单前获取价格确保价格变动时做单时最新价格
     */
    private void submitOrder() {
        // The price is read again so the order carries the latest value. A sell ("2") uses the
        // sell price and a buy uses the buy price; the ask, bid and price time travel with it.
        priceData = priceStore.getPriceDetail(instrumentName);
        priceValue = buySellFlag.equals("2") ? priceData.getPriceSell() : priceData.getPriceBuy();
        String initAsk = priceData.getAskPrice();
        String initBid = priceData.getBidPrice();
        String selInstId = instrumentId;
        String selTime = priceStore.getPriceTime(selInstId);
        orderJson = "";
        // With closeMode "3", summary holds two counts joined by "_", buy first and sell second.
        // For example "5_0" lets a buy of 5 go through, while a sell shows the no-order dialog and
        // sends nothing.
        if (SellbuyFragment1.closeMode.equals("3")) {
            String[] trNums = SellbuyFragment1.summary.split("_");
            if (buySellFlag.equals("1")) {
                if (trNums[0].equals("0")) {
                    showNoOrderDialog();
                    return;
                }
                showSubmitProgress();
                // The chosen count is kept apart, so summary keeps both counts for a next submit
                // before the fragment updates it.
                closeLots = trNums[0];
            } else {
                if (trNums[1].equals("0")) {
                    showNoOrderDialog();
                    return;
                }
                showSubmitProgress();
                closeLots = trNums[1];
            }
            // Both sides build the same request apart from the count; in this mode DEALTYPE is
            // fixed at 2.
            if (buySellFlag.equals("1")) {

                orderJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENDEALORDER\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\",\"CCYPAIRID\":\"" + selInstId + "\",\"PRICE\":\"" + priceValue + "\",\"AMOUNT\":\"" + closeLots
                        + "\",\"BUYSELL\":\"" + buySellFlag + "\",\"DEALTYPE\":\"" + 2 + "\",\"LIQUIDATEORDER\":\"" + "" + "\",\"PRICETIME\":\"" + selTime + "\",\"INPUTUSER\":\"" + SessionInfo.getInputUser()
                        + "\",\"LOGINID\":\"" + SessionInfo.getLoginInfo()[2] + "\",\"ORIGINALASKPRICE\":\"" + initAsk + "\",\"ORIGINALBIDPRICE\":\"" + initBid + "\"}";

                // When not connected, connect() is called and onConnect then sends orderJson,
                // because isFirst is already false.
                if (socketClient != null && socketClient.isConnected()) {
                    socketClient.send(orderJson);

                } else {
                    socketClient.connect();
                }


            } else {

                orderJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENDEALORDER\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\",\"CCYPAIRID\":\"" + selInstId + "\",\"PRICE\":\"" + priceValue + "\",\"AMOUNT\":\"" + closeLots
                        + "\",\"BUYSELL\":\"" + buySellFlag + "\",\"DEALTYPE\":\"" + 2 + "\",\"LIQUIDATEORDER\":\"" + "" + "\",\"PRICETIME\":\"" + selTime + "\",\"INPUTUSER\":\"" + SessionInfo.getInputUser()
                        + "\",\"LOGINID\":\"" + SessionInfo.getLoginInfo()[2] + "\",\"ORIGINALASKPRICE\":\"" + initAsk + "\",\"ORIGINALBIDPRICE\":\"" + initBid + "\"}";

                if (socketClient != null && socketClient.isConnected()) {
                    socketClient.send(orderJson);

                } else {
                    socketClient.connect();
                }


            }

        } else {
            // Outside closeMode "3", no zero-amount check happens here; selectedChoice is sent as it is.
            showSubmitProgress();

            // Here DEALTYPE carries closeMode itself and AMOUNT the fragment's selectedChoice.
            orderJson = "{\"PATH\":\"ORDER\",\"COMMAND\":\"OPENDEALORDER\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\",\"CCYPAIRID\":\"" + selInstId + "\",\"PRICE\":\"" + priceValue + "\",\"AMOUNT\":\"" + SellbuyFragment1.selectedChoice
                    + "\",\"BUYSELL\":\"" + buySellFlag + "\",\"DEALTYPE\":\"" + SellbuyFragment1.closeMode + "\",\"LIQUIDATEORDER\":\"" + "" + "\",\"PRICETIME\":\"" + selTime + "\",\"INPUTUSER\":\"" + SessionInfo.getInputUser()
                    + "\",\"LOGINID\":\"" + SessionInfo.getLoginInfo()[2] + "\",\"ORIGINALASKPRICE\":\"" + initAsk + "\",\"ORIGINALBIDPRICE\":\"" + initBid + "\"}";

            if (socketClient != null && socketClient.isConnected()) {
                socketClient.send(orderJson);

            } else {
                socketClient.connect();
            }


        }
    }

    /**
     * Built once. It shows only while dialogShown is false, so repeated time broadcasts during one
     * outage do not reopen it.
     */
    private void showOfflineDialog() {
        if (offlineDialog == null) {
            offlineDialog = new AlertDialog.Builder(this).setMessage(R.string.MyApplication05).setPositiveButton(R.string.out_line_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogShown = true;
                    dialog.cancel();
                }
            }).create();
        }
        if (!dialogShown && !offlineDialog.isShowing()) {
            offlineDialog.show();
            dialogShown = true;
        }
    }

    /**
     * Shows the loading dialog, then resubscribes on a live socket or opens a new one. The timer
     * fires first after 10 s and cancels itself in that run, so it acts once.
     */
    private void sendOrderRequest() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        loadingDialog.show();
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.send(orderPrefix + subscribeTail);

        } else {
            connectSocket();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A loading dialog still showing means no NEWDEALORDER reply arrived, so code 4662
                // offers a retry.
                if (loadingDialog.isShowing()) {
                    Message msg = new Message();
                    msg.what = 4662;
                    loadingDialog.dismiss();
                    messageHandler.sendMessage(msg);

                }
                timeoutTimer.cancel();
            }
        }, 10000, 10 * 1000);
    }

    /**
     * One receiver handles both the socket-break action and the action that closes this screen.
     */
    private void registerWebBreakReceiver() {
        webBreakReceiver = new WebBreakReceiver();
        IntentFilter webBreakFilter = new IntentFilter();
        webBreakFilter.addAction("com.galrarel.androidtrade.action.WEB_BREAK_ACTION");
        webBreakFilter.addAction("com.hui.androidtrade.outlines");
        registerReceiver(webBreakReceiver, webBreakFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sellandbuy_viewpager);
        // Completes the subscription head with the account; subscribeTail adds the id later.
        orderPrefix = orderPrefix + SessionInfo.getAccount() + "\",\"CCYPAIRID\":";
        Intent intent = getIntent();
        instrumentName = intent.getStringExtra("nameen");
        instrumentId = intent.getStringExtra("nameid");
        bindViews();
        registerWebBreakReceiver();
        registerTimeReceiver();

        viewPager = (Chart_Viewpager) findViewById(R.id.viewpager);
        priceData = new PriceDetail();
        priceStore = new PriceDao(this);
        reasonHelper = new ErrorMessages(this);
        fragments = new ArrayList<Fragment>();
        viewPager.setOnPageChangeListener(this);
        // Replaces the empty PriceDetail with the stored row for this instrument before any view
        // reads it.
        priceData = priceStore.getPriceDetail(instrumentName);

        titleText.setText(BaseActivity.countryCode.equals("CN") ? priceData.getNameCn() : (BaseActivity.countryCode.equals("TW") || BaseActivity.countryCode.equals("HK")) ? priceData.getNameTw() : priceData.getPriceName());
        // Active flag "0" uses price_color3 and "1" white; empty or other values keep the layout
        // colour.
        String variety = priceStore.getActive(instrumentName);
        if (!TextUtils.isEmpty(variety)) {
            if (variety.equals("0")) {
                titleText.setTextColor(getResources().getColor(R.color.price_color3));
            } else if (variety.equals("1")) {
                titleText.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Prices are drawn from the store first, then the socket request starts, then live updates
        // are registered.
        updatePriceViews();
        sendOrderRequest();
        registerPriceReceiver();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sellOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchConfirm();
            }
        });

        // The side flag is set before onSellBuyClick because both the popup and submitOrder read
        // it.
        sellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySellFlag = "2";
                onSellBuyClick();
            }
        });
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySellFlag = "1";
                onSellBuyClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters all three receivers, closes the database, disconnects and interrupts the
        // heartbeat, whose sleep then throws and ends its loop.
        super.onDestroy();
        unregisterReceiver(priceReceiver);
        unregisterReceiver(webBreakReceiver);
        unregisterReceiver(timeReceiver);

        priceStore.closeDatabase();
        reasonHelper.clearColors();
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.disconnect();
        }
        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
        }


        System.out.println("SellActivity 被关闭了--");
        fragments.clear();
    }

    /**
     * Dims the window, centres the popup, and fills the side, the price (its three pieces joined)
     * and the product name.
     */
    public void showPopup() {
        if(popupWindow==null){
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.showAtLocation(titleText, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        if (buySellFlag.equals("2")) {
            changeSbText.setText(R.string.sell);
            pricesText.setText(priceData.getSellPricePart1() + priceData.getSellPricePart2() + priceData.getSellPricePart3());
        } else {
            changeSbText.setText(R.string.buy);
            pricesText.setText(priceData.getBuyPricePart1() + priceData.getBuyPricePart2() + priceData.getBuyPricePart3());
        }


        // The count field is looked up through fragment1's activity, which is this activity, so it
        // comes from the trading page's current view.
        TextView choiceNumberText = (TextView) fragment1.getActivity().findViewById(R.id.choice_number);

        try {
            // The amount is selectedNumber times the chosen count, truncated to an int; for example, 1000
            // × 0.5 = 500. If either value does not parse, the old text is kept.
            int num = (int) (Double.parseDouble(SellbuyFragment1.selectedNumber) * Double.parseDouble(choiceNumberText.getText().toString()));

            amountText.setText(num + "");
        } catch (Exception e) {
        }

        // The lots field shows selectedNumber itself, while the amount field shows it multiplied
        // by the count.
        lotsText.setText(SellbuyFragment1.selectedNumber);
        productNameText.setText(BaseActivity.countryCode.equals("CN") ? priceData.getNameCn() : (BaseActivity.countryCode.equals("TW") || BaseActivity.countryCode.equals("HK")) ? priceData.getNameTw() : priceData.getPriceName());
        popupWindow.update();
        popCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                restorePopupWindow();
            }
        });
        // OK submits first and then closes the popup, so submitOrder still sees the same
        // buySellFlag.
        popOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitOrder();
                restorePopupWindow();
            }
        });

        // Restores the dimming when the popup closes by an outside touch or the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                restorePopupWindow();
            }
        });

    }

    /**
     * webSocket 断线重连的广播接收器
     */
    class WebBreakReceiver extends BroadcastReceiver {

        /**
         * Socket-break broadcasts with the network up show the wait dialog. When "isCintOk" is
         * true, the dialog is closed and connectionLost is set so Back can close a later one. The
         * other action closes the screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Mylog.myLog("  SellandBuyActivity    WebBreakReceiver =>>>>");
            if (intent.getAction().equals("com.galrarel.androidtrade.action.WEB_BREAK_ACTION")) {
                reconnectAllowed = false;
                if (BaseActivity.networkAvailable) {
                    dismissOfflineDialog();
                    showWaitDialog();
                }
                boolean isReconnect = intent.getBooleanExtra("isCintOk", false);
                if (isReconnect && BaseActivity.networkAvailable) {
                    dialogShown = false;
                    waitDialog.cancel();

                    reconnectAllowed = true;
                    HomePriceService.connectionLost = true;

                }

            } else if (intent.getAction().equals("com.hui.androidtrade.outlines")) {
                finish();
            }
        }
    }

    /**
     * Every price broadcast redraws the views, but only a change in the buy price forwards
     * "sell_buy" to the trading fragment as code 291.
     */
    class PriceChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("------------有价变动-------------");
            String oldBuyPrice = priceData.getPriceBuy();
            priceData = priceStore.getPriceDetail(instrumentName);
            updatePriceViews();
            if (!oldBuyPrice.equals(priceData.getPriceBuy())) {

                Message message = new Message();
                message.obj = priceData.getPriceSell() + "_" + priceData.getPriceBuy();

                message.what = 291;
                if (fragment1 != null) {
                    fragment1.handler.sendMessage(message);

                }


            }


        }

    }

    /**
     * Acts as a periodic network check that drives the offline dialog.
     */
    class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!BaseActivity.networkAvailable) {
                showOfflineDialog();
            } else {
                dismissOfflineDialog();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 1 sets the chart name and keys on every visit but loads the chart only once; the two
     * images mark the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        System.out.println("------------:" + position);
        if (position == 1) {
            fragment2.setChartName(priceData.getPriceName());
            fragment2.initChartKeys();
            if (firstPage) {
                fragment2.loadChart();
                firstPage = false;
            }
            unselectImage.setImageResource(R.drawable.selected);
            selectImage.setImageResource(R.drawable.unselected);
        } else {
            unselectImage.setImageResource(R.drawable.unselected);
            selectImage.setImageResource(R.drawable.selected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * getCount and getItem read the activity's fragments field rather than the constructor
     * argument, which here is the same list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

    /**
     * After the first reply, returning to the screen resubscribes and shows loading until the next
     * NEWDEALORDER reply; on the first resume, onCreate has already sent the request.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (!isFirst) {
            if (socketClient != null && socketClient.isConnected()) {
                loadingDialog.show();
                socketClient.send(orderPrefix + subscribeTail);
            }
        }

    }


}
