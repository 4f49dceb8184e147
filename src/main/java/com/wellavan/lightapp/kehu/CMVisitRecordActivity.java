/*
 * Android screen that hides the title bar, inflates the visit-record layout, labels its top bar,
 * and binds a list of visit records to a custom list view through an adapter.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMVisitRecordInfo;
import com.wellavan.lightapp.kehu.model.CMVisitRecordInfoAdapter;

import java.util.ArrayList;

public class CMVisitRecordActivity extends Activity {
	private TextView topBar_tv_left;
	private TextView topBar_tv_center;
	private TextView topBar_tv_right;

	private CustomListview cm_visitrecord_listView;
	private CMVisitRecordInfoAdapter adapter;
	private ArrayList<CMVisitRecordInfo> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this) ;
		setContentView(R.layout.cm_layout_visitrecord);
		// Runs after setContentView because findViewById only searches the inflated layout; called
		// earlier, every lookup returns null.
		initView();
	}
	/**
	 * 初始化view
	 * */
	private void initView(){
		topBar_tv_left= (TextView) findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_center= (TextView) findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_right= (TextView) findViewById(R.id.customer_topbar_tv_right);
		// Only the center and right labels are set here; the left label keeps whatever the layout
		// gives it.
		topBar_tv_center.setText(R.string.cm_str_visitrecord);
		topBar_tv_right.setText(R.string.cm_str_add);
		cm_visitrecord_listView = (CustomListview) findViewById(R.id.cm_visitrecord_listView);
		// The list starts empty with capacity 1, and this class adds no records, so the view opens
		// with no rows.
		dataList = new ArrayList<CMVisitRecordInfo>(1);
		adapter = new CMVisitRecordInfoAdapter(this, dataList);
		cm_visitrecord_listView.setAdapter(adapter);
	}
}
