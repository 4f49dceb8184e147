/*
 * Exposes the location holder to page scripts as the AMapUtil class. Every instance shares one
 * static JSAMapUtilHolder, created by the first constructor call, so settings, callback and
 * results are shared by all AMapUtil objects. The setters forward to the holder, and the latitude,
 * longitude and address getters return strings that are empty when no holder exists.
 */
package com.welmerex.gaea.client.html.js;

public class JSAMapUtilValue extends JSCtrlValue{

	private static final long serialVersionUID = 6838749281512657096L;
	/**
	 * Static, so all AMapUtil objects see the same request state; nothing here resets it to null.
	 */
	public static JSAMapUtilHolder amapholder = null;
	 
	public String getClassName() {
		return "AMapUtil";
	}
	
	public void jsConstructor(){//构造函数
		if( amapholder==null ){
		   amapholder = new JSAMapUtilHolder();
		}
	}
	
	 public String jsGet_objName()
	 {
		return "amaputil";
	 }
	 
	 /**
	  * Accepts a coordinate type so scripts can call it, but stores nothing.
	  */
	 public void jsFunction_setCoorType(String coortype){//不做处理
		
	 }
	 
	 /**
	  * 设置是否打开GPS定位
	  * @param isOpenGps
	  *            true 代表打开GPS，false 代表不打开GPS
	  */
	 public void jsFunction_setOpenGps(boolean isOpenGps){
		 
		 if( amapholder!=null ){
			   amapholder.isOpenGps = isOpenGps;
		 }
	    	  
	 }
	 
	 /**
	  * 设置获取地理位置超时时间，超时则进行回调，默认是3s
	  * @param millisecond
	  */
	 public void jsFunction_setTimeout(int millisecond){
		 
		 if( amapholder!=null ){
			   amapholder.setTimeout(millisecond);
		 }
	    	  
	 }
	 
	 public boolean jsFunction_startPosition()
     {
		 boolean b = false;
		 if( amapholder!=null ){
			   amapholder.StartPosition(); //进行定位
			   // True only means the holder exists; success is known later through isSuccess or
			   // the callback.
			   b = true;
		 }
	    return b;  
	 }
	 
	 public Object jsGet_onCallback()
	 {
		 return (amapholder==null)?null:amapholder.onCallback;
     }

	 public void jsSet_onCallback(Object onCallback)
     {
		  if( amapholder!=null ){
		        amapholder.onCallback = onCallback;
		        // This object becomes thisObj, so the callback finds its page through this
		        // object's parent scope; a later set from another AMapUtil object switches to that
		        // object's scope.
		        amapholder.thisObj = this;
		  }
	 }
	 
	 public String jsGet_latitude()
	 {
		    String latitude ="";
		    if( amapholder!=null ){
			     // Before any successful fix this yields "0.0", not an empty string.
			     latitude = String.valueOf(amapholder.getLatitude()) ;
		    }
		    return latitude ;
	 }
	 
     public String jsGet_longitude()
     {
    	    String longitude ="";
		    if( amapholder!=null ){
			     longitude= String.valueOf(amapholder.getLongitude()) ;
		    }
		    return longitude; 
     }
    
     public String jsGet_address()
     { 
        String address="";
        if( amapholder!=null ){
        	address = String.valueOf(amapholder.getAMapAddress());
        }
        return address;
     }
     
     /**
      * Unlike the other getters, this reads the holder without a null check, so the constructor
      * must have run first.
      */
     public String jsGet_locationtime(){
    	    return amapholder.getAMapTime();
     }

     /**
      * 停止定位，定位对象存在时返回true，否则返回false
      */
     public boolean jsFunction_stopPosition(){
    	  boolean b = false;
    	  if( amapholder!=null ){
			   amapholder.stopUpdateLocation(); //停止定位
			   b = true;
		  }
		  return b;
     }
     
     /**
      * 是否定位成功
      */
     public boolean jsFunction_isSuccess(){
    	 // Also needs the constructor to have run; the value is reset to false by each
    	 // startPosition.
    	 return amapholder.isSuccess;
     }

	
	
}
