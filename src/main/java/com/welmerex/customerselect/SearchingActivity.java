/*
 * Runs a keyword search for customers and shows paged results with load-more. Each request sends
 * the parameter map from the intent with the query text, page number and shortcut key written into
 * it. The request runs on CustomerHttpThread, and its reply passes through a per-request handler
 * that drops replies from superseded searches before the shared handler appends the results.
 * Tapping a result returns its id and name with RESULT_SEARCH_BACK. The button beside the field is
 * a cancel button while the field is empty and a search button otherwise, and onClick tells the
 * two apart by its label.
 */
package com.welmerex.customerselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.customerselect.http.CustomerHttpThread;
import com.welmerex.customerselect.http.ReqCustomerEvent;
import com.welmerex.customerselect.http.event.ReqQueryDataEvt;
import com.welmerex.customerselect.http.event.RspQueryDataEvt;
import com.welmerex.customerselect.model.CustomerConfig;
import com.welmerex.customerselect.model.CustomerInfo;
import com.welmerex.customerselect.model.CustomerInfoAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchingActivity extends Activity implements View.OnClickListener {
    private EditText searchEt;
    private Button cancelBut;
    
    private CustomListview listView;
    private CustomerInfoAdapter adapter;
    private ArrayList<CustomerInfo> dataList;
    /**
     * curpage is the last page requested, stepped back when a load-more fails. totalPage comes
     * from the latest response. Each new search resets both to 1.
     */
    private int curpage = 1, totalPage = 1; // 加载更多相关
    /**
     * Incremented by each new search. A request remembers the value it was sent with, and its
     * reply is ignored once this has moved on.
     */
    private int queryGen;
    /**
     * Shared across requests and changed in place. Each request overwrites "queryStr",
     * "page.currentPage" and "shortcutKey" in it.
     */
    private HashMap<String, String> paramHashMap;
    private String currentShort;//查询id
    private LinearLayout ll_nodata;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        
        setContentView(R.layout.customer_searching);
        
        paramHashMap = (HashMap<String, String>)getIntent().getSerializableExtra("jsonHashmap");
        currentShort = getIntent().getStringExtra("shortcutKey");
        
        initHandler();
        initView();
    }
    
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case ReqCustomerEvent.CUSTOMER_REQ_QUERYDATA:// 获取更多查询结果
                    RspQueryDataEvt querydataRspEvt = (RspQueryDataEvt) msg.obj;
                    if (querydataRspEvt.isValidResult()) {
                        // An unparsable total falls back to 1, which hides load-more.
                        totalPage = Utils.parseToInt(querydataRspEvt.totalPage, 1);
                        if (curpage >= totalPage) {
                            listView.hiddenMore();
                        } else if(!listView.getIsHistoryShow()){
                            listView.showMore();
                        }
            
                        if (querydataRspEvt.customerList != null) {
                            // Results are appended page after page. A new search clears dataList
                            // first, so page 1 starts from an empty list.
                            dataList.addAll(querydataRspEvt.customerList);
                            // An empty list after appending means the search found nothing, so the
                            // no-data panel replaces the list.
                            if (dataList.size() == 0) {
                                ll_nodata.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                ll_nodata.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if (curpage > 1) {
                        // A failed load-more steps back one page so the next attempt asks for it
                        // again. For example, page 3 fails, curpage becomes 2, and the next
                        // onHistory increments it back to 3.
                        curpage--;
                    }
                    // Called on success and failure alike, so the list always leaves its
                    // loading-more state.
                    listView.onHistoryComplete();
                    break;
                default:
                    break;
                }
            }

        };
    }
    
    private void initView() {
        searchEt = (EditText) findViewById(R.id.customer_id_et_searchtext);
        showInput(searchEt);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // IME_NULL covers the Enter key. Requiring a null event or ACTION_DOWN makes one
                // Enter press, which sends both down and up, search only once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    consumed = true;
                    String queryStr = searchEt.getText().toString().trim();
                    if(queryStr.length()>0 && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)){
                        paramHashMap.put("queryStr",queryStr);
                        // The reset order matters. The generation is bumped and the page state and
                        // list are cleared before the request, so late replies from the previous
                        // search are dropped and cannot append to the new results.
                        queryGen++;
                        curpage = 1;
                        totalPage = 1;
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        toGetData(curpage);
                        hideInput(); 
                    }
                }
                return consumed;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() { 
            // True while the button shows the cancel label. It starts true to match an empty
            // field, and the label is changed only when emptiness flips.
            private boolean isnull = true;
            @Override         
            public void onTextChanged(CharSequence s, int start, int before,int count) { 
            } 

            @Override     
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
            } 

            @Override     
            public void afterTextChanged(Editable s) { 
                if(TextUtils.isEmpty(s)){ 
                    if(!isnull){
                        cancelBut.setText(R.string.customer_str_cancel);
                        isnull = true;
                    }
                }else{ 
                    if(isnull){
                        cancelBut.setText(R.string.customer_str_search);
                        isnull = false;
                    }
                } 
            } 
        }); 
        
        cancelBut = (Button) findViewById(R.id.customer_id_but_cancel);
        cancelBut.setOnClickListener(this);
        
        ll_nodata = (LinearLayout) findViewById(R.id.customer_id_search_nodata);
        
        listView = (CustomListview) findViewById(R.id.customer_id_search_listView);
        
        dataList = new ArrayList<CustomerInfo>(1);
        adapter = new CustomerInfoAdapter(this, dataList);
        listView.setAdapter(adapter);
        // Hidden until a reply shows that more than one page exists.
        listView.hiddenMore();
        // 刷新，停止刷新start
        listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not reload anything; it ends the refresh at once.
                listView.onRefreshComplete("");
            }
        });

        // 加载更多为查询结果
        listView.setonHistoryListener(new CustomListview.onHistoryListener() {
            @Override
            public void onHistory() {
                // Each load-more asks for the next page only while pages remain. Otherwise it
                // hides the footer and ends the loading state straight away.
                if (curpage < totalPage) {
                    curpage++;
                    toGetData(curpage);
                } else {
                    listView.hiddenMore();
                    listView.onHistoryComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is one ahead of the data, so position 1 maps to dataList index
                // 0.
                CustomerInfo userinfo  = dataList.get(position-1);
                Intent intentdata = new Intent();
                intentdata.putExtra("cmid", userinfo.id);
                intentdata.putExtra("name", userinfo.name);
                setResult(CustomerConfig.RESULT_SEARCH_BACK, intentdata);
                // Ends with finish() alone, so the close animation used by back() is not applied.
                finish();
            }
        });
    }
    
    /**
     * 获取查询后的数据
     * @param pageNo 页码
     */
    private void toGetData(int pageNo) {
        String auth_code = ActivityUtil.getPreference(SearchingActivity.this, "_token","");
        paramHashMap.put("page.currentPage", String.valueOf(pageNo));
        paramHashMap.put("shortcutKey", currentShort);
        ReqQueryDataEvt querydataEvt = new ReqQueryDataEvt(auth_code, paramHashMap);
        // The generation at send time is captured so that the reply can be matched against the
        // current search.
        final int gen = queryGen;
        Handler reqHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (gen == queryGen) {
                    // Calls the shared handler directly, so the reply is processed on this
                    // handler's thread. That is the main thread, because toGetData runs from UI
                    // callbacks.
                    handler.handleMessage(msg);
                }
            }
        };
        new CustomerHttpThread(reqHandler, querydataEvt).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            back();
            break;
        }
        return super.onKeyDown(keyCode, event);
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer_id_but_cancel://搜索
                // The button's current label decides its role: with the search label it runs a
                // search, and otherwise it closes the screen.
                if(getString(R.string.customer_str_search).equals(cancelBut.getText().toString())){
                    String queryStr = searchEt.getText().toString().trim();
                    if(queryStr.length()>0){
                        paramHashMap.put("queryStr",queryStr);
                        queryGen++;
                        curpage = 1;
                        totalPage = 1;
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        toGetData(curpage);
                        hideInput();
                    }
                    // An empty trimmed query under the search label does nothing and does not
                    // close the screen.
                    break;
                }
                hideInput();
                back();
                break;
            
        default:
            break;
        }
    }

    // finish frame animation
    private void back() {
        finish();
        // Closes with a fade-in and slide-down transition rather than the slide used by the
        // screening screens.
        overridePendingTransition(android.R.anim.fade_in,R.anim.slide_down_out);
    }

    private void showInput(EditText editText){
        editText.setFocusable(true);  
        editText.setFocusableInTouchMode(true);  
        editText.requestFocus(); 
        showInputEx();

    }
    private void showInputEx(){
        // The keyboard is requested 100 ms after focus is requested rather than straight away.
        new Handler().postDelayed(new Runnable() {  
            public void run() {  
                InputMethodManager inputManager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(searchEt, 0x0002);  
            }  
        }, 100); 
    }

    private void hideInput(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if(getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
