/*
 * Displays a customer's custom fields read-only: the "cmdetails" list from the intent is rendered
 * into a LinearLayout by CMUtil.addCustomView. When a "cmId" is present, an edit button opens
 * CMCustomerBasicInfoEditActivity with the same details. When that screen returns
 * CM_RESULT_CUSTOMEREDIT_BACK, the list is rebuilt from the edited copy. A share-manager result
 * updates one field view, found by its tag, together with the matching CMDetail. isModify records
 * any such change, and back() then hands the updated list to the caller under
 * CM_RESULT_CUSTOMEREDIT_BACK.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.kehu.view.CustomerShareView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基本信息浏览界面
 */
public class CMCustomerBasicInfoActivity extends Activity implements View.OnClickListener {

	private String cmId;
	private LinearLayout ll_customView_list;
	private TextView topBar_tv_left,topBar_tv_center,topBar_tv_right;
	private ArrayList<CMDetail> cmdetails ; //客户详情拉取的所有自定义字段的内容
	private boolean isModify = false; //判断是否有从基本信息编辑界面过来的数据，如果有则标记为true
	/**
	 * Only read when cmId is present; it is passed unchanged to the edit screen.
	 */
	private HashMap<String, String> jsonHashmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_basicinfo);
		initView();
		initData();
	}
	
	private void initData() {
		
	}

	/**
	 * 初始化控件
	 */
	private void initView(){

		topBar_tv_left = (TextView)findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_left.setOnClickListener(this);
		topBar_tv_center = (TextView)findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_center.setText(R.string.cm_str_basicinfo);
		topBar_tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
		
		cmId = getIntent().getStringExtra("cmId");
		// The edit button appears only for an existing customer id; without one, jsonHashmap stays
		// null and the button is hidden.
		if (cmId != null) { //不为空
			jsonHashmap = (HashMap<String, String>)getIntent().getSerializableExtra("jsonhashmap");
			topBar_tv_right.setText(R.string.cm_str_edit);
			// Clears any icons so the button shows only the edit text.
			topBar_tv_right.setCompoundDrawables(null, null, null, null);
			topBar_tv_right.setOnClickListener(this);
			topBar_tv_right.setVisibility(View.VISIBLE);
		} else { //为空
			topBar_tv_right.setVisibility(View.GONE);
		}
		ll_customView_list = (LinearLayout)findViewById(R.id.cm_id_basicinfo_list);
		cmdetails = (ArrayList<CMDetail>)getIntent().getSerializableExtra("cmdetails");
		CMUtil.addCustomView(this,ll_customView_list, cmdetails, true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case CMConfig.CM_RESULT_CUSTOMEREDIT_BACK: //基本信息编辑成功后再浏览界面的回传参数
			// The edited copy replaces the local list; removeAllViews runs first so the rebuilt
			// fields are not appended after the old ones.
			cmdetails = (ArrayList<CMDetail>)data.getExtras().getSerializable("modifycmdetails");
			ll_customView_list.removeAllViews();
			CMUtil.addCustomView(this,ll_customView_list, cmdetails, true, false);
			isModify = true;
			break;
		case CMConfig.CM_RESULT_SHAREMANAGER_BACK: //客户共享界面回传参数
			String ShareIds = data.getStringExtra("SharedIds"); //共享人ID
			String SharedNames = data.getStringExtra("SharedNames");  //共享人名字
			String code =  data.getStringExtra("code"); 
			// Field views carry their field code as tag; if no view has this tag, neither the view
			// nor cmdetails is changed.
			CustomerShareView customerShareView = (CustomerShareView)ll_customView_list.findViewWithTag(code);
			if (customerShareView != null) {
				customerShareView.setValue(SharedNames);  //显示用户名字
				customerShareView.setSharedIds(ShareIds);
				// Only the first CMDetail whose code matches is updated: value gets the sharer ids
				// and displayvalue gets their names, so the list stays in step with the view.
				for (int i=0;i<cmdetails.size();i++){ //把共享人更新到客户详情集合中；
					if(code != null && code.equals(cmdetails.get(i).code)) {
						cmdetails.get(i).displayvalue = SharedNames;
						cmdetails.get(i).value = ShareIds;
						isModify = true;
						break;
					}
				}
			}
			break;

		default:
			break;
		}
		// The superclass is notified for every result code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent customerBasicInfoEditIntent = null;
		switch (id) {
		case R.id.customer_topbar_tv_left: //返回
			back();
			break;
		case R.id.customer_topbar_tv_right: //编辑基本信息
			customerBasicInfoEditIntent = new Intent(this, CMCustomerBasicInfoEditActivity.class);
			customerBasicInfoEditIntent.putExtra("cmId", cmId);
			customerBasicInfoEditIntent.putExtra("jsonhashmap", jsonHashmap);
			customerBasicInfoEditIntent.putExtra("cmdetails", cmdetails);
			// Request code 0 is not checked on return; onActivityResult tells responses apart by
			// result code.
			startActivityForResult(customerBasicInfoEditIntent, 0);
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;

		default:
			break;
		}
	}
	
	private void back() {
		// A result is set only after a change; otherwise the caller gets the default
		// RESULT_CANCELED.
		if (isModify) {
			Intent it = new Intent();
			it.putExtra("modifycmdetails", cmdetails);
			setResult(CMConfig.CM_RESULT_CUSTOMEREDIT_BACK,it);
		}
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	/**
	 * back() runs before super so the modified details are set as the result before the activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

}
