/*
 * Shows an employee directory read from a local offline store, sorted by pinyin, with a letter
 * side bar, a search box and pull-to-refresh. Setup in onCreate ends in isGetOffline, which either
 * loads stored employees into the shared empInfos list or starts an offline-data download whose
 * result is handled later on the handler. Pull-to-refresh sends a cache check on a background
 * thread. Its reply arrives as message 18 and may start a download, and a download result is
 * handled as message 19, which reloads the list. The adapter wraps empInfos, so that list is
 * changed in place and followed by notifyDataSetChanged, while search swaps the adapter's data for
 * a filtered list.
 */
package com.wellavan.lightapp.directory;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.directory.model.DirectoryListAdapter;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 名称： DirectoryActivity.java
 * 描述： 通讯录
 **/
public class DirectoryActivity extends Activity implements View.OnClickListener {
	private ImageView directory_topbar_iv_left;
	private TextView directory_topbar_tv_center;
	private TextView directory_topbar_tv_right;// 標題欄右邊的搜索或者是保存

	private EditText directory_et;
	private RelativeLayout directory_rl_position;
	private CustomListview directory_lv;
	private SideBar sideBar;
	private TextView directory_dialog;
	private LinearLayout directory_ll_nodata;
	private TextView directory_search_nodata;// 搜索無數據顯示
	private RelativeLayout directory_rl_havedata;

	/** 按拼音排序的比较器 */
	private PinyinComparator pinyinComparator;

	private DirectoryListAdapter adapter;

	private CustomDialog progressDialog;

	/**
	 * Full sorted directory list and the adapter's initial data source, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private ArrayList<EmpInfo> empInfos;

	/**
	 * Receives both cache-check replies and download results on the main thread, so UI updates in
	 * handleMessage are made there.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_directoryactivity);
		pinyinComparator = new PinyinComparator();
		empInfos = new ArrayList<EmpInfo>();
		// Must run before initView, because initView ends in isGetOffline, which may hand this
		// handler to the download call.
		initHandler();
		initView();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// Reply to sendCacheCheck: a download starts only if the reply is valid and
				// reports an update, but the refresh header is completed in every case, including
				// a failed check.
				case 18://检查
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if (cacheCheckEvt.isValidResult()
							&& cacheCheckEvt.isHaveUpdate()) {
						showGetOfflineDialog();
						CMUtil.getOfflineData(DirectoryActivity.this, handler);
					}
					directory_lv.onRefreshComplete("");
					break;
					
				case 19:// 下载数据
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					if (cacheGetdataEvt.isValidResult()) {//数据下载成功
						// Clearing the three update flags means isGetOffline will load from the
						// local store next time instead of forcing another download.
						ActivityUtil.savePreference(DirectoryActivity.this, "dept", false);
						ActivityUtil.savePreference(DirectoryActivity.this, "emp", false);
						ActivityUtil.savePreference(DirectoryActivity.this, "cm", false);
						dismissProgressDialog();
						Toast.makeText(DirectoryActivity.this,"数据下载成功", Toast.LENGTH_LONG).show();
						
						// Clearing first keeps a repeated download from duplicating entries in the
						// shared list.
						empInfos.clear();
						empInfos.addAll(filledData(OfflineDataManager.getInstance(DirectoryActivity.this).queryEmpAll()));
						Collections.sort(empInfos, pinyinComparator);
						adapter.notifyDataSetChanged();
						//是否显示没有数据
						directory_rl_havedata.setVisibility(View.VISIBLE);
						directory_ll_nodata.setVisibility(View.GONE);
					}else{
						// A null or empty server message is replaced by a generic network-failure
						// text.
						String message = cacheGetdataEvt.message;
						if (message == null || message.length()==0) {
							message = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(DirectoryActivity.this,
								"数据下载失败，原因：" + message,
								Toast.LENGTH_LONG).show();
						// On failure the no-data view replaces the list, even if older data was
						// shown before.
						directory_ll_nodata.setVisibility(View.VISIBLE);
						directory_rl_havedata.setVisibility(View.GONE);
					}
					
					break;
				}
			}

		};
	}
	
	/**
	 * An empty timestamp table means nothing was ever downloaded, so a download starts. Otherwise
	 * any of the dept, emp or cm flags being true also forces one, and an unset flag reads as
	 * false. Both download branches hide the list and no-data views until message 19 decides which
	 * to show, and only the last branch fills the list directly.
	 */
	private void isGetOffline() {
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if (timeStampHashmap.isEmpty()) {
			showGetOfflineDialog();
			directory_rl_havedata.setVisibility(View.GONE);
			directory_ll_nodata.setVisibility(View.GONE);
			CMUtil.getOfflineData(DirectoryActivity.this, handler);
		}else {
			boolean isdeptupdate = ActivityUtil.getPreference(this, "dept", false);
			boolean isempupdate = ActivityUtil.getPreference(this, "emp", false);
			boolean iscmupdate = ActivityUtil.getPreference(this, "cm", false);
			if (isdeptupdate||isempupdate||iscmupdate) {
				showGetOfflineDialog();
				directory_rl_havedata.setVisibility(View.GONE);
				directory_ll_nodata.setVisibility(View.GONE);
				CMUtil.getOfflineData(DirectoryActivity.this, handler);
			}else{
				empInfos.addAll(filledData(OfflineDataManager.getInstance(this).queryEmpAll()));
				Collections.sort(empInfos, pinyinComparator);
				adapter.notifyDataSetChanged();
				//是否显示没有数据
				directory_rl_havedata.setVisibility(View.VISIBLE);
				directory_ll_nodata.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Changes the given list in place and returns that same list. sortLetters comes from the first
	 * character of code: "zhang" gives "Z", "3li" gives "#", and null or empty code also gives
	 * "#".
	 */
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			String code = list.get(i).code;
			// 编码为空时归入“#”
			if (code == null || code.length() == 0) {
				list.get(i).sortLetters = "#";
				continue;
			}
			// 取编码首字母
			String sortString = code.substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				list.get(i).sortLetters = sortString.toUpperCase();
			} else {
				list.get(i).sortLetters = "#";
			}
		}
		return list;
	}

