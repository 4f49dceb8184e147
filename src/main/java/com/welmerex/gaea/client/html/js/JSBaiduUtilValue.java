/*
 * Exposes the positioning helper to page scripts as the baiduutil object. Setters configure the
 * one static JSBaiduUtilHolder, startPosition runs it, and getters read its result once the
 * callback fires. Every instance shares that holder, so settings and callbacks set through one
 * object apply to all of them.
 */
package com.welmerex.gaea.client.html.js;

public class JSBaiduUtilValue extends JSCtrlValue{
	private static final long serialVersionUID = 6838749281512657096L;
	/**
	 * The first jsConstructor creates it and it is never replaced. Most members do nothing until
	 * then.
	 */
	public static JSBaiduUtilHolder baiduholder = null;
	public JSBaiduUtilValue() {
		super();
	}
	public void jsConstructor() { 
	 if(baiduholder==null){
		 baiduholder = new JSBaiduUtilHolder ();
	 }
     }

	public String jsGet_objName() {
		return "baiduutil";
	}
	//设置坐标类型
	public void jsFunction_setCoorType(String coortype) {
		// Only the three supported types are accepted, in any case, and they are stored in
		// lowercase. For example, "BD09" becomes "bd09". Any other value keeps the current type.
		if(baiduholder!=null && ("gcj02".equalsIgnoreCase(coortype)||"bd09".equalsIgnoreCase(coortype)||"bd0911".equalsIgnoreCase(coortype))){
			baiduholder.coorType = coortype.toLowerCase();
		}
	}
	
	// 设置获取方式
	public void jsFunction_setOpenGps(boolean isOpenGps) {
		if (baiduholder != null) {
			baiduholder.isOpenGps = isOpenGps;
		}
	}

	public void jsFunction_setTimeout(int millisecond) {
		if (baiduholder != null) {
			baiduholder.setTimeout(millisecond);
		}
	}

	public boolean jsFunction_startPosition() {
		boolean isexc = false;
		if (baiduholder != null) {
			baiduholder.StartPosition();
			isexc = true;
		}
		return isexc;
	}
	
	public Object jsGet_onCallback() {
		Object fc = null;
		if (baiduholder != null) {
			fc = baiduholder.onCallback;
		}
		return fc;
	} 
	
	public void jsSet_onCallback(Object onCallback) {
		if (baiduholder != null) {
			baiduholder.onCallback = onCallback;
			// This object is stored so the holder can reach the window through its parent scope
			// when calling back.
			baiduholder.thisObj = this;
		}
	} 

	public String jsGet_latitude() {
		String lat = "";
		if (baiduholder != null) {
			// Returns the double as text, for example "0.0" until a fix succeeds.
			lat = String.valueOf(baiduholder.getLatitude());
		}
		return lat;
	}

	public String jsGet_longitude() {
		String lon = "";
		if (baiduholder != null) {
			lon = String.valueOf(baiduholder.getLongitude());
		}
		return lon;
	}
	
	public String jsGet_address() {
		String lon = "";
		if (baiduholder != null) {
			lon = String.valueOf(baiduholder.getBaiduAddress());
		}
		return lon;
	}
	/**
	 * This getter, jsGet_statuscode and jsFunction_isSuccess read the holder without a null check,
	 * so jsConstructor must have run first.
	 */
	public String jsGet_locationtime() {
		return baiduholder.getBaiduTime();
	}
	//状态码
	public int jsGet_statuscode() {
		return baiduholder.statusCode;
	}
	public boolean jsFunction_stopPosition() {
		boolean isexc = false;
		if (baiduholder != null) {
			baiduholder.stopUpdateLocation();
			isexc = true;
		}
		return isexc;
	}

	public boolean jsFunction_isSuccess(){
		return baiduholder.isSuccess;
	}
	@Override
	public String getClassName(){
		return "BaiduUtil";
	}
}
