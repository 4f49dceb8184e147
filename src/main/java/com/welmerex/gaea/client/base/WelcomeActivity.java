/*
 * Runs the splash screen that gets the app ready and then hands off to the first real screen. On
 * the UI thread it locks the orientation, checks the network and external storage (either failure
 * shows an exit dialog and stops startup), shows a shared progress dialog and adds a desktop
 * shortcut once. A worker thread then prepares and copies app data and posts a message to
 * mHandler_. Message 2000 reports a failed install. Any other message starts system info, the push
 * service, location tasks and IP resolution, then opens a shortcut-requested app, else a
 * user-defined home, else AppDesktop; the home ids in Global and EventObj are shared across these
 * steps.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.ForeGroundConnectManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.gaea.client.view.myProgressDialog;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	/**
	 * Static copy of Global.screenDrawH, set in onCreate before the worker thread starts because
	 * initAppData passes it on.
	 */
	public static int screenH = 0;
	private AppResponder appResponder;
	private HtmlPageViewAdapter pageAdapter;
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there; the worker thread posts
	 * 2000 for a failed copy and 1000 for success.
	 */
	private Handler mHandler_;
	/**
	 * Set by startDirectApp or startHomeApp; stays null until one of them runs, which is why
	 * onResume checks it.
	 */
	private HtmlPage homePage = null;
	private String specalAppid;// 用于在第一次启动的时候需要传进来的特别参数
	/**
	 * True only while AppActivityManager.initAppData(Context) runs on the worker thread; onKeyDown
	 * ignores Back during that time.
	 */
	private boolean isCopyStart = false;

	public AppResponder getAppResponder() {
		return appResponder;
	}

	public void setAppResponder(AppResponder appResponder) {
		this.appResponder = appResponder;
	}

	public HtmlPageViewAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(HtmlPageViewAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!Global.getGlobal().supportLandscape)//不支持横屏的情况
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        AppConstant.init(this); //在这里会先初始化systemContext
    	ActivityUtil.setNoTitle(this);
    	Global.getGlobal().getDisplayInfo(this);//必须放在setNoTitle方法的后面
    	setContentView(R.layout.splashlayout);
    	specalAppid = getIntent().getStringExtra("appid");// 桌面快捷方式传入的appid
    	// With no network the dialog cannot be cancelled, and the return below skips the handler
    	// and worker thread, so startup never proceeds.
    	if (!NetworkUtil.isNetworkAvailable(this)) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.tips)
						.setCancelable(false)
						.setMessage(R.string.res_msg_opennet)
						.setIcon(R.drawable.msgbox_info)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// API 11 and above opens the general settings screen; API
										// 10 and below opens the wireless settings screen.
										if (Build.VERSION.SDK_INT > 10)
											WelcomeActivity.this.startActivity(new Intent(
													android.provider.Settings.ACTION_SETTINGS));
										else
											WelcomeActivity.this.startActivity(new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS));
										// The button ends the app rather than waiting: finish the
										// activity, kill this process, restart the package and
										// exit the VM, in that order.
										finish();
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
										ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
										am.restartPackage(getPackageName());
										System.exit(0);
									}
								}).show();
				return;
			} else {
		// The dialog is a static field shared with ForeGroundConnectManager, so it is created only
		// when none exists; onDestroy dismisses it and sets it to null so the next launch builds a
		// fresh one.
		if (ForeGroundConnectManager.mProgressDialog == null) {
			ForeGroundConnectManager.mProgressDialog = (myProgressDialog) ForeGroundConnectManager
					.onCreateDialog(false, this);
			if (!ForeGroundConnectManager.mProgressDialog.isShowing()) {
				ForeGroundConnectManager.mProgressDialog.show();
				String RES_MSG_ENTERAPP = StringUtil.getResourceString(
						"res_msg_start", this);
				ForeGroundConnectManager.mProgressDialog.showTxtInfo(
						RES_MSG_ENTERAPP, false, true);
			}
		}
		// there is not created short cut of app for some kineds of phone
		String isCreateShortcut = ActivityUtil.getPreference(WelcomeActivity.this,
				"isCreateShortcut", "true");
		boolean isHaveShortCut = ActivityUtil.hasShortCut(WelcomeActivity.this);
		// The flag is stored as the string "true" or "false" and defaults to "true"; after one add
		// it becomes "false", so the shortcut is never added again even if it is later removed.
		if (isCreateShortcut.equals("true") && !isHaveShortCut) {
			ActivityUtil.addShortcut(WelcomeActivity.this);
			ActivityUtil.savePreference(this, "isCreateShortcut", "false");
		}
		// Registers this activity; it is removed again in onDestroy or when the desktop is opened.
		AppActivityManager.addActivity(this);
		// exit when the sdcard can not be accessed
		String mSdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

		  // An empty path or an unreadable storage root ends startup the same way as a missing
		  // network.
		  if (TextUtils.isEmpty(mSdCardPath) || !new File(mSdCardPath).canRead()) {
			  new AlertDialog.Builder(this).setTitle(R.string.tips)
							.setMessage(R.string.exit_withoutsd)
							.setIcon(R.drawable.msgbox_ask)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
									ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
									am.restartPackage(getPackageName());
									System.exit(0);
								}
							}).show();
					return;
		}

		screenH=Global.screenDrawH;//这里根据之前获取的是否底部有按钮的情况获取高度

		setAppResponder(new HtmlPageAppResponder());

			mHandler_ = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2000) {
						new AlertDialog.Builder(WelcomeActivity.this)
								.setTitle(R.string.tips)
								.setMessage(R.string.install_fail)
								.setIcon(R.drawable.msgbox_ask)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
												android.os.Process
														.killProcess(android.os.Process
																.myPid());
												ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
												am.restartPackage(getPackageName());
												System.exit(0);
											}
										}).show();
					} else {
						// initSysInfo must run before the app choice below because startDirectApp
						// searches the installed widgets it scans.
						initSysInfo();
						init(WelcomeActivity.this);
						String enterappid;
						// A non-empty id from the shortcut wins and is also written to Global;
						// otherwise the id already held in Global is used, which may be null or
						// empty.
						if (specalAppid != null && specalAppid.length() > 0) {
							enterappid = specalAppid;
							Global.getGlobal().specifiedAppid_ = specalAppid;
						} else {
							enterappid = Global.getGlobal().specifiedAppid_;
						}
						// The desktop opens only when no direct app was started and either the
						// home id is still the built-in "home_gaea@welmerex" or the user-defined
						// home fails to load; a successful startDirectApp or startHomeApp skips
						// it.
						if ((enterappid == null
								|| enterappid.length() <= 0 || !startDirectApp(
								getIntent()
										.getBooleanExtra("showpushlist", false),
								enterappid))
								&& (EventObj.HOMEAPPID
										.equalsIgnoreCase("home_gaea@welmerex") || !startHomeApp(EventObj.HOMEAPPID))) {
							// Example: with no entry id and HOMEAPPID still "home_gaea@welmerex",
							// neither start method runs and the desktop opens; clearing
							// specifiedAppid_ stops later launches from reusing it.
							Intent it = new Intent(WelcomeActivity.this, AppDesktop.class);
							startActivity(it);
							Global.getGlobal().specifiedAppid_ = "";
							AppActivityManager.removeActivity(WelcomeActivity.this);
						}
					}
				}
			};

		// Works off the UI thread: AppConstant is initialized with this activity, data is prepared
		// with screenH, then the copy decides the message: false sends 2000 after 10 ms, true
		// sends 1000 after Global.delayTime_.
		new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					AppConstant.init(WelcomeActivity.this);//这里又执行另外一个init,传值是this

					initAppData();
					isCopyStart = true;
					boolean res = AppActivityManager.initAppData(WelcomeActivity.this);//拷贝目录
					isCopyStart = false;
					if (!res) {
						Message msgg = new Message();
						msgg.what = 2000;
						mHandler_.sendMessageDelayed(msgg, 10);
					} else {
						mHandler_.sendEmptyMessageDelayed(1000,
								Global.getGlobal().delayTime_);
					}
				}
			}).start();
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored while the copy runs and otherwise ends the whole process; every key
		// returns false, reporting it as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isCopyStart)
				break;
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
			System.exit(0);
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Called from handleMessage, so the new Utils.openPageHander is bound to the UI thread's
	 * looper; the first getInstance call creates the database manager.
	 */
	private void initSysInfo() {
		AppManager.getInstance().searchInstalledWidget();
		Utils.openPageHander = new Handler();
		DataBaseManager.getInstance();
	}

	private void initAppData() {
		AppActivityManager.initAppData(this, screenH);
	}
	
	
	/**
	 * Sets the push Services fields, then looks through up to 100 running services. Any
	 * BackgroundService in this package's ":remote" process is stopped and that process killed.
	 * Next it clears the repeat-start key and starts the service fresh with action "osboot".
	 * Location tasks are initialized before setTaskServerIp, which reads their config, and the
	 * location alarm is set last.
	 */
	void init(Context context) {
		Services.context = context.getApplicationContext();
		Services.configMng = new ConfigMng(context);
		Services.initEventHandle();
		List<ActivityManager.RunningServiceInfo> sv = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(100);
		int sz = sv.size();
	    for(int i=0; i<sz; i++){
       		ActivityManager.RunningServiceInfo rs = sv.get(i);
       		// ComponentName.toString gives "ComponentInfo{package/class}", so a match lies past
       		// index 0; the process must equal, for example, "<package>:remote".
       		if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService")>0
       				&&(this.getApplicationInfo().packageName+":remote").equals(rs.process)){
       			Intent intent = new Intent("android.intent.action.RUN");
       			intent.setClass(this, BackgroundService.class);
       			intent.setAction("osboot");
       			context.stopService(intent);
       			android.os.Process.killProcess(rs.pid);  //俩service并不在同一个进程中，所以force kill
       		}
       	} 
		//启动的时候清空上次的重复action，否则会出现很多次重复启动，可以导致start太频繁的错误
	    SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.remove("startpushrepeat");
	    editor.commit();
		
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(this, BackgroundService.class);
			i.setAction("osboot");
			context.startService(i);
		
		LocTaskInfo.getGlobal().init(context);
		setTaskServerIp();
	
		//定位任务启动 ， 功能启动时判断一遍
		startBackService();
	}
	
	/**
	 * Schedules one RTC_WAKEUP broadcast with request code 0 and FLAG_UPDATE_CURRENT, so each
	 * launch replaces the pending one instead of adding another.
	 */
	private void startBackService(){
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		// The package name and "com.welmerex.xloc.location" are joined with no separator; the
		// receiver must listen for exactly that string.
		intent.setAction(this.getApplicationInfo().packageName+"com.welmerex.xloc.location");
		LocLog.debugMessage("程序启动，检查定位任务  phonemodel:"+Global.getGlobal().getPhoneModel());
		// Holds 60 * 1000 = 60000 ms, so a launch at time T fires the broadcast at T + 60000, one
		// minute later.
		final int ONE_SECOND = 60 * 1000;
		long firsttime = System.currentTimeMillis();
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		//设置下次启动时间
		am.set(AlarmManager.RTC_WAKEUP, firsttime+ONE_SECOND, sender);
	}

	@Override
	protected void onDestroy() {
		// Unregisters this activity and releases the shared progress dialog so a stale dialog tied
		// to this activity is not reused.
		AppActivityManager.removeActivity(this);
		if (ForeGroundConnectManager.mProgressDialog != null) {
			ForeGroundConnectManager.mProgressDialog.dismiss();
			ForeGroundConnectManager.mProgressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (homePage != null) {
			homePage.lastLink = null;
		}
		super.onResume();
		// The analytics agent gets matching onResume and onPause calls from this activity.
		MobclickAgent.onResume(this);
	}
	
	@Override
    public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}

	// return true  有直接跳转的config文件
	private boolean startDirectApp(boolean showpushlist, String enterappid) {
		// Binds the home window's first page to a new adapter, then searches the installed widgets
		// in order for the first id equal to enterappid, ignoring case. A match opens its home
		// URL, or its push list URL when showpushlist is set and that URL is not blank, and
		// returns true. With no match it returns false, so the caller moves on to the user-defined
		// home or the desktop; the page and adapter stay set either way.
		WinManagerModule homeWmg = (WinManagerModule) EventManager
				.getInstance().getModule(Module.MODULE_WINMANAGER);
		homePage = homeWmg.getHomeWindow().getFirstPage();
		setPageAdapter(new HtmlPageViewAdapter(this));
		getPageAdapter().setPage(homePage);
		homePage.setContext(this);
		// find the special application
		// 这里虽然传过来一个appid,但是从桌面中未找到原始的config.xml文件,这里就不做处理,直接跳到桌面
		ArrayList<WidgetItem> homeWidgets = AppManager.getInstance()
				.getInstalledWidgets();
		
		for (int i = 0; i < homeWidgets.size(); i++) {
			WidgetItem specialWidget = homeWidgets.get(i);
			if (enterappid.equalsIgnoreCase(specialWidget.id)) {
				AppDesktop.currentWidgetItem = specialWidget;
				AttributeLink link = new AttributeLink(
						specialWidget.homeUrl, (short) 0,
						specialWidget.id);

				// Example: showpushlist true with pushlistUrl "  " trims to length 0, so the home
				// URL link is kept.
				if (showpushlist
						&& specialWidget.pushlistUrl != null
						&& specialWidget.pushlistUrl.trim().length() > 0) {
					// 直接打开推送
					link = new AttributeLink(
							specialWidget.pushlistUrl, (short) 0,
							specialWidget.id);
				}
				if (link != null) {
					// The window, the page and EventObj all get the built-in home id, and the
					// loading flags are set before the link opens.
					homeWmg.getHomeWindow().appId_ = "home_gaea@welmerex";
					homePage.appid_ = "home_gaea@welmerex";

					EventObj.HOMEAPPID = "home_gaea@welmerex";

					Global.getGlobal().isSpecialAppLoading = true;
					Global.getGlobal().isEnterSpecialAppFailed = false;
					homePage.lastLink = null;
					homePage.handleLinkOpen(link, null, true, this);
					return true;
				}
			}
		}
		return false;
	}

	// 打开用户定义的首页界面
	private boolean startHomeApp(String userDefinedHomeId) {
		// Builds "apps/<id>/config.xml", for example "apps/news/config.xml" for id "news", and
		// resolves it with Utils.getSysFilePath. The home opens only when the file exists, is
		// non-empty and parses to a root element. It then clears specifiedAppid_, reads the widget
		// from the XML and opens its home URL in the same window, marked as a user-defined home.
		WinManagerModule homeWmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		homePage = homeWmg.getHomeWindow().getFirstPage();
		setPageAdapter(new HtmlPageViewAdapter(this));
		getPageAdapter().setPage(homePage);
		// apps/<userDefinedHomeId>/config.xml
		StringBuffer path = new StringBuffer();
		path.append("apps").append("/");
		path.append(userDefinedHomeId).append("/config.xml");
		String configXmlFilePath = path.toString();
		configXmlFilePath = Utils.getSysFilePath(configXmlFilePath);
		String xml = FileUtil.getFileInputString(configXmlFilePath, null);
		DomElement root = null;
		if (xml != null) {
			root = DomParser.parseXmlText(xml);
		}
		// The file check uses the resolved path; an unreadable file already left root null, which
		// also leads to the else branch.
		File f_servicexml = new File(configXmlFilePath);
		if (f_servicexml.exists() && f_servicexml.length() > 0
				&& root != null) {
			Global.getGlobal().specifiedAppid_ = "";
			homePage.setContext(this);
			// parse config.xml file
			WidgetItem srvInfo = SrvManager.getServiceInfoFromXml(root, false);
			AppDesktop.currentWidgetItem = srvInfo;
			// load the html file
			AttributeLink link = new AttributeLink(srvInfo.homeUrl, AttributeLink.TARGET_SELF, 
					EventObj.HOMEAPPID);
			link.isStartUserDefinedHome_ = true;
			homePage.handleLinkOpen(link, null, false, this);
		} else {
			// Falling back resets every home id to the built-in one and returns false, so the
			// caller opens AppDesktop.
			homeWmg.getHomeWindow().appId_ = "home_gaea@welmerex";
			homePage.appid_ = "home_gaea@welmerex";
			EventObj.HOMEAPPID = "home_gaea@welmerex";
			return false;
		}
		return true;
	}

	/**
	 * Does nothing without a network. Otherwise a thread handles the OA setting IP and the
	 * location config IP. When either is a host name rather than a valid IP, it is looked up, and
	 * a valid result is stored as a backup. The OA result goes to the "backip" preference; the
	 * location result goes to xc.backip and is saved.
	 */
	private void setTaskServerIp() {
		//域名形式的ip地址解析后保存为备用ip
		if (!NetworkUtil.isNetworkAvailable(WelcomeActivity.this
				.getApplicationContext())) {// 网络不通
			return;
		}else{
			//启动时判断xml文件中ip地址是否为域名
			new Thread(){
				public void run(){
					SettingInfo setinfo = Global.getOaSetInfo();
					if(setinfo != null){
						String ip = setinfo.ip_;
						if(ip!=null && ip.length()>0){
							if(!NetworkUtil.isValidIp(ip)){
								String bip = NetworkUtil.getIpByHostName(ip);
								if(bip != null && NetworkUtil.isValidIp(bip)){
									ActivityUtil.savePreference(WelcomeActivity.this.getApplicationContext(), "backip", bip);
								}
							}
						}
					}
					
					// Needs LocTaskInfo.init from init, which runs just before this method; a null
					// config skips this half.
					XLocConfig xc = LocTaskInfo.getConfigInfo();
					if(xc != null){
						String ip = xc.ip;
						if(ip!=null && ip.length()>0){
							if(!NetworkUtil.isValidIp(ip)){
								String bip = NetworkUtil.getIpByHostName(ip);
								if(bip != null && NetworkUtil.isValidIp(bip)){
									xc.backip = bip;
									xc.saveSetting();
								}
							}
						}
					}
				}
			}.start();
		}
		
	}
}
