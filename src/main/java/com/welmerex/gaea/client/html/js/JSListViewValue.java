/*
 * Wraps a ListView for page scripts. setView stores the view, and setDataProviderValue then links
 * a script data provider to it, so setView must come first. Click and selection state are read
 * from the view's adapter.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ListView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

public class JSListViewValue extends JSCtrlValue {

	private static final long serialVersionUID = 112312879315L;

	private ListView listview;
	private JSListDataProviderValue dataProvider;
	
	public JSListViewValue(){
		
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		listview = (ListView) view;
	}

	public void setDataProviderValue(
			JSListDataProviderValue jsListDataProvider) {
		dataProvider = jsListDataProvider;
		// Resets the page's lastLink before the provider is made the list's data manager.
		listview.getPage().lastLink = null;
		dataProvider.setDataManager(listview);
	}

	public JSListDataProviderValue jsFunction_getDataProvider() {
		return dataProvider;
	}

	public void jsFunction_blur() {

	}

	public void jsFunction_setFooterShow(boolean visible) {
		listview.setFooterShow(visible);
	}

	public void jsFunction_setHeaderShow(boolean visible) {
		listview.setHeaderShow(visible);
	}

	public int jsGet_clickIndex() {
		return listview.viewAdapter.lastClickIndex;
	}

	public Object jsGet_selectlist() {
		ArrayList<String> arr = listview.viewAdapter.getSelectList();
		// Copies the adapter's selected strings into a new native script array, built in the
		// shared context and global scope, so scripts get a JavaScript array rather than a Java
		// list.
		return JScript.js_context_.newArray(JScript.js_global, arr.toArray());
	}

	public void jsFunction_focus() {

	}

	public void jsFunction_setDisplay(boolean v) {
		listview.setDisplay(v);
	}

	@Override
	public String getClassName() {
		return "JSListViewValue";
	}

	public String jsGet_objName() {
		return "listview";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();

	}
}
