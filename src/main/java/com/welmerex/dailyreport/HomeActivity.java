/*
 * Home screen of the daily report module: it shows report items in a pull-to-refresh list that can
 * be filtered six ways, and keeps them in step with the server. Cached items are loaded from the
 * database and sorted into an "all" list plus five filtered lists that share the same item
 * objects. Refresh and history requests run on DailyReportHttpThread with the static
 * switchHandler, and the handler merges each reply into every list, caches refreshed items and
 * saves the newest and oldest published times as preferences for the next request. Each main-list
 * reply is followed by a comment request, and the comment reply is what ends the list's refresh or
 * history indicator. Other code drives the screen through switchHandler messages: 1000 picks a
 * filter by its title text, 2000 refreshes, 30 adds a new item and 2001 hands over the new-message
 * icon.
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

/*
 * 日报主界面
 */
public class HomeActivity extends Activity {
	
	/*
	 * 日报列表数据类型
	 */
	
	private final int HOME_ALL = 0;
	
	/**
	 * The HOME_* values are the possible values of selectIndex, one for each list below, in the
	 * order that onActivityResult checks them as plain numbers 0 to 5.
	 */
	private final int HOME_MY = 1;
	
	private final int HOME_DAILY = 2;
	
	private final int HOME_SHARE = 3;
	
	private final int HOME_VISIT = 4;
	
	private final int HOME_SUBORDINATE_REPORT = 5;
	
	/**
	 * Items in the order they are shown, newest first. The five lists below hold the same object
	 * references filtered from it, so every insert or delete has to be applied to all six.
	 */
	private ArrayList<MainListItemInfo> allItemList;
	
	private ArrayList<MainListItemInfo> myItemList;
	
	private ArrayList<MainListItemInfo> dailyItemList;
	
	private ArrayList<MainListItemInfo> shareItemList;
	
	private ArrayList<MainListItemInfo> visitItemList;
	
	private ArrayList<MainListItemInfo> subordinatereportItemList;
	
	private CustomListview listView;
	
	private CustomAdapter adapter;
	
	/**
	 * Static so that code outside this activity can post messages to it. It is set in
	 * initSwitchHandler, and onDestroy clears it only while it still holds this instance's
	 * handler, so a newer HomeActivity's handler is left in place.
	 */
	public static Handler switchHandler;
	private Handler ownSwitchHandler;
	
	/**
	 * Which list the adapter shows. It starts at HOME_ALL, matching the adapter built on
	 * allItemList in onCreate.
	 */
	private int selectIndex;
	
	/**
	 * Comments keyed by item id, each list newest first, because toGetCommentList reads element 0
	 * as the latest comment time.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	
	/**
	 * Row position of the last clicked item as the list reports it; position minus one is the
	 * index into the shown list.
	 */
	private int mPosition;
	
	/**
	 * Null until a 2001 message supplies it; a valid refresh reply hides it.
	 */
	private ImageView bottombar_homeInfoImg;
	
	/*登陆的用户id*/
	private String userid;
	
	/**
	 * Published time of the first item in allItemList, saved under HOME_LATEST_TIME and read back
	 * by toRefresh.
	 */
	private String homelatTime;
	
