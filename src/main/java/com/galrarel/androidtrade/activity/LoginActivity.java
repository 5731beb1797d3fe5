/*
 * Runs the sign-in screen. It restores the last account, password, server and login type from the
 * "user" preferences, then sends a JSON login command over a WebSocket. On success a SALES account
 * opens BaseActivity at once, and any other account first opens a second socket that loads product
 * and price data. A login tap passes through validateInput, attemptLogin, startLoginAttempt and
 * connectLoginSocket; startLoginAttempt picks the URL, shows the loading dialog and starts the
 * timeout. The reply goes to handleLoginResult, and timeouts and failure codes reach the user as
 * toasts through messageHandler. Server URL, timers, dialog and sockets are shared fields, so
 * startLoginAttempt must run before a login socket is opened.
 */
package com.galrarel.androidtrade.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import lib.logging.core.LogUtil;
import app.trade.core.common.AppGlobals;
import app.pricing.db.ErrorMessages;
import app.pricing.db.PriceDao;
import app.trade.core.session.SessionInfo;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.update.AppUpdateManager;
import com.galrarel.androidtrade.util.AppLanguageUtils;
import com.galrarel.androidtrade.util.FlavorUtils;
import com.galrarel.androidtrade.util.MyApplication;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.view.LoadingDialog;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import net.http.HttpHeader;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as click listener for the root layout and the login button in initViews; onClick
 * tells them apart by view id.
 */
