/*
 * Shows the second level of the filter picker and reuses the same two-pane layout. It receives a
 * title, a list of FilterItem and the parent category's filter key from ScreeningActivity. The
 * left list shows the passed items, and the right expandable list shows the children of the
 * selected item. Choosing a leaf group or any child returns the stored filter key and the chosen
 * id with RESULT_SCREENCHILD_BACK, which ScreeningActivity forwards to its own caller.
 */
package com.welmerex.customerselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.customerselect.model.CustomerConfig;
import com.welmerex.customerselect.model.FilterItem;
import com.welmerex.customerselect.model.LeftChildDataAdapter;
import com.welmerex.customerselect.model.RightChildDataAdapter;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.util.ArrayList;

public class ScreeningChildActivity extends Activity implements View.OnClickListener {

    private ListView leftListView;
    private ArrayList<FilterItem> intentDataList;
    private LeftChildDataAdapter leftDataAdapter;
    
    private ExpandableListView rightListView;
    private ArrayList<FilterItem> rightDataList;
    private RightChildDataAdapter rightDataAdapter;
    
    /**
     * The parent category's filter key. It is returned unchanged as "key" with every selection
     * made on this screen.
     */
    private String intentFilter;
            
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         ActivityUtil.setNoTitle(this);
        setContentView(R.layout.customer_screening);
        initView();
    }
    
    private void initView(){      
        TextView tv_back = (TextView)findViewById(R.id.customer_topbar_tv_left);
        tv_back.setOnClickListener(this);
        TextView tv_title = (TextView)findViewById(R.id.customer_topbar_tv_center);
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        TextView tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
        tv_right.setVisibility(View.GONE);
        
        // This list is the "childdata" extra sent by ScreeningActivity: the children of the group
        // tapped there.
        intentDataList = (ArrayList<FilterItem>)getIntent().getSerializableExtra("childdata");
        intentFilter = getIntent().getStringExtra("filter");
        
        // 左边列表
        leftListView = (ListView)findViewById(R.id.customer_id_screening_list);

        leftDataAdapter = new LeftChildDataAdapter(this, intentDataList);
        leftListView.setAdapter(leftDataAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                leftDataAdapter.selctIndex = position;
                leftDataAdapter.notifyDataSetChanged();
                
                // The right pane is switched to the tapped item's own children, which may be
                // groups with further children.
                rightDataList = intentDataList.get(position).childList;
                if (rightDataList != null) {
                    rightDataAdapter.setData(rightDataList);
                    rightDataAdapter.notifyDataSetChanged();
                }
            }
        });

        
        // 右边二级列表
        rightListView = (ExpandableListView)findViewById(R.id.customer_id_screening_exlist);
        rightListView.setGroupIndicator(null);
        // The first passed item's children fill the right pane before any left row is tapped.
        rightDataList = intentDataList.get(0).childList;
        rightDataAdapter = new RightChildDataAdapter(this, rightDataList);
        rightListView.setAdapter(rightDataAdapter);
        rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {   
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Only a group with no children returns a value. A group with children returns
                // false, so the list expands it and the pick is made in onChildClick.
                int childSize = rightDataList.get(groupPosition).childList.size();
                if(childSize == 0){
                    Intent intentdata = new Intent();
                    intentdata.putExtra("key", intentFilter);//查询类型
                    intentdata.putExtra("value", rightDataList.get(groupPosition).id);//查询值
                    setResult(CustomerConfig.RESULT_SCREENCHILD_BACK, intentdata);//返回条件设置界面
                    back();
                }
                return false;
            }
        });     
        rightListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {    
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                Intent intentdata = new Intent();
                intentdata.putExtra("key", intentFilter);//查询类型
                // The id comes from the child at the clicked group/child position inside the
                // currently shown rightDataList.
                intentdata.putExtra("value", rightDataList.get(groupPosition).childList.get(childPosition).id);//查询值
                // RESULT_SCREENCHILD_BACK is the code ScreeningActivity.onActivityResult checks
                // before it passes the data on.
                setResult(CustomerConfig.RESULT_SCREENCHILD_BACK, intentdata);//返回条件设置界面
                back();
                return false;
            }
        });
        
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
    
    /**
     * Closes with the same slide animation the parent screen uses when it closes.
     */
    private void back(){   
        finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
    
}
