/*
 * Runs the main trading screen: a footer of radio-button tabs that swaps fragments inside the
 * R.id.content frame, plus the price and time services and two broadcast receivers that react to
 * network and server-connection changes. onCreate reads the user type from the launching intent,
 * registers the receivers, starts the services, binds the tabs and shows the first screen. Tab
 * clicks, account switches and the offline broadcast each build a transaction on the shared
 * fragmentTransaction field, usually hiding every known fragment before adding or showing one. The
 * type field decides whether home shows the customer list or the home fragment. The static
 * networkAvailable flag and the instance connected flag decide whether a tab shows its content or
 * the NoInternet fragment.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Locale;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.fragment.AccountFragment;
import com.galrarel.androidtrade.fragment.ChartFragment;
import com.galrarel.androidtrade.fragment.CustomerFragmnt;
import com.galrarel.androidtrade.fragment.DealOrderFragment;
import com.galrarel.androidtrade.fragment.HomeFragment;
import com.galrarel.androidtrade.fragment.LimitedPriceFragment;
import com.galrarel.androidtrade.fragment.NoInternet;
import com.galrarel.androidtrade.fragment.StorageFragment;
import com.galrarel.androidtrade.service.ChartRefreshService;
import com.galrarel.androidtrade.service.HomePriceService;
import com.galrarel.androidtrade.service.TimeService;
import com.galrarel.androidtrade.util.AppLanguageUtils;
import com.galrarel.androidtrade.util.Density;
import com.galrarel.androidtrade.util.Mylog;
import com.galrarel.androidtrade.view.LoadingDialog;
import app.trade.core.session.SessionInfo;

/**
 * CustomerFragmnt reports a chosen customer account through onAccountSelected, and HomeFragment
 * reports a tap back to the customer list through onCustomerClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, CustomerFragmnt.OnAccountSelectListener, HomeFragment.HomeSetListener {

    /**
     * onClick dispatches on these views' ids, and homeTab.performClick() is how onResume and
     * ConnectionReceiver re-enter the home branch of onClick.
     */
    protected RadioButton homeTab, chartTab, storageTab, accountTab, orderTab, limitedPriceTab;

    /**
     * Each fragment is created lazily on first use and kept here so hideFragments can hide it;
     * null means it has not been made in this activity yet.
     */
    protected CustomerFragmnt customerFragment;
    protected HomeFragment homeFragment;
    protected ChartFragment chartFragment;
    protected StorageFragment storageFragment;
    protected AccountFragment accountFragment;
    protected DealOrderFragment dealOrderFragment;
    protected NoInternet noInternetFragment;
    protected LimitedPriceFragment limitedPriceFragment;
    /**
     * Set in showInitialScreen, so every method that begins a transaction relies on onCreate
     * having run first.
     */
    private FragmentManager fragmentManager;
    /**
     * Shared by all methods: each begins a fresh transaction here and commits it, and
     * showLimitedPriceFragment adds to whatever transaction onClick has already begun.
     */
    private FragmentTransaction fragmentTransaction;
    private LinearLayout footerLayout;
    private static FrameLayout contentFrame;
    private ConnectionReceiver connectionReceiver;
    private LoadingDialog reconnectDialog;
    /**
     * Kept so onDestroy and the logged-out dialog can stop the services; startPriceService
     * overwrites priceServiceIntent on every call.
     */
    public Intent timeServiceIntent = null;
    public Intent priceServiceIntent = null;
    /**
     * type comes from the "usertype" intent extra; "SALES" selects the customer list, and any
     * other value gets the home fragment. custSelected is the account the home fragment was last
     * rebuilt for.
     */
    private String type = "", custSelected = "";
    /**
     * True between onPause and onResume; ConnectionReceiver only clicks the home tab directly
     * while this is false.
     */
    boolean inBackground;
    private boolean isSwitching;
    /**
     * Consumed once by showLimitedPriceFragment, which rebuilds the limited price fragment and
     * clears it.
     */
    private boolean refreshPending;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Static, written by InternetStateReceiver from the broadcast's "internet" extra.
     */
    public static boolean networkAvailable = true; // 网络状态
    /**
     * When true, the next home tab click recreates the home fragment (or just shows the customer
     * list for "SALES") and then clears this flag.
     */
    public boolean homeNeedsRebuild = false;
    public static String countryCode;
    InternetStateReceiver internetReceiver;
    /**
     * Set false by a connection-break broadcast and true again when that broadcast reports a
     * successful reconnect.
     */
    boolean connected = true;
    /**
     * Set on reconnect so onResume clicks the home tab once when the activity returns to the
     * foreground.
     */
    boolean pendingHomeClick;
    /**
     * When true, onResume runs restartClientFlow once and clears it.
     */
    public static boolean needsClientReload;

    public static boolean isOnline = true;

    protected static final int MENUID_LOGOUT = 1;
    protected static final int MENUID_CLEARMSG = 2;

    /**
     * Wraps the base context with the saved app language, so resources resolve in that language
     * before onCreate inflates anything.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, AppLanguageUtils.getAppLanguage(newBase)));
    }

    /**
     * Has three paths. A different account with an existing home fragment swaps in a fresh home
     * fragment. The same account with an existing home just shows it again. With no home fragment
     * yet, one is created. Example: with custSelected "A", picking "B" takes the first path and
     * picking "A" again takes the second. Every path sets the session account and restarts the
     * price service.
     */
    @Override
    public void onAccountSelected(CustomerFragmnt fragment, String custNum) {
        footerLayout.setVisibility(View.VISIBLE);
        type = "CLIENT";
        SessionInfo.setUserType(3);
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        // Marks that the user switched. The limited price tab then rebuilds once on its next show,
        // so it picks up the new account.
        isSwitching = true;
        refreshPending = true;
        // The home fragment is only rebuilt when the account really changed, so re-picking the
        // same customer keeps the existing home fragment's state.
        if (!custNum.equals(custSelected) && (homeFragment != null)) {
            SessionInfo.setAccount(custNum);
            custSelected = custNum;
            // Old and new home fragments are removed and added in one transaction, so the
            // container never holds two of them.
            fragmentTransaction.remove(homeFragment);
            homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putBoolean("isStart", true);
            args.putBoolean("isShow", true);
            args.putBoolean("isDialog", true);
            homeFragment.setArguments(args);
            homeFragment.setHomeSetListener(this);
            fragmentTransaction.add(R.id.content, homeFragment);
            fragmentTransaction.show(homeFragment);
            fragmentTransaction.commit();
            startPriceService();
        } else {
            if (homeFragment != null) {
                // The way back to the list cleared the session's customer
                SessionInfo.setAccount(custNum);
                fragmentTransaction.show(homeFragment);
                fragmentTransaction.commit();
                startPriceService();
            } else {
                SessionInfo.setAccount(custNum);
                custSelected = custNum;
                homeFragment = new HomeFragment();
                Bundle args = new Bundle();
                args.putBoolean("isStart", true);
                args.putBoolean("isShow", true);
                args.putBoolean("isDialog", true);
                homeFragment.setArguments(args);
                homeFragment.setHomeSetListener(this);
                fragmentTransaction.add(R.id.content, homeFragment);
                fragmentTransaction.show(homeFragment);
                fragmentTransaction.commit();
                startPriceService();
            }
        }
    }

    /**
     * The dialog is built once and reused on later breaks. The back key is always consumed, and it
     * only dismisses the dialog once HomePriceService.connectionLost is true, which
     * ConnectionReceiver sets on a successful reconnect.
     */
    private void showReconnectDialog() {
        if (reconnectDialog == null) {
            reconnectDialog = new LoadingDialog(BaseActivity.this, 0, BaseActivity.this.getResources().getString(R.string.conagain));
            reconnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (HomePriceService.connectionLost) {
                                reconnectDialog.dismiss();
                            }
                            return true;
                    }
                    return false;
                }
            });
        }
        reconnectDialog.show();
    }

    /**
     * Must run before showInitialScreen, because getMainFragment changes footerLayout and
     * showInitialScreen checks homeTab.
     */
    private void bindViews() {
        contentFrame = (FrameLayout) findViewById(R.id.content);
        homeTab = (RadioButton) findViewById(R.id.radioButton_home1);
        chartTab = (RadioButton) findViewById(R.id.radioButton_chart1);
        storageTab = (RadioButton) findViewById(R.id.radioButton_storage1);
        accountTab = (RadioButton) findViewById(R.id.radioButton_account1);
        orderTab = (RadioButton) findViewById(R.id.radioButton_order);
        limitedPriceTab = (RadioButton) findViewById(R.id.radioButton_limitedprice1);
        footerLayout = (LinearLayout) findViewById(R.id.main_linearlayout_footer);
        // 给按钮设置点击事件
        homeTab.setOnClickListener(this);
        chartTab.setOnClickListener(this);
        storageTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        limitedPriceTab.setOnClickListener(this);
    }

    /**
     * Creates the main fragment only on first call and returns the cached one afterwards. "SALES"
     * gets the customer list with the footer hidden; "CLIENT" and any other type get a home
     * fragment whose three flags are all false, with the footer visible. Footer visibility is only
     * changed when a fragment is created here.
     */
    private Fragment getMainFragment() {
        Fragment mainFragment;
        if (type.equals("CLIENT")) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                Bundle args = new Bundle();
                args.putBoolean("isStart", false);
                args.putBoolean("isShow", false);
                args.putBoolean("isDialog", false);
                homeFragment.setArguments(args);
                homeFragment.setHomeSetListener(this);
                footerLayout.setVisibility(View.VISIBLE);
            }

            mainFragment = homeFragment;
        } else if (type.equals("SALES")) {
            if (customerFragment == null) {
                customerFragment = new CustomerFragmnt();
                customerFragment.setOnAccountSelectListener(this);
                footerLayout.setVisibility(View.GONE);
            }
            mainFragment = customerFragment;
        } else {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                Bundle args = new Bundle();
                args.putBoolean("isStart", false);
                args.putBoolean("isShow", false);
                args.putBoolean("isDialog", false);
                homeFragment.setArguments(args);
                homeFragment.setHomeSetListener(this);
                footerLayout.setVisibility(View.VISIBLE);
            }
            mainFragment = homeFragment;
        }

        return mainFragment;
    }

    /**
     * Queues a hide for every fragment created so far; callers then add or show a single fragment
     * in the same transaction, so only that one is visible after commit.
     */
    private void hideFragments(FragmentTransaction fragTrxn) {
        if (customerFragment != null) {
            fragTrxn.hide(customerFragment);
        }
        if (homeFragment != null) {
            fragTrxn.hide(homeFragment);
        }
        if (chartFragment != null) {
            fragTrxn.hide(chartFragment);
        }
        if (storageFragment != null) {
            fragTrxn.hide(storageFragment);
        }
        if (accountFragment != null) {
            fragTrxn.hide(accountFragment);
        }
        if (dealOrderFragment != null) {
            fragTrxn.hide(dealOrderFragment);
        }
        if (limitedPriceFragment != null) {
            fragTrxn.hide(limitedPriceFragment);
        }
        if (noInternetFragment != null) {
            fragTrxn.hide(noInternetFragment);
        }
    }

    /**
     * Uses replace rather than add, so whatever was in the container is removed and the main
     * fragment (or NoInternet when offline at startup) becomes its only content.
     */
    private void showInitialScreen() {
        isSwitching = false;
        refreshPending = false;
        homeTab.setChecked(true);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (networkAvailable) {
            fragmentTransaction.replace(R.id.content, this.getMainFragment());
        } else {
            if (noInternetFragment == null) {
                noInternetFragment = new NoInternet();
            }
            fragmentTransaction.replace(R.id.content, noInternetFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Unlike getMainFragment, this always creates a new instance, with isShow true. The caller
     * must remove the old instance and add the new one in its own transaction. onClick calls it
     * only when type is not "SALES", so there only the home branches run.
     */
    private void rebuildHomeFragment() {
        if (type.equals("CLIENT")) {
            homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putBoolean("isStart", false);
            args.putBoolean("isShow", true);
            args.putBoolean("isDialog", false);
            homeFragment.setArguments(args);
            homeFragment.setHomeSetListener(this);
            footerLayout.setVisibility(View.VISIBLE);
        } else if (type.equals("SALES")) {
            customerFragment = new CustomerFragmnt();
            customerFragment.setOnAccountSelectListener(this);
            footerLayout.setVisibility(View.GONE);
        } else {
            homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putBoolean("isStart", false);
            args.putBoolean("isShow", true);
            args.putBoolean("isDialog", false);
            homeFragment.setArguments(args);
            homeFragment.setHomeSetListener(this);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same action also carries a "time" extra that ClearMsgActivity's clock receiver reads;
     * this receiver only looks at the "internet" extra.
     */
    private void registerInternetReceiver() {
        internetReceiver = new InternetStateReceiver();
        IntentFilter filter = new IntentFilter("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION");
        registerReceiver(internetReceiver, filter);
    }

    /**
     * Forces the client type and takes the account from the session rather than from a list
     * selection. Both branches add a fresh home fragment with all three flags true; the branch
     * only decides whether an old home fragment is removed first.
     */
    private void restartClientFlow() {
        type = "CLIENT";
        SessionInfo.setUserType(3);
        fragmentTransaction = fragmentManager.beginTransaction();
        custSelected = SessionInfo.getAccount();
        hideFragments(fragmentTransaction);
        isSwitching = true;
        refreshPending = true;
        if (homeFragment != null) {
            fragmentTransaction.remove(homeFragment);
            homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putBoolean("isStart", true);
            args.putBoolean("isShow", true);
            args.putBoolean("isDialog", true);
            homeFragment.setArguments(args);
            homeFragment.setHomeSetListener(this);
            fragmentTransaction.add(R.id.content, homeFragment);
            fragmentTransaction.show(homeFragment);
            fragmentTransaction.commit();
        } else {
            homeFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putBoolean("isStart", true);
            args.putBoolean("isShow", true);
            args.putBoolean("isDialog", true);
            homeFragment.setArguments(args);
            homeFragment.setHomeSetListener(this);
            fragmentTransaction.add(R.id.content, homeFragment);
            fragmentTransaction.show(homeFragment);
            fragmentTransaction.commit();
        }
        footerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the customer list. It hides the footer, clears the session account and switches
     * type to "SALES". The customer fragment is created once and later just shown again, so its
     * state survives repeated round trips. The refresh flag makes the limited price tab rebuild on
     * its next show.
     */
    @Override
    public void onCustomerClick(HomeFragment fragment) {
        footerLayout.setVisibility(View.GONE);
        type = "SALES";
        isSwitching = true;
        refreshPending = true;
        SessionInfo.clearAccount();
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (customerFragment == null) {
            customerFragment = new CustomerFragmnt();
            customerFragment.setOnAccountSelectListener(this);
            fragmentTransaction.add(R.id.content, customerFragment);
        }
        fragmentTransaction.show(customerFragment);
        fragmentTransaction.commit();
        startPriceService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioButton_home1:
                fragmentTransaction = fragmentManager.beginTransaction();
                hideFragments(fragmentTransaction);
                if (networkAvailable && connected) {
                    // The rebuild happens only on the first home click after the flag is set;
                    // later clicks fall through to the plain show path.
                    if (homeNeedsRebuild) {
                        Fragment target;
                        if (type.equals("SALES")) {
                            target = getMainFragment();
                            fragmentTransaction.show(target);
                        } else {
                            fragmentTransaction.remove(homeFragment);
                            rebuildHomeFragment();
                            fragmentTransaction.add(R.id.content, homeFragment);
                            fragmentTransaction.show(homeFragment);
                        }
                        homeNeedsRebuild = false;
                    } else {
                        // A main fragment first made here (the app started offline) is added too.
                        Fragment target = getMainFragment();
                        if (!target.isAdded()) {
                            fragmentTransaction.add(R.id.content, target);
                        }
                        fragmentTransaction.show(target);
                    }
                } else {
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                        fragmentTransaction.show(noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                }
                break;
            case R.id.radioButton_chart1:
                fragmentTransaction = fragmentManager.beginTransaction();
                hideFragments(fragmentTransaction);
                if (networkAvailable && connected) {
                    if (chartFragment == null) {
                        chartFragment = new ChartFragment();
                        // A newly added fragment is visible by default, which is why only the
                        // reuse branch calls show.
                        fragmentTransaction.add(R.id.content, chartFragment);
                    } else {
                        fragmentTransaction.show(chartFragment);
                    }
                } else {
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                }
                break;
            case R.id.radioButton_order:
                fragmentTransaction = fragmentManager.beginTransaction();
                if (networkAvailable && connected) {
                    if (dealOrderFragment == null) {
                        hideFragments(fragmentTransaction);
                        dealOrderFragment = new DealOrderFragment();
                    } else if (dealOrderFragment.isVisible()) {
                        break;
                    } else {
                        hideFragments(fragmentTransaction);
                        fragmentTransaction.remove(dealOrderFragment);
                        dealOrderFragment = new DealOrderFragment();
                    }
                    fragmentTransaction.add(R.id.content, dealOrderFragment);
                    fragmentTransaction.show(dealOrderFragment);

                } else {
                    hideFragments(fragmentTransaction);
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                }
                break;
            case R.id.radioButton_storage1:
                fragmentTransaction = fragmentManager.beginTransaction();
                if (networkAvailable && connected) {
                    if (storageFragment == null) {
                        hideFragments(fragmentTransaction);
                        storageFragment = new StorageFragment();
                    } else if (storageFragment.isVisible()) {
                        break;
                    } else {
                        hideFragments(fragmentTransaction);
                        fragmentTransaction.remove(storageFragment);
                        storageFragment = new StorageFragment();
                    }
                    fragmentTransaction.add(R.id.content, storageFragment);
                    fragmentTransaction.show(storageFragment);

                } else {
                    hideFragments(fragmentTransaction);
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                }
                break;
            case R.id.radioButton_account1:
                fragmentTransaction = fragmentManager.beginTransaction();
                if (networkAvailable && connected) {
                    if (accountFragment == null) {
                        hideFragments(fragmentTransaction);
                        accountFragment = new AccountFragment();
                    } else if (accountFragment.isVisible()) {
                        break;
                    } else {
                        hideFragments(fragmentTransaction);
                        fragmentTransaction.remove(accountFragment);
                        accountFragment = new AccountFragment();
                    }
                    fragmentTransaction.add(R.id.content, accountFragment);
                    fragmentTransaction.show(accountFragment);

                } else {
                    hideFragments(fragmentTransaction);
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                }
                break;
            case R.id.radioButton_limitedprice1:
                fragmentTransaction = fragmentManager.beginTransaction();
                hideFragments(fragmentTransaction);
                if (networkAvailable && connected) {
                    showLimitedPriceFragment();
                } else {
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                }
                break;
            default:
                break;
        }
        // The single commit covers whichever branch ran, including the empty transaction from the
        // early breaks and the default case.
        fragmentTransaction.commit();
    }

    /**
     * Adds to onClick's open transaction and does not commit itself. The session user type is
     * passed under "usetype". Example: after an account switch, refreshPending is true, so the
     * next tap removes the old fragment, adds a new one and clears the flag; taps after that just
     * show it.
     */
    private void showLimitedPriceFragment() {
        if ((limitedPriceFragment) == null) {
            limitedPriceFragment = new LimitedPriceFragment();
            Bundle b = new Bundle();
            b.putString("usetype", SessionInfo.getUserType());
            limitedPriceFragment.setArguments(b);
            fragmentTransaction.add(R.id.content, limitedPriceFragment);
        } else {
            // isVisible still reflects the screen before this transaction commits, so a tap while
            // the tab is already showing does not trigger the rebuild.
            if (refreshPending && !limitedPriceFragment.isVisible()) {
                refreshPending = false;
                fragmentTransaction.remove(limitedPriceFragment);
                limitedPriceFragment = new LimitedPriceFragment();
                Bundle b = new Bundle();
                b.putString("usetype", SessionInfo.getUserType());
                limitedPriceFragment.setArguments(b);
                fragmentTransaction.add(R.id.content, limitedPriceFragment);
            }
            fragmentTransaction.show(limitedPriceFragment);
        }
    }

    /**
     * Order matters here. requestWindowFeature and applyDensity come before setContentView, so the
     * window has no title and inflation uses the adjusted density. type is read before
     * showInitialScreen needs it. bindViews runs before showInitialScreen, which uses the tabs and
     * the footer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeService.isOffline = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        applyDensity();
        setContentView(R.layout.main);
        type = getIntent().getStringExtra("usertype");
        Locale locale = getResources().getConfiguration().locale;
        countryCode = locale.getCountry();
        System.out.println("获取到的系統語言--------------" + countryCode + "   userType  = " + type);
        // Receivers are registered before the services start, so broadcasts the services send
        // right away are not missed.
        registerInternetReceiver();
        registerConnectionReceiver();
        startPriceService();
        startTimeService();
        bindViews();
        showInitialScreen();
    }

    private void startTimeService() {
        timeServiceIntent = new Intent(this, TimeService.class);
        startService(timeServiceIntent);
    }

    /**
     * All three actions go to ConnectionReceiver.
     */
    private void registerConnectionReceiver() {
        connectionReceiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrarel.androidtrade.action.WEB_BREAK_ACTION");
        filter.addAction("com.hui.androidtrade.outlines");
        filter.addAction("com.hui.androidtrade.reconnection");
        registerReceiver(connectionReceiver, filter);
    }

    /**
     * These items are added, but onKeyDown consumes the menu key and onOptionsItemSelected returns
     * false for every item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENUID_LOGOUT, Menu.NONE, getResources().getString(R.string.baseActivity01));
        menu.add(0, MENUID_CLEARMSG, Menu.NONE, getResources().getString(R.string.baseActivity02));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters both receivers and stops the services through the last stored intents; an intent
     * naming the same service class is enough to stop it, even if that service was started with a
     * different intent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Activity----> 关闭了");
        // 取消广播注册
        unregisterReceiver(internetReceiver);
        unregisterReceiver(connectionReceiver);
        stopService(priceServiceIntent);
        stopService(timeServiceIntent);
    }

    /**
     * Example: mExitTime starts at 0, so the first back press shows the toast and records the
     * time; a second press 1500 ms later finishes the activity, while one 2500 ms later only shows
     * the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { // 是否触发按键为back键
            if ((System.currentTimeMillis() - mExitTime) > 2000) { // 如果两次按键时间间隔大于2秒,则不退出
                Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show(); // 将mExitTime的值更新为当前点击按键时的系统时间
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true; // 拦截事件
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
    }

    /**
     * Deferred work runs before super.onResume. A reconnect that happened while in the background
     * clicks the home tab here, then a pending client reload rebuilds the home fragment.
     */
    @Override
    protected void onResume() {
        inBackground = false;
        if (pendingHomeClick) {
            homeTab.performClick();
            pendingHomeClick = false;
        }
        if (needsClientReload) {
            restartClientFlow();
            needsClientReload = false;
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Appends to the shared content frame; does nothing until bindViews has set contentFrame.
     */
    public void setContentLayout(View layout) {
        if (contentFrame != null) {
            contentFrame.addView(layout);
        }
    }

    public void applyDensity() {
        Density.setDefault(this);
    }

    /**
     * Each call builds a new intent and calls startService again. If the service is already
     * running, this re-delivers a start request to it rather than creating a second instance.
     */
    public void startPriceService() {
        priceServiceIntent = new Intent(this, HomePriceService.class);
        startService(priceServiceIntent);
    }

    /**
     * An "internet" value of "false" clears networkAvailable and switches the screen to NoInternet
     * straight away. "true" only sets the flag, so NoInternet stays until the user taps a tab. Any
     * other value is ignored.
     */
    @SuppressLint("ShowToast")
    class InternetStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.galrarel.androidtrade.action.TIME_CHANGED_ACTION".equals(action)) {

                String networkInfo = intent.getExtras().getString("internet");

                if (networkInfo.equals("false")) {
                    networkAvailable = false;
                    fragmentTransaction = fragmentManager.beginTransaction();
                    hideFragments(fragmentTransaction);
                    if (noInternetFragment == null) {
                        noInternetFragment = new NoInternet();
                        fragmentTransaction.add(R.id.content, noInternetFragment);
                    } else {
                        fragmentTransaction.show(noInternetFragment);
                    }
                    // The broadcast can arrive after the activity's state was saved, where a plain
                    // commit would throw, so state loss is allowed here.
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (networkInfo.equals("true")) {
                    networkAvailable = true;
                }
            }
        }
    }

    /**
     * Handles two kinds of broadcast. On a connection break, it marks the activity disconnected
     * and shows the reconnect dialog while the network is up. When the break broadcast also
     * carries isCintOk true, it closes the dialog, marks the activity connected and reloads the
     * home tab.
     */
    class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.galrarel.androidtrade.action.WEB_BREAK_ACTION")) {
                connected = false;
                Mylog.myLog("  baseactivity    WebBreakReceiver==");
                if (networkAvailable) {
                    Mylog.myLog("  baseactivity    WebBreakReceiver= 连接断开，正在打开重连窗口");
                    showReconnectDialog();
                }
                if (intent.getBooleanExtra("isCintOk", false) && networkAvailable) {
                    Mylog.myLog("  baseactivity    WebBreakReceiver= 重连接成功，正在关闭重连窗口");
                    reconnectDialog.cancel();
                    connected = true;
                    // pendingHomeClick is set even when the click below runs at once, so the next
                    // onResume clicks the home tab once more.
                    pendingHomeClick = true;
                    // Setting this lets the back key dismiss the reconnect dialog the next time it
                    // appears.
                    HomePriceService.connectionLost = true;

                    if (!inBackground) {
                        homeTab.performClick();
                    }

                }
            } else if (intent.getAction().equals("com.hui.androidtrade.outlines")) {
                // On the logged-out broadcast, the price and chart services stop at once. A
                // non-cancellable dialog then waits for the user. Its button opens LoginActivity,
                // stops the time service and finishes this activity.
                TimeService.skipExit = true;
                stopService(priceServiceIntent);
                Intent i = new Intent(BaseActivity.this, ChartRefreshService.class);
                stopService(i);
                Dialog outloginDialog = new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.out_line_title).setMessage(R.string.out_line).setPositiveButton(R.string.out_line_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int i) {
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                        stopService(timeServiceIntent);
                        finish();
                        dialog.cancel();
                    }
                }).create();
                outloginDialog.setCanceledOnTouchOutside(false);
                outloginDialog.setCancelable(false);
                outloginDialog.show();
            }

        }

    }

}
