/*
 * Shows a two-pane filter picker: the left list holds filter category names and the right
 * expandable list holds the items of the selected category. The data comes from a cached JSON file
 * when it exists and parses, and otherwise from an HTTP request whose reply reaches the handler on
 * the main thread. filterdataList is index-aligned with the left rows, so a left position selects
 * both the right-hand items and the filter key. Tapping an item with children opens
 * ScreeningChildActivity and forwards its result. Tapping a leaf returns the key and value to the
 * caller with RESULT_SCREEN_BACK.
 */
package com.welmerex.customerselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.customerselect.http.CustomerHttpThread;
import com.welmerex.customerselect.http.ReqCustomerEvent;
import com.welmerex.customerselect.http.event.ReqFilterTypeEvt;
import com.welmerex.customerselect.http.event.RspFilterTypeEvt;
import com.welmerex.customerselect.model.CustomerConfig;
import com.welmerex.customerselect.model.FilterData;
import com.welmerex.customerselect.model.FilterItem;
import com.welmerex.customerselect.model.LeftDataAdapter;
import com.welmerex.customerselect.model.RightDataAdapter;
import com.welmerex.customerselect.util.CustomerUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;

public class ScreeningActivity extends Activity implements View.OnClickListener {
    
    private ListView leftListView;
    private ArrayList<String> leftDataList;
    private LeftDataAdapter leftDataAdapter;
    
    private ExpandableListView rightListView;
    private ArrayList<FilterItem> rightDataList;
    private RightDataAdapter rightDataAdapter;
    
