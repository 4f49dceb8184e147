/*
 * Hosts three tabs (home, mentions, comments) in a TabActivity and switches them from custom
 * bottom-bar image buttons and a top bar that opens drop-down menus. On creation it compares the
 * stored user id with the session user: if they differ it wipes the local table and the saved
 * latest-time preferences, and if they match it deletes cached avatar files. It then builds the
 * tab intents, binds the views and tells the starting tab to load through that tab's static
 * switchHandler. The child tabs get their commands as Message codes: 2001 the first time a tab is
 * shown, 2000 when the active tab's button is pressed again, 1000 for a filter picked from the
 * centre menu and 30 for a newly created item. A Timer asks the server for update status every
 * minute, and the Handler shows badge icons; isPause suppresses requests while stopped, and
 * onDestroy cancels the timer.
 */
package com.welmerex.dailyreport;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetUpdateStatusEvt;
import com.welmerex.dailyreport.http.event.RspGetUpdateStatusEvt;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.UpdateStatus;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.PopupAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DailyReportActivity extends TabActivity implements View.OnClickListener {
	// 底部按钮
	// home
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private Intent mHomeIntent;
	private ImageView bottombar_leftImg;
	private ImageView bottombar_homeInfoImg;
	// atme
	private static final String TAB_TAG_ATME = "tab_tag_atme";
	private Intent mAtmeIntent;
	private ImageView bottombar_centerImg;
	private ImageView bottombar_atmeInfoImg;
	// comment
	private static final String TAB_TAG_COMMENT = "tab_tag_comment";
	private Intent mCommentIntent;
	private ImageView bottombar_rightImg;
	private ImageView bottombar_commentInfoImg;

	private TabHost mTabHost;
	// 顶部标题栏
	private ImageView topbar_leftImg;
	private FrameLayout topbarFrame;
	private LinearLayout topbar_centerLL;
	private TextView topbar_centerShowTv;
	private ImageView topbar_arrowImg;
	private ImageView topbar_rightImg;
	private ListView lv_group;
	private PopupWindow popupWindow;
	/**
	 * Static and public, so it is shared across instances and outlives this one; it stays null
	 * until the first valid status response arrives.
	 */
	public static UpdateStatus latestStatus;
	// 记录是否已向首页、@我、评论页面发送过数据加载消息
	private boolean isAtmeDeliver;
	private boolean isCommentDeliver;
	private boolean isHomeDeliver;

	// 状态提醒
	public Timer timer;
	public TimerTask task;
	private Handler handler;
	/**
	 * Written on the main thread in onResume and onStop and read on the Timer thread; when true
	 * the periodic task skips its request, but the timer keeps firing.
	 */
	private boolean isPause;
	/**
	 * Holds the top-bar title for each tab key (home, atme, comment), so switching back to a tab
	 * restores the filter last chosen in its drop-down.
	 */
	private HashMap<String, String> centerTextMap;

	private TextView topbar_numberTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_dailyreport);
		// 退出时需要的activity记录
		DailyUtils.actList.add(this);
		// The steps below depend on their order: clearData resets the saved times before the first
		// poll reads them, setupIntent needs the intents from prepareIntent, and both initData and
		// the Handler in requestStatus use views that initView looks up.
		isPause = false;
		// 检查表中数据是否为当前用户的数据，如不是，删掉原来的表
		clearData();
		// 初始化intent
		prepareIntent();
		// 设置整个标签widget的内容
		setupIntent();
		// 初始化界面中所有按钮
		initView();
		// 初始化显示信息
		initData();
		// 请求更新状态
		requestStatus();
	}

	/**
	 * 根据每次活动获取的用户名来决定数据保存策略
	 */
	private void clearData() {
		// The stored id defaults to an empty string, so on a first run any non-empty session id
		// counts as different and triggers the wipe.
		String useid = ActivityUtil.getPreference(this,
				DailyUtils.LOGOIN_USERID, "");
		// 判断session中id和存储中id是否相同，不同时清空数据库中的数据，并且设置象征数据为空的值
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		// If the window manager module is not registered, nothing is cleared or deleted.
		if (wmm != null) {
			// 取得当前页面
			Window win = wmm.getActiveWindow();
			// A missing session id falls through to the else branch, as does an id that differs
			// only in letter case.
			String sessionid = win.stringSession_.get("session_user_id");
			if (sessionid != null && !sessionid.equalsIgnoreCase(useid)) {
				// Drops the table and blanks all three latest-time preferences, so the next poll
				// sends empty times. It then stores the new id, so the next launch with the same
				// user takes the other branch.
				DailyReportManager.getInstance(this).deleteTable();
				ActivityUtil.savePreference(this, DailyUtils.HOME_LATEST_TIME,
						"");
				ActivityUtil.savePreference(this,
						DailyUtils.ATMEINFO_LATEST_TIME, "");
				ActivityUtil.savePreference(this,
						DailyUtils.COMMENT_LATEST_TIME, "");
				ActivityUtil.savePreference(this, DailyUtils.LOGOIN_USERID,
						sessionid);
			} else {
				// Same user: refresh the stored head paths, then delete each cached image whose
				// file name is the md5 of a head-path URL.
				DailyReportManager.getInstance(this).updateHeadPath();
				ArrayList<String> headpathList = DailyReportManager
						.getInstance(this).getAllHeadPath();
				String dir = EventObj.IMG_CACHEDIR;
				// 删除获取到的头像url对应的已缓存文件
				for (int i = 0; i < headpathList.size(); i++) {
					String keyurl = Utils.md5(headpathList.get(i));
					// The md5 key is appended directly to IMG_CACHEDIR with no separator added, so
					// the directory value must already end with one.
					String path = dir + keyurl;
					File dstFile = new File(path);
					if (dstFile.exists()) {
						dstFile.delete();
					}
				}
			}
		}
	}

	private void prepareIntent() {
		// The push flag defaults to false when absent and is copied unchanged into all three child
		// intents.
		boolean isfromPush = getIntent().getBooleanExtra("isfromPush", false);
		mHomeIntent = new Intent(this, HomeActivity.class);
		mHomeIntent.putExtra("isfromPush", isfromPush);
		mAtmeIntent = new Intent(this, AtmeActivity.class);
		mAtmeIntent.putExtra("isfromPush", isfromPush);
		mCommentIntent = new Intent(this, CommentActivity.class);
		mCommentIntent.putExtra("isfromPush", isfromPush);
	}

	/** 设置整个标签widget的内容 */
	private void setupIntent() {
		mTabHost = getTabHost();
		// Tabs are added in the order home, atme, comment; everywhere else tabs are selected by
		// tag, not index.
		TabHost localTabHost = mTabHost;
		localTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.daily_home,
				R.drawable.daily_icon_1_n, mHomeIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_ATME, R.string.daily_atme,
				R.drawable.daily_icon_2_n, mAtmeIntent));
		localTabHost.addTab(buildTabSpec(TAB_TAG_COMMENT,
				R.string.daily_comment, R.drawable.daily_icon_3_n,
				mCommentIntent));
	}

	/**
	 * 请求更新状态
	 */
	private void requestStatus() {
		// Created on the main thread during onCreate, so handleMessage runs there and may touch
		// views, even though the response is produced on the HTTP thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DailyReportEvent.GETUPDATESTATUS_EVENT:
					RspGetUpdateStatusEvt updatestatusEvt = (RspGetUpdateStatusEvt) msg.obj;
					// Only a valid result replaces latestStatus; a flag of "1" shows that tab's
					// badge, and this handler only ever shows badges, never hides them.
					if (updatestatusEvt.isValidResult()) {
						latestStatus = updatestatusEvt.getUpdateStatus();
						if ("1".equals(latestStatus.home)) {
							bottombar_homeInfoImg.setVisibility(View.VISIBLE);
						}
						if ("1".equals(latestStatus.mention)) {
							bottombar_atmeInfoImg.setVisibility(View.VISIBLE);
						}
						if ("1".equals(latestStatus.comment)) {
							bottombar_commentInfoImg
									.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
			}
		};

		timer = new Timer();
		// Runs on the Timer's background thread, and each tick starts a new DailyReportHttpThread
		// carrying the three saved latest times.
		task = new TimerTask() {
			@Override
			public void run() {
				if (!isPause) {
					String homeTime = ActivityUtil.getPreference(
							DailyReportActivity.this,
							DailyUtils.HOME_LATEST_TIME, "");
					String atmeInfoTime = ActivityUtil.getPreference(
							DailyReportActivity.this,
							DailyUtils.ATMEINFO_LATEST_TIME, "");
					String commentTime = ActivityUtil.getPreference(
							DailyReportActivity.this,
							DailyUtils.COMMENT_LATEST_TIME, "");
					ReqGetUpdateStatusEvt getUpdateStatus = new ReqGetUpdateStatusEvt(
							homeTime, atmeInfoTime, commentTime);
					DailyReportHttpThread thread = new DailyReportHttpThread(handler,
							getUpdateStatus);
					thread.start();
				}
			}
		};
		// 2秒后进行计时，每分钟刷新一次
		timer.schedule(task, 2000, 1000 * 60);
	}

	/**
	 * Suppresses the warning for Resources.getDrawable(int), which is deprecated.
	 */
	@SuppressWarnings("deprecation")
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/** 初始化界面中所有按钮 */
	private void initView() {
		// topbar
		topbarFrame = (FrameLayout) findViewById(R.id.main_tab_banner);
		topbar_leftImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_left);
		topbar_leftImg.setOnClickListener(this);

		topbar_centerLL = (LinearLayout) topbarFrame
				.findViewById(R.id.topbar_ll_center);
		topbar_centerLL.setOnClickListener(this);
		topbar_centerShowTv = (TextView) topbarFrame
				.findViewById(R.id.topbar_tv_center);
		topbar_arrowImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_arrow);
		topbar_arrowImg.setVisibility(View.VISIBLE);

		topbar_rightImg = (ImageView) topbarFrame
				.findViewById(R.id.topbar_img_right);
		topbar_rightImg.setOnClickListener(this);
		// bottombar
		bottombar_leftImg = (ImageView) findViewById(R.id.radio_home);
		bottombar_leftImg.setOnClickListener(this);
		bottombar_centerImg = (ImageView) findViewById(R.id.radio_atme);
		bottombar_centerImg.setOnClickListener(this);
		bottombar_rightImg = (ImageView) findViewById(R.id.radio_comment);
		bottombar_rightImg.setOnClickListener(this);
		// 状态指示
		bottombar_homeInfoImg = (ImageView) findViewById(R.id.radio_info_home);
		bottombar_atmeInfoImg = (ImageView) findViewById(R.id.radio_info_atme);
		bottombar_commentInfoImg = (ImageView) findViewById(R.id.radio_info_comment);

		topbar_numberTV = (TextView) findViewById(R.id.topbar_number);
		// The number view starts hidden and nothing in this class shows it again.
		topbar_numberTV.setVisibility(View.GONE);
	}

	/**
	 * 初始化展示信息
	 * 
	 */
	private void initData() {
		centerTextMap = new HashMap<String, String>();
		// Initial titles: home starts on the "all" filter, mentions on its news title, comments on
		// the received list.
		centerTextMap.put("home", getResources().getString(R.string.home_all));
		centerTextMap
				.put("atme", getResources().getString(R.string.atme_news));
		centerTextMap.put("comment",
				getResources().getString(R.string.comment_receive));
		// "2"表示直接打开评论页
		String refreshIndex = getIntent().getStringExtra("refreshIndex");
		// Any value other than "2", including a missing extra, opens the home tab.
		if ("2".equals(refreshIndex)) {
			mTabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
			// Code 2001 carries the tab's badge view as obj. Only the delivering tab's flag is
			// set, so the other tabs still get their own 2001 when first selected in onClick.
			Message msg = new Message();
			msg.what = 2001;
			msg.obj = bottombar_commentInfoImg;
			CommentActivity.switchHandler.sendMessage(msg);
			isHomeDeliver = false;
			isAtmeDeliver = false;
			isCommentDeliver = true;
			bottombar_leftImg.setImageResource(R.drawable.daily_icon_1_n);
			bottombar_centerImg.setImageResource(R.drawable.daily_icon_2_n);
			bottombar_rightImg.setImageResource(R.drawable.daily_icon_3_s);
			topbar_centerShowTv.setText(centerTextMap.get("comment"));
			topbar_arrowImg.setVisibility(View.VISIBLE);
			topbar_rightImg.setVisibility(View.GONE);
		} else {
			Message msg = new Message();
			msg.what = 2001;
			msg.obj = bottombar_homeInfoImg;
			HomeActivity.switchHandler.sendMessage(msg);
			isHomeDeliver = true;
			isAtmeDeliver = false;
			isCommentDeliver = false;
			topbar_centerShowTv.setText(centerTextMap.get("home"));
		}
	}

	/**
	 * The popup and its ListView are built once and reused; each call installs a fresh adapter for
	 * the given list and a fresh item listener that captures this call's anchor and list.
	 */
	private void showWindow(View parent, final ArrayList<String> list) {
		if (popupWindow == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.daily_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvPopup);
			popupWindow = new PopupWindow(view,
					Utils.getScreenWidthNum(110),
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		PopupAdapter groupAdapter = new PopupAdapter(DailyReportActivity.this,
				list);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Without a background drawable, older platform versions do not dismiss a PopupWindow on
		// an outside touch or back press, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		popupWindow.showAsDropDown(parent, -popupWindow.getWidth() / 2
				+ parent.getWidth() / 2, 0);
		// 设置监听，包括中间部分和右侧按钮
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// 区别是从LinearLayout还是ImageView出发的
				if (parent instanceof LinearLayout) {
					// Centre-menu pick: show it as the title, remember it for the current tab and
					// send it to that tab with code 1000. On the mentions tab no menu is built, so
					// nothing is sent.
					if (((LinearLayout) parent).getId() == topbar_centerLL
							.getId()) {
						String centerText = list.get(position);
						topbar_centerShowTv.setText(centerText);
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = centerText;
						if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
							centerTextMap.put("home", centerText);
							HomeActivity.switchHandler.sendMessage(msg);
						} else if (mTabHost.getCurrentTabTag().equals(
								TAB_TAG_COMMENT)) {
							centerTextMap.put("comment", centerText);
							CommentActivity.switchHandler.sendMessage(msg);
						}

					}
				} else if (parent instanceof ImageView) {
					if (((ImageView) parent).getId() == topbar_rightImg.getId()) {
						// The item position becomes the "newtype" extra: 0 is the daily report
						// entry and 1 the share entry, per the list order built in onClick. The
						// result arrives in onActivityResult.
						Intent intent = new Intent(DailyReportActivity.this,
								NewDailyReportActivity.class);
						intent.putExtra("newtype", position);
						DailyReportActivity.this.startActivityForResult(intent,
								0);
					}
				}
				// The popup is dismissed after every selection, whichever branch ran.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// For each bottom button, pressing the tab that is already current sends it 2000.
		// Selecting another tab switches to it, swaps in the _s icon for the selected button,
		// restores the tab's title, and sends 2001 only if this tab has not had it yet.
		switch (v.getId()) {
		// 按钮响应
		case R.id.radio_home:
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
				Message msg = new Message();
				msg.what = 2000;
				msg.obj = bottombar_homeInfoImg;
				HomeActivity.switchHandler.sendMessage(msg);
			} else {
				mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
				bottombar_leftImg.setImageResource(R.drawable.daily_icon_1_s);
				bottombar_centerImg.setImageResource(R.drawable.daily_icon_2_n);
				bottombar_rightImg.setImageResource(R.drawable.daily_icon_3_n);
				topbar_centerShowTv.setText(centerTextMap.get("home"));
				topbar_arrowImg.setVisibility(View.VISIBLE);
				topbar_rightImg.setVisibility(View.VISIBLE);
				if (!isHomeDeliver) {
					Message msg = new Message();
					msg.what = 2001;
					msg.obj = bottombar_homeInfoImg;
					HomeActivity.switchHandler.sendMessage(msg);
					isHomeDeliver = true;
				}
			}
			break;
		case R.id.radio_atme:
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_ATME)) {
				Message msg = new Message();
				// Unlike home, the repeat-press message for this tab carries no badge view.
				msg.what = 2000;
				AtmeActivity.switchHandler.sendMessage(msg);
			} else {
				mTabHost.setCurrentTabByTag(TAB_TAG_ATME);
				bottombar_leftImg.setImageResource(R.drawable.daily_icon_1_n);
				bottombar_centerImg.setImageResource(R.drawable.daily_icon_2_s);
				bottombar_rightImg.setImageResource(R.drawable.daily_icon_3_n);
				topbar_centerShowTv.setText(centerTextMap.get("atme"));
				// The mentions tab has no drop-down or new-item menu, so the arrow and the right
				// button are both hidden.
				topbar_rightImg.setVisibility(View.GONE);
				topbar_arrowImg.setVisibility(View.GONE);
				if (!isAtmeDeliver) {
					Message msg = new Message();
					msg.what = 2001;
					msg.obj = bottombar_atmeInfoImg;
					AtmeActivity.switchHandler.sendMessage(msg);
					isAtmeDeliver = true;
				}
			}
			break;
		case R.id.radio_comment:
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_COMMENT)) {
				Message msg = new Message();
				msg.what = 2000;
				CommentActivity.switchHandler.sendMessage(msg);
			} else {
				mTabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
				bottombar_leftImg.setImageResource(R.drawable.daily_icon_1_n);
				bottombar_centerImg.setImageResource(R.drawable.daily_icon_2_n);
				bottombar_rightImg.setImageResource(R.drawable.daily_icon_3_s);
				topbar_centerShowTv.setText(centerTextMap.get("comment"));
				topbar_arrowImg.setVisibility(View.VISIBLE);
				topbar_rightImg.setVisibility(View.GONE);
				if (!isCommentDeliver) {
					Message msg = new Message();
					msg.what = 2001;
					msg.obj = bottombar_commentInfoImg;
					CommentActivity.switchHandler.sendMessage(msg);
					isCommentDeliver = true;
				}
			}
			break;

		case R.id.topbar_img_left:
			finish();
			break;

		case R.id.topbar_ll_center:
			// For home, the menu lists every filter except the one currently shown, and an unknown
			// title is treated as home_all. Example: title allshare gives home_all, home_my,
			// alldailyreport, allvisit, subordinate_report.
			ArrayList<String> list = new ArrayList<String>();
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
				if (topbar_centerShowTv.getText().equals(
						getString(R.string.home_all))) {
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.home_my))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.alldailyreport))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.allshare))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.allvisit))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.subordinate_report));
				} else if (topbar_centerShowTv.getText().equals(
						getString(R.string.subordinate_report))) {
					list.add(getString(R.string.home_all));
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
				} else {
					list.add(getString(R.string.home_my));
					list.add(getString(R.string.alldailyreport));
					list.add(getString(R.string.allshare));
					list.add(getString(R.string.allvisit));
					list.add(getString(R.string.subordinate_report));
				}
				showWindow(v, list);
			} else if (mTabHost.getCurrentTabTag().equals(TAB_TAG_COMMENT)) {
				// The comments tab toggles between received and sent, so its menu always holds
				// exactly one entry.
				if (topbar_centerShowTv.getText().equals(
						getString(R.string.comment_receive))) {
					list.add(getString(R.string.comment_send));
				} else {
					list.add(getString(R.string.comment_receive));
				}
				showWindow(v, list);
			}
			break;
		case R.id.topbar_img_right:
			// The new-item menu opens only on the home tab; the other tabs hide this button when
			// they are selected.
			if (mTabHost.getCurrentTabTag().equals(TAB_TAG_HOME)) {
				list = new ArrayList<String>();
				list.add(getString(R.string.home_senddailyreport));
				list.add(getString(R.string.home_sendshare));
				showWindow(v, list);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode alone and ignores requestCode. With RESULT_NEWINFO, data is
		// expected to carry a MainListItemInfo under "newinfo", which is forwarded to the home tab
		// with code 30.
		switch (resultCode) {
		case DailyUtils.RESULT_NEWINFO:
			MainListItemInfo maininfo = (MainListItemInfo) data
					.getSerializableExtra("newinfo");
			Message msg = new Message();
			msg.what = 30;
			msg.obj = maininfo;
			HomeActivity.switchHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Polling stops at onStop, not onPause, so an activity that is only partly covered keeps
		// polling.
		isPause = false;
		super.onResume();
	}

	@Override
	protected void onStop() {
		isPause = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
		// 退出时需要的activity移除
		DailyUtils.actList.remove(this);
		// Cancelling both the task and the timer stops further polls and ends the timer thread. A
		// request already running on its own thread still finishes and posts to the handler.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}
}
