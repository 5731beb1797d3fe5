/*
 * Searches accounts by number: typed text or a tapped history entry starts a search that downloads
 * the whole account list page by page over a WebSocket and then filters it locally. Each reply
 * goes to parseAccountList, which either stores the page and reconnects for the next one, or, on
 * an empty page, filters, saves the term to history and posts the matches to handler. The handler
 * swaps the history list for the results. Meanwhile a background thread animates progressBar; it
 * shares the loading flag with the parser and the handler. Choosing a result switches the session
 * account and flags BaseActivity to reload.
 */
package com.galrarel.androidtrade.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.HistoryAdapter;
import app.adapter.SearchAdapter;
import app.pricing.db.ErrorMessages;

import app.model.AccountInfo;
import app.trade.core.common.AppGlobals;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.util.AppLanguageUtils;
import com.galrarel.androidtrade.websocket.WebSocketClient;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索类
 */
public class SearchActivity extends Activity implements  View.OnClickListener{
	
	private ImageView backButton,deleteButton;          // 返回、删除按钮
	private TextView searchText,clearText;    // 搜索、清除历史
	private EditText searchEdit;              // 搜索框
	private ListView historyList,searchResultList;        // 历史记录列表、结果列表
	private LinearLayout historyLayout,resultLayout;        // 包含历史记录和结果适配器
	private DecimalFormat priceFormat;
	private WebSocketClient socketClient;
	private String requestJson,account;
	private List<AccountInfo> resultItems = new ArrayList<AccountInfo>();  // 搜索客户信息结果     
	private List<String> historyItems=new ArrayList<String>();// 历史列表信息  
	private ErrorMessages dataStore;                     // 存储历史岐录的数据库
	private HistoryAdapter historyAdapter;            // 列表适配器
	private SearchAdapter resultAdapter;              // 列表适配器
	/**
	 * Created while the activity is constructed on the main thread, so results posted from socket
	 * callbacks are applied to the views on that thread.
	 */
	public Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// arg1 == 1 is the only signal sent, meaning paging finished; obj holds the filtered
			// matches, which replace resultItems here.
			if (msg.arg1 == 1){
				loading = false;	
				resultItems.clear();
				resultItems.addAll((List<AccountInfo>) msg.obj);
				historyLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				progressBar.setProgress(100);
				resultAdapter.notifyDataSetChanged();
			}
		}
	};
	private ProgressBar progressBar;
	@SuppressLint({ "ShowToast", "WrongConstant" })  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		  case R.id.search_back:
			  inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
		      finish();
		      break; 
		  case R.id.search_dele:
			  searchEdit.setText("");
			  break; 
		  case R.id.search_txt:
			  inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
			  // An empty box starts nothing; the keyboard is still hidden.
			  if(searchEdit.length()>0){
				  if(searchEdit.getText().toString().equals("")){
					 String userTip = "用户ID不能为空";
					 Toast.makeText(this, userTip, 1000).show();
					 break;
				  }
				  progressBar.setProgress(0); 
				  startProgress();
				  // Each search pages from the first page into an empty list.
				  pageIndex = 1;
				  allItems.clear();
				  connectSocket();
			  }
			  break;
		  case R.id.search_clear:
			  inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
			  showClearDialog();
			  break;
		  default:
		      break;
		}
	}

	/**
	  * 清除搜索历史提示
	 */
	private void showClearDialog() {
		 // Only the positive button touches storage; the visible list is emptied and the clear
		 // link hidden only when clearHistory reports success. Touching outside does not dismiss
		 // the dialog, but the back key does.
		 Dialog dialog = new AlertDialog.Builder(SearchActivity.this)
				 .setTitle(R.string.isdeletehis)//显示是否确认删除的信息   
				 .setPositiveButton(R.string.AppException03, new AlertDialog.OnClickListener(){ 
					 @Override 
					 public void onClick(DialogInterface dialog,int which) { 
						 if(dataStore.clearHistory()){
							 clearText.setVisibility(View.GONE);
							 historyItems.clear();
							 historyAdapter.notifyDataSetChanged();
						 }
							dialog.cancel();
					 } 
				 })
				 .setNegativeButton(R.string.AppException04, new AlertDialog.OnClickListener(){ 
					 public void onClick(DialogInterface dialog, int which){ 
						 dialog.cancel();  
					 } 
				 }).create();
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setCancelable(true);
		 dialog.show();
    };
    InputMethodManager inputMethodManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custo_search);
		priceFormat = new DecimalFormat("#0.00");
		// 页面初始化
		initViews();
		// 数据初始化
		initData();
		// 历史记录列表监听
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
            	inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
           	 	// Setting the text fires textWatcher first, which shows the delete button; the
           	 	// search then resets paging exactly as the search button does.
           	 	searchEdit.setText(historyItems.get(position));
				progressBar.setProgress(0);
             	startProgress();
             	pageIndex = 1;
             	allItems.clear();
             	connectSocket();
			}
            
        });
		// 返回结果列表监听
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){//点击返回对应的客户
            @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	// Tapping the account already in the session does nothing. Any other account is
            	// stored with its group flag, and needsClientReload makes BaseActivity screens
            	// reload before this one closes.
            	if(!resultItems.get(position).getAccountNo().equals(SessionInfo.getAccount()))
                {
            		SessionInfo.setAccount(resultItems.get(position).getAccountNo());
            		AppGlobals.isGroup = resultItems.get(position).getIsGroup();
            		BaseActivity.needsClientReload=true;
                    finish();
                }				
			}
	
        });
	}
    // 页面初始化
	@SuppressWarnings("deprecation")
	private void initViews() {
		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		historyLayout = (LinearLayout)findViewById(R.id.history_linlay);
		resultLayout = (LinearLayout)findViewById(R.id.searchcust_linlay);		
		backButton = (ImageView)findViewById(R.id.search_back);
		searchEdit = (EditText)findViewById(R.id.search_edit);
		deleteButton = (ImageView)findViewById(R.id.search_dele);
		searchText = (TextView)findViewById(R.id.search_txt);
		clearText = (TextView)findViewById(R.id.search_clear);;
		searchResultList = (ListView)findViewById(R.id.search_list);
		historyList = (ListView)findViewById(R.id.searchhistory_list);
		progressBar = (ProgressBar)findViewById(R.id.searchproBar1);
		// The screen opens showing history; results become visible only after a search completes
		// in handler.
		searchEdit.setText("");
		deleteButton.setVisibility(View.GONE);
		historyLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);	
		searchText.setOnClickListener(this);
		clearText.setOnClickListener(this);
		searchEdit.addTextChangedListener(textWatcher);
	}
	
    // 数据初始化
	private void initData() {		
		// Read once here and sent as ACCOUNT in every page request.
		account=SessionInfo.getAccount();
		dataStore = new ErrorMessages(this); 
		historyItems.clear();
		historyItems.addAll(dataStore.getHistory());
		if(historyItems.size()>0){
			clearText.setVisibility(View.VISIBLE);
		}
		// The adapters hold the same list objects that the code later clears and refills, so those
		// lists must be changed in place and followed by notifyDataSetChanged.
		historyAdapter = new HistoryAdapter(this, historyItems);
		resultAdapter = new SearchAdapter(this, resultItems);
		historyList.setAdapter(historyAdapter);
		searchResultList.setAdapter(resultAdapter);
	}
		
	/**
	  * 监听输入框
	 */
	@SuppressLint("ResourceAsColor")
	private TextWatcher textWatcher =new TextWatcher() {  	                     
		@Override
		public void afterTextChanged(Editable arg0) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}             
		@Override            
		public void onTextChanged(CharSequence s, int start, int before, int count) {         	
			try{                  
		  		// Emptying the box returns to the history view, reloaded from storage so that
		  		// terms saved by recent searches appear.
		  		if (searchEdit.length()>0) {                         	
		  			deleteButton.setVisibility(View.VISIBLE);
		  			searchText.setTextColor(0x9F6633CC);     	                    	             
		  		}else{                         	
		  			deleteButton.setVisibility(View.GONE);
		  			searchText.setTextColor(0x90A8A8A8);
		  			historyLayout.setVisibility(View.VISIBLE);
		  			resultLayout.setVisibility(View.GONE);     
		  			historyItems.clear();
		  			historyItems.addAll(dataStore.getHistory());
		  			historyAdapter.notifyDataSetChanged();
		  		}                     
		  	}catch(Exception e){                 
		  	}             
		}   
    };
    /**
	  * 搜索进度条动画，直到结果返回或接近完成
	 */
    private boolean loading = true;
	int progressTicks =0;
    int progressTotal =0;
    /**
     * Each 50 ms tick raises the step by one and adds it to the total: totals run 1, 3, 6 … 78,
     * 91. The first twelve ticks move the bar by 1+2+…+12 = 78. On the thirteenth tick, about 650
     * ms in, the total 91 reaches 86, so the bar jumps to 95 and the thread ends. A finished
     * search ends it earlier by clearing loading.
     */
    private void startProgress(){
    	progressTicks =0;
        progressTotal =0;
        loading = true;
    	new Thread(){         
    		public void run()
    		{             
    			while(loading){                                           
				progressTotal +=(++progressTicks);                                              
				try{                         
				Thread.sleep(50);                         
				if(progressTotal>=86)
				{                              
					loading = false;	
					progressBar.setProgress(95);
				}else{
					progressBar.incrementProgressBy(progressTicks);
				}                                     
				}catch(Exception e){
				}}
    	}}.start();
    }
    /**
	  * 连接服务器，分页请求客户列表
	 */
    List<AccountInfo> allItems = new ArrayList<AccountInfo>();
    /**
     * Pages are requested from 1 upward; each non-empty page advances this and opens a new
     * connection for the next one, closing the one before. A new search closes the connection of
     * the search still paging.
     */
    private int pageIndex=1;
    private void connectSocket(){
    	try{
    		// The connection of a search still paging is closed before a new one opens, so only
    		// one page request is active at a time.
    		if (socketClient != null) {
    			socketClient.disconnect();
    		}
			// The endpoint is the session's server URL followed by its socket path; a malformed
			// result throws, and the catch below ends this search without a reply.
			URI wAddress = URI.create(SessionInfo.getServerUrl()+SessionInfo.getSocketPath());
			socketClient = new WebSocketClient(wAddress, new WebSocketClient.Listener() {
				@Override
				public void onConnect() {
					// Built per connection so the current pageIndex is sent (a closed connection
					// never gets here); pages hold 15
					// accounts across the whole 000000000–999999999 range for the logged-in
					// account.
					requestJson = "{\"PATH\":\"CUSTOMERSUMMARY\",\"COMMAND\":\"GETACCOUNTLIST\",\"ACCOUNT\":\""+account+"\",\"ACCOUNTFROM\":\"000000000\",\"ACCOUNTTO\":\"999999999\",\"PAGEINDEX\":\""+String.valueOf(pageIndex)+"\",\"PAGESIZE\":\"15\"}";
					 
					// The request is sent only from onConnect, so the page number used is the one
					// current when the connection opens.
					socketClient.send(requestJson);
				}
				@Override
				public void onMessage(String message) {
					parseAccountList(message);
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
		}catch(Exception ex){
		}
    }
	/**
	  * 解析返回的Json数据
	 */
	private void parseAccountList(String pvContent){
		try{
			JSONObject object = new JSONObject(pvContent);
			// Replies must hold a "message" array. If it is missing, or a field below is absent,
			// the exception is printed and paging stops without posting results, so the bar stays
			// at the value the animation reached.
			JSONArray array = object.getJSONArray("message");
			// Results are filled only once the last, empty page arrives, so they appear only after
			// all pages load.
			if(array.length()>0){
				for (int i = 0; i < array.length(); i++) {
					AccountInfo account = new AccountInfo();
					JSONObject jsonObject = array.getJSONObject(i);
					account.setAccountNo(jsonObject.getString("ac_no"));//账号
					account.setName(jsonObject.getString("Name"));//名称
					// ProductType "1" is labelled foreign exchange; every other value is labelled
					// metal.
					if(!jsonObject.getString("ProductType").equals("1")){
						account.setProductType(getResources().getString(R.string.metal));//类别					
					}else{
						account.setProductType(getResources().getString(R.string.foreign_exchange));//类别					
					}
					account.setMarketPL(jsonObject.getString("MarketPL"));//盈亏	
					// NetEquity is parsed as a double and formatted with "#0.00", e.g. "1234.5"
					// becomes "1234.50" and "0.456" becomes "0.46". A non-numeric value throws and
					// abandons the rest of the page.
					account.setNetEquity(String.valueOf(priceFormat.format(Double.parseDouble(jsonObject.getString("NetEquity")))));//净值	
					account.setIsGroup(jsonObject.getString("IsGroup"));	//是否组	
					// allItems and pageIndex are reset when a search starts.
					allItems.add(account);
				}
				// Each page holds up to 15 accounts: pages of 15, 15 and 4 followed by an empty
				// page 4 leave 34 items in allItems.
				pageIndex++;
				connectSocket();
			}else{
				// Matching is a plain substring test on the account number, e.g. "123" matches
				// "001234567". The term is saved to history even when nothing matches.
				List<AccountInfo> found = new ArrayList<AccountInfo>();
				for(AccountInfo item:allItems)
				{
					if(item.getAccountNo().contains(searchEdit.getText().toString()))
				   found.add(item);
				}
				dataStore.addHistory(searchEdit.getText().toString());
				// Stops the animation thread before handler sets the bar to 100, so the thread
				// cannot overwrite the final value.
				loading = false;
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.obj = found;
				handler.sendMessage(msg);				
			}
	    }catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context in the app's stored language, so getResources calls such as the
		// product-type labels resolve in that language.
		super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, AppLanguageUtils.getAppLanguage(newBase)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the socket here stops any further page requests for a search that is still
		// paging.
		if (socketClient != null) {
			socketClient.disconnect();
		}
	}
	
}
