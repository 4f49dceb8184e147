/*
 * Exposes a picker to scripts as TimeWindow, delegating to one static JSTimeWindowHolder that the
 * first constructor call creates and every later instance shares. Mode, callback and result set
 * through one object are therefore seen by all.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

public class JSTimeWindowValue extends JSCtrlValue {
	private static final long serialVersionUID = 6838749281512657096L;
	
	public  static JSTimeWindowHolder timewindowholder = null;
	
	public void jsConstructor(){
		if(timewindowholder == null){
			timewindowholder = new JSTimeWindowHolder();
		}
	}
	
	public String jsGet_objName() {
		return "timewindow";
	}



	public Function jsGet_onCallback() {
		return timewindowholder!=null?timewindowholder.onCallback:null;
	}
	
	public void jsSet_onCallback(Function onchange) {
		if(timewindowholder != null){
			timewindowholder.onCallback = onchange;
			// Records this object as the callback's this, whose parent scope the holder expects to
			// be a window.
			timewindowholder.thisObj = this;
		}
	}
	
	public String jsGet_mode() {
		if(timewindowholder != null){
			return timewindowholder.mode_.equals("time")?"time":"date";
		}
		return "";
	}

	public void jsSet_mode(String mode) {
		// Any mode other than "time" is stored as "date".
		timewindowholder.mode_ = mode.equals("time")?"time":"date";
	}

	public String jsGet_result(){
		return timewindowholder!=null?String.valueOf(timewindowholder.getResult()):"";
	}

	public void jsFunction_startWindow() {
		if(timewindowholder != null){
			timewindowholder.startWindow();
		}
	}

	public boolean jsFunction_isSuccess() {
		return timewindowholder.isSuccess();
	}

	public String getClassName() {
		return "TimeWindow";
	}

}