	/**
	 * Published time of the last item in allItemList, saved under HOME_OLDEST_TIME and read back
	 * by toHistory.
	 */
	private String homeoldTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.daily_layout_home);
		// Registers this screen in the shared activity list; onDestroy removes it again.
		DailyUtils.actList.add(this);
		// Has to run before the adapter is built, because the adapter is given allItemList, which
		// this call creates.
		loadDataFromCache();
		commentListHasMap = new HashMap<String,  ArrayList<CommentGetInfo>>();
		
		listView = (CustomListview)findViewById(R.id.listView);
		adapter = new CustomAdapter(this, allItemList);
		listView.setAdapter(adapter);
		adapter.listview = listView;
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				toRefresh();
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				toHistory();
			}
		});
		
		// Opens the clicked item. The list chosen by selectIndex decides which object is sent. The
		// result comes back to onActivityResult with request code 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent = new Intent(HomeActivity.this, ReportWithCommentActivity.class);
				if (selectIndex == HOME_ALL) {
					intent.putExtra("mainiteminfo", (Serializable)allItemList.get(position-1));
				} else if (selectIndex == HOME_MY) {
					intent.putExtra("mainiteminfo", (Serializable)myItemList.get(position-1));
				} else if (selectIndex == HOME_DAILY) {
					intent.putExtra("mainiteminfo", (Serializable)dailyItemList.get(position-1));
				} else if (selectIndex == HOME_SHARE) {
					intent.putExtra("mainiteminfo", (Serializable)shareItemList.get(position-1));
				} else if (selectIndex == HOME_VISIT) {
					intent.putExtra("mainiteminfo", (Serializable)visitItemList.get(position-1));
				} else if (selectIndex == HOME_SUBORDINATE_REPORT) {
					intent.putExtra("mainiteminfo", (Serializable)subordinatereportItemList.get(position-1));
				}
				intent.putExtra("data_type", 0);
				mPosition = position;
				startActivityForResult(intent, 0);
            }
		});
		
		// Has to run before any request is started, since every request is handed the static
		// switchHandler that this call sets.
		initSwitchHandler();
		
		boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);
		// When opened from a push, a full refresh is shown. Otherwise cached items only need their
		// comments, fetched with reqtype 0 so the reply ends the refresh indicator. With no cache,
		// comments wait until a main-list reply arrives.
		if (isfromPush) {
			listView.showRefresh();
		} else {
			if (allItemList.size() > 0) {  // 如果有缓存再获取评论,没缓存等主列表获取后拿评论
				listView.startGetComment();
				toGetCommentList(0);
			}
		}
	}
	
	/**
	 * Requests items newer than the saved latest time. The second argument is "1" here and "2" in
	 * toHistory. reqtype 0 makes the handler prepend the reply and later end the refresh
	 * indicator.
	 */
	public void toRefresh() {
		String latestTime = ActivityUtil.getPreference(HomeActivity.this, DailyUtils.HOME_LATEST_TIME, "");
		ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(latestTime, "1", "1");
		mainlistReq.reqtype = 0;
		new DailyReportHttpThread(switchHandler, mainlistReq).start();
	}
	
	/**
	 * Requests items older than the saved oldest time. reqtype 1 makes the handler append the
	 * reply and end the history indicator.
	 */
	private void toHistory() {
		String oldestTime = ActivityUtil.getPreference(HomeActivity.this, DailyUtils.HOME_OLDEST_TIME, "");
		ReqGetMainListUpdateEvt mainlistReq = new ReqGetMainListUpdateEvt(oldestTime, "2", "1");
		mainlistReq.reqtype = 1;
		new DailyReportHttpThread(switchHandler, mainlistReq).start();
	}
	
	/**
	 * Builds one request entry for every item in allItemList, not just the shown list. Example: an
	 * item whose cached comments have times [t3, t2] sends latest_time t3, and an item with none
	 * cached sends an empty string. reqtype is passed through so the reply ends the matching
	 * indicator.
	 */
	private void toGetCommentList(int reqtype) {
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(1);
		for (int i = 0; i < allItemList.size(); i++) {
			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = allItemList.get(i).id;
			commentInfo.score = allItemList.get(i).score;
			commentInfo.info_type = allItemList.get(i).info_type;
			ArrayList<CommentGetInfo> commentList = commentListHasMap.get(commentInfo.info_id);
			if (commentList != null && commentList.size() > 0) {
				commentInfo.latest_time = commentList.get(0).comment_time;
			} else {
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(commentReqList);
		commentInfoReq.reqtype = reqtype;
		new DailyReportHttpThread(switchHandler, commentInfoReq).start();
	}
	
	
	/*
	 * 先获取数据库中的数据
	 * */
	
	private void loadDataFromCache() {
		// Cached items are read with the same "0" argument that the inserts and deletes use.
		allItemList = DailyReportManager.getInstance(this).queryAllMaininfo("0");
		userid = ActivityUtil.getPreference(this, DailyUtils.LOGOIN_USERID, "");
		myItemList = new ArrayList<MainListItemInfo>(1);
		dailyItemList = new ArrayList<MainListItemInfo>(1);
		shareItemList = new ArrayList<MainListItemInfo>(1);
		visitItemList = new ArrayList<MainListItemInfo>(1);
		subordinatereportItemList = new ArrayList<MainListItemInfo>(1);
		// An item goes into my list when its promulgator matches the user id, ignoring case, and
		// into the subordinate list when its super_code matches and it is type "1". It also goes
		// into at most one of daily, share or visit, chosen by type "1", "2" or "4". Example: a
		// type "1" report by the user lands in all, my and daily.
		for (int i = 0; i < allItemList.size(); i++) {
			MainListItemInfo info = allItemList.get(i);
			if (info.promulgator.equalsIgnoreCase(userid)) {
				myItemList.add(info);
			} 
			if (info.super_code.equalsIgnoreCase(userid) && "1".equalsIgnoreCase(info.info_type)) { //所有下属日报数据
				subordinatereportItemList.add(info);
			}
			if ("1".equalsIgnoreCase(info.info_type)) {
				dailyItemList.add(info);
			} else if ("2".equalsIgnoreCase(info.info_type)) {
				shareItemList.add(info);
			} else if ("4".equalsIgnoreCase(info.info_type)) {
				visitItemList.add(info);
			}
		}
		//保存主列表最近更新时间和最新旧更新时间
		int sz = allItemList.size();
		// An empty cache saves empty times, so the next refresh or history request sends an empty
		// time.
		if (sz > 0) {
			homelatTime = allItemList.get(0).published_time;//最新获取的时间
			homeoldTime = allItemList.get(sz-1).published_time;//最后获取的旧时间
		} else {
			homelatTime = "";
			homeoldTime = "";
		}
		ActivityUtil.savePreference(this, DailyUtils.HOME_LATEST_TIME, homelatTime);
		ActivityUtil.savePreference(this, DailyUtils.HOME_OLDEST_TIME, homeoldTime);
	}
	
	public void initSwitchHandler(){
		switchHandler = ownSwitchHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj is the filter title text, which is compared with the string resources.
				// Text that matches none of them keeps the current list but still starts a
				// refresh.
				case 1000:
					String centerText = (String)msg.obj;
					if (getString(R.string.home_all).equals(centerText)) {
						selectIndex = HOME_ALL;
						adapter.setData(allItemList);
					} else if (getString(R.string.home_my).equals(centerText)) {
						selectIndex = HOME_MY;
						adapter.setData(myItemList);
					} else if (getString(R.string.alldailyreport).equals(centerText)) {
						selectIndex = HOME_DAILY;
						adapter.setData(dailyItemList);
					} else if (getString(R.string.allshare).equals(centerText)) {
						selectIndex = HOME_SHARE;
						adapter.setData(shareItemList);
					} else if (getString(R.string.allvisit).equals(centerText)) {
						selectIndex = HOME_VISIT;
						adapter.setData(visitItemList);
					} else if (getString(R.string.subordinate_report).equals(centerText)) {//所有下属
						selectIndex = HOME_SUBORDINATE_REPORT;
						adapter.setData(subordinatereportItemList);
					}
					listView.showRefresh();
					break;
				case 2000:
					listView.showRefresh();
					break;
				// Adds a single item at the top of every list it qualifies for, using the same
				// rules as loadDataFromCache, and caches it. If the list is not empty, the item
				// takes the current first item's published time, so the newest time does not move.
				case 30:
					MainListItemInfo newinfo = (MainListItemInfo)msg.obj;
					if (allItemList.size() > 0) {
						newinfo.published_time = allItemList.get(0).published_time;
					}
					allItemList.add(0, newinfo);
					if (newinfo.promulgator.equalsIgnoreCase(userid)) {
						myItemList.add(0, newinfo);
					} 
					if (newinfo.super_code.equalsIgnoreCase(userid) && "1".equalsIgnoreCase(newinfo.info_type)) {
						subordinatereportItemList.add(0, newinfo);
					}
					if ("1".equalsIgnoreCase(newinfo.info_type)) {
						dailyItemList.add(0, newinfo);
					} else if ("2".equalsIgnoreCase(newinfo.info_type)) {
						shareItemList.add(0, newinfo);
					} else if ("4".equalsIgnoreCase(newinfo.info_type)) {
						visitItemList.add(0, newinfo);
					}
					DailyReportManager.getInstance(HomeActivity.this).insertMainItem(newinfo, "0");
					adapter.notifyDataSetChanged();
					break;
				case DailyReportEvent.GETMAINLISTUPDATE_EVENT:
					RspGetMainListUpdateEvt getMainListEvt = (RspGetMainListUpdateEvt)msg.obj;
					if (getMainListEvt.isValidResult()) {
						ArrayList<MainListItemInfo> getMainList = getMainListEvt.getMainInfoList();
						// Hidden only for pull-down refreshes.
						if (getMainListEvt.reqtype == 0 && bottombar_homeInfoImg != null) {  // 下拉刷新取消新消息提示
							bottombar_homeInfoImg.setVisibility(View.GONE);
						}
						if (getMainList.size() > 0) {
							if (getMainListEvt.reqtype == 0) {
								// The fetched ids go to deleteMainInfo first, which also deletes
								// them from the database, before the items are inserted and stored
								// again below.
								int sz = getMainList.size();
								ArrayList<String> ids = new ArrayList<String>(sz);
								for (int m = 0; m < sz; m++) {
									ids.add(getMainList.get(m).id);
								}
								deleteMainInfo(ids);
								if (sz == 20) { // 以前的旧数据就不需要了
									myItemList.clear();
									dailyItemList.clear();
									shareItemList.clear();
									visitItemList.clear();
									subordinatereportItemList.clear();
								}
								
								// Walks backward and inserts at index 0 so the reply keeps its
								// order at the top. Example: a reply [A, B, C] is inserted as C,
								// then B, then A, giving A, B, C ahead of the older items.
								for (int i = getMainList.size() - 1; i >= 0; i--) {
								    MainListItemInfo info = getMainList.get(i);
								    if (info.promulgator.equalsIgnoreCase(userid)) {
								    	myItemList.add(0, info);
								    } 
								    if (info.super_code.equalsIgnoreCase(userid) && "1".equalsIgnoreCase(info.info_type)) {
								    	subordinatereportItemList.add(0, info);
								    }
								    if ("1".equalsIgnoreCase(info.info_type)) {
										dailyItemList.add(0, info);
									} else if ("2".equalsIgnoreCase(info.info_type)) {
										shareItemList.add(0, info);
									} else if ("4".equalsIgnoreCase(info.info_type)) {
										visitItemList.add(0, info);
									}
								    DailyReportManager.getInstance(HomeActivity.this).insertMainItem(getMainList.get(i), "0");
								}
								//数据库删除20条以上历史数据，默认20条缓存
								DailyReportManager.getInstance(HomeActivity.this).deleteHistoryMainItem(20, "0");
								
								// Exactly 20 fetched items replaces the whole list, while fewer
								// are put in front of the cached ones. Only allItemList is handled
								// here, since the other lists were cleared and filled above.
								if (sz == 20) { // 以前的旧数据就不需要了
									allItemList.clear();
									allItemList.addAll(getMainList);
								} else {
									allItemList.addAll(0, getMainList);
								}
							} else if (getMainListEvt.reqtype == 1) {
								// History items are appended in reply order and, unlike refreshed
								// items, are not written to the database.
								for (int i = 0; i < getMainList.size(); i++) {
								    MainListItemInfo info = getMainList.get(i);
								    if (info.promulgator.equalsIgnoreCase(userid)) {
								    	myItemList.add(info);
								    } 
								    if (info.super_code.equalsIgnoreCase(userid) && "1".equalsIgnoreCase(info.info_type)) {
								    	subordinatereportItemList.add(info);
								    }
								    if ("1".equalsIgnoreCase(info.info_type)) {
										dailyItemList.add(info);
									} else if ("2".equalsIgnoreCase(info.info_type)) {
										shareItemList.add(info);
									} else if ("4".equalsIgnoreCase(info.info_type)) {
										visitItemList.add(info);
									}
								}
								allItemList.addAll(getMainList);
							}
							//保存主列表最近更新时间和最新旧更新时间
							int sz = allItemList.size();
							if (sz > 0) {
								homelatTime = allItemList.get(0).published_time;//最新获取的时间
								homeoldTime = allItemList.get(sz-1).published_time;//最后获取的旧时间
								ActivityUtil.savePreference(HomeActivity.this, DailyUtils.HOME_LATEST_TIME, homelatTime);
								ActivityUtil.savePreference(HomeActivity.this, DailyUtils.HOME_OLDEST_TIME, homeoldTime);
							}
							adapter.notifyDataSetChanged();
						}
						// Comments are requested even when the reply had no items, so the comment
						// reply can end the indicator. An invalid reply ends it directly below.
						toGetCommentList(getMainListEvt.reqtype);
					} else {
						if (getMainListEvt.reqtype == 0) {
							listView.onRefreshComplete("");
						} else if (getMainListEvt.reqtype == 1) {
							listView.onHistoryComplete();
						}
					}
					break;
				// Applies a comment reply. It removes deleted items, updates changed scores and
				// then merges comments per item id. New comments for a known id go in front,
				// keeping newest first. Deletions are applied only to ids already held, and an
				// unknown id is stored as received.
				case DailyReportEvent.GETCOMMENTINFO_EVENT:
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt)msg.obj;
					if (getCommentInfoEvt.isValidResult()) {
						ArrayList<String> delInfoIds = getCommentInfoEvt.getDelMainInfoIds();
						if (delInfoIds != null && delInfoIds.size() > 0) {
							deleteMainInfo(delInfoIds);
						}
						HashMap<String, String> changeScoreList = getCommentInfoEvt.getChangeScoreMap();
						if (changeScoreList != null && changeScoreList.size() > 0) { //更新分值
							changeScore(changeScoreList);
						}
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt.getCommentInfoList();
						HashMap<String, ArrayList<String>> delcommentHashmap = getCommentInfoEvt.getDelCommentInfoList();
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter.next();
							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry.getValue();
							if (commentListHasMap.containsKey(key)) {
								if (val.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.addAll(0, val);
									commentListHasMap.put(key, mVal);
								}
								ArrayList<String> delCommentIds = delcommentHashmap.get(key);
								if (delCommentIds != null && delCommentIds.size() > 0) { //去除删除的评论
									ArrayList<CommentGetInfo> mVal = commentListHasMap.get(key);
									mVal.removeAll(delCommentIds);
									commentListHasMap.put(key, mVal);
								}
							} else {
								commentListHasMap.put(key, val);
							}
						}
						adapter.setCommentListHasMap(commentListHasMap);
						adapter.notifyDataSetChanged();
					}
					// Runs whether or not the reply was valid, so the refresh or history indicator
					// always stops.
					if (getCommentInfoEvt.reqtype == 0) {
						listView.onRefreshComplete("");
					} else if (getCommentInfoEvt.reqtype == 1) {
						listView.onHistoryComplete();
					}
					break;
				case 2001:
					// Keeps the icon so a later refresh can hide it; control then falls through to
					// the default case, which does nothing.
					bottombar_homeInfoImg = (ImageView)msg.obj;
				default:
					break;
				}
			}

		};
	}
	
	/**
	 * Scans dailyItemList only, so only type "1" items can have their score changed. The item
	 * objects are shared, so the new score shows in every list that holds the item, and it is also
	 * written to the database.
	 */
	private void changeScore(HashMap<String, String> changeScoreList) {
		for (int i = 0; i < dailyItemList.size(); i++) {
			MainListItemInfo iteminfo = dailyItemList.get(i);
			if (changeScoreList.containsKey(iteminfo.id)) {
				iteminfo.score = changeScoreList.get(iteminfo.id);
				DailyReportManager.getInstance(this).UpdateMainItemScore(iteminfo.id, iteminfo.score);
			}
		}
	}
	
	/**
	 * Removes the given ids from all six lists and from the database under the same "0" argument.
	 */
	private void deleteMainInfo(ArrayList<String> ids) {
		allItemList.removeAll(ids);
		myItemList.removeAll(ids);
		dailyItemList.removeAll(ids);
		shareItemList.removeAll(ids);
		visitItemList.removeAll(ids);
		subordinatereportItemList.removeAll(ids);
		DailyReportManager.getInstance(this).deleteMainItems(ids, "0");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			MainListItemInfo maininfo_modify = null;
			// The "comment_time" extra is treated as the new comment count: it is written to the
			// database and to the item's comment_times.
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			DailyReportManager.getInstance(this).UpdateMainItem(infoId, commentCount);
			// The clicked item may have moved in the shown list while the report was open, so its
			// row is found again by the returned info_id.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equals(infoId)) {
					mPosition = i + 1;
				}
			}
			
			// -1 means the item is not in that list, so that list is left untouched below.
			int allIndex = -1, myIndex = -1, dailyIndex = -1, shareIndex = -1, visitIndex = -1, subordinatereportIndex = -1;
			// The clicked item is taken from the shown list at mPosition minus one. Its index in
			// each other list is then found with indexOf, which is why the lists must share the
			// same objects.
			if (selectIndex == 0) {
				maininfo_modify = allItemList.get(mPosition-1);
				
				allIndex = mPosition-1;
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			} else if (selectIndex == 1) {
				maininfo_modify = myItemList.get(mPosition-1);
				myIndex = mPosition-1;
				allIndex = allItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			} else if (selectIndex == 2) {
				maininfo_modify = dailyItemList.get(mPosition-1);
				dailyIndex = mPosition-1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			} else if (selectIndex == 3) {
				maininfo_modify = shareItemList.get(mPosition-1);
				shareIndex = mPosition-1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			} else if (selectIndex == 4) {
				maininfo_modify = visitItemList.get(mPosition-1);
				visitIndex = mPosition-1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
				subordinatereportIndex = subordinatereportItemList.indexOf(maininfo_modify);
			} else if (selectIndex == 5) {
				maininfo_modify = subordinatereportItemList.get(mPosition-1);
				subordinatereportIndex = mPosition-1;
				allIndex = allItemList.indexOf(maininfo_modify);
				myIndex = myItemList.indexOf(maininfo_modify);
				dailyIndex = dailyItemList.indexOf(maininfo_modify);
				visitIndex = visitItemList.indexOf(maininfo_modify);
				shareIndex = shareItemList.indexOf(maininfo_modify);
			}
			if (maininfo_modify != null) {
				maininfo_modify.comment_times = commentCount;
				if (allIndex > -1) {
					allItemList.set(allIndex, maininfo_modify);
				}
				if (myIndex > -1) {
					myItemList.set(myIndex, maininfo_modify);
				}
				if (dailyIndex > -1) {
					dailyItemList.set(dailyIndex, maininfo_modify);
				}
				if (shareIndex > -1) {
					shareItemList.set(shareIndex, maininfo_modify);
				}
				if (visitIndex > -1) {
					visitItemList.set(visitIndex, maininfo_modify);
				}
				if (subordinatereportIndex > -1) {
					subordinatereportItemList.set(subordinatereportIndex, maininfo_modify);
				}
				adapter.notifyDataSetChanged();
				
				// After the count is updated locally, a refresh fetches newer items and then their
				// comments.
				toRefresh();
			}
			break;
		// A mention picked in another screen is handed to the adapter as text.
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");
			adapter.setCommentAt(content);
			break;
		// Cached head images are dropped so the rows load them again when redrawn.
		case DailyUtils.HEADUPDATE:
			adapter.clearImageCache();
			adapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
		// Clears the static handler only when it is still this instance's handler, leaving any
		// newer instance's handler alone.
		if (switchHandler == ownSwitchHandler) {
			switchHandler = null;
		}
	}

}
