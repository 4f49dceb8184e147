/*
 * The callbacks through which WqLocationClient reports a run's location, possibly null, or its
 * timeout.
 */
package com.welmerex.xloc.location.wqlocation;

//定位事件监听
public interface WqLocationListener{ 
	
	public void OnReceivedLocation(WqLocation loc);
	
	public void onTimeOut();
}
