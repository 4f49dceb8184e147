/*
 * Acts as the launch screen: it checks the network and storage, prepares app data and background
 * services on a worker thread, then sends the user to a guide screen, a login home screen, or the
 * main screen after an automatic login. Each step ends by posting a message to mHandler, which
 * runs on the main thread and does all dialog and navigation work. A stored token that decodes
 * into three parts drives an automatic login request. Its response either shows a server message,
 * starts an update check, or opens LoginMainActivity with the response data. Each blocking dialog
 * has one button that either exits the process or continues to the login home screen.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomLoginEvt;
import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.SpecialHttpManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;
import com.welmerex.xpush.BackgroundService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class LoginSplashActivity extends Activity { 

	/**
	 * Message codes handled by mHandler. GO_HOME and GO_GUIDE are posted after the splash delay,
	 * and INSTALL_FAIL is posted when app data setup fails.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int INSTALL_FAIL = 2000;
    // 延迟500毫秒
    private static final long SPLASH_DELAY_MILLIS = 500;  
    
    /**
	 * 自定义对话框
	 */
	private MyAlertDialog alertDialog;
	
	/**
	 * 进度对话框
	 */
	private CustomDialog progressDialog;
    
	/**
	 * Holds the login response so processUpdateEnd can read it after any update step; while it is
	 * null, processUpdateEnd does nothing.
	 */
	private RspGetCustomLoginEvt mCustomLoginEvt;
    
	/**
	 * Read from the "isFirstIn" preference with true as the default, so a device without that
	 * preference is sent to the guide screen.
	 */
	boolean isFirstIn = false;
	
	/**
	 * Decoded token parts kept for goHome, which passes them to LoginHomeActivity only when
	 * exactly three are present.
	 */
	private String[] userinfoStrs;
	
	/**
	 * Created in init on the main thread, so messages posted from the worker thread, the login
	 * thread and processUpdate are handled on the UI thread.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstant.init(this);
		ActivityUtil.setNoTitle(this);
		// Display information is gathered before init, whose worker thread passes
		// Global.screenDrawH to initAppData.
		Global.getGlobal().getDisplayInfo(this);
		
		setContentView(R.layout.cuslogin_splash);
		init(); 
	}
	
	/**
	 * Runs its gates in order: network, then one-time shortcut creation, then readable external
	 * storage. Only when both checks pass does it build mHandler and start the worker thread that
	 * prepares data and schedules navigation.
	 */
	private void init() {     
		//检查网络是否连接
        if (!NetworkUtil.isNetworkAvailable(LoginSplashActivity.this))
        {        	 	
        	alertDialog = new MyAlertDialog(LoginSplashActivity.this, getString(R.string.tips),
					getString(R.string.res_msg_opennet), MyAlertDialog.TYPE_ONE,
					new MyAlertDialog.MyAlertDialogListener() {
						@Override
						public void onClick(View v) {
							switch(v.getId()){
							case R.id.button3:
								alertDialog.dismiss();
								// API level 11 and above opens the general settings screen, and
								// older levels open the wireless settings. The app then exits, so
								// the user must relaunch after turning on a network.
								if (Build.VERSION.SDK_INT > 10) {
									startActivity(new Intent(Settings.ACTION_SETTINGS));
						        } else {
						        	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						        }
		        				exitApp();
								break;
							}
						}
					});
			alertDialog.show();
        	
        } else {
        	// The preference defaults to "true". After this code adds a shortcut it stores
        	// "false", so a later launch does not add it again even if the user has removed it.
        	String isCreateShortcut = ActivityUtil.getPreference(LoginSplashActivity.this, "haveCreateShortcut", "true");
    		boolean isHaveShortCut = ActivityUtil.hasShortCut(LoginSplashActivity.this);
    		if(isCreateShortcut.equals("true") && !isHaveShortCut){
    			ActivityUtil.addShortcut(LoginSplashActivity.this);
    			ActivityUtil.savePreference(LoginSplashActivity.this, "haveCreateShortcut", "false");
    		}
            String mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();  
            // An empty path or an unreadable directory stops startup with a dialog whose only
            // action is exiting.
            if(TextUtils.isEmpty(mSdCardPath) || !new File(mSdCardPath).canRead()){ 
            	alertDialog = new MyAlertDialog(LoginSplashActivity.this, getString(R.string.tips),  
            			getString(R.string.exit_withoutsd), MyAlertDialog.TYPE_ONE,       				
            			new MyAlertDialog.MyAlertDialogListener() {
        					@Override
        					public void onClick(View v) {
        						switch(v.getId()){
        						case R.id.button3:
        							alertDialog.dismiss();
        							exitApp();
        							break;
        						}
        					}
        				});
            	alertDialog.show();
            }else {
            	mHandler= new Handler() {
        			public void handleMessage(Message msg) {
        				switch(msg.what) {
        					// Response from the automatic login thread started in goSwitch.
        					case ReqCustomLoginEvent.GET_CUSTOM_LOGIN_EVENT:
        		    			 final RspGetCustomLoginEvt customLoginEvt = (RspGetCustomLoginEvt) msg.obj;
        		    			 // The dialog is built before the result is inspected and is
        		    			 // reused by every branch below; its button always leads to
        		    			 // goHome.
        		    			 alertDialog = new MyAlertDialog(LoginSplashActivity.this, getString(R.string.tips),   
        		                         MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
        		                 				@Override
        		                 				public void onClick(View v) {
        		                 					switch(v.getId()){
        		                 					case R.id.button3:
        		                 						alertDialog.dismiss();  		                 						
        		                 						goHome();
        		                 						break;
        		                 					}
        		                 				}
        		                 			});
        		    			// Code "0" on a valid result shows the server's message instead of
        		    			// logging in, and the dialog button then continues to the login
        		    			// home screen.
        		    			if(customLoginEvt.isValidResult()) {
        		    				if("0".equals(customLoginEvt.code)) {
        		    					if(progressDialog != null
        		                        && progressDialog.isShowing()) {
        		    						progressDialog.dismiss();
        		    					}
        		    					alertDialog.setMessage(customLoginEvt.message);
        		    					alertDialog.show();
        		    				} else {
        		    					mCustomLoginEvt = customLoginEvt;
        		    					boolean isClientUp;
        		    					if(customLoginEvt.versionObj.clienturl != null
        		    	    					&& customLoginEvt.versionObj.clienturl.startsWith("http")) {
        		    						isClientUp = true;
        		    					} else {
        		    						isClientUp = false;
        		    					}
        		    					boolean isAppUp;
        		    					if(customLoginEvt.versionObj.appurl != null
        		    	    					&& customLoginEvt.versionObj.appurl.startsWith("http")) {
        		    						isAppUp = true;
        		    					} else {
        		    						isAppUp = false;
        		    					}
        		    					if(!isClientUp && !isAppUp) {
        		    						Log.i("基座和应用均不需要升级");
        		    						if(progressDialog != null
        			                                && progressDialog.isShowing()) {
        			                             progressDialog.dismiss();
        			                        }
        		    						processUpdateEnd();
        		    					} else {
        		    						// processUpdate receives mHandler and the progress
        		    						// dialog. When it returns false, no update runs and
        		    						// the main screen opens at once.
        		    						boolean isUpdate = SpecialHttpManager.getInstance().processUpdate(mHandler,
        		                                    LoginSplashActivity.this,
        		                                    progressDialog,
        		                                    customLoginEvt.versionObj,isClientUp,isAppUp);
        		                        	if(!isUpdate) {
        		                        		processUpdateEnd();
        		    						}
        		    					}    					
        		    				}
        		    				
        		    			} else {
        		    				if(progressDialog != null
        		                            && progressDialog.isShowing()) {
        		                         progressDialog.dismiss();
        		                    }
        		    				// A positive netErrorCode is shown in the message; for
        		    				// example, 500 gives "网络请求失败，错误码：500". Zero or a negative
        		    				// value gives the plain failure text.
        		    				int errorcode = customLoginEvt.netErrorCode;
        		    		    	if (errorcode > 0) {
        		    		    		alertDialog.setMessage("网络请求失败，错误码："+errorcode);
        		    				} else {
        		    					alertDialog.setMessage("网络请求失败!");
        		    				}
        		    				alertDialog.show();
        		    			}
        						break;
        					// Posted by the worker thread when initAppData reports failure, and
        					// the only way out is exiting the process.
        					case INSTALL_FAIL:
        						alertDialog = new MyAlertDialog(LoginSplashActivity.this, getString(R.string.tips),   
                                        getString(R.string.install_fail), MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
                        				@Override
                        				public void onClick(View v) {
                        					switch(v.getId()){
                        					case R.id.button3:
                        						alertDialog.dismiss();
                        						exitApp();
                        						break;
                        					}
                        				}
                        			});
                        		alertDialog.show();
        						break;
        					// Message code 10000 also finishes the update step and opens the main
        					// screen.
        					case 10000:
        						processUpdateEnd();
        						break;
        					// GO_HOME goes through goSwitch, which still lands on
        					// LoginHomeActivity when no usable token exists.
        					case GO_HOME:
        						goSwitch();
        						break;
        					case GO_GUIDE:
        						goGuide();
        						break;
        				}
        			}
            	};
        		
            	new Thread(new Runnable() {
            		public void run() {
            			// Gives the worker thread its own looper, so code it calls that needs one
            			// can create handlers.
            			Looper.prepare();
        	        	// The second initAppData call is bracketed by isCopyStart so the back key
        	        	// cannot exit the app while it runs. Its false result means setup failed.
        	        	AppActivityManager.initAppData(LoginSplashActivity.this.getApplicationContext()
        	        			,Global.screenDrawH);
        	        	isCopyStart = true;
        	        	boolean res = AppActivityManager.initAppData(LoginSplashActivity.this.getApplicationContext());
        	        	isCopyStart = false;
        	        	if (!res) {
        	        		// 安装失败
        					Message msgg = new Message();
        					msgg.what = INSTALL_FAIL;
        					// Posted to mHandler with a 10 ms delay so the failure dialog is
        					// created on the main thread.
        					mHandler.sendMessageDelayed(msgg, 10);
        				} else {
        					// 初始化数据库、预安装widget等      	
        	        		initSysInfo();
        	        		
        	        		// 停止残留的推送服务并启动定位服务
        	        		initServiceInfo(getApplicationContext());
        	        		
        	        		// A launch that is not the first sends GO_HOME and a first launch
        	        		// sends GO_GUIDE, both after SPLASH_DELAY_MILLIS.
        	        		isFirstIn = ActivityUtil.getPreference(LoginSplashActivity.this, "isFirstIn", true);
        	        	    if (!isFirstIn) {
        	        	    	// 延迟后跳转：非首次启动走登录切换，首次启动进入引导页
        	        	        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        	        	    } else {
        	        	    	mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        	        	    }
        	        	}
            		}
            	}).start();
            }
        }
	}
	
	/**
	 * True only while the worker thread runs the second initAppData call; onKeyDown reads it on
	 * the main thread.
	 */
	private boolean isCopyStart = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			if( !isCopyStart) {
				exitApp();
			}
			break;
		}
		return false;
	}
	
	/**
	 * 初始化拉取某些系统属性
	 */
	private void initSysInfo()
	{
		AppManager.getInstance().searchInstalledWidget();
		DataBaseManager.getInstance();
	}   
	
	/**
	 * Stops any BackgroundService still running in this package's ":remote" process and clears the
	 * "startpushrepeat" flag. It then initialises location task data, resolves server hosts and
	 * starts LocalService, in that order.
	 */
	private   void initServiceInfo(Context context)
    {
    	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are inspected.
        List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
        int sz = sv.size();
        for(int i=0;i<sz;i++)
        {
        	ActivityManager.RunningServiceInfo rs = sv.get(i);
        	String sClassName = "com.welmerex.xpush.BackgroundService";
        	// The service's component string must contain the class name after its first
        	// character, and the process must be "<package>:remote". A match is stopped and its
        	// process is killed by pid.
        	if((rs.service.toString().indexOf(sClassName)>0) &&
        			(this.getApplicationInfo().packageName + ":remote").equals(rs.process))
        	{
        		Intent intent = new Intent("android.intent.action.RUN");
        	    intent.setClass(this, BackgroundService.class);
        	    intent.setAction("osboot");
        		context.stopService(intent);
        		android.os.Process.killProcess(rs.pid);
        	}
        }
        // Preferences file named after the package, opened with mode 0 (private).
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("startpushrepeat");
        editor.commit();
        
        LocTaskInfo.getGlobal().init(context);
        setTaskServerIp();
        startBackService();
    }
	

	/**
	 * The service is requested either way; the two log lines differ only by whether startService
	 * returned a component name.
	 */
	private void startBackService()
	{
		LocLog.debugMessage("程序启动，检查定位任务:"+Global.getGlobal().getPhoneModel());
		Intent it = new Intent("android.intent.action.RUN");
		it.setClass(LoginSplashActivity.this, LocalService.class);
		ComponentName cname = startService(it);
		if(cname!=null)
		{
			LocLog.debugMessage("启动服务时，服务已经运行:"+cname.getClassName());
		}
		else
		{
			LocLog.debugMessage("启动服务时，服务尚未运行，开始启动服务:");
		}
	}
    
    /**
     * Skipped without a network. Otherwise a separate thread resolves each configured host name
     * that is not already a valid IP and stores the result.
     */
    private void setTaskServerIp()
    {
    	if(NetworkUtil.isNetworkAvailable(getApplicationContext())){
        	new Thread(){
        		public void run(){
        			SettingInfo setinfo= Global.getOaSetInfo();
        			if(setinfo!=null)
        			{
        				String ip = setinfo.ip_;
        				if(ip!=null && ip.length()>0)
        				{
        					if(!NetworkUtil.isValidIp(ip)){
            					String bip=NetworkUtil.getIpByHostName(ip);
            					if(bip!=null&&NetworkUtil.isValidIp(bip))
            					{
            					   ActivityUtil.savePreference(getApplicationContext(), "backip", bip);
            					   Log.debugMessage("ip:"+bip);
            					}
            				}
        				}
        				
        				// The same resolution is applied to newIp, with the result stored under
        				// "backnewip".
        				String newip = setinfo.newIp;
    					if(newip !=null && newip.length()>0)
    					{
            				if(!NetworkUtil.isValidIp(newip)){
                				String newbip=NetworkUtil.getIpByHostName(newip);
                				if(newbip != null && NetworkUtil.isValidIp(newbip))
                				{
                					ActivityUtil.savePreference(getApplicationContext(), "backnewip", newbip);
                					Log.debugMessage("newip:"+newbip);
                				}
                			}
    					}
        				
                	}
        			// The location config host is resolved too, but the address is written into
        			// the config object and saved through saveSetting rather than into
        			// preferences.
        			XLocConfig xc = LocTaskInfo.getConfigInfo();
        			if(xc!=null)
        			{
        				String ip=  xc.ip;
        				if(ip!=null&&ip.length()>0)
        				{
        					if(!NetworkUtil.isValidIp(ip)){
            					String bip=NetworkUtil.getIpByHostName(ip);
            					if(bip!=null&&NetworkUtil.isValidIp(bip))
            					{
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
    
	/**
	 * 退出系统
	 */
	private void exitApp() {
		// Finishes the screen and then ends the whole process, so any in-process service stops
		// with it.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
	}
    
    /**
     * With no stored "_token" (empty by default), it goes straight to LoginHomeActivity. Otherwise
     * the token is decrypted and split on "|", so "a|b|c" gives three parts. The third part is
     * re-encrypted and sent with the first two as an automatic login request. If decryption
     * throws, or the split gives another count, goHome runs instead.
     */
    private void goSwitch() {
    	String token_ = ActivityUtil.getPreference(LoginSplashActivity.this, "_token", "");
    	
    	if("".equals(token_)) {
    		goHome();
    	} else {
    		String[] splitStrs = null;
    		String encryptpass = null;
    		userinfoStrs = null;
    		try {
    			DesUtils desUtil = new DesUtils();
    			// userinfoStrs is set before the third part is read. A token with fewer than three
    			// parts leaves it holding those parts, and goHome then ignores them because of its
    			// length check.
    			splitStrs = desUtil.decrypt(token_).split("\\|");
    			userinfoStrs = splitStrs;
    			encryptpass = desUtil.encrypt(splitStrs[2]);
    		} catch (Exception e) {
    		
    		}
    		if (splitStrs != null && splitStrs.length == 3) {
    			progressDialog = new CustomDialog(
    					LoginSplashActivity.this);
    			progressDialog.setMessage("正在启动请稍候...");
    			// The progress dialog shown here is dismissed by the handler when the response
    			// arrives, or handed to processUpdate.
    			progressDialog.show(false);
    			ReqGetCustomLoginEvt customLogin = new ReqGetCustomLoginEvt(
    					splitStrs[0], splitStrs[1], encryptpass);
    			new CustomLoginHttpThread(mHandler, customLogin).start();
    		} else {
    			goHome();
    		}
    	}
    }
    
    private void goHome() {
        Intent intent = new Intent(LoginSplashActivity.this, LoginHomeActivity.class);
        // The extra is added only for exactly three parts, so LoginHomeActivity gets userinfo only
        // from a token that split correctly.
        if(userinfoStrs != null && userinfoStrs.length == 3) {
        	intent.putExtra("userinfo", userinfoStrs);
        }
        startActivity(intent);
        finish();
    }
    
    /**
     * Opens the guide screen and finishes this one, so pressing back from the guide does not
     * return to the splash.
     */
    private void goGuide() {
        Intent intent = new Intent(LoginSplashActivity.this, LoginGuideActivity.class);
        startActivity(intent);
        /**如果是第一次启动，则先进入功能引导页**/
        finish();
    }
    
    /**
     * 检查升级结束
     */
    private void processUpdateEnd() {
    	// 检查升级结束后，进入主界面
    	if(mCustomLoginEvt != null) {
    		// Reached only after a login response other than "0" set mCustomLoginEvt. The
    		// "isfirst" extra is true only when first equals "1", and the two flags from the
    		// launching intent are passed through with false as the default.
    		Intent intent = new Intent(LoginSplashActivity.this, LoginMainActivity.class);
    		intent.putExtra("locObj",
    				mCustomLoginEvt.locObj);
    		intent.putExtra("sessionObj",
    				mCustomLoginEvt.sessionObj);
    		intent.putExtra("mydatainfoObj",
    				mCustomLoginEvt.mydatainfoObj);
    		intent.putExtra("isfirst", "1".equals(mCustomLoginEvt.first));
    		intent.putExtra("pnsurl", mCustomLoginEvt.pnsurl);
    		intent.putExtra("name", mCustomLoginEvt.name);
    		intent.putExtra("noticemsg", mCustomLoginEvt.noticemsg);
    		intent.putExtra("showpushlist", getIntent().getBooleanExtra("showpushlist", false));
    		intent.putExtra("startkaoqin", getIntent().getBooleanExtra("startkaoqin", false));
    		startActivity(intent);
    		finish();
    	}
    }
    
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to MobclickAgent, paired across onResume and
		// onPause.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
