/*
 * Shows one person's profile header and three switchable pull-to-refresh lists (daily reports,
 * shares, visits), filling them from background HTTP threads whose replies all come back through
 * one Handler. Each list or comment request carries a reqtype code naming both tab and direction:
 * 0/1 daily, 2/3 share, 4/5 visit, where the even code loads newer items and the odd one older
 * items. A valid list reply merges the items, updates that tab's newest and oldest published_time,
 * then asks for comments on every item of the tab with the same reqtype, and the comment reply
 * ends the spinner. selectIndex records the visible tab and picks which list toRefresh and
 * onActivityResult work on.
 */
package com.welmerex.dailyreport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalDetailEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalDetailEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalInfoListUpdateEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PersionalDetail;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity for one user's items; it also handles clicks on the back button, the info icon and the
 * three tab labels itself.
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener{
	
	private CustomListview dailylistView,sharelistView,visitlistView;
	private CustomAdapter dailyAdapter,shareAdapter,visitAdapter;

	private ArrayList<MainListItemInfo> dailyList,shareList,visitList;
	/**
	 * Comments per tab keyed by item id; merges prepend newer comments, so index 0 of each list
	 * holds the one whose comment_time is sent as latest_time.
	 */
	private HashMap<String,ArrayList<CommentGetInfo>> dailyCommentListHasMap,shareCommentListHasMap,visitCommentListHasMap;
	private TextView switchbar_dailyReport,switchbar_share,switchbar_visit;
	private ImageView detailImg;
	/**
	 * Tab ids; the reqtype codes come from them: daily 0*0=0 and 1, share 1*2=2 and 3, visit 2*2=4
	 * and 5, so all six codes differ and one switch can route them.
	 */
	private final int PERSON_DAILY = 0;
	private final int PERSON_SHARE = 1;
	private final int PERSON_VISIT = 2;
	
	/**
	 * Per tab, the published_time of the first and last list item; the latest one goes out with
	 * type "1" on refresh, the oldest with type "2" on history. Both start empty until the first
	 * items arrive.
	 */
	private String daily_latest_time,daily_oldest_time,share_latest_time,share_oldest_time,visit_latest_time,visit_oldest_time;
	
	private TextView person_name,person_title;
	private ImageView headImg;
	/**
	 * Read from the launching intent; updateTime is compared with the server's picture time to
	 * decide whether the head image must be reloaded.
	 */
	private String userId,userName,picSmallPath,updateTime;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Server-side detail of the user; stays null until a valid detail reply arrives, and onClick
	 * checks for that.
	 */
	private PersionalDetail info;
	
	/**
	 * All HTTP threads post their replies here; created in onCreate, so handleMessage runs on the
	 * main thread and may touch views.
	 */
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_layout_personinfo);
		// Registered in the shared activity list and removed again in onDestroy.
		DailyUtils.actList.add(this);
		
		userId = this.getIntent().getStringExtra("useid");
		userName = this.getIntent().getStringExtra("name");
		picSmallPath = this.getIntent().getStringExtra("smallpath");
		updateTime = this.getIntent().getStringExtra("updatetime");
		asyncImageLoader = new AsyncImageLoader(this);

		dailyCommentListHasMap = new HashMap<String,ArrayList<CommentGetInfo>>();
		shareCommentListHasMap = new HashMap<String,ArrayList<CommentGetInfo>>();
		visitCommentListHasMap = new HashMap<String,ArrayList<CommentGetInfo>>();

		// initList must run before initView because the adapters wrap these exact list objects,
		// and initHandler before getPersonalInfo, since the HTTP thread is given the handler
		// reference when it starts.
		initList();
		initHandler();
		initView();
		getPersonalInfo();

		
		// Each block asks for comments on a tab only when it holds items, using that tab's refresh
		// reqtype so the reply ends its refresh spinner.
		if(dailyList.size()>0){
			dailylistView.startGetComment();
			toGetDailyCommentList(PERSON_DAILY*PERSON_DAILY);
		}
		if(shareList.size()>0){
			sharelistView.startGetComment();
			toGetShareCommentList(PERSON_SHARE*2);
		}
		if(visitList.size()>0){
			visitlistView.startGetComment();
			toGetVisitCommentList(PERSON_VISIT*PERSON_VISIT);
		}
	}
	
	/**
	 * Creates the three tab lists and clears the time cursors; the adapters built later keep
	 * references to these lists, so they must not be replaced afterwards.
	 */
	private void initList(){
		dailyList=new ArrayList<MainListItemInfo>();
		shareList=new ArrayList<MainListItemInfo>();
		visitList=new ArrayList<MainListItemInfo>();
		
		daily_latest_time = "";
		daily_oldest_time = "";
		
		share_latest_time = "";
		share_oldest_time = "";
		
		visit_latest_time = "";
		visit_oldest_time = "";
	}
	
	/**
	 * Only the daily list is shown refreshing at start because selectIndex defaults to 0, the
	 * daily tab.
	 */
	private void showRefresh(){
		dailylistView.showRefresh();
	}
	
	/**
	 * Visible tab: 0 daily, 1 share, 2 visit; the int default 0 matches the daily list being shown
	 * first.
	 */
	private int selectIndex;
	private Drawable bottomDrawable;
	/**
	 * Wires the three lists to adapters and listeners, fills the top bar and header, and hooks the
	 * tab labels to onClick.
	 */
	private void initView(){
		bottomDrawable = this.getResources().getDrawable(R.drawable.daily_switch_bottom);
		
		dailylistView = (CustomListview)findViewById(R.id.daily_listView);
		sharelistView = (CustomListview)findViewById(R.id.share_listView);
		visitlistView = (CustomListview)findViewById(R.id.visit_listView);
		
		// The adapter holds the same list object, so addAll on dailyList followed by
		// notifyDataSetChanged is enough to redraw rows.
		dailyAdapter=new CustomAdapter(this, dailyList);
		dailyAdapter.listview = dailylistView;
		shareAdapter=new CustomAdapter(this, shareList);
		shareAdapter.listview = sharelistView;
		visitAdapter=new CustomAdapter(this, visitList);
		visitAdapter.listview = visitlistView;
		
		
		
		dailylistView.setAdapter(dailyAdapter);
		sharelistView.setAdapter(shareAdapter);
		visitlistView.setAdapter(visitAdapter);
		
		// Pull-down asks for items newer than daily_latest_time with type "1" and reqtype 0, the
		// daily refresh code.
		dailylistView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			public void onRefresh() {
				sendGetPersionalInfoListUpdateReq(daily_latest_time,"1",0);
			}
		});
		
		// Load-more asks for items older than daily_oldest_time with type "2" and reqtype 1, the
		// daily history code.
		dailylistView.setonHistoryListener(new CustomListview.onHistoryListener() {
			
			public void onHistory() {
				sendGetPersionalInfoListUpdateReq(daily_oldest_time,"2",PERSON_DAILY*PERSON_DAILY+1);
			}
		});
		
		dailylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(PersonInfoActivity.this, ReportWithCommentActivity.class);;
				// The click position is one ahead of the data index: position 1 opens dailyList
				// index 0.
				intent.putExtra("mainiteminfo", (Serializable)dailyList.get(position-1));
				intent.putExtra("data_type", 0);
				// The raw position is kept so onActivityResult can update the same row when the
				// report screen returns.
				mPosition = position;
				startActivityForResult(intent, 0);
			}
		});
		
		sharelistView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			public void onRefresh() {
				sendGetPersionalInfoListUpdateReq(share_latest_time,"1",PERSON_SHARE*2);
			}
		});
		
		sharelistView.setonHistoryListener(new CustomListview.onHistoryListener() {
			
			public void onHistory() {
				sendGetPersionalInfoListUpdateReq(share_oldest_time,"2",PERSON_SHARE*2+1);
			}
		});
		
		sharelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(PersonInfoActivity.this, ReportWithCommentActivity.class);;
				intent.putExtra("mainiteminfo", (Serializable)shareList.get(position-1));
				intent.putExtra("data_type", 0);
				mPosition = position;
				startActivityForResult(intent, 0);
			}
		});
		
		visitlistView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			public void onRefresh() {
				sendGetPersionalInfoListUpdateReq(visit_latest_time,"1",PERSON_VISIT*PERSON_VISIT);
			}
		});
		
		visitlistView.setonHistoryListener(new CustomListview.onHistoryListener() {
			
			public void onHistory() {
				sendGetPersionalInfoListUpdateReq(visit_oldest_time,"2",PERSON_VISIT*PERSON_VISIT+1);
			}
		});
		
		visitlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(PersonInfoActivity.this, ReportWithCommentActivity.class);;
				intent.putExtra("mainiteminfo", (Serializable)visitList.get(position-1));
				intent.putExtra("data_type", 0);
				mPosition = position;
				startActivityForResult(intent, 0);
			}
		});
		
			
		FrameLayout topbarFrame = (FrameLayout)findViewById(R.id.personinfo_topbar);
		ImageView topbar_leftImg = (ImageView)topbarFrame.findViewById(R.id.topbar_img_left);
		topbar_leftImg.setOnClickListener(this);
		TextView topbar_centerTv = (TextView)topbarFrame.findViewById(R.id.topbar_tv_center);
		topbar_centerTv.setText(R.string.personinfo);
		ImageView topbar_rightImg = (ImageView)topbarFrame.findViewById(R.id.topbar_img_right);
		topbar_rightImg.setVisibility(View.GONE);
		
		headImg = (ImageView)findViewById(R.id.person_img_head);
		// A cached drawable is shown at once; otherwise a loading image stays until the callback
		// sets the downloaded one.
		if(!"".equalsIgnoreCase(picSmallPath)){
			Drawable cachedImage = asyncImageLoader.loadDrawable(picSmallPath, new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					headImg.setImageDrawable(imageDrawable);
				}
			});
			if(cachedImage == null){
				headImg.setImageResource(R.drawable.camera_loading);
			}else{
				headImg.setImageDrawable(cachedImage);
			}
		}
		person_name = (TextView)findViewById(R.id.person_text_name);
		person_name.setText(userName);
		person_title = (TextView)findViewById(R.id.person_text_title);
		
		detailImg = (ImageView)findViewById(R.id.person_img_info);
		detailImg.setOnClickListener(this);
		
		LinearLayout switchBar = (LinearLayout)findViewById(R.id.personinfo_switchbar);
		switchbar_dailyReport = (TextView)switchBar.findViewById(R.id.switchbar_tv_dailyreport);
		switchbar_dailyReport.setOnClickListener(this);
		switchbar_share = (TextView)switchBar.findViewById(R.id.switchbar_tv_share);
		switchbar_share.setOnClickListener(this);
		switchbar_visit = (TextView)switchBar.findViewById(R.id.switchbar_tv_visit);
		switchbar_visit.setOnClickListener(this);

		// Starts the refresh display on the daily list, which is the tab shown by default.
		showRefresh();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Fills name and title, then reloads the head image only when the server's picture
				// is newer than the time given by the launching intent.
				case DailyReportEvent.GETPERSIONALDETAIL_EVENT://获取个人用户信息
					RspGetPersionalDetailEvt getpersoninfoEvt = (RspGetPersionalDetailEvt)msg.obj;
					if(getpersoninfoEvt.isValidResult()){
						info = getpersoninfoEvt.getPersionalDetail();
						person_name.setText(info.username);
						person_title.setText(info.position_name);
						try{
							// Both times are parsed with the same pattern, so the comparison below
							// works on epoch milliseconds.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date dt1; 
							try{
								dt1 = sdf.parse(updateTime);
							}catch(Exception e){
								// An unparsable or missing updateTime falls back to a fixed early
								// time, so any server picture time parsed later counts as newer.
								dt1 = sdf.parse("1970-01-01 08:00:00");
							}
							Date dt2 = sdf.parse(info.user_pic_upd_time);
							long lTime1 =dt1.getTime();
			            	// Example: updateTime 2000-01-01 10:00:00 and user_pic_upd_time
			            	// 2000-01-02 09:00:00 gives dt2 later, so a non-empty
			            	// small_user_pic_path is loaded.
			            	if(dt2.getTime() > lTime1 && !"".equalsIgnoreCase(info.small_user_pic_path)){
			            		Drawable cachedImage = asyncImageLoader.loadDrawable(info.small_user_pic_path, new ImageCallback() {
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										headImg.setImageDrawable(imageDrawable);
										// Once the new picture arrives, each adapter's image cache
										// is cleared and redrawn so rows pick it up, and
										// HEADUPDATE becomes this screen's result.
										dailyAdapter.clearImageCache();
										dailyAdapter.notifyDataSetChanged();
										shareAdapter.clearImageCache();
										shareAdapter.notifyDataSetChanged();
										visitAdapter.clearImageCache();
										visitAdapter.notifyDataSetChanged();
										setResult(DailyUtils.HEADUPDATE);
									}
								},true);
								if(cachedImage == null){
									headImg.setImageResource(R.drawable.camera_loading);
								}else{
									headImg.setImageDrawable(cachedImage);
								}
			            		// The stored path and time are written right away, before the
			            		// image has finished loading.
			            		DailyReportManager.getInstance(PersonInfoActivity.this).UpdateHeadTime(userId, info.small_user_pic_path, info.user_pic_upd_time);
			            	}
						}catch(Exception e){
							
						}
					}
					break;
				case DailyReportEvent.GETPERSIONALINFOLISTUPDATE_EVENT://获取个人用户信息列表
					RspGetPersionalInfoListUpdateEvt getPersonInfoListRsp = (RspGetPersionalInfoListUpdateEvt)msg.obj;
					ArrayList<MainListItemInfo> getDailyList,getShareList,getVisitList;
					int dailySz,shareSz,visitSz;
					// reqtype comes back unchanged from sendGetPersionalInfoListUpdateReq, so it
					// names the tab and whether newer or older items were asked for.
					int reqtype = getPersonInfoListRsp.reqtype;
					switch(reqtype){
					case PERSON_DAILY*PERSON_DAILY:	//最新网络请求
					case PERSON_DAILY*PERSON_DAILY+1://历史网络请求
						if(getPersonInfoListRsp.isValidResult()){
							getDailyList = getPersonInfoListRsp.getDailylistinfo();
							// An empty result leaves the list and its time cursors unchanged.
							if(getDailyList.size()>0){
								if(reqtype == PERSON_DAILY*PERSON_DAILY){
									// Newer items go in front and older ones at the end, e.g.
									// [B,C] plus refresh [A] gives [A,B,C], plus history [D] gives
									// [A,B,C,D].
									dailyList.addAll(0, getDailyList);
								}else{
									dailyList.addAll(getDailyList);
								}
								dailySz = dailyList.size();
								if(dailySz>0){
									// After the merge, index 0 and the last index supply the
									// cursors for the next refresh and history requests.
									daily_latest_time = dailyList.get(0).published_time;
									daily_oldest_time = dailyList.get(dailySz-1).published_time;
								}
								dailyAdapter.notifyDataSetChanged();
							}
							// Comments are asked for even when nothing new came, because the
							// comment reply is what ends the spinner on success.
							toGetDailyCommentList(getPersonInfoListRsp.reqtype);	//向服务器请求评论
						}else{
							// A failed reply gets no comment request, so the spinner is ended here
							// instead.
							if(reqtype == PERSON_DAILY*PERSON_DAILY){
								dailylistView.onRefreshComplete("");
							}else{
								dailylistView.onHistoryComplete();
							}
						}
						break;
					case PERSON_SHARE*2:	//最新网络请求
					case PERSON_SHARE*2+1://历史网络请求
						if(getPersonInfoListRsp.isValidResult()){
							getShareList = getPersonInfoListRsp.getSharelistinfo();
							if(getShareList.size()>0){
								if(reqtype == PERSON_SHARE*2){
									shareList.addAll(0, getShareList);
								}else{
									shareList.addAll(getShareList);
								}
								shareSz = shareList.size();
								if(shareSz>0){
									share_latest_time = shareList.get(0).published_time;
									share_oldest_time = shareList.get(shareSz-1).published_time;
								}
								shareAdapter.notifyDataSetChanged();
							}
							toGetShareCommentList(getPersonInfoListRsp.reqtype);	//向服务器请求评论
						}else{
							if(reqtype == PERSON_SHARE*2){
								sharelistView.onRefreshComplete("");
							}else{
								sharelistView.onHistoryComplete();
							}
						}
						break;
					case PERSON_VISIT*PERSON_VISIT:	//最新网络请求
					case PERSON_VISIT*PERSON_VISIT+1://历史网络请求
						if(getPersonInfoListRsp.isValidResult()){
							getVisitList = getPersonInfoListRsp.getVisitlistinfo();
							if(getVisitList.size()>0){
								if(reqtype == PERSON_VISIT*PERSON_VISIT){
									visitList.addAll(0, getVisitList);
								}else{
									visitList.addAll(getVisitList);
								}
								visitSz = visitList.size();
								if(visitSz>0){
									visit_latest_time = visitList.get(0).published_time;
									visit_oldest_time = visitList.get(visitSz-1).published_time;
								}
								visitAdapter.notifyDataSetChanged();
							}
							toGetVisitCommentList(getPersonInfoListRsp.reqtype);	//向服务器请求评论
						}else{
							if(reqtype == PERSON_VISIT*PERSON_VISIT){
								visitlistView.onRefreshComplete("");
							}else{
								visitlistView.onHistoryComplete();
							}
						}
						break;
					}
					break;
				case DailyReportEvent.GETCOMMENTINFO_EVENT://获取评论
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt)msg.obj;
					HashMap<String,ArrayList<CommentGetInfo>> getCommentListHashMap;
					// The comment reply carries the reqtype of the list request that caused it,
					// which picks the tab's map, adapter and spinner.
					switch(getCommentInfoEvt.reqtype){
					case PERSON_DAILY*PERSON_DAILY:
					case PERSON_DAILY*PERSON_DAILY+1:
						if(getCommentInfoEvt.isValidResult()){					
							ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
							if(delInfoIds != null && delInfoIds.size()>0){
								// Items the reply names as deleted are removed from the daily list
								// first.
								deleteMainInfo(delInfoIds,PERSON_DAILY);
							}
							HashMap<String,String> changeScoreList = getCommentInfoEvt.getChangeScoreMap();
							if(changeScoreList != null && changeScoreList.size()>0){
								// Score changes are applied only in the daily branch; changeScore
								// also reads dailyList alone.
								changeScore(changeScoreList);
							}
							getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
							HashMap<String,ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();
							// Merges each item's comments into the cached map entry by entry.
							Iterator<Map.Entry<String,ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
							while(iter.hasNext()){
								Map.Entry<String,ArrayList<CommentGetInfo>> entry = iter.next();
								String key = entry.getKey();
								ArrayList<CommentGetInfo> val = entry.getValue();
								if(dailyCommentListHasMap.containsKey(key)){
							
									if(val.size() > 0){
										ArrayList<CommentGetInfo> mVal = dailyCommentListHasMap.get(key);
										// New comments are put in front so index 0 stays the
										// newest, which toGetDailyCommentList reads as
										// latest_time.
										mVal.addAll(0,val);
										dailyCommentListHasMap.put(key, mVal);
									}
									// Deleted comment ids are only looked at for items that
									// already had a cached entry.
									ArrayList<String> delCommentIds = delcommentHashmap.get(key);
									if(delCommentIds != null && delCommentIds.size() > 0){
										ArrayList<CommentGetInfo> mVal = dailyCommentListHasMap.get(key);
										mVal.removeAll(delCommentIds);
										dailyCommentListHasMap.put(key, mVal);
									}
								}else{
									// An item seen for the first time stores the received list as
									// it is.
									dailyCommentListHasMap.put(key, val);
								}
							}
							// The whole map is handed to the adapter before redrawing so rows can
							// show their comments.
							dailyAdapter.setCommentListHasMap(dailyCommentListHasMap);
							dailyAdapter.notifyDataSetChanged();
						}
						// The spinner ends whether the reply was valid or not, so a failed comment
						// fetch does not leave it running.
						if(getCommentInfoEvt.reqtype == PERSON_DAILY*PERSON_DAILY){
							dailylistView.onRefreshComplete("");
						}else if(getCommentInfoEvt.reqtype == PERSON_DAILY*PERSON_DAILY+1){
							dailylistView.onHistoryComplete();
						}
						break;
					// Same merge as the daily branch, applied to shareList and its map, without
					// score changes.
					case PERSON_SHARE*2:
					case PERSON_SHARE*2+1:
						if(getCommentInfoEvt.isValidResult()){					
							ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
							if(delInfoIds != null && delInfoIds.size()>0){
								deleteMainInfo(delInfoIds,PERSON_SHARE);
							}
							getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
							HashMap<String,ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();
							Iterator<Map.Entry<String,ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
							while(iter.hasNext()){
								Map.Entry<String,ArrayList<CommentGetInfo>> entry = iter.next();
								String key = entry.getKey();
								ArrayList<CommentGetInfo> val = entry.getValue();
								if(shareCommentListHasMap.containsKey(key)){
							
									if(val.size() > 0){
										ArrayList<CommentGetInfo> mVal = shareCommentListHasMap.get(key);
										mVal.addAll(0,val);
										shareCommentListHasMap.put(key, mVal);
									}
									ArrayList<String> delCommentIds = delcommentHashmap.get(key);
									if(delCommentIds != null && delCommentIds.size() > 0){
										ArrayList<CommentGetInfo> mVal = shareCommentListHasMap.get(key);
										mVal.removeAll(delCommentIds);
										shareCommentListHasMap.put(key, mVal);
									}
								}else{
									shareCommentListHasMap.put(key, val);
								}
							}
							shareAdapter.setCommentListHasMap(shareCommentListHasMap);
							shareAdapter.notifyDataSetChanged();
						}
						if(getCommentInfoEvt.reqtype == PERSON_SHARE*2){
							sharelistView.onRefreshComplete("");
						}else if(getCommentInfoEvt.reqtype == PERSON_SHARE*2+1){
							sharelistView.onHistoryComplete();
						}
						break;
					// Same merge as the daily branch, applied to visitList and its map, without
					// score changes.
					case PERSON_VISIT*PERSON_VISIT:
					case PERSON_VISIT*PERSON_VISIT+1:
						if(getCommentInfoEvt.isValidResult()){					
							ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
							if(delInfoIds != null && delInfoIds.size()>0){
								deleteMainInfo(delInfoIds,PERSON_VISIT);
							}
							getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
							HashMap<String,ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();
							Iterator<Map.Entry<String,ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
							while(iter.hasNext()){
								Map.Entry<String,ArrayList<CommentGetInfo>> entry = iter.next();
								String key = entry.getKey();
								ArrayList<CommentGetInfo> val = entry.getValue();
								if(visitCommentListHasMap.containsKey(key)){
							
									if(val.size() > 0){
										ArrayList<CommentGetInfo> mVal = visitCommentListHasMap.get(key);
										mVal.addAll(0,val);
										visitCommentListHasMap.put(key, mVal);
									}
									ArrayList<String> delCommentIds = delcommentHashmap.get(key);
									if(delCommentIds != null && delCommentIds.size() > 0){
										ArrayList<CommentGetInfo> mVal = visitCommentListHasMap.get(key);
										mVal.removeAll(delCommentIds);
										visitCommentListHasMap.put(key, mVal);
									}
								}else{
									visitCommentListHasMap.put(key, val);
								}
							}
							visitAdapter.setCommentListHasMap(visitCommentListHasMap);
							visitAdapter.notifyDataSetChanged();
						}
						if(getCommentInfoEvt.reqtype == PERSON_VISIT*PERSON_VISIT){
							visitlistView.onRefreshComplete("");
						}else if(getCommentInfoEvt.reqtype == PERSON_VISIT*PERSON_VISIT+1){
							visitlistView.onHistoryComplete();
						}
						break;
					}
					break;
				}
			}
			
		};
	}
	

	/**
	 * type chooses which tab list removeAll runs on; a value other than the three tab ids changes
	 * nothing.
	 */
	private void deleteMainInfo(ArrayList<String> ids,int type){
		if(type == PERSON_DAILY){
			dailyList.removeAll(ids);
		}else if(type == PERSON_SHARE){
			shareList.removeAll(ids);
		}else if(type == PERSON_VISIT){
			visitList.removeAll(ids);
		}
	}

	/**
	 * Walks dailyList and, for each item whose id is a key in changeScoreList, sets the new score
	 * in memory and in the local store.
	 */
	private void changeScore(HashMap<String,String> changeScoreList){
		MainListItemInfo iteminfo;
		for(int i = 0;i<dailyList.size();i++){
			iteminfo = dailyList.get(i);
			if(changeScoreList.containsKey(iteminfo.id)){
				iteminfo.score = changeScoreList.get(iteminfo.id);
				DailyReportManager.getInstance(this).UpdateMainItemScore(iteminfo.id, iteminfo.score);
			}
		}
	}
	
	/**
	 * Starts the detail request; its reply is handled under GETPERSIONALDETAIL_EVENT in the
	 * handler.
	 */
	private void getPersonalInfo(){
		ReqGetPersionalDetailEvt personInfoReq = new ReqGetPersionalDetailEvt(userId);
		new DailyReportHttpThread(handler,personInfoReq).start();
	}

	/**
	 * Handles the info icon, the three tab labels and the back button of the top bar.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.person_img_info:
			Intent it = new Intent(this,PersonDetailActivity.class);
			// With a loaded detail, it and the head image's drawing cache bitmap are passed on;
			// otherwise the extras this screen received are forwarded instead.
			if(info != null){
				it.putExtra("person_detail", info);
				headImg.setDrawingCacheEnabled(true);
				Bitmap headBitmap = headImg.getDrawingCache();
				it.putExtra("headBitmap", headBitmap);
			}else{
				it.putExtra("userid", userId);
				it.putExtra("name", userName);
				it.putExtra("smallpath", picSmallPath);
			}
			startActivity(it);
			break;
		case R.id.switchbar_tv_dailyreport:
			// Each tab case sets selectIndex, shows only its own list, and marks its label with
			// the highlight color and bottom drawable while clearing the other two.
			selectIndex = 0;
			sharelistView.setVisibility(View.GONE);
			dailylistView.setVisibility(View.VISIBLE);
			visitlistView.setVisibility(View.GONE);
			dailylistView.showRefresh();
			switchbar_dailyReport.setTextColor(Color.rgb(0x0F, 0x9F, 0x00));
			switchbar_dailyReport.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomDrawable);
			switchbar_share.setTextColor(Color.BLACK);
			switchbar_share.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			switchbar_visit.setTextColor(Color.BLACK);
			switchbar_visit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			break;
		case R.id.switchbar_tv_share:
			selectIndex = 1;
			dailylistView.setVisibility(View.GONE);
			sharelistView.setVisibility(View.VISIBLE);
			visitlistView.setVisibility(View.GONE);
			sharelistView.showRefresh();
			switchbar_dailyReport.setTextColor(Color.BLACK);
			switchbar_dailyReport.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			switchbar_visit.setTextColor(Color.BLACK);
			switchbar_visit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			switchbar_share.setTextColor(Color.rgb(0x0F, 0x9F, 0x00));
			switchbar_share.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomDrawable);
			break;
		case R.id.switchbar_tv_visit:
			selectIndex = 2;
			dailylistView.setVisibility(View.GONE);
			sharelistView.setVisibility(View.GONE);
			visitlistView.setVisibility(View.VISIBLE);
			visitlistView.showRefresh();
			switchbar_dailyReport.setTextColor(Color.BLACK);
			switchbar_dailyReport.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			switchbar_share.setTextColor(Color.BLACK);
			switchbar_share.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			switchbar_visit.setTextColor(Color.rgb(0x0F, 0x9F, 0x00));
			switchbar_visit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomDrawable);
			break;
		case R.id.topbar_img_left:
			// The back image simply closes this screen.
			finish();
			break;
		}
	}
	
	/**
	 * time is the cursor, type is "1" for newer or "2" for older, and reqType is copied onto the
	 * request so the reply can be routed back to the right tab.
	 */
	private void sendGetPersionalInfoListUpdateReq(String time,String type,int reqType){
		ReqGetPersionalInfoListUpdateEvt reqGetinfo = new ReqGetPersionalInfoListUpdateEvt(userId, time, type);
		reqGetinfo.reqtype = reqType;
		new DailyReportHttpThread(handler,reqGetinfo).start();
	}
	
	/**
	 * Builds one CommentReqInfo per daily item, in list order, and sends them all in one request
	 * tagged with reqtype.
	 */
	private void toGetDailyCommentList(int reqtype){
		CommentReqInfo commentInfo;
		ArrayList<CommentGetInfo> commentList;
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for(int i = 0; i< dailyList.size(); i++){
			commentInfo = new CommentReqInfo();
			commentInfo.info_id = dailyList.get(i).id;
			commentInfo.info_type = dailyList.get(i).info_type;
			commentInfo.score = dailyList.get(i).score;
			// The first cached comment's time is sent as latest_time; an item with no cached
			// comments sends an empty one.
			commentList = dailyCommentListHasMap.get(commentInfo.info_id);
			if(commentList != null && commentList.size()>0){
				commentInfo.latest_time = commentList.get(0).comment_time;				
			}else{
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(handler,commentInfoReq).start();
	}
	
	/**
	 * Same request build as toGetDailyCommentList, over shareList and its comment map.
	 */
	private void toGetShareCommentList(int reqtype){
		CommentReqInfo commentInfo;
		ArrayList<CommentGetInfo> commentList;
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for(int i = 0; i< shareList.size(); i++){
			commentInfo = new CommentReqInfo();
			commentInfo.info_id = shareList.get(i).id;
			commentInfo.info_type = shareList.get(i).info_type;
			commentInfo.score = shareList.get(i).score;
			commentList = shareCommentListHasMap.get(commentInfo.info_id);
			if(commentList != null && commentList.size()>0){
				commentInfo.latest_time = commentList.get(0).comment_time;				
			}else{
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(handler,commentInfoReq).start();
	}
	
	/**
	 * Same request build as toGetDailyCommentList, over visitList and its comment map.
	 */
	private void toGetVisitCommentList(int reqtype){
		CommentReqInfo commentInfo;
		ArrayList<CommentGetInfo> commentList;
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for(int i = 0; i< visitList.size(); i++){
			commentInfo = new CommentReqInfo();
			commentInfo.info_id = visitList.get(i).id;
			commentInfo.info_type = visitList.get(i).info_type;
			commentInfo.score = visitList.get(i).score;
			commentList = visitCommentListHasMap.get(commentInfo.info_id);
			if(commentList != null && commentList.size()>0){
				commentInfo.latest_time = commentList.get(0).comment_time;				
			}else{
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(handler,commentInfoReq).start();
	}
	
	/**
	 * Raw click position of the last opened row; one greater than its index in the tab list.
	 */
	private int mPosition;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}
	
	/**
	 * Sends a refresh for the visible tab, using its newest published_time and its even reqtype.
	 */
	public void toRefresh(){
		if(selectIndex == 0){
			sendGetPersionalInfoListUpdateReq(daily_latest_time,"1",PERSON_DAILY*PERSON_DAILY);
		}else if(selectIndex == 1){
			sendGetPersionalInfoListUpdateReq(share_latest_time,"1",PERSON_SHARE*2);
		}else if(selectIndex == 2){
			sendGetPersionalInfoListUpdateReq(visit_latest_time,"1",PERSON_VISIT*PERSON_VISIT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");
			if(selectIndex == 0){
				dailyAdapter.setCommentAt(content);
			}else if(selectIndex == 1){
				shareAdapter.setCommentAt(content);
			}else if(selectIndex == 2){
				visitAdapter.setCommentAt(content);
			}
			break;
		// The value under "comment_time" is stored as the item's comment_times, first in the local
		// store and then in the visible list.
		case RESULT_OK:
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			DailyReportManager.getInstance(this).UpdateMainItem(infoId, commentCount);
			// A refresh may have moved the clicked item while the report was open, so its row is
			// found again by the returned info_id.
			ArrayList<MainListItemInfo> shownList = selectIndex == 0 ? dailyList : selectIndex == 1 ? shareList : visitList;
			// If no row matches, mPosition keeps the value stored by the click.
			for(int i=0; i<shownList.size(); i++){
				if(shownList.get(i).equals(infoId)){
					mPosition = i+1;
				}
			}
			// mPosition-1 needs a prior row click on this tab; e.g. mPosition 3 updates list index
			// 2.
			MainListItemInfo maininfo_modify;
			if(selectIndex == 0){
				maininfo_modify = dailyList.get(mPosition-1);
				maininfo_modify.comment_times = commentCount;
				dailyList.set(mPosition-1, maininfo_modify);
				dailyAdapter.notifyDataSetChanged();
				// After updating the row, a refresh request fetches newer items and, through its
				// reply, fresh comments.
				sendGetPersionalInfoListUpdateReq(daily_latest_time,"1",PERSON_DAILY*PERSON_DAILY);
			}else if(selectIndex == 1){
				maininfo_modify = shareList.get(mPosition-1);
				maininfo_modify.comment_times = commentCount;
				shareList.set(mPosition-1, maininfo_modify);
				shareAdapter.notifyDataSetChanged();
				sendGetPersionalInfoListUpdateReq(share_latest_time,"1",PERSON_SHARE*2);
			}else if(selectIndex == 2){
				maininfo_modify = visitList.get(mPosition-1);
				maininfo_modify.comment_times = commentCount;
				visitList.set(mPosition-1, maininfo_modify);
				visitAdapter.notifyDataSetChanged();
				sendGetPersionalInfoListUpdateReq(visit_latest_time,"1",PERSON_VISIT*PERSON_VISIT);
			}	
			break;
		}
	}
	
}
