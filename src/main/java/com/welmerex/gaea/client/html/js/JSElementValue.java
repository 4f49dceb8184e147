/*
 * Script-facing Element type that adds DOM-style node members to JSCtrlValue. In this class the
 * navigation getters return null, childCount reports 0, and the attribute and child functions take
 * no arguments and have empty bodies.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

public class JSElementValue extends JSCtrlValue {
	 
	private static final long serialVersionUID = 7938584151653514156L;
	
	public JSElementValue() {
		
	}
	
	/**
	 * Stores the page in the inherited window_ field so that inherited members can reach it. The
	 * no-argument constructor leaves window_ unset, and Rhino needs that constructor to build the
	 * prototype.
	 */
	public JSElementValue(HtmlPage window) {
		super.window_ = window;
	}
	
	public JSElementValue jsGet_previousSibling(){
		return null;
	}
	
	public JSElementValue jsGet_nextSibling(){
		return null;
	}
	
	public JSElementValue jsGet_lastChild(){
		return null;
	}
	
	public JSElementValue jsGet_parentNode(){
		return null;
	}
	
	public JSElementValue jsGet_firstChild(){
		return null;
	}
	
	public int jsGet_childCount(){
		return 0;
	}
	
	public void jsFunction_getAttribute(){
		
	} 
	
	public void jsFunction_setAttribute(){
		
	}
	
	public void jsFunction_removeAttribute(){
		
	}
	
	public void jsFunction_hasAttribute(){
		
	}
	
	public void jsFunction_insertBefore(){
		
	}
	
	public void jsFunction_cloneNode(){
		
	}
	
	public void jsFunction_removeChild(){
		
	}
	
	public void jsFunction_replaceChild(){
		
	}
	
	public void jsFunction_appendChild(){
		
	}
	
	public void jsFunction_hasChildNodes(){
		
	}
	
	public void jsFunction_hasAttributes(){
		
	}
	
	@Override
	public String getClassName() {
		return "Element";
	}
	 
	
	
}
