/*
 * Lets the user pick employees from the offline employee store to share a customer with, and sends
 * the pick to the server. getData loads and sorts the employees and marks the ones whose ids
 * arrived in "SharedIds" as not selectable; initView wires the searchable main list, the letter
 * side bar and a horizontal strip of picks. Both lists share the same EmpInfo objects through
 * selectempInfos, so their check flags stay in step. Confirming starts a CMHttpThread whose reply
 * comes back through the Handler, and a successful share returns the merged ids and names to the
 * caller. The screening and department pages report back through onActivityResult.
 */
package com.wellavan.lightapp.kehu.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerShareEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerShareEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.model.PositionInfo;
import com.wellavan.lightapp.kehu.share.model.ShareConfig;
import com.wellavan.lightapp.kehu.share.model.ShareManagerListAdapter;
import com.wellavan.lightapp.kehu.share.model.ShareManagerSelectListAdapter;
import com.wellavan.lightapp.kehu.share.view.HorizontalListView;
import com.wellavan.lightapp.kehu.share.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * 类描述： 客户分享分享Activity<br>
 * 
 */
public class ShareManagerActivity extends Activity implements
		View.OnClickListener {
	// 控件声明：
	private TextView share_topbar_tv_left; // topbar左按钮
	private TextView share_topbar_tv_center; // topbar中间
	private TextView share_topbar_tv_right; // topbar右按钮
	private ImageView share_topbar_iv_right;// topbar右侧图片按钮
	private ListView share_sharemanager_lv; // 分享ListView
	private TextView share_search_nodata; // 搜索无数据TextView
	private HorizontalListView share_sharemanager_lv_select; //选择分享列表
	private RelativeLayout share_sharemanager_rl_position; // 根据部门搜索
	private EditText share_sharemanager_et; // 搜索
	private LinearLayout share_sharemanager_ll_select; //列表布局
	private Button share_sharemanager_btn_select; // 确定按钮
	private CustomDialog progressDialog; //进度提示框
	
	/**
	 * Letter index on the right; touching a letter scrolls the main list to the first row in that
	 * section.
	 */
	private SideBar sideBar;							// 右侧字母
	private TextView share_customershare_dialog;
	private PinyinComparator pinyinComparator;			//升序
	
 	/**
 	 * SharedIds and SharedNames hold comma-separated values from the starting Intent; cmId is the
 	 * customer id sent with the share request.
 	 */
 	private String SharedNames,SharedIds,cmId;			// 已分享人员
	/**
	 * SharedIds split on commas, for example "12,40" gives {"12","40"}; an empty SharedIds gives
	 * one empty element.
	 */
	private String[] SharedIdss;
	private MyAlertDialog alertDialog;					//操作结果提示框
	/**
	 * True while a position or job screen from ShareManagerScreeningActivity is in force;
	 * filterData then searches only the screened employees.
	 */
	private boolean screeningflag;						//筛选标识
	/**
	 * Screen values returned by the screening page and passed again to queryEmpSelectAll on every
	 * search.
	 */
	private String screenPositionSelect, screenJobSelect;
	/**
	 * Value from the starting Intent, passed on to the department page and returned on success.
	 */
	private String code;
	private Handler handler;
	/**
	 * Comma-joined ids and names of the picks, built only when the confirm button is pressed.
	 */
	private StringBuilder selectEmpIds,selectEmpNames;
	/**
	 * Passed to the screening page and replaced by what it returns; both are null until the first
	 * screening result.
	 */
	private ArrayList<PositionInfo> positionlist ,joblist;

	/**
	 * empInfos is the list first given to the main adapter; selectempInfos holds the picked rows,
	 * as the same objects the main list shows.
	 */
	private ArrayList<EmpInfo> empInfos ,selectempInfos;				// 全部人员
	private ShareManagerListAdapter adapter ;
	private ShareManagerSelectListAdapter selectListAdapter ;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.share_layout_sharemanager);
		// The order matters: initView builds adapters over the lists that getData fills, and the
		// confirm label reads selectempInfos.size().
		initHandler();
		getData();
		initView();
	}

	/**
	 * 
	 * 方法描述：处理网络请求返回数据 <br>
	 */
	private void initHandler() {
		 // Created on the UI thread, so CMHttpThread replies are handled here on that thread.
		 handler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				
				super.handleMessage(msg);
				
				switch (msg.what) {
					case CMReqEvent.CM_REQ_CUSTOMER_SHARE:{
						
						CMRspCustomerShareEvt respCustAttEvt = (CMRspCustomerShareEvt) msg.obj;
						// A result that is not valid shows no dialog; only the progress dialog is
						// closed.
						if (respCustAttEvt.isValidResult()) {
							String code = respCustAttEvt.code;
							String message = respCustAttEvt.message;
							
							// Server code "1" means the share succeeded and leads to the dialog
							// that returns the result; any other code shows the server message and
							// keeps the page open.
							if (code.equals("1")) {
								dismissProgressDialog();
								customerShareDialog(message,true);
							} else {
								dismissProgressDialog();
								customerShareDialog(message,false);
							}
						} 
						// Runs on every reply; dismissProgressDialog clears its field, so a second
						// call does nothing.
						dismissProgressDialog();
					}break;

					default:
						break;
				}
			}
		};
	}


	/**
	 * 
	 * 方法描述：获取数据 <br>
	 */
	private void getData() {
		// 已分享人员 id
		Intent intent = getIntent();
		SharedIds = intent.getStringExtra("SharedIds");
		if(SharedIds != null){
			// Only split when present; with no extra SharedIdss stays null, and the check below
			// tests SharedIds first.
			SharedIdss = SharedIds.split(",");
		}
		cmId = intent.getStringExtra("cmId");
		SharedNames = intent.getStringExtra("SharedNames");
		code = intent.getStringExtra("code");
		
		pinyinComparator = new PinyinComparator();
		selectempInfos = new ArrayList<EmpInfo>();
 
		// filledData sets each row's sortLetters, which the pinyin comparator and the side bar
		// sections use.
		empInfos = filledData(OfflineDataManager.getInstance(this).queryEmpAll());
		Collections.sort(empInfos, pinyinComparator);
		if (SharedIds != null &&  SharedIdss.length > 0) {
			
			for(int i = 0 ; i < empInfos.size() ; i++){
				for (int j = 0; j < SharedIdss.length; j++) {
					 
					// The inner loop ends at the first matching shared id with checkable "0"; with
					// no match the last pass leaves "1". Example: ids {"3","7"} and employee "7"
					// gives "1" at j=0, then "0" at j=1.
					if (empInfos.get(i).id != null && empInfos.get(i).id.equals(SharedIdss[j])) {
						 
						 empInfos.get(i).checkable = "0";
						 break;
					}else{
						empInfos.get(i).checkable = "1";
						 
					}
				}
			}
		}else{
			// With nothing already shared, every employee can be picked.
			for(int i = 0 ; i < empInfos.size() ; i++){
				empInfos.get(i).checkable = "1";
				 
			}
		}
	}

	/**
	 * 
	 * 方法描述：控件功能初始化 <br>
	 */
	private void initView() {
		
		share_topbar_tv_left = (TextView) findViewById(R.id.share_topbar_tv_left);
		share_topbar_tv_left.setOnClickListener(this);
		
		share_topbar_tv_center = (TextView) findViewById(R.id.share_topbar_tv_center);
		
		share_topbar_tv_right = (TextView) findViewById(R.id.share_topbar_tv_right);
		share_topbar_tv_right.setOnClickListener(this);
		share_customershare_dialog = (TextView) findViewById(R.id.share_customershare_dialog);
		
		share_topbar_tv_left.setText(getResources().getString(R.string.share_str_customrshare_cancle));
		share_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_choose));
		share_topbar_tv_right.setText(getResources().getString(R.string.share_str_customrshare_select));
		
		share_topbar_iv_right = (ImageView) findViewById(R.id.share_topbar_iv_right);
		share_sharemanager_lv = (ListView) findViewById(R.id.share_sharemanager_lv);
		share_search_nodata = (TextView) findViewById(R.id.share_sharemanager_tv_nodata);
		share_sharemanager_lv_select = (HorizontalListView) findViewById(R.id.share_sharemanager_lv_select);
		
		share_sharemanager_rl_position = (RelativeLayout) findViewById(R.id.share_sharemanager_rl_position);
		share_sharemanager_rl_position.setOnClickListener(this);

		share_sharemanager_ll_select = (LinearLayout) findViewById(R.id.share_sharemanager_ll_select);
		share_sharemanager_btn_select = (Button) findViewById(R.id.share_sharemanager_btn_select);
		// Label shows the pick count, for example "确定(0)" at start.
		share_sharemanager_btn_select.setText("确定("+selectempInfos.size()+")");
		share_sharemanager_btn_select.setOnClickListener(this);
		
		sideBar = (SideBar) findViewById(R.id.share_customershare_sidebar);
		sideBar.setTextView(share_customershare_dialog);
 
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no employee sorts under that letter, so the list does not move.
				if (position != -1) {
					share_sharemanager_lv.setSelection(position);
				}
			}
		});
		
		share_sharemanager_et = (EditText) findViewById(R.id.share_sharemanager_et);
		share_sharemanager_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke reruns the filter, and each run queries the offline store again.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		 
		// 分享客户列表全部人员 
		adapter = new ShareManagerListAdapter(this, empInfos);
		// The adapter's list is later swapped by adapter.setData from filterData and
		// onActivityResult, so click handlers read adapter.getList() rather than empInfos.
		share_sharemanager_lv.setAdapter(adapter);
		
		// 选择分享列表
		selectListAdapter = new ShareManagerSelectListAdapter(this, selectempInfos);
		share_sharemanager_lv_select.setAdapter(selectListAdapter);
		// 分享客户列表 点击事件
		share_sharemanager_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EmpInfo empInfo = new EmpInfo();
				 ArrayList<EmpInfo> empInfos = adapter.getList();
				// Rows with checkable "0" (already shared) ignore clicks; a null check flag counts
				// as not picked.
				if (empInfos.get(position).checkable!= null && "1".equals(empInfos.get(position).checkable) ) {
					if (empInfos.get(position).check == null || "0".equals(empInfos.get(position).check)) {
						
						empInfo = empInfos.get(position);
						empInfo.check = "1";
						empInfos.set(position, empInfo);
						adapter.notifyDataSetChanged();
						// Adds the row object itself, so the strip and the main list show the same
						// EmpInfo.
						selectempInfos.add(empInfo);
						selectListAdapter.notifyDataSetChanged();
						
					// The strip and the confirm label follow the pick count; at zero the strip is
					// hidden and the label is not updated.
					if (selectempInfos.size() > 0 ) {
							
							share_sharemanager_ll_select.setVisibility(View.VISIBLE);
							share_sharemanager_btn_select.setText("确定("+selectempInfos.size()+")");
						}else{
							share_sharemanager_ll_select.setVisibility(View.GONE);
						}
						
					}else{
						
						empInfo = empInfos.get(position);
						empInfo.check = "0";
						empInfos.set(position, empInfo);
						adapter.notifyDataSetChanged();
						// Unpicking removes strip entries by id, so it works even after a search
						// has reloaded the row objects.
						for (int i = 0 ; i < selectempInfos.size(); i++) {
							
							if (selectempInfos.get(i).id.equals(empInfo.id)) {
								selectempInfos.remove(i);
							}
						}
						selectListAdapter.notifyDataSetChanged();
						if (selectempInfos.size() > 0 ) {
							
							share_sharemanager_ll_select.setVisibility(View.VISIBLE);
							share_sharemanager_btn_select.setText("确定("+selectempInfos.size()+")");
						}else{
							share_sharemanager_ll_select.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		
		// 选择分享列表 点击事件
		share_sharemanager_lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Finds the tapped pick by its index in selectempInfos, clears its check flag and
				// puts that object back into the main list by id.
				EmpInfo empInfo = new EmpInfo();
				ArrayList<EmpInfo> empInfos =adapter.getList();
				for (int i = 0 ; i < selectempInfos.size(); i++) {
					
					if (i == position) {
						empInfo = selectempInfos.get(i);
						empInfo.check = "0";
						break;
					}
				}
				
				// The replacement keeps the main list's row and the strip object the same
				// instance, so the cleared flag shows in both.
				for (int i = 0 ; i < empInfos.size(); i++) {
					if (empInfo != null) {
						
						if (empInfo.id.equals(empInfos.get(i).id)) {
							empInfos.set(i, empInfo);
							break;
						}
					}
				}
				// Removed by reference; the object came from selectempInfos itself.
				selectempInfos.remove(empInfo);
				adapter.notifyDataSetChanged();
				selectListAdapter.notifyDataSetChanged();
				if (selectempInfos.size() > 0 ) {
					
					share_sharemanager_ll_select.setVisibility(View.VISIBLE);
					share_sharemanager_btn_select.setText("确定("+selectempInfos.size() + ")");
				}else {
					share_sharemanager_ll_select.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 
	 * 方法描述：添加排序首字母 <br>
	 * 
	 * @param empInfos 人员列表
	 * @return ArrayList<EmpInfo> 返回类型
	 * **/
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> empInfos) {
		// Works in place and returns the same list. Each code must hold at least one character:
		// "wang" gives "W", "3li" gives "#".
		for (int i = 0; i < empInfos.size(); i++) {
			// 取编码首字母
			String sortString = empInfos.get(i).code.substring(0, 1)
					.toUpperCase();
			// Only the 26 ASCII letters keep their own section; any other first character goes
			// under "#".
			if (sortString.matches("[A-Z]")) {
				// 正则表达式，判断首字母是否为A到Z
				empInfos.get(i).sortLetters = sortString.toUpperCase();
			} else {
				empInfos.get(i).sortLetters = "#";
			}
		}
		return empInfos;

	}

	/**
	 * 
	 * 方法描述：搜索按钮 <br>
	 * 
	 * @param filterStr 字符串
	 * 
	 */
	private void filterData(String filterStr) {
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();
		EmpInfo sort_add = new EmpInfo();
		ArrayList<EmpInfo> empInfos = new ArrayList<EmpInfo>();
		// When screened, the search starts from a fresh copy of the screened employees. Otherwise
		// it starts from a fresh copy of all employees.
		if (screeningflag) {
			// Each search rebuilds rows from the store, so check and checkable are set again below
			// from selectempInfos and SharedIdss rather than kept on the old objects.
			empInfos = filledData(OfflineDataManager.getInstance(this)
					.queryEmpSelectAll(screenPositionSelect, screenJobSelect));
		} else {
			empInfos = filledData(OfflineDataManager.getInstance(this).queryEmpAll());
		}

		// 根据输入框输入值的改变来过滤搜索
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows every employee in the current screen.
			filterDateList.clear();
			ArrayList<EmpInfo> allEmpInfos = empInfos;
			
			// A row is marked picked if its id matches any pick; the inner loop stops at the
			// match, otherwise the last pass leaves "0".
			if (selectempInfos != null && selectempInfos.size() > 0) {
				for (int i = 0; i < allEmpInfos.size(); i++) {
					for (int j = 0; j < selectempInfos.size(); j++) {
						if (allEmpInfos.get(i).id != null && allEmpInfos.get(i).id.equals(selectempInfos.get(j).id)) {
							allEmpInfos.get(i).check = "1";
							break;
						} else {
							allEmpInfos.get(i).check = "0";
						}
					}
				}
			} else {
				for (int i = 0; i < filterDateList.size(); i++) {
					allEmpInfos.get(i).check = "0";
				}
			}
			
			// 已分享的设置为不可选状态
			if (SharedIds != null && SharedIdss.length > 0) {
				// Same already-shared marking as in getData, redone on the new rows.
				for (int i = 0; i < allEmpInfos.size(); i++) {
					for (int j = 0; j < SharedIdss.length; j++) {
						if (allEmpInfos.get(i).id != null
								&& allEmpInfos.get(i).id.equals(SharedIdss[j])) {
							allEmpInfos.get(i).checkable = "0";
							break;
						} else {
							allEmpInfos.get(i).checkable = "1";
						}
					}
				}
			} else {
				for (int i = 0; i < allEmpInfos.size(); i++) {
					allEmpInfos.get(i).checkable = "1";
				}
			}
			
			// Sorted by the pinyin comparator before the adapter gets the list, so side bar
			// positions match the rows.
			filterDateList.addAll(allEmpInfos);
			share_sharemanager_lv.setVisibility(View.VISIBLE);
			share_search_nodata.setVisibility(View.GONE) ;
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		} else {
			filterDateList.clear();
			// Scans every row from the store; the matching rule is described below.
			for (EmpInfo sortModel : empInfos) {
				String name = sortModel.name;
				String code = sortModel.code;
				// A row matches when the lower-cased name contains the lower-cased query, or when
				// code starts with the query as typed.
				if (name.toLowerCase().indexOf(filterStr.toString().toLowerCase()) != -1
						|| name.toLowerCase().startsWith(filterStr.toString().toLowerCase())
						|| code.startsWith(filterStr.toString())) {

					filterDateList.add(sortModel);
				}
			}
			// Matching rows get the same pick and already-shared flags as in the empty-query
			// branch.
			if (selectempInfos != null && selectempInfos.size() > 0) {
				for (int i = 0; i < filterDateList.size(); i++) {
					for (int j = 0; j < selectempInfos.size(); j++) {
						if (filterDateList.get(i).id != null && filterDateList.get(i).id.equals(selectempInfos.get(j).id)) {
							filterDateList.get(i).check = "1";
							break;
						} else {
							filterDateList.get(i).check = "0";
						}
					}
				}
			} else {
				for (int i = 0; i < filterDateList.size(); i++) {
					filterDateList.get(i).check = "0";
				}
			}	
			// 已分享的设置为不可选状态
			if (SharedIds != null && SharedIdss.length > 0) {
				for (int i = 0; i < filterDateList.size(); i++) {
					for (int j = 0; j < SharedIdss.length; j++) {
						if (filterDateList.get(i).id != null
								&& filterDateList.get(i).id.equals(SharedIdss[j])) {
							filterDateList.get(i).checkable = "0";
							break;
						} else {
							filterDateList.get(i).checkable = "1";
						}
					}
				}
			} else {
				for (int i = 0; i < filterDateList.size(); i++) {
					filterDateList.get(i).checkable = "1";
				}
			}
			// With no match the list is hidden and the no-data text shown, and the adapter keeps
			// its previous data.
			if (filterDateList.size() > 0) {
				share_sharemanager_lv.setVisibility(View.VISIBLE);
				share_search_nodata.setVisibility(View.GONE);
				// 根据a-z进行排序
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			} else {
				share_sharemanager_lv.setVisibility(View.GONE);
				// 查询数据为空
				share_search_nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * 方法描述：点击事件 <br>
	 * 
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_sharemanager_rl_position:
														// 根据部门查询
			Intent intentselect = new Intent(this,ShareSelectByDepartmentActivity.class);
			// Null values are sent as empty strings, so the department page always receives both
			// extras.
			if (SharedNames != null && !"".equals(SharedNames)) {
				intentselect.putExtra("SharedNames", SharedNames);
			} else {
				intentselect.putExtra("SharedNames", "");
			}
			if (SharedIds != null && !"".equals(SharedIds)) {
				intentselect.putExtra("SharedIds", SharedIds);
			}else{
				intentselect.putExtra("SharedIds", "");
			}
			intentselect.putExtra("code", code);
			intentselect.putExtra("cmId", cmId);
			
			startActivityForResult(intentselect, ShareConfig.SHARESELECTBYDEPARTMENT_REQ_BACK);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.share_sharemanager_btn_select://确定
				// Joins the picks in order, for example ids "5" and "9" become "5,9"; with no
				// picks both strings are empty.
				selectEmpIds = new StringBuilder();
				selectEmpNames = new StringBuilder();
				for (int i = 0 ; i < selectempInfos.size(); i++) {
					if (i > 0 ) {
						selectEmpIds.append(",");
						selectEmpNames.append(",");
					}
					selectEmpIds.append(selectempInfos.get(i).id);
					selectEmpNames.append(selectempInfos.get(i).name);
				}
 				
				// The token stored under "_token", or an empty string when none is stored.
				String auth_code = ActivityUtil.getPreference(
						this, "_token", "");
				// Without a customer id no request is sent and no dialog is shown; the reply
				// arrives at the Handler.
				if (cmId != null && !"".equals(cmId)){
					CMReqCustomerShareEvt reqCustomerShareEvt = new CMReqCustomerShareEvt(auth_code,
							cmId, selectEmpIds.toString());
					new CMHttpThread(handler, reqCustomerShareEvt).start();
					showProgressDialog();
				}
				break;

		case R.id.share_topbar_tv_left:									//取消
			back();
			break;

		case R.id.share_topbar_tv_right:								//筛选
			// Tells the screening page which ids to treat as taken: the existing SharedIds plus
			// the ids joined at the last confirm, if any.
			Intent intentscreening = new Intent(this,ShareManagerScreeningActivity.class);
			intentscreening.putExtra("positionlist", positionlist);
			intentscreening.putExtra("joblist", joblist);
			
			if (SharedIds != null && !"".equals(SharedIds)) {
				if (selectEmpIds != null && !"".equals(selectEmpIds.toString())) {
					intentscreening.putExtra("SharedIds", SharedIds  + ","  + selectEmpIds.toString());
				}else{
					intentscreening.putExtra("SharedIds", SharedIds);
				}
			}else{
				if (selectEmpIds != null && !"".equals(selectEmpIds.toString())) {
					intentscreening.putExtra("SharedIds", selectEmpIds.toString());
				}
			}
		
			// onActivityResult switches on resultCode, so this request code 102 is not checked
			// there.
			startActivityForResult(intentscreening, 102);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	// 启动进度条
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	// 关闭进度条
	private void dismissProgressDialog() {
		// Clearing the field lets the Handler call this more than once.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 
	 * 方法描述：分享结果提示框 <br>
	 * 
	 * @param message 提示内容
	 * @param flag  true：分享成功,false:分享失败
	 */
	private void customerShareDialog(String message, final boolean flag){
		alertDialog = new MyAlertDialog(this, "提示", message, MyAlertDialog.TYPE_ONE,
				new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button3:
							// The success branch sets the activity result before closing; the
							// failure branch only closes the dialog.
							if (flag) {
								alertDialog.dismiss();
								Intent intent = new Intent();
								if (SharedNames != null && !"".equals(SharedNames)) {
									// New names come first and existing names after, for example
									// "Li,Wang" when Li was picked and Wang was already shared.
									intent.putExtra("SharedNames", selectEmpNames.toString() + "," + SharedNames);
								}else{
									intent.putExtra("SharedNames", selectEmpNames.toString());
								}
								if (SharedIds != null && !"".equals(SharedIds)) {
									// Ids are joined the other way round: existing ids first, then
									// the new ones, for example "12,40,9".
									intent.putExtra("SharedIds", SharedIds  + "," + selectEmpIds.toString());
								}else{
									intent.putExtra("SharedIds", selectEmpIds.toString());
								}
								intent.putExtra("code", code);
								// The caller gets CM_RESULT_SHAREMANAGER_BACK with the merged ids,
								// names and code.
								setResult(CMConfig.CM_RESULT_SHAREMANAGER_BACK, intent);
								back();
							}else{
								alertDialog.dismiss();
							}
							break;

						default:
							break;
						}
						
					}
				});
		alertDialog.show();
	
	}
 

	/**
	 * 
	 * 方法描述：关闭当前页面 <br>
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		// After the default handling, back() also runs finish and sets the slide animation.
		super.onBackPressed();
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<EmpInfo> filterDateList;
		// Results are told apart by resultCode, not requestCode.
		switch (resultCode) {
		
		case ShareConfig.SHAREMANAGER_SHAREMANAGERSCREENING_RESULT :
			filterDateList = new ArrayList<EmpInfo>();
			
			positionlist = (ArrayList<PositionInfo>) data.getSerializableExtra("positionlist");
			joblist = (ArrayList<PositionInfo>) data.getSerializableExtra("joblist");
			// Clearing the search box fires the TextWatcher, which runs filterData with the old
			// screening state; the list built below then replaces that adapter data.
			share_sharemanager_et.setText("");
		 
			// The screening page returns the ids to treat as taken; SharedIdss is split again only
			// when the value is present.
			SharedIds = data.getStringExtra("SharedIds");
			if(SharedIds != null){
				SharedIdss = SharedIds.split(",");
			}
			
			String positionselect = data.getStringExtra("positionselect");
			String jobselect = data.getStringExtra("jobselect");
			screenPositionSelect = positionselect;
			screenJobSelect = jobselect;
			// Both screen values empty means no screening: the full list is loaded and the
			// screening icon is hidden. A missing extra is null, not "", so it takes the screening
			// branch.
			if ("".equals(positionselect) && "".equals(jobselect)) {
				
				filterDateList.clear();
				filterDateList.addAll(filledData(OfflineDataManager.getInstance(
						this).queryEmpAll()));
				screeningflag = false;
				share_topbar_iv_right.setVisibility(View.GONE);
			} else {
				filterDateList.clear();
				filterDateList.addAll(filledData(OfflineDataManager.getInstance(this)
						.queryEmpSelectAll(positionselect, jobselect)));
				screeningflag = true;
				share_topbar_iv_right.setVisibility(View.VISIBLE);
			}
			Collections.sort(filterDateList, pinyinComparator);
			// Rows that match a taken id get checkable "0" and keep their check flag; all other
			// rows are reset to selectable and not picked.
			if (SharedIds != null &&  SharedIdss.length > 0) {
				for(int i = 0 ; i < filterDateList.size() ; i++){
				 
					for (int j = 0; j < SharedIdss.length; j++) {
						if (filterDateList.get(i).id != null && filterDateList.get(i).id.equals(SharedIdss[j])) {
							filterDateList.get(i).checkable = "0";
							break;
						}else{
							filterDateList.get(i).checkable = "1";
							filterDateList.get(i).check = "0";
						}
					}
				}
			}else{
				for(int i = 0 ; i < filterDateList.size() ; i++){
				
						filterDateList.get(i).checkable = "1";
						filterDateList.get(i).check = "0";
				}
			}
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
			
			// Any earlier picks are dropped and the strip hidden, because the new rows are no
			// longer the objects in selectempInfos.
			selectempInfos.clear();
			share_sharemanager_ll_select.setVisibility(View.GONE);
			selectListAdapter.notifyDataSetChanged();
			
			break;
	 
		case ShareConfig.SHAREMANAGER_SHARESELECTBYDEPARTMENT_RESULT :
			
	 
			// The department page did the share itself, so its data is passed on unchanged as this
			// page's result.
			setResult(CMConfig.CM_RESULT_SHAREMANAGER_BACK, data);
			back();
			break;
		default:
			break;
		}
	}
	 
}
