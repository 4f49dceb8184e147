/*
 * Script-visible object, registered under the class name "GmapInfo", that wraps one
 * GmapView.GmapInfo. Its jsGet_/jsSet_ pairs read and write the wrapped instance directly, so a
 * change made from script is seen by any Java code holding the same GmapInfo. The wrapped instance
 * comes from jsConstructor when script creates the object, or from setGmapInfo when Java wraps an
 * existing entry, as JSGmapValue does for its location and search lists.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GmapView;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/*
 * GMAPINFO对象，对应GmapInfo这个js对象
 */
public class JSGmapInfo extends ScriptableObject {

	private static final long serialVersionUID = 7321159720019613727L;
	/**
	 * Null until jsConstructor or setGmapInfo runs. Every property accessor dereferences it, so
	 * reading or writing any property before then throws NullPointerException.
	 */
	private GmapView.GmapInfo gmapInfo;

	public JSGmapInfo() {
	}

	@Override
	public String getClassName() {
		return "GmapInfo";
	}

	/**
	 * Creates a GmapInfo only when none is set yet, so an object that already wraps one keeps it.
	 */
	public void jsConstructor() {
		if (this.gmapInfo == null) {
			this.gmapInfo = new GmapView.GmapInfo();
		}
	}

	// **********************以下为js提供属性*************************//
	public String jsGet_storeName() {
		return gmapInfo.storeName;
	}

	public void jsSet_storeName(String storeName) {
		gmapInfo.storeName = storeName;
	}

	public String jsGet_description() {
		return gmapInfo.description;
	}

	public void jsSet_description(String description) {
		gmapInfo.description = description;
	}

	public double jsGet_longitude() {
		return gmapInfo.longitude;
	}

	public void jsSet_longitude(double longitude) {
		gmapInfo.longitude = longitude;
	}

	public double jsGet_latitude() {
		return gmapInfo.latitude;
	}

	public void jsSet_latitude(double latitude) {
		gmapInfo.latitude = latitude;
	}

	public double jsGet_radius() {
		return gmapInfo.radius;
	}

	public void jsSet_radius(double radius) {
		gmapInfo.radius = radius;
	}

	public boolean jsGet_isshow() {
		return gmapInfo.isshow;
	}

	public void jsSet_isshow(boolean isshow) {
		gmapInfo.isshow = isshow;
	}

	public String jsGet_pinCall() {
		return gmapInfo.pinCall;
	}

	public void jsSet_pinCall(String pincall) {
		gmapInfo.pinCall = pincall;
	}

	public String jsGet_pinHead() {
		return gmapInfo.pinHead;
	}

	public void jsSet_pinHead(String pinhead) {
		gmapInfo.pinHead = pinhead;
	}

	public String jsGet_pinTrack() {
		return gmapInfo.pinTrack;
	}

	public void jsSet_pinTrack(String pintrack) {
		gmapInfo.pinTrack = pintrack;
	}

	public String jsGet_pinMore() {
		return gmapInfo.pinMore;
	}

	public void jsSet_pinMore(String pinmore) {
		gmapInfo.pinMore = pinmore;
	}

	public String jsGet_pinImage() {
		return gmapInfo.pinImage;
	}

	public void jsSet_pinImage(String pinimage) {
		gmapInfo.pinImage = pinimage;
	}

	public String jsGet_pinText() {
		return gmapInfo.pinText;
	}

	public void jsSet_pinText(String pintext) {
		gmapInfo.pinText = pintext;
	}

	/**
	 * Holds a script function on the info object. The accessors only store and return it.
	 */
	public Function jsGet_callback() {
		return gmapInfo.callback;
	}

	public void jsSet_callback(Function callback) {
		gmapInfo.callback = callback;
	}

	// **********************以上为js提供属性*************************//

	// **********************以下为自己提供方法*************************//
	public GmapView.GmapInfo getGmapInfo() {
		return this.gmapInfo;
	}

	/**
	 * Replaces the wrapped instance outright. JSGmapValue calls this just after newObject,
	 * discarding the empty GmapInfo that jsConstructor made.
	 */
	public void setGmapInfo(GmapView.GmapInfo gmapInfo) {
		this.gmapInfo = gmapInfo;
	}

	/**
	 * Returns the script class name "GmapInfo", while toString returns "gmapInfo".
	 */
	public String jsGet_objName() {
		return getClassName();
	}

	/**
	 * Unlike the other properties, imgPath goes through GmapInfo's setImgPath and getImgPath
	 * rather than a field.
	 */
	public void jsSet_imgPath(String imgPath) {
		gmapInfo.setImgPath(imgPath);
	}

	public String jsGet_imgPath() {
		return gmapInfo.getImgPath();
	}
	
    @Override
    public String toString()
    {
       return "gmapInfo";
    }
}
