/*
 * Lists one person's daily reports for a single date or a date range and attaches each report's
 * comments. A refresh of the custom list view calls sendReq, and its response replaces mainInfo.
 * When that list is non-empty, a second request asks for the comments of every report. Only the
 * comment response hands the list and the merged comment map to the adapter and ends the refresh.
 * Tapping a row opens ReportWithCommentActivity for a result; returning with RESULT_OK updates
 * that row's comment count and the local DailyReportManager store, then starts a new refresh. Both
 * requests run on DailyReportHttpThread and report back through the one handler.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalStaticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalStaticsListEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportListActivity extends Activity {
	
	private CustomListview reportListView;
	private ArrayList<MainListItemInfo> mainInfo;
	private CustomAdapter customAdapter;
	
	private Handler handler;
	/**
	 * List position of the last tapped row, counted including the refresh header, so the matching
	 * data index is mPosition - 1.
	 */
	private int mPosition;
	
	private String date;
	private String endDate;
	private String id;
	/**
	 * Comments cached per report info id across refreshes; the first entry of each list is what
	 * toGetCommentList sends as latest_time.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_report_list);
		DailyUtils.actList.add(this);
		initial();
		// The handler and the comment map are set up before showRefresh, because the refresh path
		// starts requests that post to the handler and reads the map when building comment
		// requests.
		iniHandler();
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();
		reportListView.showRefresh();
	}
	
	private void initial() {
		id = getIntent().getStringExtra("ID");
		date = getIntent().getStringExtra("DATE");
		endDate = getIntent().getStringExtra("ENDDATE");
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		topbar_center.setText("日报");
		ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setVisibility(View.INVISIBLE);
		reportListView = (CustomListview) findViewById(R.id.reportListView);
		mainInfo = new ArrayList<MainListItemInfo>();
		customAdapter = new CustomAdapter(ReportListActivity.this ,mainInfo);
		customAdapter.listview = reportListView;
		reportListView.setAdapter(customAdapter);
		reportListView.hiddenMore();
		reportListView.setonRefreshListener(new CustomListview.OnRefreshListener() {
            public void onRefresh() {
            	sendReq();
            	
            }
        });
		reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ReportListActivity.this, ReportWithCommentActivity.class);
				// list positions are shifted by one for the refresh header
				intent.putExtra("mainiteminfo", (Serializable) mainInfo.get(position-1));
				intent.putExtra("data_type", 0);
				intent.putExtra("isFromStatistics", true);
				mPosition = position;
				startActivityForResult(intent, 0);
			}
		});
	}
	
	private void iniHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// personal statistics list response
				case DailyReportEvent.GETPERSIONALSTATICSLIST_EVENT:
					RspGetPersionalStaticsListEvt rspEvt = (RspGetPersionalStaticsListEvt)msg.obj;
					if (rspEvt.isValidResult()) {
						// mainInfo now points at the response list, while the adapter keeps the
						// old one until setData is called, either in the comment branch or just
						// below.
						mainInfo = rspEvt.getMainInfoList();
						if (mainInfo.size() > 0) {
							// With reports present the refresh is left open; the
							// GETCOMMENTINFO_EVENT branch completes it.
							toGetCommentList(0);
						}else {
							customAdapter.setData(mainInfo);
							reportListView.onRefreshComplete("");
						}
					}else{
						// A failed list request only ends the refresh, and the previous list stays
						// on screen.
						reportListView.onRefreshComplete("");
					}
					break;
				// comment info response
				case DailyReportEvent.GETCOMMENTINFO_EVENT:
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt)msg.obj;
					if (getCommentInfoEvt.isValidResult()) {
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter.next();
							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry.getValue();
							// New comments for a report already cached go in front of the old
							// ones: cached [c2, c1] plus received [c4, c3] becomes [c4, c3, c2,
							// c1]. An empty received list leaves the cache untouched, and an
							// unknown id stores the received list as it is.
							if (commentListHasMap.containsKey(key)) {
								if (val.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.addAll(0, val);
									commentListHasMap.put(key, mVal);
								}
								
							} else {
								commentListHasMap.put(key, val);
							}
						}
						customAdapter.setCommentListHasMap(commentListHasMap);
					}
					// The adapter gets the report list only after the comment response, so a valid
					// result's comments arrive together with it.
					customAdapter.setData(mainInfo);
					reportListView.onRefreshComplete("");
					break;
				default:
					break;
				}
			};
			};
	}
	
	/**
	 * Builds one request entry per report in mainInfo, carrying its id, type and score.
	 * latest_time is taken from the first cached comment, or is an empty string when none is
	 * cached yet. reqtype is passed through unchanged, and the only caller here passes 0.
	 */
	private void toGetCommentList(int reqtype){
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for (int i = 0; i < mainInfo.size(); i++) {
			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = mainInfo.get(i).id;
			commentInfo.info_type = mainInfo.get(i).info_type;
			commentInfo.score = mainInfo.get(i).score;
			ArrayList<CommentGetInfo> commentList = commentListHasMap.get(commentInfo.info_id);
			if (commentList != null && commentList.size() > 0) {
				commentInfo.latest_time = commentList.get(0).comment_time;
			}else {
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler, commentInfoReq);
		httpThread.start();
	}
	
	/**
	 * With an end date the request carries the range and type "2"; without one it carries only the
	 * start date, an empty end and type "1".
	 */
	public void sendReq(){
		ReqGetPersionalStaticsListEvt reqEvt;
		if (endDate != null) {
			reqEvt = new ReqGetPersionalStaticsListEvt(id, date, endDate, "2");
		}else{
			reqEvt = new ReqGetPersionalStaticsListEvt(id, date, "", "1");
		}
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler, reqEvt);
		httpThread.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode) {
		case RESULT_OK:
			// The extra named comment_time is used as the new comment count, both in the local
			// store and in the row's comment_times.
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			DailyReportManager.getInstance(this).UpdateMainItem(infoId, commentCount);
			// A refresh may have moved the clicked item while the report was open, so its row is
			// found again by the returned info_id.
			for (int i = 0; i < mainInfo.size(); i++) {
				if (mainInfo.get(i).equals(infoId)) {
					mPosition = i + 1;
				}
			}
			// Because of the header offset, a tap on the first report (position 1) updates
			// mainInfo index 0. The row is changed in place and redrawn before sendReq reloads the
			// whole list.
			MainListItemInfo maininfo_modify = mainInfo.get(mPosition-1);
			maininfo_modify.comment_times = commentCount;
			mainInfo.set(mPosition-1, maininfo_modify);
			customAdapter.notifyDataSetChanged();
			sendReq();
			break;
		// A head image change clears the adapter's image cache so the rows load their pictures
		// again.
		case DailyUtils.HEADUPDATE:
			customAdapter.clearImageCache();
			customAdapter.notifyDataSetChanged();
			break;
		// Text returned under RESULT_AT is handed to the adapter through setCommentAt.
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");
			customAdapter.setCommentAt(content);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}
}
