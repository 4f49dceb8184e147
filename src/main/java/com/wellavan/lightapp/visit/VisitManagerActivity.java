/*
 * Lists pages of visit plans in a pull-to-refresh list, filtered by the text in the search box.
 * Refresh and load-more gestures on the list call torefresh and tohistory. These fill the shared
 * hashmap with the search text and page number, set isRefresh, and start a VisitHttpThread whose
 * reply reaches handler. The handler replaces or appends the list data according to isRefresh. It
 * also keeps the upload settings from the latest reply, and a tapped plan is passed with those
 * settings to VisitPlanActivity.
 */
package com.wellavan.lightapp.visit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.wellavan.lightapp.visit.http.VisitHttpThread;
import com.wellavan.lightapp.visit.http.VisitReqEvent;
import com.wellavan.lightapp.visit.http.event.VisitReqPlanListEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspPlanListEvt;
import com.wellavan.lightapp.visit.model.VisitPlanInfo;
import com.wellavan.lightapp.visit.model.VisitPlanInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类说明：拜访管理界面
 * 
 */
public class VisitManagerActivity extends Activity implements View.OnClickListener {

	private ImageView visit_topbar_img_left;
	private TextView visit_topbar_tv_center, visit_topbar_tv_right;
	private Button visit_visitmanager_btn, visit_visitmanager_et_btn;
	private EditText visit_visitmanager_et;

	private CustomListview visit_visitmanager_listView;
	private LinearLayout visit_visitmanager_ll_nodata;

	private VisitPlanInfoAdapter visitPlanInfoAdapter;

	/**
	 * Backing data for the adapter: on refresh the field is re-pointed to the reply's list and
	 * handed to the adapter through setData, and on load-more the reply is appended to it.
	 */
	private ArrayList<VisitPlanInfo> visitPlanInfos;
	private HashMap<String, String> hashmap;

	private Handler handler;

	private MyAlertDialog alertDialog;
	private CustomDialog progressDialog;

	private View visit_id_visitmanager_searchbar;
	/**
	 * Paging figures and upload settings copied from the latest list reply; the upload settings
	 * other than max_width are forwarded to VisitPlanActivity when a plan is tapped.
	 */
	private String count;
	private String curPage;
	private String totalPage;
	private String url;

	private String uploadHandler;
	private String tenantId;
	private String uploadDir;
	private String auth_code;
	private String max_photo;
	private String is_can_select_photo;
	private String max_width;

	/**
	 * One-based page number sent as page.currentPage; torefresh resets it to 1 and tohistory
	 * increments it before each request.
	 */
	private int currentPage = 1;

