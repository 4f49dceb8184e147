/*
 * Exposes a GPS object to Rhino scripts under the class name "Gps", forwarding property reads and
 * calls to a single JSGpsHolder kept in a static field that every instance shares. jsConstructor
 * creates that holder only on the first construction, so later instances reuse its callback,
 * timeout and position state. The latitude and longitude getters return an empty string while no
 * holder exists. Accuracy, secondary and usecache report fixed values, and their setters discard
 * what they are given.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

public class JSGpsValue extends JSCtrlValue{
	private static final long serialVersionUID = 6838749281512657096L;
	/**
	 * Shared by all instances and null until the first jsConstructor call.
	 */
	public static JSGpsHolder gpsholder = null;
	public static boolean openGps = false;
	public void jsConstructor(){
		if(gpsholder==null){
			gpsholder = new JSGpsHolder();
		}
	}
	
	public String getClassName() {
    	return "Gps";
    	}
	public String jsGet_objName(){
		return "gps"; 
	}
	public Function jsGet_onCallback(){
	    	if(gpsholder != null){
	    		return gpsholder.onCallback;
	    	}
	    	return null;
	    }
	public void jsSet_onCallback(Function onchange){
    		if(gpsholder != null){
    			gpsholder.onCallback = onchange;
    			// Records this wrapper as the callback's this object, so whichever instance set
    			// the callback most recently wins.
    			gpsholder.thisObj = this;
    			gpsholder.onchange_ = "";
    		}
	    }
	public String jsGet_latitude(){
		String strLatitude = "";
		if(gpsholder != null){
			strLatitude = String.valueOf(gpsholder.getLatitude());
		}
		return strLatitude;
	}
	public String jsGet_longitude(){
		String strLongitude = "";
		if(gpsholder != null){
			strLongitude = String.valueOf(gpsholder.getLongitude());
		}
		return strLongitude;
	}
	/**
	 * Always reports 1000, whatever jsSet_accuracy received.
	 */
	public int jsGet_accuracy(){
		return 1000;
	}
	public void jsSet_accuracy(int value){
		
	}
	public int jsGet_secondary(){
		return 1;
	}
	public void jsSet_secondary(int value){
		
	}
	public boolean jsGet_usecache(){
		return false;
	}
	public void jsSet_usecache(boolean value){
		
	}
	/**
	 * Returns false only when no holder has been created; otherwise it starts positioning and
	 * leaves openGps true.
	 */
	public boolean jsFunction_startPosition(){
		boolean issuc = true;
		openGps = false;
		if(gpsholder != null){
			if(openGps==false){
				gpsholder.StartPosition();
			}
			openGps = true;
		}else{
			issuc = false;
		}
		return issuc;
	}
	public boolean jsFunction_stopPosition(){
		boolean issuc = true;
		openGps = true;
		if(gpsholder != null){
			if(openGps==true){
				gpsholder.stopUpdateLocation();
			}
			openGps = false;
		}else{
			issuc = false;
		}
		return issuc;
	}
	/**
	 * Reads the holder directly, so jsConstructor must have run first.
	 */
	public boolean jsFunction_isSuccess(){
			return gpsholder.isSuccess;
	}
	public void jsFunction_setTimeout(int millisecond){
		gpsholder.setTimeout(millisecond);
	}
	public String jsGet_locationtime(){
	return gpsholder.getLocationtime(); 
	}	
	public String jsGet_getLastKnownLocation(){
	return gpsholder.getLastKnownLocation(); 
	}
}