public class LoginActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * 登陆页根布局
     */
    private LinearLayout rootLayout;
    /**
     * 登陆按钮
     */
    private Button loginButton;
    /**
     * 用户名
     */
    private EditText accountEdit;
    /**
     * 密码
     */
    private EditText passwordEdit;


    String socketTag = "websoket";
    /**
     * Session id from the LoginId field of a successful reply, written to preferences under
     * onLineId.
     */
    private String loginId;
    /**
     * Kept in a field so its gravity can be set to centre before it is shown.
     */
    Toast toast;
    /**
     * 行情管理类
     */
    private ErrorMessages quoteManager;
    /**
     * Stores the price data received on the init socket before the main page is opened.
     */
    PriceDao priceHelper;
    /**
     * A new dialog is made on each attempt in startLoginAttempt. Timers and socket callbacks call
     * isShowing on it, so those paths assume an attempt has already started.
     */
    private LoadingDialog progressDialog;

    /**
     * Position becomes serverIndex, saved as spNum.
     */
    private Spinner serverSpinner;
    /**
     * Position becomes loginTypeIndex, saved as typesp. For the flavors hidden in initViews the
     * stored index stays in force.
     */
    private Spinner loginTypeSpinner;

    private RadioGroup accountTypeGroup;
    private RadioButton clientRadio;
    private RadioButton salesRadio;

    /**
     * The "user" file; loadSavedPrefs reads it and saveLoginPrefs rewrites the login keys in it.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * First timeout, started by startLoginAttempt with timeoutMillis; cancelled on a success or a
     * failure code.
     */
    private CountDownTimer connectTimer;
    /**
     * Second, 12-second timeout, started only by fallbackLogin.
     */
    private CountDownTimer loginTimer;
    private Timer pollTimer = null;

    /**
     * 自动填充密码标志
     */
    private boolean autoFilled = false;

    /**
     * Created only on first launch and only outside the Difeng flavor. UpdateCheckTask uses it and
     * is started only from the permission request made right after it is created.
     */
    private AppUpdateManager updater;

    /**
     * 初始化连接
     */
    private WebSocketClient initSocket;
    /**
     * 登录连接
     */
    private WebSocketClient loginSocket = null;

    /**
     * Base WebSocket address: the login socket adds "/LOGIN", the init socket adds the session URL
     * suffix.
     */
    private String serverUrl;
    /**
     * Password typed for an attempt made without a stored one; copied into savedPassword after a
     * successful login.
     */
    private String password = null;
    /**
     * Stored password. When non-null it fills the password field on start and selects the second
     * branch of attemptLogin. It is cleared by a failed login or a delete key, then written back
     * through saveLoginPrefs.
     */
    private String savedPassword = null;

    /**
     * 0 or 1 from the server spinner; with loginTypeIndex it picks one of six URL resources.
     */
    private int serverIndex = 0;
    private int loginTypeIndex = 0;

    public int retryCount = 0;

    /**
     * Opening of the login JSON; attemptLogin appends the quoted account, password, device, role
     * and path.
     */
    String loginPrefix = "{\"COMMAND\":\"LOGINNAME\",\"ACCOUNT\":";
    String loginBody = null;
    String loginMessage = null;
    private String deviceModel;
    private String accountType;
    /**
     * The account from SessionInfo and the closing characters are appended when the init socket
     * connects.
     */
    private String initPrefix = "{\"PATH\":\"INIT\",\"COMMAND\":\"INIT\",\"ACCOUNT\":\"";

    private String[] serverUrls = new String[4];
    /**
     * Written under socketNum: 1 for server 1 in a zh-CN locale, 0 for server 1 elsewhere or after
     * fallbackLogin; server 0 leaves it as it was.
     */
    private int socketNum = 1;

    InputMethodManager inputMethodManager;

    /**
     * Set by the account-type radio group and sent as ACCOUTTYPE. It is separate from accountType,
     * which the server's reply fills.
     */
    private String userRole = "CLIENT";

    /**
     * Socket callbacks and timers post here instead of touching views themselves. The handler is
     * built in a field initializer, so it binds to the looper of the thread that creates the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The 0x112 message fills the account field. 0x1220 reports a timeout, or a failed
                // init socket, and drops the login socket. 0x1221 shows the text for a login
                // result code.
                case 0x112:
                    accountEdit.setText(msg.obj.toString());
                    break;
                case 0x1220:
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_outtime), Toast.LENGTH_SHORT).show();
                    if (loginSocket.isConnected()) {
                        loginSocket.disconnect();
                    }
                    loginSocket = null;
                    break;
                case 0x1221:
                    // Cancelling connectTimer also stops it from starting fallbackLogin after the
                    // server has already answered.
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    if (loginTimer != null) {
                        loginTimer.cancel();
                    }
                    toast = Toast.makeText(LoginActivity.this, getResultMessage(msg.obj.toString()), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Must run first: the indexes, saved account, password, account type and language it loads
        // drive everything below.
        loadSavedPrefs();

        deviceModel = getDeviceModel();
        /**
         * 组件初始化
         */
        initViews();
        /**
         * 首次进入按上次选择的登录类型取服务器地址
         */
        if (loginTypeIndex == 0) {
            // Uses only the login type; a spinner callback or startLoginAttempt later replaces it
            // using both indexes.
            serverUrl = getResources().getString(R.string.spn2url);
        } else {
            serverUrl = getResources().getString(R.string.spn3url);
        }
        quoteManager = new ErrorMessages(LoginActivity.this);
        priceHelper = new PriceDao(LoginActivity.this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        accountEdit.setHintTextColor(0xFF959595);
        passwordEdit.setHintTextColor(0xFF959595);

        // savedAccount is null when no login_name was stored, so the field is emptied.
        if (savedAccount != null) {
            accountEdit.setText(savedAccount);
        } else {
            accountEdit.setText("");
        }

        /**
         * 初始化焦点
         */
        if (SessionInfo.getAccount() != null && savedPassword == null) {
            // The password field gets focus only when a session account exists and no password is
            // stored.
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            // 接受焦点
            passwordEdit.requestFocus();
        }


        /**
         * 初始化路径
         */
        if (FlavorUtils.isDifeng()) {
            // The Difeng flavor lists servers from trade_servers, others from servers; in both
            // cases the saved index is reselected.
            ArrayAdapter<String> adapterSpn = new ArrayAdapter<String>(this, R.layout.layout_spn_login, getResources().getStringArray(R.array.trade_servers));
            serverSpinner.setAdapter(adapterSpn);
            serverSpinner.setSelection(serverIndex);
        } else {
            ArrayAdapter<String> adapterSpn = new ArrayAdapter<String>(this, R.layout.layout_spn_login, getResources().getStringArray(R.array.servers));
            serverSpinner.setAdapter(adapterSpn);
            serverSpinner.setSelection(serverIndex);
        }
        ArrayAdapter<String> adapterTypeSpn = new ArrayAdapter<String>(this, R.layout.layout_spn_login, getResources().getStringArray(R.array.login_type));
        loginTypeSpinner.setAdapter(adapterTypeSpn);
        loginTypeSpinner.setSelection(loginTypeIndex);


        // With a stored password, focus moves to the root so no field is being edited. The field
        // is then prefilled, and autoFilled lets one delete clear it all.
        if (savedPassword != null) {
            focusRoot();
            autoFilled = true;
            passwordEdit.setText(savedPassword);
        }

        // 删除账号时清除密码
        accountEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any delete key in the account field drops the stored password and saves at once,
                // so a changed account is not stored with the old password.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    savedPassword = null;
                    passwordEdit.setText("");
                    saveLoginPrefs();
                }
                // Returning false leaves the key to the EditText, so the character is still
                // deleted.
                return false;
            }
        });

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first delete after autofill clears the whole field; autoFilled then
                // turns false and later deletes act normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && autoFilled) {
                    savedPassword = null;
                    passwordEdit.setText("");
                    saveLoginPrefs();
                    autoFilled = false;
                }
                return false;
            }
        });

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                // Only positions 0 and 1 are handled; any other leaves serverIndex and serverUrl
                // unchanged. Server 0 maps to spn2url or spn3url by login type. Server 1 maps to
                // spn1url or spn5url in a zh-CN locale, and to spn0url or spn4url otherwise.
                // startLoginAttempt uses the same table, so both places must change together.
                switch (position) {
                    case 0:
                        serverIndex = 0;
                        // Clearing the client lets the stored-password branch of attemptLogin
                        // connect again, since that branch opens a socket only when this field is
                        // null.
                        loginSocket = null;
                        if (loginTypeIndex == 0) {
                            serverUrl = getResources().getString(R.string.spn2url);
                        } else if (loginTypeIndex == 1) {
                            serverUrl = getResources().getString(R.string.spn3url);
                        }
                        break;
                    case 1:
                        serverIndex = 1;
                        loginSocket = null;
                        if (isChineseChina()) {
                            if (loginTypeIndex == 0) {
                                serverUrl = getResources().getString(R.string.spn1url);
                            } else if (loginTypeIndex == 1) {
                                serverUrl = getResources().getString(R.string.spn5url);
                            }
                        } else {
                            if (loginTypeIndex == 0) {
                                serverUrl = getResources().getString(R.string.spn0url);
                            } else if (loginTypeIndex == 1) {
                                serverUrl = getResources().getString(R.string.spn4url);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loginTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                // Same table as the server spinner, read with the login type as the changing
                // index. For example, type 1 with server 1 outside zh-CN gives spn4url.
                switch (position) {
                    case 0:
                        loginTypeIndex = 0;
                        loginSocket = null;
                        if (serverIndex == 0) {
                            serverUrl = getResources().getString(R.string.spn2url);
                        } else if (serverIndex == 1) {
                            if (isChineseChina()) {
                                serverUrl = getResources().getString(R.string.spn1url);
                            } else {
                                serverUrl = getResources().getString(R.string.spn0url);
                            }
                        }
                        break;
                    case 1:
                        loginTypeIndex = 1;
                        loginSocket = null;
                        if (serverIndex == 0) {
                            serverUrl = getResources().getString(R.string.spn3url);
                        } else if (serverIndex == 1) {
                            if (isChineseChina()) {
                                serverUrl = getResources().getString(R.string.spn5url);
                            } else {
                                serverUrl = getResources().getString(R.string.spn4url);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 只在第一次登录时更新
        if (AppGlobals.firstLaunch) {
            // The flag is cleared whether or not the updater was made, so later creations of this
            // screen skip the block.
            if (!FlavorUtils.isDifeng()) {
                // 初始化更新模块
                updater = new AppUpdateManager(this);
                requestInstallPermission();
            }
            AppGlobals.firstLaunch = false;
        }
    }

    /**
     * 获取手机设备的品牌和型号
     */
    private String getDeviceModel() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // 获取品牌
        String brand = Build.BRAND;
        // 获取型号
        String model = Build.MODEL;
        return model + "_" + brand;
    }

    /**
     * Count of code-1 results for lastAccount; it blocks new attempts once it reaches 3 while
     * errorReported is set.
     */
    private int failCount = 0;
    private String lastAccount = "";
    private boolean errorReported = false;
    /**
     * True until the init socket's first message arrives. Both timeouts act only while it is true
     * and set it back to true after firing.
     */
    private boolean awaitingResponse = true;
    /**
     * Length of connectTimer in milliseconds: 15000, or 10000 for server 1 in a zh-CN locale.
     */
    private long timeoutMillis = 10000;

    /**
     * 转义 JSON 字符串中的反斜杠和双引号
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 尝试登录
     */
    @SuppressLint("ShowToast")
    private void attemptLogin() {
        // Builds the login JSON from the fields and starts the attempt. Only the first branch
        // connects unconditionally; the stored-password branch connects only when no client is
        // held.
        String account = accountEdit.getText().toString();
        // The counter resets only when a different account is typed. Example: three code-1 replies
        // for "u1" block "u1", but typing "u2" clears the count.
        if (TextUtils.isEmpty(lastAccount)) {
            lastAccount = account;
        } else if (!lastAccount.equals(account)) {
            lastAccount = account;
            errorReported = false;
            failCount = 0;
        }
        // Attempt limit: the toast is shown and no socket is opened.
        if (errorReported && failCount >= 3) {
            toast = Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_exceed5), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // 在没有保存密码的情况下先执行此操作
        if (savedPassword == null) {
            String userName = account;
            password = passwordEdit.getText().toString();
            // With account u and password p the message reads
            // {"COMMAND":"LOGINNAME","ACCOUNT":"u","PASSWORD":"p","PLATFORM":"MobileTrade","MOBILEINFO":"<model_brand>","ACCOUTTYPE":"CLIENT","PATH":"LOGIN"}.
            loginBody = "\"" + escapeJson(userName) + "\",\"PASSWORD\":\"" + escapeJson(password) + "\"" + ","
                    + "\"PLATFORM\":\"MobileTrade\",\"MOBILEINFO\":\"";
            loginMessage = loginPrefix + loginBody + deviceModel + "\",\"ACCOUTTYPE\":\"" + userRole + "\",\"PATH\":\"LOGIN\"}";

            // Runs before the socket exists so serverUrl, the dialog and the timer are already set
            // when connectLoginSocket reads them.
            startLoginAttempt();
            // Both strings come from toString and are non-null, so an existing connected client is
            // dropped and execution falls through to connectLoginSocket.
            if (userName != null && password != null) {
                if (loginSocket != null && loginSocket.isConnected()) {
                    loginSocket.disconnect();
                }
            } else {
                return;
            }
        } else {
            // 在保存密码的情况下第N次者执行此操作
            savedPassword = passwordEdit.getText().toString();
            // The account typed in the field is sent, as in the path above.
            String userName = account;
            loginBody = "\"" + escapeJson(userName) + "\",\"PASSWORD\":\"" + escapeJson(savedPassword) + "\"" + ","
                    + "\"PLATFORM\":\"MobileTrade\",\"MOBILEINFO\":\"";
            loginMessage = loginPrefix + loginBody + deviceModel + "\",\"ACCOUTTYPE\":\"" + userRole + "\",\"PATH\":\"LOGIN\"}";
            startLoginAttempt();
            // Reaching connectLoginSocket here needs a null loginSocket, which a spinner change or
            // a timeout message produces.
            if (loginSocket == null && userName != null && savedPassword != null) {
                if (loginSocket != null && loginSocket.isConnected()) {
                    loginSocket.disconnect();
                }
            } else {
                return;
            }
        }
        connectLoginSocket();
    }

    /**
     * Asks for the install-packages permission. The update check starts only when the permission
     * is granted; a denial opens the system settings page.
     */
    private void requestInstallPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // doInBackground calls checkUpdate off the main thread.
                        new UpdateCheckTask().execute();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions, boolean never) {
                        XXPermissions.startPermissionActivity(LoginActivity.this, deniedPermissions);
                    }
                });
    }

    int pendingCount = 0;
    boolean pendingFlag = false;
    String[] recentValues = new String[2];

    /**
     * 直接连接价格那边，告诉价格服务器，我要开始获取价格了
     */
    private void connectInitSocket() {
        // Opened only after a non-SALES login succeeds. It sends INIT for the session account,
        // takes the product list, then requests prices; the price reply opens the main page.
        Mylog.myLog("*********************************");
        Mylog.myLog("INIT url == " + " 初始化产品信息" + serverUrl + SessionInfo.getUrlSuffix());
        Mylog.myLog("*********************************");
        // This socket sends a different cookie header from the login socket.
        List<HttpHeader> headers = Arrays.asList(new HttpHeader("Cookie1", "session=abcd1"));
        String initUrl = serverUrl + SessionInfo.getUrlSuffix();
        initSocket = new WebSocketClient(URI.create(initUrl), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                String initMessage = initPrefix + SessionInfo.getAccount() + "\"}";
                initSocket.send(initMessage);
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject mObj = new JSONObject(message);
                    String msgResponse = mObj.getString("message");
                    LogUtil.debug("logactivysdnaaaaad" + msgResponse);
                    // Any parsed reply stops both timeouts from acting.
                    awaitingResponse = false;
                    // getString returns nested arrays or objects as text. A reply whose text
                    // starts with a JSON array whose first key begins ItemN is the product list;
                    // anything else is read as the price object.
                    String sub = (String) msgResponse.subSequence(0, 8);
                    if (sub.equals("[{\"ItemN")) {
                        handleInitData(msgResponse);
                    } else {
                        // After prices arrive the socket is closed before the price data is stored
                        // and the main page opened.
                        initSocket.disconnect();
                        openMainWithPrice(mObj.getJSONObject("message"));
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
                // The login timers are already cancelled, so a failure while the loading dialog
                // is up is reported here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    messageHandler.sendEmptyMessage(0x1220);
                }
            }
        }, headers);
        initSocket.connect();
    }

    /**
     * 连接登录服务器并发送登录信息
     */
    private void connectLoginSocket() {
        Mylog.myLog("*********************************");
        Mylog.myLog("login url ==" + serverUrl);
        Mylog.myLog("*********************************");
        Mylog.myLog("*********************************   >>>>> " + isChineseChina());
        List<HttpHeader> headers = Arrays.asList(new HttpHeader("Cookie", "session=abcd"));
        // Listener callbacks read the loginSocket field, not a local, so they use whichever client
        // the field holds when they run.
        loginSocket = new WebSocketClient(URI.create(serverUrl + "/LOGIN"), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                // Sends the message attemptLogin built; a new attempt rebuilds it before
                // reconnecting.
                loginSocket.send(loginMessage);
            }

            @Override
            public void onMessage(String message) {
                try {
                    String msgResponse = new JSONObject(message).getString("message");
                    handleLoginResult(msgResponse);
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
        loginSocket.connect();
    }

    /**
     * Binds views and click handlers, and restores the account-type radio from the stored
     * accountType.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.login_main);
        loginButton = (Button) findViewById(R.id.login_btn);
        accountEdit = (EditText) findViewById(R.id.use_name);
        passwordEdit = (EditText) findViewById(R.id.use_password);
        serverSpinner = (Spinner) findViewById(R.id.login_spinner);
        loginTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        // For these flavors the login type cannot be changed and the saved loginTypeIndex is used.
        if (FlavorUtils.isGfa() || FlavorUtils.isNericoBrothers() || FlavorUtils.isEastern() || FlavorUtils.isYjt() || FlavorUtils.isDifeng()) {
            loginTypeSpinner.setVisibility(View.GONE);
        }

        rootLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // 账号类型
        accountTypeGroup = findViewById(R.id.rg_accout_type);
        clientRadio = findViewById(R.id.rb_client);
        salesRadio = findViewById(R.id.rb_sales);
        accountTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The isChecked checks ignore the callback fired for the button being unchecked.
                switch (checkedId) {
                    case R.id.rb_client:
                        if (clientRadio.isChecked()) {
                            userRole = "CLIENT";
                        }
                        break;
                    case R.id.rb_sales:
                        if (salesRadio.isChecked()) {
                            userRole = "SALES";
                        }
                        break;
                }
            }
        });

        // Only CLIENT and SALES select a button; any other stored value leaves the group as laid
        // out and userRole stays CLIENT.
        if (accountType != null) {
            if (accountType.equals("CLIENT")) {
                clientRadio.setChecked(true);
            } else if (accountType.equals("SALES")) {
                salesRadio.setChecked(true);
            }
        }
    }


    /**
     * Gives focus to the root layout so neither text field holds it.
     */
    private void focusRoot() {
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        // 接受焦点
        rootLayout.requestFocus();
    }


    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        // Both cases hide the keyboard first; a login tap then validates and attempts.
        switch (v.getId()) {
            case R.id.login_main:
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                break;
            case R.id.login_btn:
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                // 检查用户输入内容
                boolean validate = validateInput();
                // A failed check has already shown its toast.
                if (!validate)
                    return;
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 检查用户输入的数据
     */
    @SuppressLint("ShowToast")
    private boolean validateInput() {
        // Checks use trimmed text, but attemptLogin sends the raw text. "  " is rejected as empty,
        // while " abc " passes and is sent with its spaces.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // 检查是否输入账号
        if (account.equals("")) {
            Toast.makeText(this, R.string.nouser, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 检查是否输入密码
        if (password.equals("")) {
            Toast.makeText(this, R.string.nopassword, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private String accountName = "";
    private String savedAccount = "";

    /**
     * Missing keys give null for strings and 0 for the indexes, so a first launch selects server 0
     * and login type 0.
     */
    public void loadSavedPrefs() {
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        savedAccount = prefs.getString("login_name", null);
        savedPassword = prefs.getString("userPass", null);
        serverIndex = prefs.getInt("spNum", 0);
        loginTypeIndex = prefs.getInt("typesp", 0);
        accountType = prefs.getString("userType", null);
        language = prefs.getString("language", null);
    }

    private String language;

    /**
     * 保存收到的价格后打开主页面
     */
    public void openMainWithPrice(JSONObject message) {
        // Stores prices, price info and price time, then applies the server's language and opens
        // BaseActivity.
        priceHelper.updatePrices(message);
        priceHelper.updatePriceInfo(message);
        try {
            // A missing PriceTime is only logged; the page still opens.
            priceHelper.updatePriceTime(message.getString("PriceTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(language)) {
            // simp maps to zh, tra to zh-hant, eng to en; any other code keeps the current
            // language.
            switch (language) {
                case "simp":
                    changeLanguage("zh");
                    break;
                case "tra":
                    changeLanguage("zh-hant");
                    break;
                case "eng":
                    changeLanguage("en");
                    break;
            }
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 跳转到主页面
        Intent intent = new Intent(LoginActivity.this, BaseActivity.class);
        intent.putExtra("usertype", accountType);
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }

    /**
     * 处理登录结果
     *
     * @param msgResponse
     */
    private void handleLoginResult(String msgResponse) {
        try {
            // Reply text is itself JSON. LoginResult "5" means success; any other code goes to the
            // failure path.
            JSONObject jso = new JSONObject(msgResponse);
            String loginResult = jso.getString("LoginResult");
            if (loginResult.equals("5")) {
                // Typing an account other than the session's marks the old session as not valid.
                if (!accountEdit.getText().toString().equals(SessionInfo.getAccount())) {
                    AppGlobals.sessionValid = false;
                }
                loginId = jso.getString("LoginId");
                AppGlobals.fundState = jso.getString("StopLimitMode");
                accountType = jso.getString("AccountType");
                sessionKey = jso.getString("key");
                language = jso.getString("Language");
                accountName = jso.getString("Account");
                // Remembers the typed password only when none was stored, so the next launch
                // autofills it.
                if (savedPassword == null) {
                    savedPassword = password;
                }

                // Timers are stopped before the init socket opens; failures after this point
                // surface through that socket's onError.
                if (connectTimer != null) {
                    connectTimer.cancel();
                }
                if (loginTimer != null) {
                    loginTimer.cancel();
                }
                // Saved before leaving so the new id, key, account type and language persist.
                saveLoginPrefs();

                // The server's AccountType, not the radio choice, picks the route: SALES skips
                // price loading.
                if ("SALES".equals(accountType)) {
                    openSalesMain();
                } else {
                    connectInitSocket();
                }
            } else {
                // The stored password is cleared and saved before the code is shown, so the next
                // launch does not autofill a rejected password.
                progressDialog.dismiss();
                savedPassword = null;
                saveLoginPrefs();
                Message message = new Message();
                message.what = 0x1221;
                // getResultMessage turns this code into text and, for code 1, counts it.
                message.obj = jso.getString("LoginResult");
                messageHandler.sendMessage(message);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 销售账号直接进入主页面
     */
    private void openSalesMain() {
        // Closes any init socket left from an earlier attempt, applies the language, and opens
        // BaseActivity with the account type.
        if (initSocket != null) {
            initSocket.disconnect();
        }
        if (!TextUtils.isEmpty(language)) {
            switch (language) {
                case "eng":
                    changeLanguage("en");
                    break;
                case "tra":
                    changeLanguage("zh-hant");
                    break;
                case "simp":
                    changeLanguage("zh");
                    break;
            }
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(LoginActivity.this, BaseActivity.class);
        intent.putExtra("usertype", accountType);
        startActivity(intent);
        finish();
    }

    private String sessionKey = null;

    /**
     * 根据登录结果码返回提示文字
     */
    private String getResultMessage(String loginResult) {
        String message;
        // Besides choosing text, code 1 clears the password field and counts toward the attempt
        // limit checked in attemptLogin. Codes 2, 3 and 5 only pick a message, and anything else
        // gets the unknown text.
        if (loginResult.equals("1")) {
            savedPassword = null;
            passwordEdit.setText("");
            message = getResources().getString(R.string.upaerror);
            errorReported = true;
            failCount = failCount + 1;
        } else if (loginResult.equals("2")) {
            message = getResources().getString(R.string.stop_user);
        } else if (loginResult.equals("3")) {
            message = getResources().getString(R.string.error_exceed5);
        } else if (loginResult.equals("5")) {
            message = getResources().getString(R.string.regidter_succ);
        } else {
            message = getResources().getString(R.string.regidter_unknown);
        }
        return message;
    }

    /**
     * On API 24 and above the first entry of the system locale list is used; below that, the
     * default locale.
     */
    public boolean isChineseChina() {
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            //7.0有多语言设置获取顶部的语言
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Language zh with country CN gives "zh-CN" and true; zh-TW, or a locale with no country
        // ("zh-"), gives false.
        String lc = locale.getLanguage() + "-" + locale.getCountry();
        if ("zh-CN".equals(lc)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applied to both the activity and the application context, so screens opened next use the
     * same language.
     */
    private void changeLanguage(String language) {
        AppLanguageUtils.changeAppLanguage(LoginActivity.this, language);
        AppLanguageUtils.changeAppLanguage(MyApplication.getContext(), language);
    }

    /**
     * Rewrites every login key in one commit. Fields still null from a failed or first attempt are
     * stored as null, which SharedPreferences treats as removing the key.
     */
    public void saveLoginPrefs() {
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("account", accountName);
        prefsEditor.putString("userId", accountName);
        prefsEditor.putString("login_name", accountEdit.getText().toString());
        prefsEditor.putString("userPass", savedPassword);
        prefsEditor.putInt("spNum", serverIndex);
        prefsEditor.putInt("typesp", loginTypeIndex);
        prefsEditor.putString("onLineId", loginId);
        prefsEditor.putInt("socketNum", socketNum);
        prefsEditor.putString("userType", accountType);
        prefsEditor.putString("key", sessionKey);
        prefsEditor.putString("language", language);
        // commit writes synchronously, so the values are on disk before the following line runs.
        prefsEditor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves again on destroy so the typed account and the current indexes are kept even
        // without a login.
        saveLoginPrefs();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs updater.checkUpdate on a background thread; the pre and post hooks add nothing.
     */
    public class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updater.checkUpdate();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the stored app language before any resource is read.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, AppLanguageUtils.getAppLanguage(newBase)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When returning from the settings page without the install permission still granted, the
        // permission request is made again.
        if (requestCode == XXPermissions.REQUEST_CODE && !XXPermissions.isGranted(this, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            // Sends the user back to settings each time they return without the permission.
            XXPermissions.startPermissionActivity(this, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        }
    }


    /**
     * Called only from connectTimer for server 1 in a zh-CN locale. It switches to spn0url or
     * spn4url by login type and reconnects under a 12-second timer, so the timeout message appears
     * after about 10 + 12 = 22 seconds.
     */
    private void fallbackLogin() {
        socketNum = 0;
        // 自定义计时器
        loginTimer = new CountDownTimer(12000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Reports a timeout only if the dialog is still up and no init reply has arrived.
                boolean timedOut = progressDialog.isShowing() && awaitingResponse;
                if (timedOut) {
                    Message message = new Message();
                    message.what = 0x1220;
                    // 关闭登录加载框
                    progressDialog.dismiss();
                    messageHandler.sendMessage(message);
                    awaitingResponse = true;
                }
            }
        }.start();
        // The URL must change before connectLoginSocket, which reads serverUrl.
        if (loginTypeIndex == 0) {
            serverUrl = getResources().getString(R.string.spn0url);
        } else {
            serverUrl = getResources().getString(R.string.spn4url);
        }
        connectLoginSocket();
    }

    /**
     * 按所选服务器和登录类型确定地址，显示加载框并开始超时计时
     */
    private void startLoginAttempt() {
        // Recomputes serverUrl with the spinner table, sets timeoutMillis and socketNum, shows the
        // dialog, and starts connectTimer.
        if (serverIndex == 0) {
            timeoutMillis = 15000;
            if (loginTypeIndex == 0) {
                serverUrl = getResources().getString(R.string.spn2url);
            } else if (loginTypeIndex == 1) {
                serverUrl = getResources().getString(R.string.spn3url);
            }
        } else if (serverIndex == 1) {
            if (isChineseChina()) {
                socketNum = 1;
                timeoutMillis = 10000;
                if (loginTypeIndex == 0) {
                    serverUrl = getResources().getString(R.string.spn1url);
                } else if (loginTypeIndex == 1) {
                    serverUrl = getResources().getString(R.string.spn5url);
                }
            } else {
                socketNum = 0;
                timeoutMillis = 15000;
                if (loginTypeIndex == 0) {
                    serverUrl = getResources().getString(R.string.spn0url);
                } else if (loginTypeIndex == 1) {
                    serverUrl = getResources().getString(R.string.spn4url);
                }
            }
        }
        // 显示登录中的加载框
        progressDialog = new LoadingDialog(LoginActivity.this, 1, getResources().getString(R.string.logining));
        progressDialog.show();
        // 自定义计时器
        connectTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Server 1 in a zh-CN locale tries the other address instead of reporting a
                // timeout at once.
                if (serverIndex == 1 && isChineseChina()) {
                    fallbackLogin();
                } else {
                    boolean timedOut = progressDialog.isShowing() && awaitingResponse;
                    if (timedOut) {
                        Message message = new Message();
                        message.what = 0x1220;
                        progressDialog.dismiss();
                        messageHandler.sendMessage(message);
                        awaitingResponse = true;
                    }
                }
            }
        }.start();
        // 屏蔽返回键
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallowing the back key keeps the dialog up until a reply, a failure or a timer
                // closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Parses and installs the product list, then asks for prices on the same socket; that reply
     * returns to onMessage and opens the main page.
     */
    private void handleInitData(String message) {
        quoteManager.parseProducts(message);
        quoteManager.initProducts();
        initSocket.send("{\"PATH\":\"INIT\",\"COMMAND\":\"PRICE\",\"ACCOUNT\":\"" + SessionInfo.getAccount() + "\"}");
    }

}
