/*
 * Wraps a TabHostView for Rhino scripts and adds tab properties on top of the control wrapper it
 * extends. setView stores a cast reference that every accessor here uses, so it must receive a
 * TabHostView. id, name, selectedIndex and className pass straight through to the view, and
 * tabwidgets wraps each page in a JSTabwidgetValue.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TabHostView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

public class JSTabValue extends JSCtrlValue {
	private static final long serialVersionUID = -3659668400992751960L;
	private TabHostView tabHostView ;
	
	@Override
	public void setView(View view) {
		super.setView(view);
		tabHostView=(TabHostView)view;
	}
	public String jsGet_id(){
		return tabHostView.getID();
	}
	public String jsGet_name(){
		return tabHostView.getName();
	}

	public int jsGet_selectedIndex(){
		return tabHostView.getSelectedIndex_();
	}
	
	public void jsSet_selectedIndex(int selectedIndex){
		tabHostView.setSelectedIndex_(selectedIndex);
	}
	
	public Object jsGet_tabwidgets(){
		int len=tabHostView.pages.size();
		ArrayList<JSTabwidgetValue> widgets=new ArrayList<JSTabwidgetValue>(len);
		JSTabwidgetValue widgetObj;
		// Each read builds fresh JSTabwidgetValue objects through the shared Rhino context, so two
		// reads return different arrays and wrappers for the same pages. No pages gives an empty
		// array.
		for(int i=0;i<len;i++){
			widgetObj=(JSTabwidgetValue)
					JScript.js_context_.newObject(JScript.js_global,"JSTabwidgetValue", new Object[0]);
			widgetObj.setTabPage(tabHostView.pages.get(i));
			widgets.add(widgetObj);
		}
		return JScript.js_context_.newArray(JScript.js_global, widgets.toArray());
	}
	public String getClassName() {
		return "JSTabValue";
	}
	public String jsGet_className(){
		return tabHostView.getCssClassName();
	}
	public void jsSet_className(String className){
		tabHostView.setCssClassName(className);
	}
	
	public String jsGet_objName() {
		return "tab";
	}
	public Object jsGet_style(){
		return super.jsGet_style();
	}
	public int jsGet_length(){
		return tabHostView.tabWidget;
	}
}
