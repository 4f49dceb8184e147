/*
 * Shows the user's comments in a pull-to-refresh list, split into received and sent tabs, starting
 * from the local database cache. Pulling down asks the server for newer comments and the history
 * gesture asks for older ones; both requests run on a DailyReportHttpThread whose reply comes back
 * through the static switchHandler. The handler merges new rows into the in-memory lists and the
 * database, drops deleted ids, and stores the newest and oldest comment times in preferences for
 * the next request. Other code can also post tab switches, refresh triggers and the unread-dot
 * view to that handler.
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
import com.welmerex.dailyreport.http.event.ReqGetCommentListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CommentAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_layout_home);
        DailyUtils.actList.add(this);
        
        // Must run before the adapter is built, because the adapter is handed receiveList, the
        // received tab being the default while selectIndex is 0.
        loadDataFromCache();
        
        listView = (CustomListview)findViewById(R.id.listView);
        adapter = new CommentAdapter(this, receiveList);
        adapter.listview = listView;
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				toRefresh();
			}
        });
        //调用onHistoryListener事件
        listView.setonHistoryListener(new CustomListview.onHistoryListener() {
        	@Override
        	public void onHistory(){
        		toHistory();
        	}
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
            	
            	Intent intent = new Intent(CommentActivity.this,ReportWithCommentActivity.class);
            	// The tapped position is one past the list index, so position 1 opens element 0 of
            	// the tab that is showing.
            	if(selectIndex == 1) {
            		intent.putExtra("commentiteminfo", (Serializable)sendList.get(position-1));
            	} else if(selectIndex == 0) {
            		intent.putExtra("commentiteminfo", (Serializable)receiveList.get(position-1));
            	}
            	
            	intent.putExtra("data_type",1);
            	startActivityForResult(intent,0);
            }
            
        });
                
        // The handler is created after the list and adapter exist, since its branches use both.
        initSwitchHandler();
        boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);
        if(isfromPush)
        	listView.showRefresh();
    }
    
    
    private void toRefresh() {
    	
    	String latestTime = ActivityUtil.getPreference(CommentActivity.this, DailyUtils.COMMENT_LATEST_TIME, "");
    	String oldestTime = ActivityUtil.getPreference(CommentActivity.this, DailyUtils.COMMENT_OLDEST_TIME, "");
    	// Both time bounds come from preferences and default to an empty string when nothing is
    	// cached; reqtype 0 marks this as a refresh so the reply prepends.
    	ReqGetCommentListUpdateEvt commentReq = new ReqGetCommentListUpdateEvt(latestTime, oldestTime, "1");
		commentReq.reqtype = 0;
		
		//评论最新记录查询
        new DailyReportHttpThread(switchHandler, commentReq).start();
    }
    
	//单击历史记录事件
	private void toHistory() {

    	String latestTime = ActivityUtil.getPreference(CommentActivity.this, DailyUtils.COMMENT_LATEST_TIME, "");
    	String oldestTime = ActivityUtil.getPreference(CommentActivity.this, DailyUtils.COMMENT_OLDEST_TIME, "");
    	ReqGetCommentListUpdateEvt commentReq = new ReqGetCommentListUpdateEvt(latestTime, oldestTime, "2");
		// reqtype 1 marks a history request, so the reply is appended to the end of each list.
		commentReq.reqtype = 1;
    	
		//评论历史记录查询
        new DailyReportHttpThread(switchHandler, commentReq).start();
    }

    
    private void loadDataFromCache(){
    	allList = DailyReportManager.getInstance(this).queryAllCommentinfo("1");
    	userid = ActivityUtil.getPreference(this, DailyUtils.LOGOIN_USERID, "");
    	receiveList = DailyReportManager.getInstance(this).queryCommentinfoBytype(userid, 1, "1");
    	sendList = DailyReportManager.getInstance(this).queryCommentinfoBytype(userid, 0, "1");
    	
        // Treats element 0 as the newest comment and the last as the oldest; with no cached
        // comments both bounds are saved as empty strings.
        int sz = allList.size();
        if(sz > 0) {
        	commentlatTime = allList.get(0).comment_time;
        	commentoldTime = allList.get(sz-1).comment_time;
        } else {
        	commentlatTime = "";
        	commentoldTime = "";
        }
        
        ActivityUtil.savePreference(this, DailyUtils.COMMENT_LATEST_TIME, commentlatTime);
        ActivityUtil.savePreference(this, DailyUtils.COMMENT_OLDEST_TIME, commentoldTime);
    }
    
    public void initSwitchHandler() {
		// The handler is kept both in the static field and in an own reference, so onDestroy can
		// tell whether the static one still belongs to this instance.
		switchHandler = ownSwitchHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2000:
					showRefresh();
					break;
				case 2001:
					bottombar_commentInfoImg = (ImageView)msg.obj;
					break;
				case 1000:
					String centerText = (String)msg.obj;
					// The tab is chosen by matching the posted text against the two string
					// resources; any other text leaves the selection and data unchanged.
					if(getString(R.string.comment_receive).equals(centerText)) {
						selectIndex = 0;
						adapter.setData(receiveList);
					} else if(getString(R.string.comment_send).equals(centerText)) {
						selectIndex = 1;
						adapter.setData(sendList);
					}
					break;
				case DailyReportEvent.GETCOMMENTLISTUPDATE_EVENT:
					RspGetCommentListUpdateEvt getcommentListEvt = (RspGetCommentListUpdateEvt) msg.obj;
					if (getcommentListEvt.isValidResult()) {
						
						ArrayList<String> delCommentidList = getcommentListEvt.getDelCommentidList();
						if(delCommentidList != null && delCommentidList.size() > 0) {
							deleteCommentInfo(delCommentidList);
						}
						
						ArrayList<CommentGetInfo> getCommentList = getcommentListEvt.getCommentList();
						// Only a refresh reply hides the unread-comment dot, and only once the dot
						// view has been posted with code 2001.
						if(getcommentListEvt.reqtype == 0 && bottombar_commentInfoImg != null)
						 	bottombar_commentInfoImg.setVisibility(View.GONE);  //消除未读评论提醒红点
						
						if(getCommentList.size()>0) {
		                    if(getcommentListEvt.reqtype == 0) {
		                        // Walking backwards while inserting at index 0 keeps the server
		                        // order at the front: a reply of A, B, C inserts C, then B, then
		                        // A, giving A, B, C before the older items.
		                        for(int i = getCommentList.size()-1; i >= 0; i--) {
		                        	CommentGetInfo commetGetinfo = getCommentList.get(i);
		                            // A comment whose commentator equals the logged-in user id,
		                            // ignoring case, goes to the sent tab; every other comment
		                            // goes to the received tab.
		                            if(commetGetinfo.commentators.equalsIgnoreCase(userid)) {
		                                sendList.add(0, commetGetinfo);
		                            } else {
		                            	receiveList.add(0, commetGetinfo);
		                            }
		                            DailyReportManager.getInstance(CommentActivity.this).insertCommentItem(getCommentList.get(i),"1");
								}
		                        
		                        // After the new rows are stored, the database is told to trim
		                        // history with a limit of 20.
		                        DailyReportManager.getInstance(CommentActivity.this).deleteHistoryComment(20,"1");
		                        
		                        // A full page of 20 replaces allList outright; a shorter reply is
		                        // placed ahead of the cached items.
		                        if(getCommentList.size() == 20) {
			                        allList.clear();
		                        	allList.addAll(getCommentList);
		                        } else {
				            		allList.addAll(0, getCommentList);
				            	}
		                        
		                    } else if(getcommentListEvt.reqtype == 1)  {
			            		for(int i = 0; i < getCommentList.size(); i++) {
			            			CommentGetInfo commetGetinfo = getCommentList.get(i);
			                        if(commetGetinfo.commentators.equalsIgnoreCase(userid)) {
			                            sendList.add(commetGetinfo);
		                            } else {
			                        	receiveList.add(commetGetinfo);
		                            }
			                    }
			            		allList.addAll(getCommentList);
		                    }
		                    
		                    // The time bounds are saved only when allList has items, so an empty
		                    // list keeps the previously stored times.
		                    int sz = allList.size();
		                    if(sz > 0) {
		                    	commentlatTime = allList.get(0).comment_time;
		                    	commentoldTime = allList.get(sz-1).comment_time;
			                   
		                    	ActivityUtil.savePreference(CommentActivity.this, DailyUtils.COMMENT_LATEST_TIME, commentlatTime);
		        		        ActivityUtil.savePreference(CommentActivity.this, DailyUtils.COMMENT_OLDEST_TIME, commentoldTime);
		                    }
		                }
						
						// The adapter is redrawn only when ids were deleted or rows were received,
						// so an empty reply causes no redraw.
						if((delCommentidList != null && delCommentidList.size() > 0) || getCommentList.size() > 0) {
							adapter.notifyDataSetChanged();
						}
		            }
					
					// This runs even when the result is invalid, so the refresh or history
					// indicator always finishes for the matching request type.
					if(getcommentListEvt.reqtype == 0) {
						listView.onRefreshComplete("");
						
					}else if(getcommentListEvt.reqtype == 1){
						listView.onHistoryComplete();
					}
					break;
				default:
					break;
				}

			}
		};
	}
    
    private void deleteCommentInfo(ArrayList<String> ids){
    	// The deleted ids are passed to removeAll on each of the three in-memory lists before the
    	// rows are removed from the database.
    	allList.removeAll(ids);
    	sendList.removeAll(ids);
    	receiveList.removeAll(ids);
		DailyReportManager.getInstance(this).deleteCommentItems(ids);	
    }
    
	private void showRefresh() {
		listView.showRefresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode) {
            case Activity.RESULT_OK:{           	
            	// Request code 0 is the detail screen opened from a row tap; its info_id and
            	// comment_time extras are written back through UpdateMainItem.
            	if(requestCode == 0) {	
            		String infoId = data.getStringExtra("info_id");
	            	String commentCount = data.getStringExtra("comment_time");
	            	DailyReportManager.getInstance(CommentActivity.this)
	            	         .UpdateMainItem(infoId,commentCount);
            		
            	}else if(requestCode == 1) {
            		showRefresh();
            	}
            	break;
            }
            // The HEADUPDATE result code clears the adapter's image cache and redraws, whatever
            // request code started the screen.
            case DailyUtils.HEADUPDATE:{
            	adapter.clearImageCache();
                adapter.notifyDataSetChanged();
                break;
            }
            default:
            	break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		DailyUtils.actList.remove(this);	
		// The static handler is cleared only if it is still this instance's, so a newer instance
		// that has since replaced it keeps receiving replies.
		if(switchHandler == ownSwitchHandler) {
			switchHandler = null;
		}
	}
	
	
	private CustomListview listView;
	/**
	 * 0 while the received tab shows and 1 while the sent tab shows; row taps read from the list
	 * it selects.
	 */
	private int selectIndex;
    //评论类型，0为收到的评论，1为发出的评论
    private final int COMMENT_RECEIVE = 0;
    private final int COMMENT_SEND = 1;
    private CommentAdapter adapter;
    /**
     * Holds every cached comment, newest first, and supplies the latest and oldest time bounds for
     * requests.
     */
    private ArrayList<CommentGetInfo> allList;
	private ArrayList<CommentGetInfo> receiveList;
	private ArrayList<CommentGetInfo> sendList;
    
	private String userid;
	private ImageView bottombar_commentInfoImg;  //未读评论红点信息提醒
	/**
	 * Static so other classes can post messages here and HTTP replies reach the handler; it is
	 * null after this instance is destroyed.
	 */
	public static Handler switchHandler;
	private Handler ownSwitchHandler;
	private String commentlatTime;    //本地评论数据的最新时间
	private String commentoldTime; 	//本地评论数据的最老时间
}
