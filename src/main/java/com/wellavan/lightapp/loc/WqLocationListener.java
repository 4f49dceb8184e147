/*
 * Receives WqLocationClient's outcome: a location, possibly null, or a timeout.
 */
package com.wellavan.lightapp.loc;

//定位接口回调
public interface WqLocationListener
{
	public void OnReceivedLocation(WqLocation wqLocation);
	public void onTimeOut();
}
