/*
 * Script-side value for a map control. setView keeps the view cast to GmapView, and almost every
 * property and method then forwards to that view. Location and search-result lists are converted
 * on each read into new script arrays of GmapInfo wrappers that share the view's underlying
 * GmapInfo objects. Script adds an entry by passing a JSGmapInfo, whose wrapped GmapInfo is handed
 * to the view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GmapView;
import com.welmerex.gaea.client.html.view.View;

import java.util.List;

import org.mozilla.javascript.Function;

public class JSGmapValue extends JSCtrlValue {
	private static final long serialVersionUID = -5828312276633694878L;
	/**
	 * Set only in setView. Every accessor dereferences it, so a view must be attached before
	 * script touches this object.
	 */
	private GmapView gmapView;

	@Override
	public String getClassName() {
		return "JSGmapValue";
	}

	@Override
	public void setView(View ctrl) {
		// The superclass is given the view before the cast. A view that is not a GmapView throws
		// ClassCastException after the superclass has already stored it.
		super.setView(ctrl);
		gmapView = (GmapView) ctrl;
	}

	// **********************以下为js提供属性*************************//
	public String jsGet_objName() {
		return "gmap";
	}

	public String jsGet_id() {
		return gmapView.getID();
	}

	public String jsGet_name() {
		return gmapView.getName();
	}

	public boolean jsGet_issatellite() {
		return gmapView.isIssatellite();
	}

	public void jsSet_issatellite(boolean issatellite) {
		gmapView.setIssatellite(issatellite);
	}

	public boolean jsGet_isline() {
		return gmapView.isIsline();
	}

	public void jsSet_isline(boolean isline) {
		gmapView.setIsline(isline);
	}

	public boolean jsGet_usesystemcontrol() {
		return gmapView.isUsesystemcontrol();
	}

	public void jsSet_usesystemcontrol(boolean usesystemcontrol) {
		gmapView.setUsesystemcontrol(usesystemcontrol);
	}

	/**
	 * The center is read-only here; scripts move it with setGmapCenter.
	 */
	public double jsGet_centerlongitude() {
		return gmapView.getCenterlongitude();
	}

	public double jsGet_centerlatitude() {
		return gmapView.getCenterlatitude();
	}

	public void jsSet_callback(Function onCallback) {
		gmapView.setCallback(onCallback);
	}

	public Function jsGet_callback() {
		return null;
	}

	/**
	 * Each read builds a new array. A saved array does not reflect later add or remove calls, but
	 * edits to an element's properties reach the shared GmapInfo.
	 */
	public Object jsGet_locations() {
		return translateToJsCtrlArray(gmapView.getGmapInfoList());
	}

	public Object jsGet_searchResults() {
		return translateToJsCtrlArray(gmapView.getSearchResult());
	}

	/**
	 * Creates each wrapper through the "GmapInfo" constructor in the page's global scope, so it
	 * gets the proper script prototype, then points it at the existing entry. An empty list gives
	 * an empty array; a null list throws.
	 */
	private Object translateToJsCtrlArray(List<GmapView.GmapInfo> list) {
		HtmlPage page = gmapView.getPage();
		Object[] result = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			GmapView.GmapInfo gmapInfo = list.get(i);
			JSGmapInfo obj = (JSGmapInfo) JScript.js_context_.newObject(
					page.js_.glob_, "GmapInfo", new Object[] {});
			obj.setGmapInfo(gmapInfo);
			result[i] = obj;
		}
		return JScript.js_context_.newArray(page.js_.glob_, result);
	}

	// **********************以上为js提供属性*************************//

	// **********************以下为js提供方法*************************//
	public void jsFunction_search(String city, String text) {
	}

	/**
	 * Latitude comes first, then longitude, the reverse of the usual longitude/latitude pairing.
	 */
	public void jsFunction_setGmapCenter(double latitude, double longitude) {
		gmapView.setGmapCenter(latitude, longitude);
	}

	public void jsFunction_refresh() {
		gmapView.refresh();
	}

	/**
	 * Adds the wrapped instance itself, so later property edits on the script object change the
	 * entry held by the view. A null argument throws NullPointerException.
	 */
	public void jsFunction_add(JSGmapInfo gmapInfo) {
		gmapView.add(gmapInfo.getGmapInfo());
	}

	public void jsFunction_remove(int index) {
		gmapView.remove(index);
	}

	public void jsFunction_removeAll() {
		gmapView.removeAll();
	}

	public String jsGet_className() {
		return this.gmapView.getCssClassName();
	}

	public void jsSet_className(String className) {
		this.gmapView.setCssClassName(className);
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

}
