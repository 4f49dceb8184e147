/*
 * Shows stored push messages as a tappable list and opens a tapped message as a page or script
 * event. doShowDocList reads ids from Services.docMng, adds rows for ids above maxid, and toggles
 * the empty text and the wait dialog. It runs 400 ms after onCreate, on each matching notification
 * broadcast, on restart, and after an opened message is deleted. The shared maxid field decides
 * whether a call only appends rows or rebuilds the list. A tap either shows a plain alert or
 * builds an OpenPageEvent, resolves push: links inside the newpushfile folder, posts the event and
 * cancels the notification.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.IOException;

public class PushMessageListActivity extends Activity{
	private LinearLayout mBodylayout = null;
	private ProgressDialog wait;
	private TextView nopushinfo;
	private ImageView deletemessage;
	private LinearLayout listLayout;
	private BroadcastReceiver notificationReceiver;
	/**
	 * Highest message id already shown; -1 means nothing is shown, so the next load clears the
	 * layout first. It is reset on delete-all, on an empty result and in onRestart.
	 */
	private int maxid = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!Global.getGlobal().supportLandscape)
  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.pushwindowlayout);
		
		// The spinner cannot be cancelled by the user and stays up until doShowDocList dismisses
		// it, either after a load or on a failed query.
		wait = new ProgressDialog(this);
		wait.incrementProgressBy(1);
		wait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		wait.setCancelable(false);
		wait.setMessage(getResources().getString(R.string.pushwait));
		wait.show();
		
		nopushinfo = (TextView)findViewById(R.id.nopushinfo);
		nopushinfo.setVisibility(View.GONE);
		nopushinfo.setPadding(0, 20, 0, 0);
		
		TextView title = (TextView)findViewById(R.id.desktop_taskbar_text);
		title.setText(R.string.pushtitle);
		
		ImageView  deskTopTaskBarGoBack = (ImageView)findViewById(R.id.desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		ImageView  deskTopTaskBarGoHome = (ImageView)findViewById(R.id.desktop_taskbar_gohome);
		deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			}
		});
		
		mBodylayout = (LinearLayout)findViewById(R.id.pushbodylayout);
		listLayout = new LinearLayout(this);
		mBodylayout.setBackgroundColor(Color.BLACK);
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		deletemessage =  (ImageView)findViewById(R.id.deletemessages);
		deletemessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the shown items, shows the empty-list text and resets maxid, then
				// broadcasts a delete-all action prefixed with the package name.
				mBodylayout.removeAllViews();
				nopushinfo.setTextColor(Color.parseColor("#5f5f5f"));
				nopushinfo.setText(R.string.nopushmsg);
				nopushinfo.setVisibility(View.VISIBLE);
				maxid = -1;
				Intent intent = new Intent(PushMessageListActivity.this.getApplicationInfo().packageName + "com.fh.xpush.openmessage.deleteall");
				PushMessageListActivity.this.sendBroadcast(intent);
			}
		});
		// The first load runs on the main thread 400 ms after creation, while the wait dialog is
		// already showing.
		Handler h = new Handler(){
			public void handleMessage(Message msg) {
				doShowDocList(mBodylayout);
			}
		};
		Message msg = new Message();
		h.sendMessageDelayed(msg, 400l);
		
	
		AppActivityManager.addActivity(this);
		notificationReceiver = new BroadcastReceiver() {          
			@Override         
			public void onReceive(Context context, Intent intent) {                
				// Refreshes only for the package-prefixed notification action that carries a maxid
				// extra of 0 or more; this local maxid only gates the refresh and leaves the field
				// unchanged.
				String action = context.getApplicationInfo().packageName + "com.fh.xpush.tonotification";                
				if(action.endsWith(intent.getAction())){                       
					int maxid = intent.getExtras().getInt("maxid", -1);
					if(maxid > -1) 
						doShowDocList(mBodylayout);                
				}         
			}   
		};   
		
		IntentFilter notificationFilter = new IntentFilter(getApplicationInfo().packageName + "com.fh.xpush.tonotification");
		// From Android 13 on, the receiver is registered as not exported, so only this app's
		// broadcasts reach it; it is unregistered in onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(notificationReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationReceiver, notificationFilter);
		}
	}
	
	/**
	 * 显示消息列表，只添加id大于maxid的消息
	 * @param listLayout 存放消息条目的布局
	 */
	private synchronized boolean doShowDocList(LinearLayout listLayout){
		// The method is synchronized because the receiver, the delayed handlers and onRestart all
		// call it. It always returns false.
		String xml = "";
		//查询消息id列表
		int[] list = Services.docMng.seleteMessageId();
		// A null id list means the query failed: the wait dialog is dismissed, an alert is shown
		// and the activity finishes.
		if(list == null){
			if(wait!=null&&wait.isShowing()){
				wait.dismiss();
			}
			Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "查询失败，请重新打开push消息！", "", this, null);
			this.finish();
			return false;
		}
		if(list != null && list.length > 0){
			if(maxid < 0) listLayout.removeAllViews();
			// An id is added only when it is larger than every id seen so far. Starting from maxid
			// -1, the list [3, 5, 4] adds 3 and 5 and skips 4. Each new row is inserted at index
			// 0, so the last one added is at the top.
			for(final int id : list){
				if (maxid < id) {
					maxid = id;
				}else{
					continue;
				}
				final LinearLayout messoutLayout = new LinearLayout(this);
				messoutLayout.setClickable(true);
				messoutLayout.setFocusable(true);
				messoutLayout.setMinimumWidth(ViewGroup.LayoutParams.FILL_PARENT);
				messoutLayout.setOrientation(LinearLayout.VERTICAL);
				
				final LinearLayout messLayout = new LinearLayout(this);
				final Drawable pressedDrawable = this.getResources().getDrawable(R.drawable.list_selector_background_pressed);
				messLayout.setMinimumWidth(ViewGroup.LayoutParams.FILL_PARENT);
				messLayout.setMinimumHeight(pressedDrawable.getMinimumHeight());
				
				messLayout.setFocusable(false);
				messLayout.setClickable(false);
				messLayout.setGravity(Gravity.CENTER_VERTICAL);
				// result[0] appid , result[1] url , result[2]:cookies, result[3] title
				final String[] result = Services.docMng.seleteMessage(id);
				// A null record is skipped, but its id has already raised maxid, so it is not
				// queried again until maxid is reset.
				if(result != null){
					ImageView image = new ImageView(this);
					image.setImageResource(R.drawable.pushmsg);
					image.setFocusable(false);
					image.setClickable(false);
					TextView messView = new TextView(this);
					messView.setFocusable(false);
					messView.setClickable(false);
					messView.setText(result[3]);
					messView.setDuplicateParentStateEnabled(true);
					messView.setTextColor(Color.parseColor("#5f5f5f")); 
					messView.setTextSize(Font.FONT_NORMAL+4);
					messLayout.addView(image);
					messLayout.addView(messView);
					messLayout.setBackgroundResource(R.drawable.common_bk);
					messoutLayout.addView(messLayout);
					ImageView img = new ImageView(this);
					img.setImageResource(R.drawable.split);
					messoutLayout.addView(img);

					listLayout.addView(messoutLayout, 0);
					messoutLayout.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Swaps the inner row background for pressed feedback; returning false
							// lets the click listener still receive the tap.
							if(event.getAction() == MotionEvent.ACTION_DOWN){
								messLayout.setBackgroundResource(R.drawable.list_selector_background_pressed);
							}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
								messLayout.setBackgroundResource(R.drawable.common_bk);
							}else if(event.getAction() == MotionEvent.ACTION_UP){
								messLayout.setBackgroundResource(R.drawable.common_bk);
							}
							return false;
						}
					});
					messoutLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							// A result[7] of "false" marks a message with no attachment: its text
							// is shown in an alert, the record is deleted by result[4] and the row
							// is hidden, and no page is opened.
							final String hasattch = result[7];
							if(hasattch != null && "false".equals(hasattch)){
								Utils.showAlert(UIbase.AlertType.ALERT_INFO, result[3], result[1], "", PushMessageListActivity.this, null);
								Services.docMng.deleteMessagebyDocId(result[4]);
								v.setVisibility(View.GONE);
								return;
							}
							Handler handler = new Handler(){
								@Override
								public void handleMessage(Message msg) {
									String s = result[7];
									OpenPageEvent event = new OpenPageEvent();
									ExecuteScriptEvent event_open = null;
									
									// Any appId other than EventObj.HOMEAPPID, including a blank
									// one, is replaced, so the page always opens under the home
									// app id.
									if(result[0] == null || result[0].trim().length()==0 || !result[0].equals(EventObj.HOMEAPPID)){
										result[0] = EventObj.HOMEAPPID;
									}
									event.appId = result[0];
									event.xhtml_ = result[1];
									event.isNewWindow_ = true;
									event.target_ = 1;
									event.winPush_ = "pushidentifier";
									// The message's cookie is used only when no global cookie is
									// set yet.
									if(Global.getGlobal().setCookie_ == null || Global.getGlobal().setCookie_.length() <= 0){
										Global.getGlobal().setCookie_ = result[2];
									}
									if(result.length >= 5 && result[4] != null){
										event.pushidentifier_ = result[4];
										String pushFolder = Global.getGlobal().getFileRootPath()+"newpushfile/";
										// For a push: link ending in .xhtml, the file named by the
										// text after the last colon is read from
										// newpushfile/<result[4]>/ and its content replaces the
										// link. For example, push:list.xhtml with id abc reads
										// newpushfile/abc/list.xhtml. A path that resolves outside
										// the folder, or a read error, is only logged.
										if(event.xhtml_.indexOf("push:") >= 0 && event.xhtml_.endsWith(".xhtml")){
											try {
												String listPath = pushFolder+event.pushidentifier_+"/"+event.xhtml_.substring(event.xhtml_.lastIndexOf(":")+1);
												if (isInsideFolder(pushFolder, listPath)) {
													String listXml = IOUtil.readTextFile(listPath);
													event.xhtml_ = listXml;
												} else {
													Log.e("xpush", "open:push: read fail");
												}
											} catch (Exception e) {
												Log.e("xpush", "open:push: read fail");
											}
										}else if(event.xhtml_.indexOf("push:") >= 0){
											String filepath = pushFolder+event.pushidentifier_+"/"+event.xhtml_.substring(event.xhtml_.lastIndexOf(":")+1);
											if (isInsideFolder(pushFolder, filepath)) {
												event_open = new ExecuteScriptEvent();
												event_open.script_ = "open:"+filepath;
											} else {
												Log.e("xpush", "open:push: read fail");
											}
										}
									}
									// Exactly one event is posted: type 0 for the page event, or
									// type 2 for the script event.
									if(event_open == null){
										EventManager.getInstance().postEvent((byte) 0,event, PushMessageListActivity.this);
									}else{
										EventManager.getInstance().postEvent((byte)2, event_open, PushMessageListActivity.this);
									}
									// If the push version is not loaded yet, it, the PNS url and
									// the subscribed flag are read from the package-named
									// preferences.
									if(Services.pushServerVersion==null){
										SharedPreferences settings = getSharedPreferences(getPackageName(), 0);
										Services.pushServerVersion = settings.getString("pushServerVersion", "");
										Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
										Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
									}
									// An empty version, or one whose first character is below 4
									// (for example "3.1"), deletes the opened message by result[8]
									// when present or else by result[4]. It then hides the row and
									// refreshes the list.
									if(Services.pushServerVersion==null||Services.pushServerVersion.length()==0 ||
											(Services.pushServerVersion.length()>0&&Integer.parseInt(Services.pushServerVersion.substring(0, 1))<4)){
										Services.docMng.deleteMessagebyDocId(result.length > 8 ? result[8] : result[4]);
										v.setVisibility(View.GONE);
										doShowDocList(mBodylayout);
										PushMessageListActivity.this.onStop();
									}
									cancelNotification();
								}
							};
							Message msg = new Message();
							// The open work runs 60 ms after the click, on a main-thread handler.
							handler.sendMessageDelayed(msg, 60l);
						}
					});
			
		            xml += "<item iconheight=\"46\"  target=\"_self\" capsize=\"14\" sndcapsize=\"12\"  iconwidth=\"46\" ";
		            xml += "icon=\"sys:image/pushmsg.png\" ";   
		            xml+="caption=\"";
		            xml+=result[3];
		            xml+=  "\" sndcaption=\"" ;
		            xml+="\" sndcolor=\"white\" ";
		            xml+="href=\"script:getdoc?id="+id+"\" /><hr/>";
				}
			}
		}
		// The empty text is shown only when the query returned no ids; if every id was skipped or
		// failed to load, the current list stays as it is.
		if (xml.trim().length() == 0 && (list==null||list.length==0)) {
			nopushinfo.setTextColor(Color.parseColor("#5f5f5f"));
			nopushinfo.setText(R.string.nopushmsg);
			nopushinfo.setVisibility(View.VISIBLE);
			listLayout.removeAllViews();
			maxid = -1;
		}else{
			nopushinfo.setVisibility(View.GONE);
		}
		if(wait!=null&&wait.isShowing()){
			wait.dismiss();
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		AppActivityManager.removeActivity(this);
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resetting maxid makes the reload clear the layout and rebuild every item.
		maxid = -1;
		doShowDocList(mBodylayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private static boolean isInsideFolder(String folder, String path) {
		try {
			// Both paths are resolved canonically, so .. segments are applied before the prefix
			// test. The trailing separator stops a sibling such as newpushfile2 from matching
			// newpushfile, and any IOException counts as outside.
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 消除通知栏中消息
	 */
	public void cancelNotification(){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Cancels the notification whose id is the resource value R.drawable.xpush_logo; only a
		// notification posted under that same id is removed.
		mNotificationManager.cancel(R.drawable.xpush_logo); 
	}
}
