/*
 * Carries a script callback from a decode request to its completion. afterReturn stores the
 * outcome and the time, then invokes onCallback with thisObj as this, and the getters report what
 * was stored.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSDecodeHolder {
	public Function onCallback;
	public Scriptable thisObj;
	private boolean isSuccess_;
	private String result_,
				   time_;
	
	/**
	 * The stored success flag is overwritten here: it becomes true once the callback runs and
	 * false if anything throws, such as a parent scope that is not a JSWindowValue.
	 */
	private void executeonCallback(){
		Log.i("start to execute decode callback");
		try {
			if (thisObj == null) return;
			JSWindowValue jswindow = (JSWindowValue) thisObj.getParentScope();
			HtmlPage htmlPage= jswindow.getWindow();
			if (onCallback != null&&htmlPage!= null) {
				onCallback.call(JScript.js_context_, htmlPage.js_.glob_, this.thisObj, new Object[0]);
				isSuccess_=true;
			}
		} catch (Exception e) {
			isSuccess_=false;
			Log.e("JSDecodeHolder.executeonCallback() = "+e.getMessage());
		}
	}
	
	public void afterReturn(boolean isSuccess,String value,String time){
		isSuccess_=isSuccess;
		result_=value;
		time_=time;
		executeonCallback();
	}
	
	public boolean isSuccess(){
		return this.isSuccess_;
	}
	
	public String resultText(){
		return (result_!=null&&result_.length()>0)?result_:"0";
	}
	
	public String decodeTime(){
		return (time_!=null&&time_.length()>0)?time_:"0";
	}
}
