/*
 * Gives script code static functions that each open one native screen from the current top
 * activity with startActivityForResult, request code 9999 and FLAG_ACTIVITY_CLEAR_TOP. Every
 * launcher uses Rhino's variadic (Context, Scriptable, Object[], Function) signature and may store
 * a script callback, plus the calling this-object, in two static fields that all launchers share.
 * FunctionUtilBack later runs the stored callback with no arguments and clears both fields. So at
 * most one callback is pending, and each launch that passes a callback replaces the one before it.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.util.Log;
import com.wellavan.lightapp.directory.DirectoryActivity;
import com.wellavan.lightapp.kaoqin.KaoQinActivity;
import com.wellavan.lightapp.kaoqin.KaoQinTGangActivity;
import com.wellavan.lightapp.kehu.CustomerLabelActivity;
import com.wellavan.lightapp.kehu.CustomerManagerActivity;
import com.wellavan.lightapp.visit.VisitManagerActivity;
import com.wellavan.lightapp.visit.VisitPlanActivity;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSFunctionUtils extends ScriptableObject{
	private static final long serialVersionUID = 2969638885423563072L;
	/**
	 * This-object saved with the callback. It is shared by every launcher and is read and cleared
	 * only by FunctionUtilBack.
	 */
	private static Scriptable tempthisObj;
	/**
	 * Script callback waiting for FunctionUtilBack. It is null when no launch stored one or after
	 * FunctionUtilBack has run.
	 */
	private static Function callbackFun;

	public JSFunctionUtils(){
	}
	@Override
	public String getClassName() {
		return "JSFunctionUtils";
	}

	/**
	 * With one argument it is the JSON string. With two arguments they are the JSON string and a
	 * callback. Any other count sends "{}" and leaves any earlier callback in place. args[0] is
	 * cast directly, so a non-String value throws ClassCastException.
	 */
	public static void jsFunction_startCustomerManager(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		String jsonStr = "{}";
		if (args.length == 1) {
			jsonStr = (String)  args[0];
		} else if (args.length == 2) {
			jsonStr = (String)  args[0]; 
			tempthisObj = thisObj;
			callbackFun = (Function) args[1];
		}
		
		// The result goes back to this activity's onActivityResult with code 9999. A null top
		// activity makes the Intent constructor or the launch fail.
		Activity activity = AppActivityManager.getTopActivity();
		
		Intent intent = new Intent(activity, CustomerManagerActivity.class);
		intent.putExtra("jsonStr", jsonStr);
		
        // 读取当前窗口会话中的定位模式
        WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(
                (short) 0);
        Window win = wmm.getActiveWindow();
        String strValue = win.stringSession_.get("_SESSION_LOC_MODE");
        
        if (null != strValue && strValue.length() > 0) {
            intent.putExtra("loc_mode", strValue);
        } else {
        	intent.putExtra("loc_mode", "");
        }
		
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 9999);		
	}
	
	/**
	 * Same argument handling, extras and launch as startCustomerManager; only the target activity
	 * differs.
	 */
	public static void jsFunction_startCustomerLabel(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		String jsonStr = "{}";
		if (args.length == 1) {
			jsonStr = (String)  args[0];
		} else if (args.length == 2) {
			jsonStr = (String)  args[0]; 
			tempthisObj = thisObj;
			callbackFun = (Function) args[1];
		}
		
		Activity activity = AppActivityManager.getTopActivity();
		
		Intent intent = new Intent(activity, CustomerLabelActivity.class);
		intent.putExtra("jsonStr", jsonStr);
		
        // 读取当前窗口会话中的定位模式
        WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(
                (short) 0);
        Window win = wmm.getActiveWindow();
        String strValue = win.stringSession_.get("_SESSION_LOC_MODE");
        
        if (null != strValue && strValue.length() > 0) {
            intent.putExtra("loc_mode", strValue);
        } else {
        	intent.putExtra("loc_mode", "");
        }
		
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 9999);		
	}	

	/**
	 * The single optional argument is the callback, and no extras are sent. This launcher opens
	 * VisitManagerActivity.
	 */
	public static void jsFunction_startVisitPlan(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		if (args.length == 1) {
			tempthisObj = thisObj;
			callbackFun = (Function) args[0];
		}
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, VisitManagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 9999);
		// Called right after the launch, so the slide animation applies to this transition.
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * Opens VisitPlanActivity with the extra "from" set to "nothing". The optional sole argument
	 * is the callback.
	 */
	public static void jsFunction_startVisitTemporary(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		if (args.length == 1) {
			tempthisObj = thisObj;
			callbackFun = (Function) args[0];
		}
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, VisitPlanActivity.class);
		intent.putExtra("from", "nothing");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 9999);
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * Works like startVisitPlan but opens KaoQinActivity.
	 */
	public static void jsFunction_startKaoQinManage(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		if (args.length == 1) {
			tempthisObj = thisObj;
			callbackFun = (Function) args[0];
		}

		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, KaoQinActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 9999);
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * Works like startVisitPlan but opens KaoQinTGangActivity.
	 */
	public static void jsFunction_startTanXingKaoQin(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		if (args.length == 1) {
			tempthisObj = thisObj;
			callbackFun = (Function) args[0];
		}

		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, KaoQinTGangActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 9999);
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * Works like startVisitPlan but opens DirectoryActivity.
	 */
	public static void jsFunction_startDirectory(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		if (args.length == 1) {
			tempthisObj = thisObj;
			callbackFun = (Function) args[0];
		}
	
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, DirectoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 9999);
		activity.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}
	
	/**
	 * Runs the callback only when both a callback and a this-object are stored, then clears both
	 * in every case. A second call does nothing until some launcher stores a new callback.
	 */
	public static void FunctionUtilBack() {
		if (tempthisObj != null && callbackFun != null) {
			executeonCallback(callbackFun, tempthisObj, new Object[] {});
		}
		callbackFun = null;
		tempthisObj = null;
	}

	/**
	 * Any exception from the script call is logged and swallowed, so a failing callback never
	 * reaches the caller of FunctionUtilBack.
	 */
	private static void executeonCallback(Function onCallback,
			Scriptable thisObj, Object[] args) {
		if (onCallback != null) {
			try {
				onCallback.call(JScript.js_context_, thisObj, onCallback, args);
			} catch (Exception e) {
				Log.e("JSFunctionUtils.executeonCallback() = " + e.getMessage());
			}
		}
	}
}