    private CustomDialog progressDialog;
    private Handler handler;
    /**
     * Entry N holds the filter key and item list for left row N. The left click and group click
     * both index into it with a left-row position.
     */
    private ArrayList<FilterData> filterdataList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.customer_screening);
        initHandler();
        initView();
    }
    
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case ReqCustomerEvent.CUSTOMER_REQ_FILTERTYPE:// 获取筛选项条件及筛选值
                    RspFilterTypeEvt filterTypeRspEvt = (RspFilterTypeEvt)msg.obj;
                    // On an invalid reply both lists keep their current contents, but the progress
                    // dialog is still dismissed below.
                    if(filterTypeRspEvt.isValidResult()){
                        leftDataList = filterTypeRspEvt.getFilterTextList();
                        if(leftDataList != null){
                            leftDataAdapter.setData(leftDataList);
                            leftDataAdapter.notifyDataSetChanged();
                        }
                        filterdataList = filterTypeRspEvt.getFilterDataList();
                        // The first category's items are shown by default, matching an initial
                        // left selection of row 0.
                        rightDataList = filterdataList.get(0).filterItemList;
                        if(rightDataList != null){
                            rightDataAdapter.setData(rightDataList);
                            rightDataAdapter.notifyDataSetChanged();
                        }
                    }
                    dismissProgressDialog();
                    break;
                default:
                    break;
                }
            }
            
        };
    }
    
    private void initView(){      
        TextView tv_back = (TextView)findViewById(R.id.customer_topbar_tv_left);
        tv_back.setOnClickListener(this);
        TextView tv_title = (TextView)findViewById(R.id.customer_topbar_tv_center);
        tv_title.setText(R.string.customer_str_screening);
        TextView tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
        tv_right.setVisibility(View.GONE);
        
        // 左边列表
        leftListView = (ListView)findViewById(R.id.customer_id_screening_list);
        leftDataList = new ArrayList<String>(1);
        leftDataAdapter = new LeftDataAdapter(this, leftDataList);
        leftListView.setAdapter(leftDataAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The selected row is kept on the adapter so that onGroupClick can read it later
                // to pick the filter key for the result.
                leftDataAdapter.selctIndex = position;
                leftDataAdapter.notifyDataSetChanged();
                
                rightDataList = filterdataList.get(position).filterItemList;
                if(rightDataList != null){
                    rightDataAdapter.setData(rightDataList);
                    rightDataAdapter.notifyDataSetChanged();
                }
            }
        });
        
        // 右边二级列表
        rightListView = (ExpandableListView) findViewById(R.id.customer_id_screening_exlist);
        // Passing null removes the default expand arrow from group rows.
        rightListView.setGroupIndicator(null);
        rightDataList = new ArrayList<FilterItem>(1);
        rightDataAdapter = new RightDataAdapter(this, rightDataList);
        rightListView.setAdapter(rightDataAdapter);
        rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // An item with children drills down to the child screen; an item with an empty
                // child list is itself the chosen value.
                int childsize = rightDataList.get(groupPosition).childList.size();
                if (childsize > 0) {
                    Intent intent = new Intent(ScreeningActivity.this,ScreeningChildActivity.class);
                    intent.putExtra("title",rightDataList.get(groupPosition).name);
                    intent.putExtra("childdata", rightDataList.get(groupPosition).childList);
                    // Passes the current category's filter key so the child screen can return it
                    // as "key" alongside its chosen value.
                    intent.putExtra("filter", filterdataList.get(leftDataAdapter.selctIndex).filter);
                    // Request code 0 is not checked; onActivityResult branches only on the result
                    // code.
                    startActivityForResult(intent,0);
                    overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                }else{
                    Intent intentdata = new Intent();
                    intentdata.putExtra("key", filterdataList.get(leftDataAdapter.selctIndex).filter);//查询类型
                    intentdata.putExtra("value", rightDataList.get(groupPosition).id);//查询值
                    setResult(CustomerConfig.RESULT_SCREEN_BACK, intentdata);//返回条件设置界面
                    back();
                }
                // Returning false leaves the click to ExpandableListView's default handling.
                return false;
            }
        });

        toGetdata();
    }
    
    //获取筛选语句
    private void toGetdata(){
        // The cached filter definition lives at a fixed path under the app's file root.
        String jsonpath = Global.getGlobal().getFileRootPath()+CustomerConfig.PATH_FILTERDATA;
        boolean isSuccess=false;
        // The network is skipped only when the file exists and parseFilterJson reports success.
        // parseFilterJson fills the two fresh lists created just before it.
        if(new File(jsonpath).exists()){
            String jsonStr = FileUtil.readFile(jsonpath,this);   
            leftDataList = new ArrayList<String>(1);
            filterdataList = new ArrayList<FilterData>(1);
            isSuccess = CustomerUtil.parseFilterJson(jsonStr, leftDataList, filterdataList);
        }
        if(isSuccess){
            if(leftDataList != null){
                leftDataAdapter.setData(leftDataList);
                leftDataAdapter.notifyDataSetChanged();
            }
            rightDataList = filterdataList.get(0).filterItemList;
            if(rightDataList != null){
                rightDataAdapter.setData(rightDataList);
                rightDataAdapter.notifyDataSetChanged();
            }
        }else{
            // The dialog stays up until the handler receives CUSTOMER_REQ_FILTERTYPE and calls
            // dismissProgressDialog.
            showProgressDialog();   
            // The auth token is read from preferences and defaults to an empty string when absent.
            String auth_code = ActivityUtil.getPreference(this, "_token","");
            ReqFilterTypeEvt filterTypeEvt = new ReqFilterTypeEvt(auth_code);
            new CustomerHttpThread(handler,filterTypeEvt).start();
        }
    }
    
    
    private void showProgressDialog() {
        // A new dialog is created on each call. dismissProgressDialog nulls the field, so a second
        // dismiss does nothing.
        progressDialog = new CustomDialog(this);
        progressDialog.setMessage("");       
        progressDialog.show(false);
    }
    
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            back();
            break;
        }
        return super.onKeyDown(keyCode,event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog outliving the activity when it is destroyed before the
        // reply arrives.
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child screen's key/value data is re-sent as RESULT_SCREEN_BACK, so the caller sees
        // one result code whether the value came from this level or the child level.
        switch (resultCode) {
        case CustomerConfig.RESULT_SCREENCHILD_BACK:
            setResult(CustomerConfig.RESULT_SCREEN_BACK, data);
            back();
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.customer_topbar_tv_left:
            back();
            break;

        default:
            break;
        }
    }
    
    
    private void back(){     
        finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
}
