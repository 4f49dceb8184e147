/*
 * Exposes a time input view to scripts as a time object, passing id, name, value, disabled state,
 * focus, blur and CSS class to the TimeView bound by setView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.View;

public class JSTimeValue extends JSCtrlValue {
	private static final long serialVersionUID = 4785611529844138460L;

	private TimeView timeView_;
	
	public void setView(View view) {
		super.setView(view);
		// The cast ties this wrapper to time views; members that use timeView_ need it set first.
		this.timeView_=(TimeView)view;
	}
	public String jsGet_target() {
		AttributeSet attr = timeView_.getAttributes();
		// An absent or empty target attribute reads as "_blank".
		String target = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		if(target.equals("")){
			target = "_blank";
		}
		return target;
	}
	
	public String jsGet_onchange() {
		return timeView_.onchange_;
	}
	public void jsSet_onchange(String onchange) {
		AttributeSet attr = timeView_.getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK),onchange);
		// The view's onchange_ field is what the getter returns.
		timeView_.onchange_ = onchange;
	}

	public void jsSet_target(String target) {
		AttributeSet attr = timeView_.getAttributes();
		// Values other than "_self", "_parent" and "_top" are replaced by "_blank" before being
		// written to both the attribute set and the view's target_ field.
		if("_self".equals(target) || "_parent".equals(target) || "_top".equals(target)){
			
		}else{
			target = "_blank";
		}
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
		timeView_.target_ = target;
    }	
	

	public void jsSet_disabled(boolean disabled) {
		timeView_.setDisabled(disabled);
	}

	public void jsSet_value(String value) {
		timeView_.setValue(value);
	}

	public String jsGet_id() {
		return timeView_.getID();
	}

	public String jsGet_name() {
		return timeView_.getName();
	}

	public boolean jsGet_disabled() {
		return timeView_.getDisabled();
	}

	public String jsGet_value() {
		return timeView_.getValue();
	}
    /**
     * Always "time", whatever the view holds.
     */
    public String jsGet_type() {
		return "time";
	}

	public void jsFunction_focus(){
		timeView_.focus();
	}
	
	public void jsFunction_blur() {
		timeView_.blur();
	}
	
	public String getClassName() {
		return "JSTimeValue";
	}
	
	public String jsGet_className() {
		return timeView_.getCssClassName();
    }
	public void jsSet_className(String className) {
		timeView_.setCssClassName(className);
    }
	public String jsGet_objName() {
		return "time";
	}
	
	public Object jsGet_style(){
       return super.jsGet_style();
   }
}
