/*
 * Script wrapper named "hidden" for a HiddenView, passing id, name, value and alt straight to the
 * view and always reporting type "hidden".
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.View;

public class JSHiddenValue extends JSCtrlValue {
    private static final long serialVersionUID = -3393551364294376583L;

    private HiddenView hidden_;
	
	public void setView(View vi){
		hidden_ = (HiddenView)vi;
	}
	public String jsGet_id(){
		return hidden_.getID();
	}
	public String jsGet_name(){
		return hidden_.getName();
	}
	public String jsGet_type(){
		return "hidden";
	}
	public String jsGet_value() {
		return hidden_.getValue();
	}
	public void jsSet_value(String value) {
		hidden_.setValue(value);
	}
	public String jsGet_alt() {
		return hidden_.getAlt();
	}
	public void jsSet_alt(String alt) {
		hidden_.setAlt(alt);
	}
	public String jsGet_objName(){
		return "hidden";
	}
	/**
	 * Returns the typed view, which is null until setView has run.
	 */
	public HiddenView getView(){
	    return hidden_;
	}
	
	public String getClassName(){
    	return "JSHiddenValue";
	}
	public Object jsGet_style(){
		return super.jsGet_style();
	}
}
