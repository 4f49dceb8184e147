/*
 * Main screen shown after login. onCreate asks the window-manager module to open the home page,
 * copies session values from the launching intent into the active window, and builds a two-sided
 * sliding menu over a ViewPager of menu lists. It then acts on intent extras: a location task,
 * push setup, a notice, a first-login password change and the attendance screen. Changing the
 * avatar runs as a chain: a broadcast opens the camera or gallery, the result goes to a crop
 * activity, and the cropped bitmap is written to a temp JPEG. myDataHandler then uploads that file
 * on a worker thread and handles the reply on the main thread.
 */
package com.welmerex.custom.login;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.adapter.MainPagerAdapter;
import com.welmerex.custom.login.fragment.activity.MyNewsActivity;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.mainview.MainViewAdapter;
import com.welmerex.custom.login.model.CustomLoginLocTask;
import com.welmerex.custom.login.model.CustomLoginMemuItem;
import com.welmerex.custom.login.model.CustomLoginMyDataInfo;
import com.welmerex.custom.login.model.CustomLoginSessionparam;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.CusloginLocTask;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.kaoqin.KaoQinActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginMainActivity extends BaseLoginMainActivity {
	/**
	 * Left and right drawers; it stays null when onCreate takes the reload branch, so the
	 * title-button handlers check it first.
	 */
	private SlidingMenu mMenu;

	private HtmlPageViewAdapter pageAdapter;
	
	private AppResponder appResponder = null;
	
	/**
	 * Public flag that chooses which teardown onDestroy performs; nothing in this class sets it to
	 * true.
	 */
	public boolean isExitLogin = false;
	/**
	 * Read from the "isfirst" extra; cleared on the first click of the add-menu footer, so the
	 * shortcut screen gets "showcover" true at most once.
	 */
	public boolean isFirstLogin = false;
	
	/**
	 * Adapter of page 0 (shortcuts); its showDelete flag steers the list's touch handling and the
	 * back key.
	 */
	private MainViewAdapter shortcutAdapter;
	private List<View> mainListViews;
	private MainPagerAdapter mainVpAdapter;
	private ViewPager viewPager;
	

	/**
	 * Time of the back press that showed the exit hint; a second press within 2000 ms finishes the
	 * activity.
	 */
	private long mExitTime;
	
	/**
	 * Cropped bitmap from the crop activity; saveModifyimg compresses it, so setPicToView must set
	 * it first, and it is written again on upload success.
	 */
	private Bitmap myBitmap;
	private CustomDialog progressDialog = null;
	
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
		
		// Created before the page event so the active page can be attached to it below.
		pageAdapter = new HtmlPageViewAdapter(this);
		// A Handler built with no looper binds to the calling thread's looper, here the main
		// thread, so code posting through it runs on the UI thread.
		Utils.openPageHander = new Handler();
		
		setAppResponder(new HtmlPageAppResponder());
		// Fields of the home-page request are filled in before the event is sent to the window
		// manager.
		OpenPageEvent event = new OpenPageEvent();
		event.appId = Global.getGlobal().specifiedAppid_;
		event.xhtml_ = "home_default_xml";
		event.target_ = 1;
		event.isNewWindow_ = true;

		// A null module means the engine's state has been released; the else branch then reloads
		// the app instead of building this screen.
		com.welmerex.gaea.client.core.event.Module module = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		if(module != null) {
			module.aSend(Module.MODULE_WINMANAGER, event, this);
		
			WinManagerModule winManager = (WinManagerModule) module;
			Window win = winManager.getActiveWindow();
			if (win != null) {
				// When the "sessionObj" extra exists, nine of its values go into the window's
				// string session under fixed keys; the map is created only if the window has none.
				CustomLoginSessionparam sessionObj = (CustomLoginSessionparam) getIntent().getSerializableExtra("sessionObj");
				if(sessionObj != null) {
					if(win.stringSession_ == null) {
						win.stringSession_ = new HashMap<String, String>(0);
					}
					win.stringSession_.put("session_user_id", sessionObj.userid);
					win.stringSession_.put("session_channel_type", sessionObj.chtype);
					win.stringSession_.put("session_channel_siauth", sessionObj.chsiauth);
					win.stringSession_.put("_SESSION_LOC_TYPE", sessionObj.loctype);
					win.stringSession_.put("_SESSION_P_GPS_TO",sessionObj.pgpsto);
					win.stringSession_.put("_SESSION_C_GPS_TO",sessionObj.cgpsto);
					win.stringSession_.put("_SESSION_Google_TO", sessionObj.googleto);
					win.stringSession_.put("_SESSION_Baidu_TO", sessionObj.baiduto);
					win.stringSession_.put("session_have_lbsrole",sessionObj.lbsrole);
				}
				
				HtmlPage page = win.getActivePage();
				page.setContext(this);
				pageAdapter.setPage(page);
			}
		
			
			ActivityUtil.setNoTitle(this);
			// 设置菜单名称
			String name = getIntent().getStringExtra("name");
			// Slot 0 of the menu names and the title come from the "name" extra; a missing extra
			// puts null there.
			menu_name_array[0] = name;
			titleText = menu_name_array[0];
			
			setContentView(R.layout.cuslogin_main);

			// Registered only on this branch; onDestroy unregisters it either way.
			registerBoradcastReceiver();
			
			// 设置主界面滑动菜单资源
			mMenu = new SlidingMenu(this);
			mMenu.setMode(SlidingMenu.LEFT_RIGHT);
			mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			mMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			mMenu.setShadowWidthRes(R.dimen.cuslogin_slidingmenu_shadowwidth);
			mMenu.setShadowDrawable(R.drawable.cuslogin_slidingmenu_shadow);
			mMenu.setBehindOffsetRes(R.dimen.cuslogin_slidingmenu_offset);
			// Drawer width defaults to the value Utils derives from 220 and becomes 75% of the
			// screen width when that is known, e.g. 1080 gives 810.
			int width = Utils.getAnScreenWidthNum(220);
			if(Global.screenWidth_>0) {
				width = (int) (Global.screenWidth_*0.75);
			}
			mMenu.setBehindWidth((int)(width));
			mMenu.setFadeEnabled(true);
			mMenu.setFadeDegree(0.65f); 
			mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			
			//保存我的数据基本信息
			saveBaseInfo();
			
			mMenu.setMenu(R.layout.cuslogin_main_leftside); 		
			mMenu.setSecondaryMenu(R.layout.cuslogin_main_rightside); 

			// Must precede initLayout, because loadAllViewLayout reads the short menus,
			// menuObjArray and submenus from this global.
			CustomLoginGlobal.getGlobal().init(this);
			initLayout();
			handleLoginEvt();

			// 添加到队列管理中
			AppActivityManager.addActivity(this);
			
		} else {
			Log.debugMessage("login main资源被回收");
			CusloginUtil.reloadApp(this);
		}
	}

	/**
	 * Stores five profile fields as preferences; when the extra is absent nothing is written and
	 * earlier values remain.
	 */
	private void saveBaseInfo() {

		CustomLoginMyDataInfo mydatainfoObj = (CustomLoginMyDataInfo) getIntent().getSerializableExtra("mydatainfoObj");
		if(mydatainfoObj != null) {
			ActivityUtil.savePreference(this, "cuslogin_mydata_data_name", mydatainfoObj.name);
			ActivityUtil.savePreference(this, "cuslogin_mydata_data_company", mydatainfoObj.tenantName);
			ActivityUtil.savePreference(this, "cuslogin_mydata_data_mobileBind", mydatainfoObj.mobileBind);
			ActivityUtil.savePreference(this, "cuslogin_mydata_data_mobile", mydatainfoObj.mobile);
			ActivityUtil.savePreference(this, "cuslogin_mydata_data_pic", mydatainfoObj.pic);
		}
	}

	private void handleLoginEvt() {
		PackageManager pm = getPackageManager();
		// The location receiver is switched on only if it is explicitly disabled; DONT_KILL_APP
		// keeps the running process alive during the change.
		ComponentName componentName = new ComponentName(AppConstant.packageName, "com.welmerex.xloc.broadcast.LocTaskReceiver");
		int enabled = pm.getComponentEnabledSetting(componentName);

		if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		
		// location 
		CustomLoginLocTask locObj = (CustomLoginLocTask) getIntent().getSerializableExtra("locObj");
		if(locObj != null) {
			// Location work runs only when the login passed a "locObj" extra.
			new CusloginLocTask(this).processLocTask(locObj);
		}
		
		//showpushlist 是否需显示消息列表
		boolean isopenpushlist = getIntent().getBooleanExtra("showpushlist", false);
		if(isopenpushlist) {
			Intent it = new Intent(this, MyNewsActivity.class);
			startActivity(it);
		}
		
		//推送服务地址
		String pnsurl = getIntent().getStringExtra("pnsurl");
		
		// The push services' static context and config are set before the event-dispatch thread
		// starts, since that thread relies on them.
		Services.context = this.getApplicationContext();
		//创建 ConfigMng对象
		Services.configMng = new ConfigMng(this);
		//事件分发线程
		Services.initEventHandle();
		
			
		// Push is set up only for a URL starting with "http", which also matches "https";
		// otherwise the stored push settings are left as they were.
		if(null!=pnsurl  && pnsurl.startsWith("http")){
				//pns推送处理
				Services.pushPNSUrl = pnsurl;
				Services.isUdppoll = true;
				SharedPreferences settings=getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("pushPNSUrl", pnsurl);
				editor.putBoolean("pushSubscribed", true);
				editor.putString("pushtype", "UDP");
				//启动长连接线程
				editor.putBoolean("startpushrepeat", true);
				// commit writes synchronously and reports success, so the background service
				// starts only when its settings were actually saved.
				boolean issuccess = editor.commit();
				if(issuccess) {
					Intent i = new Intent("android.intent.action.RUN"); 
					i.putExtra("repeating", true);
					i.setClass(this, BackgroundService.class); 
					// setAction replaces the action given to the constructor, so the service
					// receives "osboot" with the "repeating" extra.
					i.setAction("osboot");
					startService(i);
				} else {
					LogPush.debugMessagePush("push 相关参数保存失败!");
				}
			}
			
			//公告信息
			String noticemsg = getIntent().getStringExtra("noticemsg");
			// A dialog appears only for a non-empty notice, and only its button3 dismisses it.
			if(noticemsg != null && noticemsg.length()>0) {
				noticemsgDialog = new MyAlertDialog(this, getString(R.string.tips), noticemsg, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
					
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button3:
							noticemsgDialog.dismiss();
							break;
						default:
							break;
						}
						
					}
				});
				noticemsgDialog.show();
			}
			
			//判断是否是第一次登录，如果是第一次登录则弹出修改密码画面
			isFirstLogin = getIntent().getBooleanExtra("isfirst", false);
			
			// The password screen is started for a result; when it returns with
			// LOGIN_CLIENT_REQUEST_FIRSTIN, onActivityResult shows the guide cover.
			if(isFirstLogin) {
				Intent it = new Intent(this, LoginChangePassActivity.class);
				//检查人员基础数据中是否有绑定手机号码的信息
				boolean isMobileBind = ActivityUtil.getPreference(this, "cuslogin_mydata_data_mobileBind", false);
				it.putExtra("isMobileBind", isMobileBind);
				startActivityForResult(it, CustomLoginConfig.LOGIN_CLIENT_REQUEST_FIRSTIN);
			}
			
			boolean isstartkaoqin = getIntent().getBooleanExtra("startkaoqin", false);
			
			if(isstartkaoqin) {
				Intent it = new Intent(this, KaoQinActivity.class);
				startActivity(it);
			}
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
		setBaseTitle();
		initBottomMenu();
		loadAllViewLayout();
	}
	
	/**
	 * Page 0 is the shortcut list with an add footer; then one page per menu, capped at
	 * menu_name_array.length-1 because slot 0 is taken by shortcuts, e.g. 5 menus with an array of
	 * length 4 give 3 more pages, 4 in all.
	 */
	public void loadAllViewLayout() {
		mainListViews = new ArrayList<View>();
		
		LayoutInflater inflater = getLayoutInflater();
		
		View view0 = inflater.inflate(R.layout.cuslogin_main_listview, null);
		ListView listview0 = (ListView) view0.findViewById(R.id.list_loginmain);
		ArrayList<CustomLoginSubMemuItem> item0 = CustomLoginGlobal.getGlobal().getShortMenus(this);
		
		addmenuRelative = (RelativeLayout) inflater.inflate(R.layout.cuslogin_main_addmenu, null);
		if(addmenuRelative != null) {
			// The footer opens the shortcut editor for a result; onActivityResult refreshes page 0
			// when it returns.
			addmenuRelative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(LoginMainActivity.this, LoginShortcutActivity.class);
					//第一次登录进来时显示覆盖层
					intent.putExtra("showcover", isFirstLogin);
					isFirstLogin = false;
					startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_SHORTCUT_ACTIVITY_1);
				}
			});
		}
		
		// The footer is added before setAdapter, as older platform ListViews require.
		listview0.addFooterView(addmenuRelative);
		shortcutAdapter = new MainViewAdapter(this, item0, 0);
		listview0.setAdapter(shortcutAdapter);
		//设置分隔线为空
		listview0.setDivider(null);
		//快捷
		listview0.setOnTouchListener(new View.OnTouchListener() {
			// A touch-down while the shortcut list is in delete mode only leaves delete mode and
			// consumes the event; everything else goes to the list's own onTouchEvent.
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				boolean ret = false;
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						if(shortcutAdapter!=null && shortcutAdapter.showDelete) 
						{
							shortcutAdapter.freshAdapter(false);
							ret = true;
						}
						else
						{
							ret = arg0.onTouchEvent(event);
						}
						break;
					default:
						ret = arg0.onTouchEvent(event);
						break;
				}
				return ret;
			}
		});
		
		mainListViews.add(listview0);
		
		ArrayList<CustomLoginMemuItem> menulist = CustomLoginGlobal.getGlobal().menuObjArray;
		
		for(int i=0;i< menulist.size() && i<menu_name_array.length-1;i++) {
			ArrayList<CustomLoginSubMemuItem> item = CustomLoginGlobal.getGlobal().getSubMenus(i);

			View view = inflater.inflate(R.layout.cuslogin_main_listview, null);
			ListView listview = (ListView) view.findViewById(R.id.list_loginmain);
			// The adapter index i+1 matches the page index, since page 0 holds the shortcuts.
			MainViewAdapter adapetr = new MainViewAdapter(this, item,i+1);
			 
			listview.setAdapter(adapetr);
			//设置分隔线为空
			listview.setDivider(null);
			mainListViews.add(listview);
		}
	
		mainVpAdapter = new MainPagerAdapter(mainListViews, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager_screen_layout);
		
		viewPager.setAdapter(mainVpAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			public void onPageSelected(final int arg0) {
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public void loadViewLayout(int menu) {
		viewPager.setCurrentItem(menu, false);
	}

	@Override
	protected void leftImageClick() {
		if (mMenu != null)
			mMenu.showMenu();

	}

	@Override
	protected void rightImageClick() {
		if (mMenu != null)
			mMenu.showSecondaryMenu();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A shortcut-editor return reloads the shortcut items into the existing adapter's list in
		// place, and only while menu 0 is the current one.
		if(CustomLoginConfig.LOGIN_CLIENT_SHORTCUT_ACTIVITY_1 == resultCode) {
			if(menuIndex==0 && shortcutAdapter!=null) 
			{
				ArrayList<CustomLoginSubMemuItem> shortitems = CustomLoginGlobal.getGlobal().getShortMenus(this);
				shortcutAdapter.mDataItems.clear();
				shortcutAdapter.mDataItems.addAll(shortitems);
				shortcutAdapter.notifyDataSetChanged();
			}
		} else {
			// Avatar chain: a gallery pick (CODE_0) or camera shot (CODE_1) goes to the crop
			// activity, and the crop result (CODE_2) is saved and uploaded.
			switch (requestCode) {
			case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_0:
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				} else {
					Toast.makeText(this, "头像设置失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_1:
				savePicToView();
				break;
			case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_2:
				if (data != null) {
					setPicToView(data);
				}
				break;
			case CustomLoginConfig.LOGIN_CLIENT_REQUEST_FIRSTIN://是否显示新手指南魅影
				// Shows the guide cover after the first-login password screen returns.
				flay_cover.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Kept as a field so the dialog's own click listener can dismiss it.
	 */
	private MyAlertDialog noticemsgDialog = null;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		com.welmerex.gaea.client.core.event.Module module = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
    	// The engine can be released while the activity sits in the background, so the module is
    	// checked again on every resume.
    	if(module ==null) {
    		Log.debugMessage("onresume  login main资源被回收");
    		CusloginUtil.reloadApp(this);
    	}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    //退出程序
	    boolean result = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back first leaves shortcut delete mode; otherwise the first press shows a hint and a
	    	// second within 2000 ms finishes, e.g. presses at 0 ms and 1500 ms exit, at 0 ms and
	    	// 2500 ms only re-hint.
	    	if(menuIndex==0 && shortcutAdapter!=null && shortcutAdapter.showDelete) {
	    		shortcutAdapter.freshAdapter(false);
	    	} else {
	    		if ((System.currentTimeMillis() - mExitTime) > 2000) {
	    			Toast.makeText(this,"再按一次退出程序", Toast.LENGTH_SHORT).show();
	    			mExitTime = System.currentTimeMillis();
	    		} else {
	    			finish();
	    		}
	    	}
	    } else {
	    	result = super.onKeyDown(keyCode, event);
	    }
		return result;
	}
	
	

	//退出处理
	@Override
	protected void onDestroy() {
		// A logout tears down the event engine and every tracked activity; any other exit goes
		// through exitExMobi.
		if(isExitLogin) {
			EventManager eventManager = EventManager.getInstance(); 
			eventManager.exit(this);
			AppActivityManager.removeAllActivity();
			AppActivityManager.removeAllSwActivity();
			try {
				// Leaves the Rhino JavaScript context for this thread; any exception, such as no
				// context having been entered, is ignored.
				org.mozilla.javascript.Context.exit();
			} catch (Exception e) {
			}
		} else {
			AppActivityManager.exitExMobi(this);
		}
		
		// Runs on both paths; unregisterBoradcastReceiver ignores failures such as an activity
		// that never registered because onCreate took the reload branch.
		unregisterBoradcastReceiver();
		super.onDestroy();

	}
	
	/** 标识调用头像上传接口 */
	private Handler myDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Sent by setPicToView once the temp JPEG exists: show the progress dialog, then start
			// the upload.
			if (msg.what == CustomLoginConfig.LOGIN_CLIENT_MYDATA_MESSAGE_2) {
				showProgressDialog();
				sendUpdateFace();
			} 
			// 头像上传结果
			else if (msg.what == ReqCustomLoginEvent.GET_CUSTOM_UPDATEFACE_EVENT) {
				dismissProgressDialog();
				if (msg.obj instanceof RspGetCustomUpdateFaceEvt) {
					RspGetCustomUpdateFaceEvt rsp = (RspGetCustomUpdateFaceEvt) msg.obj;

					if (rsp.isValidResult()) {
						String code = rsp.code;
						// Code "1" means success: the bitmap is also saved under the final icon
						// name and a FRESH_DATA_ICON broadcast tells other screens to refresh.
						if ("1".equals(code)) {
							String imgPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon");
							saveModifyimg(imgPath);
							
							// 广播修改头像
							try {
								Intent mIntent = new Intent("FRESH_DATA_ICON");
								sendBroadcast(mIntent);
							} catch (Exception e) {
							}
							Toast.makeText(LoginMainActivity.this, "头像修改成功！", Toast.LENGTH_SHORT).show();

						} else {
							// On a rejected upload the temp file is removed and the server message
							// is shown, with a fixed text when it is empty.
							String picPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
							FileUtil.DeleteFile(picPath);

							String txt = rsp.message;
							if (txt == null || txt.length() == 0) {
								txt = "设置头像失败！";
							}
							Toast.makeText(LoginMainActivity.this, txt, Toast.LENGTH_SHORT).show();
						}

					} else {
						// An invalid response is treated as a network failure, and the temp file
						// is removed here as well.
						String picPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
						FileUtil.DeleteFile(picPath);

						Toast.makeText(LoginMainActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	};
	
	/**
	 * Uploads the cropped temp JPEG with the "_token" preference (empty when unset) on a new
	 * thread; the handler's second branch handles the reply.
	 */
	private void sendUpdateFace(){
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		String icon = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
		ReqGetCustomUpdateFaceEvt customLogin = new ReqGetCustomUpdateFaceEvt(auth_code, icon);
		CustomLoginHttpThread t = new CustomLoginHttpThread(myDataHandler, customLogin);
		t.start();
	}

	// 图片系统裁剪
	public void startPhotoZoom(Uri uri) {
		// Crops to a 1:1 square of 150x150, and return-data asks for the bitmap in the result
		// extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_2);
	}

	/**
	 * Follows a camera shot: reads the first row of the media-store entry created in the broadcast
	 * receiver, takes column 1 as the file path and crops that file if it exists.
	 */
	private void savePicToView() {
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(Global.photoUri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				String photopath = cursor.getString(1);
				cursor.close();
				File temp = new File(photopath);
				if (temp.exists()) {
					startPhotoZoom(Uri.fromFile(temp));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed early on success, so it is closed here only if an exception
			// came first.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * The cropped bitmap is saved as the temp JPEG; the upload is started only when that file
	 * exists afterwards.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		myBitmap = (Bitmap) extras.getParcelable("data");
		String tempPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
		saveModifyimg(tempPath);
		if (new File(tempPath).exists()) {
			myDataHandler.sendEmptyMessage(CustomLoginConfig.LOGIN_CLIENT_MYDATA_MESSAGE_2);
		} else {
			Toast.makeText(this, "头像设置失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compresses myBitmap to JPEG at quality 100 and replaces any existing file; on IOException
	 * the file is deleted so callers' exists check fails.
	 */
	private void saveModifyimg(String facePath) {
		// 将位图压缩为JPEG并写入文件
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		File temp = new File(facePath);
		try {
			if (temp.exists()) {
				temp.delete();
				temp.createNewFile();
			}

			OutputStream os = new FileOutputStream(temp);
			try {
				os.write(baos.toByteArray());
			} finally {
				os.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		}
	}
	
	/**
	 * Local broadcasts start the camera or gallery for the avatar, or reload news on a push
	 * message.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("START_CAMERA")) {
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The old URI is cleared, then a new media-store row stamped with the current time
				// is inserted; the camera writes into it and savePicToView reads its path.
				Global.photoUri = null;
				ContentValues cv = new ContentValues();
				Global.currentTimeMillis = System.currentTimeMillis();
				cv.put(MediaStore.Images.Media.DATE_TAKEN, Global.currentTimeMillis);
				Global.photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
				startActivityForResult(getImageByCamera, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_1);
			} else if (action.equals("START_PHOTO")) {
				Intent getImage = new Intent("android.intent.action.GET_CONTENT");
				getImage.addCategory("android.intent.category.OPENABLE");
				getImage.setType("image/*");
				// Gallery pick: the result URI arrives in onActivityResult under CODE_0 and goes
				// to the crop step.
				getImage.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "icon_image_temp.jpg")));
				startActivityForResult(getImage, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_0);
			} else if (action.equals("PUSH_MESSAGE")) {
				loadNews();
			}

		}

	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("START_CAMERA");
		myIntentFilter.addAction("START_PHOTO");
		myIntentFilter.addAction("PUSH_MESSAGE");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	public void unregisterBoradcastReceiver() {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}
	
	private void showProgressDialog() {
		// A new dialog is made for each upload; dismissProgressDialog clears the field so a late
		// reply cannot dismiss it twice.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");// 设置信息
		progressDialog.show(false);// 显示
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