	private void initView() {
		directory_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
		directory_topbar_iv_left.setOnClickListener(this);

		directory_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
		directory_topbar_tv_right = (TextView) findViewById(R.id.directory_topbar_tv_right);
		directory_topbar_tv_right.setOnClickListener(this);

		directory_dialog = (TextView) findViewById(R.id.directory_dialog);
		directory_search_nodata = (TextView) findViewById(R.id.directory_tv_nodata);
		directory_rl_position = (RelativeLayout)findViewById(R.id.directory_rl_position);
		directory_rl_position.setOnClickListener(this);
		

		directory_topbar_tv_center.setText(getResources().getString(
				R.string.directory));

		directory_lv = (CustomListview) findViewById(R.id.directory_lv);

		sideBar = (SideBar) findViewById(R.id.directory_sidebar);
		sideBar.setTextView(directory_dialog);
		directory_ll_nodata = (LinearLayout) findViewById(R.id.directory_ll_nodata);
		directory_rl_havedata = (RelativeLayout) findViewById(R.id.directory_rl_havedata);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					directory_lv.setSelection(position + 1);// +1是因为当前listView有个头布局
				}

			}
		});

		directory_et = (EditText) findViewById(R.id.directory_et);
		directory_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

		// The adapter gets empInfos itself, so later in-place changes appear after
		// notifyDataSetChanged.
		adapter = new DirectoryListAdapter(this, empInfos);
		directory_lv.setAdapter(adapter);
		directory_lv.hiddenMore();
		// Pulling down runs the cache check, and its reply (message 18) completes the refresh.
		directory_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});

		directory_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listView
					// 点击事件监听
					// parent是这个listView, view是点击的ItemView，position是点击的位置。
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions count the list header, so the first employee row is position 1
						// and index 0. The list is read from the adapter so indices match a
						// filtered search result.
						int setsection = position - 1;
						ArrayList<EmpInfo> empInfos = adapter.getList();// 获取到数据源
						Intent intent = new Intent(DirectoryActivity.this,
								DirectoryPersonnelDetailsActivity.class);
						intent.putExtra("id", empInfos.get(setsection).id);
						intent.putExtra("name", empInfos.get(setsection).name);
						// The department name is looked up from the local store by dept_id,
						// because only the id is kept on the employee.
						String department = OfflineDataManager.getInstance(DirectoryActivity.this)
								.GetDeptNameById(empInfos.get(setsection).dept_id);
						intent.putExtra("department", department);
						intent.putExtra("emp_position",
								empInfos.get(setsection).emp_position);
						intent.putExtra("phone", empInfos.get(setsection).mobile);
						intent.putExtra("tel", empInfos.get(setsection).tel);
						intent.putExtra("pic_url", empInfos.get(setsection).pic_url);
						DirectoryActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					}

				});
		// Called last because its local-load branch uses the adapter and the views bound above.
		isGetOffline();
	}
	/**
	 * 发送缓存更新检查
	 */
	private void sendCacheCheck() {
		String deptstamp = null;
		String empstamp = null;
		String cmstamp = null;
		String cmtypestamp = null;
		String cmdiststamp = null;
		String cmrelationver = null;
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		deptstamp = timeStampHashmap.get("dept");
		empstamp = timeStampHashmap.get("emp");
		cmstamp = timeStampHashmap.get("cm");
		cmtypestamp = timeStampHashmap.get("cmtype");
		cmdiststamp = timeStampHashmap.get("cmdist");
		cmrelationver = timeStampHashmap.get("cmrelation");
		String cmStr = String.format("%s#%s#%s#%s", cmstamp, cmtypestamp,
				cmdiststamp, cmrelationver);
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		ReqCacheCheckEvt cacheCheckEvt = new ReqCacheCheckEvt(auth_code,deptstamp, empstamp, cmStr);
		new CustomLoginHttpThread(handler, cacheCheckEvt).start();
	}


	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty query restores empInfos itself (not a copy) as the adapter data and re-sorts
		// it. A non-empty query keeps an employee when its name contains the query or when the
		// query equals the first character of code, ignoring case. For example "z" matches code
		// "Zhang". With no match, the list is hidden and the no-result text shown, while the
		// adapter keeps its previous data.
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = empInfos;
			directory_lv.setVisibility(View.VISIBLE);
			directory_search_nodata.setVisibility(View.GONE);
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		} else {
			filterDateList.clear();
			// Each keystroke re-reads all employees from the store rather than filtering empInfos,
			// and fills their sortLetters before matching.
			for (EmpInfo sortModel : filledData(OfflineDataManager.getInstance(this).queryEmpAll())) {
				
				String name = sortModel.name;
				String code = sortModel.code;
				String letter = "";
				if (code != null && !"".equals(code)) {
					letter = code.substring(0, 1);
				}

				if (name.indexOf(filterStr.toString()) != -1
						|| name.startsWith(filterStr.toString())
						|| filterStr.toString().equalsIgnoreCase(letter)) {
					filterDateList.add(sortModel);
				}
			}
			if (filterDateList.size() > 0) {
				directory_lv.setVisibility(View.VISIBLE);
				directory_search_nodata.setVisibility(View.GONE);
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			} else {
				directory_lv.setVisibility(View.GONE);
				directory_search_nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showGetOfflineDialog() {
		// The dialog is reused while it exists, and its message is set on every call.
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		// Showing only when hidden lets case 18 and isGetOffline call this without stacking
		// dialogs.
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Dropping the reference makes the next showGetOfflineDialog build a fresh dialog.
			progressDialog = null;
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directory_topbar_iv_left:
			back();
			break;
		// Opens browsing by department.
		case R.id.directory_rl_position:
			Intent intent = new Intent(this, DirectorySelectByDepartmentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	private void back() {
		// Reports RESULT_OK and plays the reverse slide animation. onBackPressed routes here so
		// the system back key behaves the same.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

}