	/** 是否刷新或上拉加载 true:刷新 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.visit_layout_visitmanager);
		// Login token read once here and sent with every list request; if the preference is
		// absent, the empty default is used.
		auth_code = ActivityUtil.getPreference(this, "_token", "");

		hashmap = new HashMap<String, String>();
		visitPlanInfos = new ArrayList<VisitPlanInfo>();
		// The handler must exist before initView wires the list listeners, because the requests
		// they start report to this field.
		initHandler();
		initView();
	}

	private void initHandler() {
		// Created on the UI thread during onCreate, so handleMessage runs there and can change
		// views directly.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case VisitReqEvent.VISIT_REQ_PLAN_LIST: {
					// 网络返回
					VisitRspPlanListEvt visitRspPlanListEvt = (VisitRspPlanListEvt) msg.obj;
					count = visitRspPlanListEvt.count;
					curPage = visitRspPlanListEvt.curPage;
					totalPage = visitRspPlanListEvt.totalPage;
					url = visitRspPlanListEvt.url;
					tenantId = visitRspPlanListEvt.tenantId;
					uploadHandler = visitRspPlanListEvt.uploadHandler;
					uploadDir = visitRspPlanListEvt.uploadDir;
					max_photo = visitRspPlanListEvt.max_photo;
					is_can_select_photo = visitRspPlanListEvt.is_can_select_photo;
					max_width = visitRspPlanListEvt.max_width;
					// A count that is missing or not numeric parses to 0, so the empty-data panel
					// replaces the list.
					if (Utils.parseToInt(count, 0) == 0) {
						visitPlanInfos.clear();
						visitPlanInfoAdapter.notifyDataSetChanged();
						visit_visitmanager_listView.setVisibility(View.GONE);
						visit_visitmanager_ll_nodata.setVisibility(View.VISIBLE);
					} else {
						visit_visitmanager_listView.setVisibility(View.VISIBLE);
						visit_visitmanager_ll_nodata.setVisibility(View.GONE);
					}

					if (visitRspPlanListEvt.visitPlanInfos != null) {
						// Page size is 10, matching recPerPage. A reply with fewer items, such as
						// 7, is treated as the last page and the load-more footer is hidden. A
						// full page of 10 shows the footer unless history loading is already
						// showing.
						if (visitRspPlanListEvt.visitPlanInfos.size() < 10) {
							visit_visitmanager_listView.hiddenMore();
						} else {
							if (!visit_visitmanager_listView
									.getIsHistoryShow()) {
								visit_visitmanager_listView.showMore();
							}
						}

						// On refresh the reply becomes the adapter's data. On load-more it is
						// appended, so page 2's items follow page 1's.
						if (isRefresh) {
							visitPlanInfos = visitRspPlanListEvt.visitPlanInfos;
							visitPlanInfoAdapter.setData(visitPlanInfos);
						} else {
							visitPlanInfos
									.addAll(visitRspPlanListEvt.visitPlanInfos);
						}
						visitPlanInfoAdapter.notifyDataSetChanged();
					}
					// Ends whichever loading state started this request, even when the reply
					// carried no list.
					if (isRefresh) {
						visit_visitmanager_listView.onRefreshComplete("");
					}else{
						visit_visitmanager_listView.onHistoryComplete();
					}
					break;
				}
				default:
					break;
				}
			}
		};

	}

	private void initView() {
		visit_topbar_img_left = (ImageView) findViewById(R.id.visit_topbar_img_left);
		visit_topbar_img_left.setOnClickListener(this);

		visit_topbar_tv_center = (TextView) findViewById(R.id.visit_topbar_tv_center);
		visit_topbar_tv_center.setText(R.string.visit_str_visitplans);

		visit_topbar_tv_right = (TextView) findViewById(R.id.visit_topbar_tv_right);
		visit_topbar_tv_right.setVisibility(View.GONE);

		visit_visitmanager_et_btn = (Button) findViewById(R.id.visit_visitmanager_et_btn);
		visit_visitmanager_et_btn.setOnClickListener(this);

		visit_visitmanager_et = (EditText) findViewById(R.id.visit_visitmanager_et);
		visit_visitmanager_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is visible only while the search box holds text.
				if ("".equals(visit_visitmanager_et.getText().toString())) {
					visit_visitmanager_et_btn.setVisibility(View.GONE);
				} else {
					visit_visitmanager_et_btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		visit_visitmanager_btn = (Button) findViewById(R.id.visit_visitmanager_btn);
		visit_visitmanager_btn.setOnClickListener(this);

		visit_visitmanager_listView = (CustomListview) findViewById(R.id.visit_visitmanager_listView);
		visit_visitmanager_ll_nodata = (LinearLayout) findViewById(R.id.visit_visitmanager_ll_nodata);

		visit_id_visitmanager_searchbar = findViewById(R.id.visit_id_visitmanager_searchbar);

		// The adapter starts with the empty list created in onCreate.
		visitPlanInfoAdapter = new VisitPlanInfoAdapter(this, visitPlanInfos);

		visit_visitmanager_listView.setAdapter(visitPlanInfoAdapter);
		// The footer stays hidden until a reply returns a full page.
		visit_visitmanager_listView.hiddenMore();

		visit_visitmanager_listView
				.setonRefreshListener(new CustomListview.OnRefreshListener() {
					@Override
					public void onRefresh() {
						torefresh();
					}
				});
		visit_visitmanager_listView
				.setonHistoryListener(new CustomListview.onHistoryListener() {

					@Override
					public void onHistory() {
						tohistory();
					}
				});

		visit_visitmanager_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click position is one higher than the plan's index, so position 1
						// opens visitPlanInfos[0]; positions beyond the data are ignored.
						if (position - 1 < visitPlanInfos.size()) {
							VisitPlanInfo visitPlanInfo = visitPlanInfos
									.get(position - 1);
							Intent it = new Intent(VisitManagerActivity.this,
									VisitPlanActivity.class);
							it.putExtra("from", "visitmanager");
							Bundle bundle = new Bundle();
							bundle.putString("tenantId", tenantId);
							bundle.putString("uploadHandler", uploadHandler);
							bundle.putString("uploadDir", uploadDir);
							bundle.putString("url", url);
							bundle.putString("max_photo", max_photo);
							bundle.putString("is_can_select_photo",
									is_can_select_photo);
							bundle.putSerializable("visitPlanInfo",
									visitPlanInfo);
							it.putExtras(bundle);
							// Request code 102; onActivityResult looks only at the result code,
							// not at this value.
							startActivityForResult(it, 102);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
						}
					}
				});
		// Puts the list into its refresh state on entry; the search button and a 103 result make
		// the same call.
		visit_visitmanager_listView.showRefresh();

	}

	private void tohistory() {
		// Advances to the next page before building the request, for example from 1 to 2 after the
		// first page.
		currentPage++;
		// The current search text goes with every page, so later pages keep the filter as long as
		// the box is unchanged.
		hashmap.put("conditions.cname", visit_visitmanager_et.getText()
				.toString());
		hashmap.put("page.currentPage", String.valueOf(currentPage));
		hashmap.put("page.recPerPage", String.valueOf(String.valueOf(10)));
		// Tells the handler to append this reply rather than replace the list.
		isRefresh = false;
		VisitReqPlanListEvt visitReqPlanListEvt = new VisitReqPlanListEvt(
				auth_code, hashmap);
		new VisitHttpThread(handler, visitReqPlanListEvt).start();
	}

	private void torefresh() {
		// Restarts paging at page 1 and marks the reply to replace the list.
		currentPage = 1;
		hashmap.put("conditions.cname", visit_visitmanager_et.getText()
				.toString());
		hashmap.put("page.currentPage", "1");
		hashmap.put("page.recPerPage", String.valueOf(String.valueOf(10)));
		isRefresh = true;
		VisitReqPlanListEvt visitReqPlanListEvt = new VisitReqPlanListEvt(
				auth_code, hashmap);
		new VisitHttpThread(handler, visitReqPlanListEvt).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_visitmanager_et_btn:
			// Emptying the box hides the clear button through the text watcher; no new search
			// starts here.
			visit_visitmanager_et.setText("");

			break;
		case R.id.visit_visitmanager_btn:
			// Shows the list and hides the empty panel before showRefresh, so the new query's
			// reply decides which one stays visible.
			visit_visitmanager_listView.setVisibility(View.VISIBLE);
			visit_visitmanager_ll_nodata.setVisibility(View.GONE);
			visit_visitmanager_listView.showRefresh();
			break;
		case R.id.visit_topbar_img_left:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		// RESULT_OK is returned both for the top-bar back image and for the system back key.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 103 from the opened plan screen clears the list and shows refresh; any other
		// result leaves the list unchanged.
		switch (resultCode) {
		case 103:
			visitPlanInfos.clear();
			visitPlanInfoAdapter.notifyDataSetChanged();
			visit_visitmanager_listView.showRefresh();
			break;
		default:
			break;
		}
	};

}
