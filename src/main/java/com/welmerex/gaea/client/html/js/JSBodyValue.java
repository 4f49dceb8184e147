/*
 * Script wrapper for the page body view, exposing its id and CSS class as the body object.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.View;

public class JSBodyValue extends JSCtrlValue {

	private static final long serialVersionUID = -5777574271374817169L;

	private BodyView bodyView;

	/**
	 * The view must be a BodyView, or the cast throws. Every getter below needs this call first.
	 */
	public void setView(View view) {
		super.setView(view);
		bodyView = (BodyView) view;
	}

	public String jsGet_id() {
		return bodyView.id_;
	}

	public String getClassName() {
		return "JSBodyValue";
	}
	
	public String jsGet_className(){
		return bodyView.getCssClassName();
	}
	
	public void jsSet_className(String className){
		bodyView.setCssClassName(className);
	}
	
	public String jsGet_objName(){
		return "body";
	}
	 
	@Override
	public Object jsGet_style() {		
		return super.jsGet_style();
	}
}
