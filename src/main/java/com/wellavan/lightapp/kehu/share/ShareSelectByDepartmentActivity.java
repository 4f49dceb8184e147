/*
 * Shows departments and their employees as an expandable tree with check boxes and shares a
 * customer with the employees the user ticks. onCreate reads the intent extras, creates the
 * handler and then starts GetDataThread, which builds the tree from the offline database away from
 * the UI thread. The thread stores the root in rootDepInfo and posts a message, and the handler
 * then binds the adapter and hides the progress dialog. The right button sends a share request
 * through CMHttpThread, whose response comes back to the same handler. A successful share shows a
 * dialog, and confirming it returns the new employee ids and names joined with the ones passed in.
 */
package com.wellavan.lightapp.kehu.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.share.model.ShareConfig;
import com.wellavan.lightapp.kehu.share.model.ShareSelectByDepartmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectByDepartmentActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView share_topbar_tv_left;
	private TextView share_topbar_tv_center;
	/**
	 * Public static, so code outside this class can reach the right button and the list; initView
	 * hides the button when the screen opens.
	 */
	public static TextView share_topbar_tv_right;

	private CustomDialog progressDialog;

	private static final int SEARCH_MESSAGE_RESULT_OK = 1;
	private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;

	/**
	 * Created on the main thread with no looper argument, so it runs on the main thread both the
	 * tree result and the share response posted from background threads.
	 */
	private Handler handler;
	private DepInfo rootDepInfo;

	private ShareSelectByDepartmentListAdapter adapter;
	public static ListView share_shareselectbudepartment_lv;

	private String cmId;

	private String SharedIds;
	private String SharedNames;
	private String code;

	/**
	 * Filled when the right button is clicked and read later in the dialog callback to build the
	 * result.
	 */
	private StringBuilder selectEmpIds;
	private StringBuilder selectEmpNames;

	private MyAlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.share_layout_shareselectbydepartment);
		Intent intent = getIntent();
		SharedIds = intent.getStringExtra("SharedIds");
		SharedNames = intent.getStringExtra("SharedNames");
		code = intent.getStringExtra("code");
		cmId = intent.getStringExtra("cmId");
		initHandler();
		initView();
	}

	/**
	 * Must run before initView, because initView hands this handler to GetDataThread.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {// 接收处理消息
				// By the time this message arrives the thread has already set rootDepInfo, so the
				// adapter always sees the finished tree.
				case SEARCH_MESSAGE_RESULT_OK:
					adapter = new ShareSelectByDepartmentListAdapter(
							ShareSelectByDepartmentActivity.this, rootDepInfo, SharedIds);
					adapter.setCheckBox(true);
					adapter.setExpandedCollapsedIcon(
							R.drawable.share_shareselectbydepartment_listview_iv_open,
							R.drawable.share_shareselectbydepartment_listview_iv_close);
					adapter.setExpandLevel(1);
					share_shareselectbudepartment_lv.setAdapter(adapter);
					dismissProgressDialog();
					break;
				// The share response; if isValidResult is false no dialog appears and only the
				// progress dialog is dismissed.
				case CMReqEvent.CM_REQ_CUSTOMER_SHARE: // customer share response
					CMRspCustomerShareEvt cmRspCustomerShareEvt = (CMRspCustomerShareEvt) msg.obj;
					if(cmRspCustomerShareEvt.isValidResult()) {
						String cmRspCustomerShareEvtCode = cmRspCustomerShareEvt.code;
						String cmRspCustomerShareEvtMessage = cmRspCustomerShareEvt.message;
						// The code "1" opens the dialog in success mode, which returns a result on
						// confirm. Any other code opens the dialog so the user can only dismiss
						// it.
						if(cmRspCustomerShareEvtCode.equals("1")) {
							dismissProgressDialog();
							customerShareDialog(cmRspCustomerShareEvtMessage, true);
						} else {
							dismissProgressDialog();
							customerShareDialog(cmRspCustomerShareEvtMessage, false);
						}
					} 
					// Calling dismiss again here is harmless, because dismissProgressDialog checks
					// for null and clears the field.
					dismissProgressDialog();
					break;
				}
			};
		};

	}

	private void initView() {
		share_topbar_tv_left = (TextView) findViewById(R.id.share_topbar_tv_left);
		share_topbar_tv_left.setOnClickListener(this);
		share_topbar_tv_center = (TextView) findViewById(R.id.share_topbar_tv_center);
		share_topbar_tv_right = (TextView) findViewById(R.id.share_topbar_tv_right);
		// Hidden from the start; this class never shows it again.
		share_topbar_tv_right.setVisibility(View.GONE);
		share_topbar_tv_right.setOnClickListener(this);
		share_topbar_tv_left.setText(getResources().getString(
				R.string.share_str_customrshare_cancle));
		share_topbar_tv_center
				.setText(getResources()
						.getString(R.string.share_str_customrshare_selectbyposition));

		share_shareselectbudepartment_lv = (ListView) findViewById(R.id.share_shareselectbudepartment_lv);
		share_shareselectbudepartment_lv.setOnItemClickListener(this);
		// The progress dialog is shown after the thread starts, yet it exists before the result
		// arrives: the handler's message can only run once initView has returned to the main
		// looper.
		new GetDataThread(handler).start();
		showProgressDialog();
	}

	/**
	 * Builds the tree under the root. The first level holds departments only. The levels below
	 * hold departments followed by employees; below the fifth level addChildren loads the rest.
	 * list1 to list4 are scratch lists cleared for each parent. This works because every node is
	 * already attached to its parent before the list is reused.
	 */
	private DepInfo getData() {
		
		DepInfo root = new DepInfo();
		root.setName("部门列表");
		root.setId("-1");
		root.setCheckBox(true);
		final List<DepInfo> list0 = new ArrayList<DepInfo>();
		final List<DepInfo> list1 = new ArrayList<DepInfo>();
		final List<DepInfo> list2 = new ArrayList<DepInfo>();
		final List<DepInfo> list3 = new ArrayList<DepInfo>();
		final List<DepInfo> list4 = new ArrayList<DepInfo>();

		list0.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryDepByParent(root));
		
		for (int i = 0; i < list0.size(); i++) {
			list0.get(i)
					.setCheckBox(true);
			list0.get(i).setParent(root);
			root.add(list0.get(i));
			list1.clear();
			list1.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryDepByParent(list0.get(i)));
			list1.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryEmpByParent(list0.get(i)));
			
			for (int j = 0; j < list1.size(); j++) {
				list1.get(j)
						.setCheckBox(true);
				list1.get(j).setParent(list0.get(i));
				list0.get(i).add(list1.get(j));
				list2.clear();
				list2.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryDepByParent(list1.get(j)));
				list2.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryEmpByParent(list1.get(j)));
				for (int k = 0; k < list2.size(); k++) {
					list2.get(k)
							.setCheckBox(true);
					list2.get(k).setParent(list1.get(j));
					list1.get(j).add(list2.get(k));
					list3.clear();
					list3.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryDepByParent(list2.get(k)));
					list3.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryEmpByParent(list2.get(k)));
					for (int l = 0; l < list3.size(); l++) {
						list3.get(l)
								.setCheckBox(true);
						list3.get(l).setParent(list2.get(k));
						list2.get(k).add(list3.get(l));
						list4.clear();
						list4.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryDepByParent(list3.get(l)));
						list4.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryEmpByParent(list3.get(l)));
						for (int m = 0; m < list4.size(); m++) {
							list4.get(m).setCheckBox(true);
							list4.get(m).setParent(list3.get(l));
							list3.get(l).add(list4.get(m));
							addChildren(list4.get(m));
						}
					}
				}
			}
		}
		return root;
	}

	/**
	 * Loads every level below the parent recursively, depth first. Employee nodes stop the
	 * descent, so only department nodes are queried.
	 */
	private void addChildren(DepInfo parent) {
		if (parent.isMan()) {
			return;
		}
		List<DepInfo> children = new ArrayList<DepInfo>();
		children.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryDepByParent(parent));
		children.addAll(OfflineDataManager.getInstance(ShareSelectByDepartmentActivity.this).queryEmpByParent(parent));
		// Each child is linked both ways, parent set on the child and child added to the parent,
		// before its own subtree is loaded.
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
		case R.id.share_topbar_tv_left:
			back();
			break;
		case R.id.share_topbar_tv_right:
			// Selected nodes can include departments, so only employee nodes (isMan) go into the
			// request.
			List<DepInfo> selectDepInfos = ((ShareSelectByDepartmentListAdapter) share_shareselectbudepartment_lv
					.getAdapter()).getSeletedNodes();
			List<DepInfo> selectEmp = new ArrayList<DepInfo>();
			for (int i = 0; i < selectDepInfos.size(); i++) {
				if (selectDepInfos.get(i).isMan()) {
					selectEmp.add(selectDepInfos.get(i));
				}
			}
			selectEmpIds = new StringBuilder();
			selectEmpNames = new StringBuilder();
			// Joins with commas and no leading separator: ids 7 and 9 give "7,9". No selection
			// gives "".
			for (int i = 0; i < selectEmp.size(); i++) {
				if (i > 0) {
					selectEmpIds.append(",");
					selectEmpNames.append(",");
				}
				selectEmpIds.append(selectEmp.get(i).getId());
				selectEmpNames.append(selectEmp.get(i).getName());
			}
			// An empty token is used when none has been stored.
			String auth_code = ActivityUtil.getPreference(this, "_token", ""); 
			// With no customer id the click does nothing: no request is sent and no dialog is
			// shown.
			if(cmId != null && !"".equals(cmId)) {
				CMReqCustomerShareEvt reqCustomerShareEvt = new CMReqCustomerShareEvt(auth_code,cmId,selectEmpIds.toString());
				new CMHttpThread(handler, reqCustomerShareEvt).start();
				showProgressDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs getData off the main thread and passes the outcome to the handler as a message.
	 */
	class GetDataThread extends Thread {
		private Handler handler;

		public GetDataThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Writes the shared field before sending the message, so the handler sees the value
			// when it runs.
			rootDepInfo = getData();
			if (rootDepInfo != null) {
				postOperationResult(true);
			} else {
				postOperationResult(false);
			}
		}

		private void postOperationResult(boolean succeed) {
			// Only the message code is sent; the tree itself goes through rootDepInfo.
			Message msg = new Message();
			if (succeed) {
				msg.what = SEARCH_MESSAGE_RESULT_OK;
			} else {
				msg.what = SEARCH_MESSAGE_RESULT_WRONG;
			}
			handler.sendMessage(msg);
		}
	}

	private void back() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		((ShareSelectByDepartmentListAdapter) parent.getAdapter())
				.ExpandOrCollapse(position);
	}

	/**
	 * Each call creates a new dialog and replaces the reference to the one before it.
	 */
	private void showProgressDialog() {
		progressDialog = new CustomDialog(ShareSelectByDepartmentActivity.this);
		progressDialog
				.setMessage("");
		progressDialog.show(false);
	}

	/**
	 * Setting the field to null makes repeat calls do nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * The flag tells the confirm button whether to return a result and close the screen, or only
	 * close the dialog.
	 */
	private void customerShareDialog(final String message,final boolean flag) {
		alertDialog = new MyAlertDialog(
				ShareSelectByDepartmentActivity.this,
				"提示", message,
				MyAlertDialog.TYPE_ONE,
				new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// This dialog only acts on button3; it handles no other id.
						case R.id.button3:
							if(flag) {
								alertDialog.dismiss();
								Intent intent = new Intent();
								if (SharedNames != null && !"".equals(SharedNames)) {
									// The new names come first, then the earlier ones: new "A",
									// old "B" gives "A,B".
									intent.putExtra("SharedNames", selectEmpNames.toString() + "," + SharedNames);
								} else {
									intent.putExtra("SharedNames", selectEmpNames.toString());
								}
								if (SharedIds != null && !"".equals(SharedIds)) {
									// The earlier ids come first here, the reverse of the name
									// order: old "1", new "2" gives "1,2".
									intent.putExtra("SharedIds", SharedIds + "," + selectEmpIds.toString());
								} else {
									intent.putExtra("SharedIds", selectEmpIds.toString());
								}
								intent.putExtra("code", code);
								setResult(ShareConfig.SHAREMANAGER_SHARESELECTBYDEPARTMENT_RESULT, intent);
								back();
							} else {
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

}
