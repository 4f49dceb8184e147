/*
 * Drives one shared progress dialog from the main thread, entirely through static state.
 * getInstance stores the context and reads contentLen from resources. showProgressBar builds a
 * fresh dialog from that context. It wires the cancel button and back key to stop the running
 * connection and to post an InterruptEvent for the last transId. It also starts a 100 ms
 * heartbeat. The handler receives status codes in msg.what and updates the dialog text and
 * progress, or closes the dialog. It also sends UPDATE_CONTENT events to their module. A non-null
 * context must be passed to getInstance before anything can be shown.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.conn.ForeGroundConnectManager;
import com.welmerex.gaea.client.core.conn.SpecialHttpManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.myProgressDialog;

public class ProgressBarManager {
	/**
	 * The single live dialog; hideProgressBar sets it to null, so every use checks for null first.
	 */
	public static myProgressDialog mProgressdialog = null;
	/**
	 *进度提示信息
	 */
	public static String progressbarInfo_ = null;
	/**
	 *进度提示单位内容长度，超过长度，显示进度百分比，单位k
	 */
	public static int contentLen = 50;
	/**
	 *进度条进度更新类型
	 *更新的值在arg1中 表示已完成进度的数值，例如30,50 表示更新进度到50%
	 */
	public static final int UPDATEDPLUS = 17;
	/**
	 * Status codes carried in msg.what to myProgressBarUpdateHandler; UPDATEDWAITING and
	 * UPDATEDMARQUEE have no case and are ignored.
	 */
	public static final int UPDATEDSTART = 16;
	public static final int UPDATEDCONNECTING = 1;
	public static final int UPDATEDCONNECTED = 2;
	public static final int UPDATEDRECEIVING = 3;
	public static final int UPDATEDINSTALLED = 4;
	public static final int UPDATEDHIDEN = 5;
	public static final int UPDATEDFAILED = 6;
	public static final int UPDATEDPROCESS = 7;
	public static final int UPDATEDCANCEL = 8;
	public static final int UPDATEDWAITING = 9;
	public static final int UPDATEDDISPALY = 18;
	public static final int UPDATEDMARQUEE = 19;
	public static final int UPDATEDLOADING = 20;
	/**
	 *事件更新
	 */
	public static final int UPDATE_CONTENT = 0x1000;
	
	/**
	 * Set from the "spHttpReq" bundle flag of UPDATEDPROCESS, and reset by showProgressBar;
	 * decides which manager the back key cancels.
	 */
	private static boolean isSpecialHttp = false;
	/**
	 * The back key cancels only while this is true; it becomes false once UPDATEDPROCESS reports
	 * 100 percent, until the next showProgressBar.
	 */
	private static boolean canStop;
	private static ProgressBarManager instance=new ProgressBarManager();
	private static Context context_;
	/**
	 * The last numeric msg.obj seen by the handler; -1 means no InterruptEvent is posted on
	 * cancel.
	 */
	private static int transId = -1;
	/**
	 *
	 * 进度条
	 *
	 * @param context
	 *            上下文
	 * @return 进度条
	 */
	public static ProgressBarManager getInstance(Context context) {
		// A null context keeps the previous context and contentLen; a resource value that fails to
		// parse falls back to 50.
		if (context != null) {
			context_ = context;
			contentLen=Utils.parseToInt(context.getString(R.string.contentLen), 50);	
		}
		return instance;
	}

	public static void showProgressBar() {
		if (context_ != null) {
			canStop = true;
			isSpecialHttp = false;
			// Dismisses any earlier dialog so that only one exists at a time.
			hideProgressBar();
			mProgressdialog = onCreateProgressDialog(context_);
		    // If showing fails, the method returns before the cancel button and heartbeat are set
		    // up, and mProgressdialog still holds the unshown dialog.
		    try {
		    	mProgressdialog.hideTxtInfo();
				mProgressdialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mProgressdialog.setCancelButton(true);
			Button bt=mProgressdialog.getCancelButton();
			if(bt!=null){
				bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the back key, this always cancels the foreground connection,
						// whatever isSpecialHttp says, and does not set isClickBack.
						if (mProgressdialog != null) {
							mProgressdialog.dismiss();
							ForeGroundConnectManager fm = ForeGroundConnectManager.getInstance();
							fm.cancelConnection();
							if(transId!=-1){
								InterruptEvent event=new InterruptEvent(transId);
								event.isdeleteTransId_=true;
								EventManager.getInstance().postEvent(Module.MODULE_HTTPCONNECT, event, context_);
							}
						}
					}
				});
			}
			// Starts the UPDATEDPLUS heartbeat; removeMessages first stops repeated calls from
			// running parallel chains.
			Message m = new Message();
			m.what = UPDATEDPLUS;
			myProgressBarUpdateHandler.removeMessages(UPDATEDPLUS);
			myProgressBarUpdateHandler.sendMessageDelayed(m, 100);	
		}
	}
	
	/**
	 *消息处理
	 *UPDATEDPROCESS pos 必须指定
	 *UPDATEDFAILED errcode 必须指定
	 */
	public static Handler myProgressBarUpdateHandler = new Handler(android.os.Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Any obj whose text parses as an int becomes transId; a failed parse, such as an
			// EventObj, keeps the previous value.
			if (msg.obj != null) {
				try {
					transId = Integer.parseInt(msg.obj.toString());
				} catch (Exception e) {
				}
			}
			// arg2 carries the module id, narrowed to short, and obj carries the event.
			if (msg.what == UPDATE_CONTENT) {
				// 事件对应Module处理
				AppActivityManager.getEventManager().getModule((short) msg.arg2)
						.handleEvent((EventObj) msg.obj, context_);
				if (msg.arg1 == 0) {
				}
			}
			else if(msg.what==UPDATEDDISPALY){
				 return;
			} else if (msg.what == UPDATEDPLUS) {
				if (mProgressdialog != null) {
					if (mProgressdialog.isShowing()) {
						Message m = new Message();
						m.what = UPDATEDPLUS;
						myProgressBarUpdateHandler.sendMessageDelayed(m, 100);
					}
				}
				super.handleMessage(msg);
				return;
			}else if (msg.what==UPDATEDSTART||mProgressdialog != null&&mProgressdialog.isShowing()) {
				switch (msg.what) {
				case UPDATEDSTART:
					try {
					// Creates a new dialog, then resets its text and sets progress to 0.
					showProgressBar();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_startconnect", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setIndeterminate(false);
						mProgressdialog.setProgressText(progressbarInfo_);
						mProgressdialog.setProgress(0);
					}
					break;
				case UPDATEDCONNECTING:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_connecting", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setIndeterminate(false);
						mProgressdialog.setProgressText(progressbarInfo_);
					}
					break;
				case UPDATEDCONNECTED:
				case UPDATEDRECEIVING:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_sendingandreceiving", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setIndeterminate(false);
						mProgressdialog.setProgressText(progressbarInfo_);
						// Sets progress to arg1 when it is ahead of the current progress or the
						// dialog text differs, then switches to indeterminate.
						if (mProgressdialog.getProgress() < msg.arg1
								|| !progressbarInfo_
										.equals(mProgressdialog
												.getProgressText())) {
							mProgressdialog.setProgress(msg.arg1);
						}
						mProgressdialog.setIndeterminate(true);
					}
					break;
				case UPDATEDINSTALLED:
				case UPDATEDHIDEN:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_connectend", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setProgressText(progressbarInfo_);
					}
					// Both codes end the session by closing the dialog.
					hideProgressBar();
					break;
				case UPDATEDFAILED:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_connectefail", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setProgressText(progressbarInfo_);
					}
					// The dialog is left open; the alert appends the error code from arg1 to the
					// message.
					String RES_MSG_TIP = StringUtil.getResourceString(
							"res_msg_tip", context_);
					String RES_MSG_CONNECTFAIL = StringUtil
							.getResourceString(
									"res_msg_connectfail_errorcode",
									context_);
					// While a specified app id is set and still loading, the alert carries the
					// "script:forceexit" action; otherwise it carries an empty action.
					if (!Global.getGlobal().specifiedAppid_.equals("")
							&& Global.getGlobal().isSpecialAppLoading) {
						Log.i("app还未进入");
						Utils.showAlert(
								UIbase.AlertType.ALERT_INFO,
								RES_MSG_TIP,
								RES_MSG_CONNECTFAIL
										+ msg.arg1,
								"script:forceexit", context_,
								null);
					} else {
						Utils.showAlert(											
								UIbase.AlertType.ALERT_INFO,
								RES_MSG_TIP,
								RES_MSG_CONNECTFAIL
										+ msg.arg1, "", context_,
								null);
					}
					break;
				case UPDATEDCANCEL:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_cancelconnecting", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setProgressText(progressbarInfo_);
						hideProgressBar();
					}
					break;
				case UPDATEDPROCESS:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_dealing", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setProgressText(progressbarInfo_);
						mProgressdialog.setIndeterminate(false);
					}
					try {
						isSpecialHttp = msg.getData().getBoolean("spHttpReq");
						// Widening to long keeps arg1*100 from overflowing int; for example
						// arg1=512000 and arg2=1024000 gives 50. A zero arg2 throws
						// ArithmeticException, which the catch swallows, leaving only the text
						// update.
						int percent = (int) ((long) msg.arg1 * 100 / msg.arg2);
						if (mProgressdialog != null) {
							if (percent == 100) {
								canStop = false;
							}
							mProgressdialog.setCancelable(canStop);
							String strCurrent = Utils.FormatSize(msg.arg1);
							String strTotal = Utils.FormatSize(msg.arg2);
							String per = strCurrent + "/" + strTotal;
							// arg2 is converted to whole KB and compared with contentLen. With 50,
							// a total of 51200 bytes gives 50, so no view change; 52224 gives 51,
							// so "current/total" and the percent are shown.
							if (msg.arg2/1024 > contentLen) {
								mProgressdialog.changeview(per, percent);

							}
						}
					} catch (Exception e) {
					}

					break;
				case UPDATEDLOADING:
					progressbarInfo_ = StringUtil.getResourceString(
							"res_conn_loading", context_);
					if (mProgressdialog != null) {
						mProgressdialog.setProgressText(progressbarInfo_);
						mProgressdialog.setIndeterminate(false);
					}
					try {
						int percent = (int) ((long) msg.arg1 * 100 / msg.arg2);
						if (mProgressdialog != null) {
							// Loading keeps the cancel button but is never cancelable, whatever
							// canStop says.
							mProgressdialog.setCancelButton(true);
							mProgressdialog.setCancelable(false);
							String strCurrent = Utils.FormatSize(msg.arg1);
							String strTotal = Utils.FormatSize(msg.arg2);
							String per = strCurrent + "/" + strTotal;
							if (msg.arg2/1024 > contentLen) {
								mProgressdialog.changeview(per, percent);

							}
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			} else {
				super.handleMessage(msg);
				return;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 *
	 * 隐藏进度条
	 *
	 */
	public static void hideProgressBar() {
		// finally clears the field even when dismiss throws, because the return in catch still
		// runs finally.
		if (mProgressdialog != null) {
			try{
				mProgressdialog.dismiss();
			}catch(Exception e){
				return;
			}finally{
				mProgressdialog=null;
			}
		}
	}
	
	/**
	 *
	 * @title 自定义Dialog
	 *
	 *
	 */
	private static myProgressDialog onCreateProgressDialog(final Context ctx) {
	    	
	    	// Overrides back-key handling so that cancelling goes through the connection managers.
	    	myProgressDialog mProgressDialog= new myProgressDialog(ctx)
	    	{
	    		@Override
	        	public boolean onKeyDown(int keyCode, KeyEvent event) {
					// With canStop true, the back key dismisses the dialog and sets isClickBack
					// before cancelling the special or foreground connection. It then posts an
					// InterruptEvent when transId is known and consumes the key; otherwise default
					// handling applies.
					if (keyCode == KeyEvent.KEYCODE_BACK && canStop) {
						if (mProgressdialog != null) {
							mProgressdialog.dismiss();
							if (isSpecialHttp){// 返回键时停止特殊http请求
								SpecialHttpManager spManager = SpecialHttpManager.getInstance();
								spManager.isClickBack = true;
								spManager.cancelConnection();
							}else{
								ForeGroundConnectManager fm = ForeGroundConnectManager.getInstance();
								fm.isClickBack = true;
								fm.cancelConnection();
							}
							if(transId!=-1){
								InterruptEvent interruptEvent=new InterruptEvent(transId);
								interruptEvent.isdeleteTransId_=true;
								EventManager.getInstance().postEvent(Module.MODULE_HTTPCONNECT, interruptEvent, context_);
							}
						}
						return true;
					} else {
						return super.onKeyDown(keyCode, event);
					}
	    		} 
	    	};
	    	
	        // Hides the negative button when the dialog already has one.
	        Button cancelButton = mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	        if(null != cancelButton){
	        	cancelButton.setVisibility(View.GONE);
	        }
	        return mProgressDialog;

	    }
}
