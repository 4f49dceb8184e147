/*
 * Shows the organisation as an expandable tree of departments and people read from the local
 * offline database. onCreate creates a Handler on the UI thread, and initView then starts
 * GetDataThread and shows a progress dialog. The thread builds the whole tree through getData into
 * the rootDepInfo field and posts a message. The handler then wraps the root in
 * DirectorySelectByDepartmentListAdapter with expand level 1 and dismisses the dialog. Tapping a
 * row asks the adapter to expand or collapse it.
 */
package com.wellavan.lightapp.directory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.directory.model.DirectorySelectByDepartmentListAdapter;
import com.wellavan.lightapp.kehu.share.model.DepInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * 通信录按部门选人
 * */
public class DirectorySelectByDepartmentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	public ListView directory_directoryselectbudepartment_lv;
	private ImageView directory_topbar_iv_left;
	private TextView directory_topbar_tv_center;
	public TextView directory_topbar_tv_right;
	
	/**
	 * msg.what codes sent by GetDataThread; the handler acts only on SEARCH_MESSAGE_RESULT_OK.
	 */
	private static final int SEARCH_MESSAGE_RESULT_OK = 1;
	private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
	
	private CustomDialog progressDialog;
	
	private Handler handler;
	private DirectorySelectByDepartmentListAdapter adapter;
	
	/**
	 * Written by GetDataThread and read by the handler once the result message arrives.
	 */
	private DepInfo rootDepInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_directoryselectbydepartment);
		initHandler();
		initView();
	}
	
	private void initHandler(){
		// Created in onCreate on the main thread, so it is bound to the main looper and
		// handleMessage may touch views.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEARCH_MESSAGE_RESULT_OK:
					adapter = new DirectorySelectByDepartmentListAdapter(DirectorySelectByDepartmentActivity.this, rootDepInfo);
					adapter.setExpandedCollapsedIcon(R.drawable.share_shareselectbydepartment_listview_iv_open,
							R.drawable.share_shareselectbydepartment_listview_iv_close);
					adapter.setExpandLevel(1);
					directory_directoryselectbudepartment_lv.setAdapter(adapter);
					dismissProgressDialog();
					break;
				}
			};
		};
	}

	private void initView(){
		directory_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
		directory_topbar_iv_left.setOnClickListener(this);
		directory_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
		directory_topbar_tv_right = (TextView) findViewById(R.id.directory_topbar_tv_right);
		directory_topbar_tv_right.setVisibility(View.GONE);
		directory_topbar_tv_right.setOnClickListener(this);
		directory_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_selectbyposition));
		directory_directoryselectbudepartment_lv = (ListView) findViewById(R.id.directory_directoryselectbudepartment_lv);
		directory_directoryselectbudepartment_lv.setOnItemClickListener(this);
		
		// The thread starts before the dialog is shown, but its message is handled on this same
		// main thread only after initView returns, so the dismiss cannot come before the show.
		new GetDataThread(handler).start();
		showProgressDialog();
	}
	
	/**
	 * 获取本地数据库中的部门和人员信息，构建成以根节点开始的树。
	 */
	private DepInfo getData() {
		// A synthetic root with id "-1" holds the top-level departments; the top level is queried
		// for departments only, while every deeper level adds both sub-departments and employees.
		DepInfo rootDepInfo = new DepInfo();
		rootDepInfo.setName("部门列表");
		rootDepInfo.setId("-1");
		rootDepInfo.setCheckBox(true);
		
		// Scratch lists for levels two to five; each is cleared before refilling, which keeps the
		// tree intact because its nodes are already attached to their parents by then.
		List<DepInfo> middleClasss = new ArrayList<DepInfo>();
		List<DepInfo> minorClasss = new ArrayList<DepInfo>();
		List<DepInfo> minorClasss2 = new ArrayList<DepInfo>();
		List<DepInfo> minorClasss3= new ArrayList<DepInfo>();

		List<DepInfo> mainClasss = OfflineDataManager.getInstance(this).queryDepByParent(rootDepInfo);
		
		for (int i = 0; i < mainClasss.size(); i++) {
			mainClasss.get(i).setCheckBox(true);
			mainClasss.get(i).setParent(rootDepInfo);
			rootDepInfo.add(mainClasss.get(i));

			// A node's children are its sub-departments followed by its employees, in query order.
			middleClasss.clear();
			middleClasss.addAll(OfflineDataManager.getInstance(
					this).queryDepByParent(mainClasss.get(i)));
			middleClasss.addAll(OfflineDataManager.getInstance(
					this).queryEmpByParent(mainClasss.get(i)));
			for (int j = 0; j < middleClasss.size(); j++) {
				middleClasss.get(j).setCheckBox(true);
				middleClasss.get(j).setParent(mainClasss.get(i));
				mainClasss.get(i).add(middleClasss.get(j));

				minorClasss.clear();
				minorClasss.addAll(OfflineDataManager.getInstance(this)
						.queryDepByParent(middleClasss.get(j)));
				minorClasss.addAll(OfflineDataManager.getInstance(
						this).queryEmpByParent(middleClasss.get(j)));
				for (int k = 0; k < minorClasss.size(); k++) {
					minorClasss.get(k).setCheckBox(true);
					minorClasss.get(k).setParent(middleClasss.get(j));
					middleClasss.get(j).add(minorClasss.get(k));

					minorClasss2.clear();
					minorClasss2.addAll(OfflineDataManager.getInstance(this)
							.queryDepByParent(minorClasss.get(k)));
					minorClasss2.addAll(OfflineDataManager.getInstance(
							this).queryEmpByParent(minorClasss.get(k)));
					for (int p = 0; p < minorClasss2.size(); p++) {
						minorClasss2.get(p).setCheckBox(true);
						minorClasss2.get(p).setParent(minorClasss.get(k));
						minorClasss.get(k).add(minorClasss2.get(p));

						minorClasss3.clear();
						minorClasss3
								.addAll(OfflineDataManager
										.getInstance(this)
										.queryDepByParent(minorClasss2.get(p)));
						minorClasss3.addAll(OfflineDataManager
								.getInstance(this).queryEmpByParent(
										minorClasss2.get(p)));
						for (int v = 0; v < minorClasss3.size(); v++) {
							minorClasss3.get(v).setCheckBox(true);
							minorClasss3.get(v).setParent(minorClasss2.get(p));
							minorClasss2.get(p).add(minorClasss3.get(v));
							// Nodes on the fifth level below the root get all their descendants
							// from addChildren.
							addChildren(minorClasss3.get(v));
						}
					}
				}
			}
		}
		
		return rootDepInfo;
	}

	/**
	 * Depth-first: each child gets a checkbox and its parent and is attached before its own
	 * children are queried; people (isMan) are leaves and are never queried.
	 */
	private void addChildren(DepInfo parent) {
		if (parent.isMan()) {
			return;
		}
		List<DepInfo> children = new ArrayList<DepInfo>();
		children.addAll(OfflineDataManager.getInstance(this).queryDepByParent(parent));
		children.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(parent));
		for (DepInfo child : children) {
			child.setCheckBox(true);
			child.setParent(parent);
			parent.add(child);
			addChildren(child);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directory_topbar_iv_left:
			back();
			break;
		default:
			break;
		}
	}
	
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	/**
	 * Each tap toggles the tapped row's expansion; the list must already hold a
	 * DirectorySelectByDepartmentListAdapter, which the handler sets after loading.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((DirectorySelectByDepartmentListAdapter)parent.getAdapter()).ExpandOrCollapse(position);
	}
	
	private void showProgressDialog() {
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
	
	class GetDataThread extends Thread{
		
		private Handler handler;

		public GetDataThread(Handler handler){
			this.handler = handler;
		}
		
		@Override
		public void run() {
			// getData never returns null, so the OK message is the one sent.
			rootDepInfo = getData();
			if(rootDepInfo != null){
				postOperationResult(true);
			}else{
				postOperationResult(false);
			}
		}
		
		/**
		 * Sends SEARCH_MESSAGE_RESULT_OK or SEARCH_MESSAGE_RESULT_WRONG to the handler given at
		 * construction, which is the activity's main-thread handler.
		 */
		private void postOperationResult(boolean isOperationSuccessfully){
			Message msg = new Message();
			if(isOperationSuccessfully){
				msg.what = SEARCH_MESSAGE_RESULT_OK;
			}else{
				msg.what = SEARCH_MESSAGE_RESULT_WRONG;
			}
			handler.sendMessage(msg);
		}
	}

}
