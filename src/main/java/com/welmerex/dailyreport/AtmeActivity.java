/*
 * Shows the cached "at me" report list in a pull-to-refresh CustomListview and keeps it in sync
 * with the server. Refresh asks for items newer than a stored latest published time, and history
 * asks for items older than a stored oldest time. Both requests go through DailyReportHttpThread,
 * which reports back to the static switchHandler. Each successful list response triggers a comment
 * request with the same reqtype, 2 for refresh or 3 for history, and the list view's refresh or
 * history spinner is closed only when that comment response arrives. Other code can post to
 * switchHandler: 2000 starts a refresh, and 2001 hands in a bottom-bar image to hide after a
 * successful refresh.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetMainListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetMainListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AtmeActivity extends Activity {
	/**
	 * Static so that HTTP threads and other screens can reach the live instance; it is reassigned
	 * in initSwitchHandler and cleared in onDestroy.
	 */
	public static Handler switchHandler;
	/**
	 * Remembers the handler this instance created, so onDestroy clears the static one only if no
	 * newer instance has replaced it.
	 */
	private Handler ownSwitchHandler;
	private CustomAdapter adapter; 
	private CustomListview listView;
	
	/**
	 * List-view position of the last opened item, one greater than its atmeinfoList index, as used
	 * with position-1 in onItemClick.
	 */
	private int mPosition;
	
	private ArrayList<MainListItemInfo> atmeinfoList;	
	/**
	 * Comments keyed by info id, with index 0 treated as the newest: new comments are prepended,
	 * and toGetCommentList sends index 0's time as latest_time.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	
	/**
	 * Published times of the first (newest) and last (oldest) list items, mirrored into
	 * preferences as refresh and history cursors.
	 */
	private String infolatTime;
	private String infooldTime;
	
	private ImageView bottombar_atmeInfoImg;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_layout_home);
        DailyUtils.actList.add(this);
        
        commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();
        
        // Must run before the adapter is built, because the adapter is given atmeinfoList and
        // shares that same list object.
        loadDataFromCache();
        
        listView = (CustomListview)findViewById(R.id.listView);
        adapter = new CustomAdapter(AtmeActivity.this, atmeinfoList);
        
        adapter.listview = listView;
        
        listView.setAdapter(adapter);
        
        listView.setonRefreshListener(new CustomListview.OnRefreshListener(){
			@Override
			public void onRefresh() {
				toRefresh();
			}
        });
        
        listView.setonHistoryListener(new CustomListview.onHistoryListener(){
			@Override
			public void onHistory() {
				toHistory();
			}
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    				long arg3) {
    			Intent intent = new Intent(AtmeActivity.this,ReportWithCommentActivity.class);
    			// Position is offset by one, as if row 0 of the list view is not a data row;
    			// mPosition keeps that offset.
    			intent.putExtra("mainiteminfo", (Serializable)atmeinfoList.get(position-1));
    			intent.putExtra("data_type", 0);
    			mPosition = position;
    			startActivityForResult(intent, 0);
    		}
    	});
        
        // Must precede toGetCommentList below, since requests are posted to switchHandler and a
        // null handler would lose the response.
        initSwitchHandler();
        
        boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);
        
        // A push launch starts a full refresh; otherwise cached items only get a comment update,
        // sent as reqtype 2 so the refresh header is closed when it completes.
        if(isfromPush){
        	listView.showRefresh();
        }else{
        	if(atmeinfoList.size()>0){
        		listView.startGetComment();
        		toGetCommentList(2);
        	}
        }
    }
    
    /**
     * Requests items newer than the stored latest time, which is "" when nothing is cached;
     * reqtype 2 marks the response as a refresh.
     */
    public void toRefresh(){
    	String latestTime = ActivityUtil.getPreference(
				AtmeActivity.this, DailyUtils.ATMEINFO_LATEST_TIME, "");
    	
    	ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(latestTime, "1", "2");
		mainlistReq.reqtype = 2;
    	 
    	new DailyReportHttpThread(switchHandler, mainlistReq).start();
    }
    
    /**
     * Requests items older than the stored oldest time; reqtype 3 marks the response as a history
     * load.
     */
    private void toHistory(){
    	String oldestTime = ActivityUtil.getPreference(
				AtmeActivity.this, DailyUtils.ATMEINFO_OLDEST_TIME, "");
    	ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(oldestTime, "2", "2");
		mainlistReq.reqtype = 3;
    	 
    	new DailyReportHttpThread(switchHandler, mainlistReq).start();
    	
    }

    /**
     * Builds one request entry per listed item, with latest_time taken from its newest cached
     * comment or "" if none is cached. For example, an item whose cached comments start at "10:05"
     * sends "10:05". reqtype is carried into the response so the handler knows which spinner to
     * close.
     */
    private void toGetCommentList(int reqtype){
    	ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
    	
    	for(int i=0; i<atmeinfoList.size(); i++){
    		CommentReqInfo commentInfo = new CommentReqInfo();
    		commentInfo.info_id = atmeinfoList.get(i).id;
    		commentInfo.score = atmeinfoList.get(i).score;
    		commentInfo.info_type = atmeinfoList.get(i).info_type;
    		
    		ArrayList<CommentGetInfo> commentList = commentListHasMap.get(commentInfo.info_id);
    		
    		if(commentList!= null && commentList.size()>0){
    			commentInfo.latest_time = commentList.get(0).comment_time;
    		}else{
    			commentInfo.latest_time = "";
    		}
    		
    		commentReqList.add(commentInfo);
    	}
    	
    	ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
    	commentInfoReq.reqtype = reqtype;
    	new DailyReportHttpThread(switchHandler, commentInfoReq).start();
    }
    
    /**
     * Reads cached items, treats the first as newest and the last as oldest, and always overwrites
     * both preference cursors, storing "" for an empty cache.
     */
    private void loadDataFromCache(){
    	atmeinfoList = DailyReportManager.getInstance(this).queryAllMaininfo("1");
    	
    	int infoSz = atmeinfoList.size();
		
		if(infoSz > 0){
			infolatTime = atmeinfoList.get(0).published_time;
		    infooldTime = atmeinfoList.get(infoSz-1).published_time;
		    
		}else{
			infolatTime = "";
			infooldTime = "";
		}
		
		ActivityUtil.savePreference(AtmeActivity.this, DailyUtils.ATMEINFO_LATEST_TIME, infolatTime);
		ActivityUtil.savePreference(AtmeActivity.this, DailyUtils.ATMEINFO_OLDEST_TIME, infooldTime);
    }
    
    public void initSwitchHandler() {
		// The same Handler object is stored in both fields; onDestroy compares them by identity.
		switchHandler = ownSwitchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2000:
					listView.showRefresh();
					break;
				
				// Stores the bottom-bar image so a later successful refresh can hide it.
				case 2001:
					bottombar_atmeInfoImg = (ImageView)msg.obj;
					break;
				
				case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
				{
					RspGetMainListUpdateEvt getAtmeinfoListEvt = (RspGetMainListUpdateEvt)msg.obj;
					
					if(getAtmeinfoListEvt.isValidResult()){
						ArrayList<MainListItemInfo> getAtmeinfoList = getAtmeinfoListEvt.getMainInfoList();
						
						// The image is hidden on any valid refresh, even one that returns no
						// items.
						if(getAtmeinfoListEvt.reqtype ==2 &&  bottombar_atmeInfoImg!=null){
							bottombar_atmeInfoImg.setVisibility(View.GONE);
						}
						
						if(getAtmeinfoList.size()>0){
							if(getAtmeinfoListEvt.reqtype ==2){
								for(int i=0; i<getAtmeinfoList.size(); i++){
				    				DailyReportManager.getInstance(AtmeActivity.this).insertMainItem(getAtmeinfoList.get(i), "1");
				    			}
								// After inserting new rows, the cache for "1" is trimmed to 20
								// entries.
								DailyReportManager.getInstance(AtmeActivity.this).deleteHistoryMainItem(20, "1");
								
								// A full page of 20 replaces the in-memory list; a shorter page is
								// prepended. For example, 5 cached items plus 3 new ones give 8,
								// with the new ones first.
								if(getAtmeinfoList.size()==20){
									atmeinfoList.clear();
									atmeinfoList.addAll(getAtmeinfoList);
								}else{
									atmeinfoList.addAll(0, getAtmeinfoList);
								}
						        
							}else if(getAtmeinfoListEvt.reqtype ==3){
								atmeinfoList.addAll(getAtmeinfoList);
							}
							
							// The cursors are recomputed from the merged list so the next refresh
							// or history request continues from its ends.
							int sz = atmeinfoList.size();
							if(sz>0){
								infolatTime = atmeinfoList.get(0).published_time;
							    infooldTime = atmeinfoList.get(sz-1).published_time;
							    ActivityUtil.savePreference(AtmeActivity.this, DailyUtils.ATMEINFO_LATEST_TIME, infolatTime);
							    ActivityUtil.savePreference(AtmeActivity.this, DailyUtils.ATMEINFO_OLDEST_TIME, infooldTime);
							}
							
							adapter.notifyDataSetChanged();   
						}
						// Runs even when no items arrived, because the spinner is closed only in
						// the comment response.
						toGetCommentList(getAtmeinfoListEvt.reqtype);
						
					}else{
						// An invalid list response ends the spinner at once, because no comment
						// request follows.
						if(getAtmeinfoListEvt.reqtype ==2){
							listView.onRefreshComplete("");
				        }else if(getAtmeinfoListEvt.reqtype ==3){
				        	listView.onHistoryComplete();
				        }
					}
				}
				break;
				
				case DailyReportEvent.GETCOMMENTINFO_EVENT:
				{
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt)msg.obj;
					if(getCommentInfoEvt.isValidResult()){
						ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
						if(delInfoIds!=null && delInfoIds.size()>0){
							deleteMainInfo(delInfoIds);
							
				        }
						
						HashMap<String, String> changeScoreList = getCommentInfoEvt.getChangeScoreMap();
						if(changeScoreList!=null && changeScoreList.size()>0){
							changeScore(changeScoreList);
				        }
						
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
						HashMap<String, ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();
						// Only keys present in the returned comment map are visited, so deletions
						// listed for other keys are not applied.
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
						while (iter.hasNext()) {
						    Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter.next();
						    String key = entry.getKey();
						    ArrayList<CommentGetInfo> val = entry.getValue();
						    
						    if(commentListHasMap.containsKey(key)){
						    	if(val.size()>0){
						    		ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
						    		mVal.addAll(0, val);
						    		commentListHasMap.put(key, mVal);
						    	}
						    	
						    	ArrayList<String> delCommentIds = delcommentHashmap.get(key);
						    	if(delCommentIds!=null && delCommentIds.size()>0){
						    		ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
						    		mVal.removeAll(delCommentIds);
						    		commentListHasMap.put(key, mVal);
						    	}
						    	
						    }else{
						    	// A first response for an info id stores the server's list object
						    	// directly.
						    	commentListHasMap.put(key, val);
						    }
						    
						} 
						
						adapter.setCommentListHasMap(commentListHasMap);
						adapter.notifyDataSetChanged();
					}
					// Runs whether or not the comment result was valid, so the header or footer
					// always stops spinning.
					if(getCommentInfoEvt.reqtype ==2){
						listView.onRefreshComplete("");
			        }else if(getCommentInfoEvt.reqtype ==3){
			        	listView.onHistoryComplete();
			        }
				}
				break;
				
				}
			}
		};
	}
    
    /**
     * Updates the score in memory and in the database, and only for listed items whose id appears
     * in the map.
     */
    private void changeScore(HashMap<String, String> changeScoreList){
    	for(int i=0; i<atmeinfoList.size(); i++){
    		MainListItemInfo iteminfo = atmeinfoList.get(i);
			if(changeScoreList.containsKey(iteminfo.id)){
				iteminfo.score = changeScoreList.get(iteminfo.id);
				
				DailyReportManager.getInstance(AtmeActivity.this).UpdateMainItemScore(iteminfo.id, iteminfo.score);
			}
    	}
    }
    
    /**
     * Passes the ids to removeAll on the in-memory list and deletes the matching cached rows for
     * "1".
     */
    private void deleteMainInfo(ArrayList<String> ids){
    	atmeinfoList.removeAll(ids);
    	DailyReportManager.getInstance(AtmeActivity.this).deleteMainItems(ids, "1");
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case DailyUtils.RESULT_AT:
		{
			String content = data.getStringExtra("str");
			adapter.setCommentAt(content);
		}
			break;
		
		case Activity.RESULT_OK:
		{
			String infoId = data.getStringExtra("info_id");
			// The extra named "comment_time" is stored as the item's comment_times value, both in
			// the database and in the list.
			String commentCount = data.getStringExtra("comment_time");
			
			DailyReportManager.getInstance(AtmeActivity.this).UpdateMainItem(infoId, commentCount);
			
			// The clicked item may have moved while the report was open, so its row is found again
			// by the returned info_id, offset by one as in onItemClick.
			for(int i=0; i<atmeinfoList.size(); i++){
				if(atmeinfoList.get(i).equals(infoId)){
					mPosition = i+1;
				}
			}
			// If no id matched, mPosition still holds the position from the last onItemClick.
			MainListItemInfo maininfo_modify = atmeinfoList.get(mPosition-1);
			maininfo_modify.comment_times = commentCount;
			
			atmeinfoList.set(mPosition-1, maininfo_modify);
			adapter.notifyDataSetChanged();
			// A refresh follows so newer items and comments are fetched after returning from the
			// report.
			toRefresh();
			
			break;
		}
		
		case DailyUtils.HEADUPDATE:
		{
			// Clearing the adapter's image cache makes the rows reload images, such as an updated
			// avatar.
			adapter.clearImageCache();
			adapter.notifyDataSetChanged();
			break;
		}
		
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	DailyUtils.actList.remove(this);
    	// A newer instance may already have replaced switchHandler; clearing it only when it is
    	// still ours keeps that instance reachable.
    	if(switchHandler == ownSwitchHandler){
    		switchHandler = null;
    	}
    }
}
