/*
 * Exposes a DateView to page scripts as a Rhino control object. setView must run first, since
 * every accessor goes through the dateView_ cast it stores. Most getters and setters forward to
 * the view. The onchange and target setters write both into the view's attribute set and into its
 * fields, so the two stay in step.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.View;

public class JSDateViewValue extends JSCtrlValue{
	
	private static final long serialVersionUID = -168140925109172520L;
	private DateView dateView_;
	
	@Override
	public void setView(View view){
		super.setView(view);
		dateView_ = (DateView)view;
	}
	
	
	public String jsGet_onchange(){  
		return dateView_.onchange_;
	}
	
	/**
	 * Updates the attribute and the field together; the getter reads only the field.
	 */
	public void jsSet_onchange(String onchange){
		AttributeSet as = dateView_.getAttributes();
		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), onchange);
		dateView_.onchange_ = onchange;
	}
	
	public String jsGet_target(){
		AttributeSet as = dateView_.getAttributes();
		String _tar = as.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		// Only an absent or empty attribute defaults to _blank; any other stored value is returned
		// as it is, unlike in the setter.
		if(_tar.equals("")) {
			_tar = "_blank";
		}
		return _tar;
	}
	public void jsSet_target(String _target){
		AttributeSet as = dateView_.getAttributes();
		// Any target other than _self, _parent or _top is stored as _blank. For example, "frame1"
		// becomes _blank, while "_top" stays.
		if (!("_self".equals(_target) || "_parent".equals(_target) || "_top".equals(_target))){
			_target = "_blank";
		}
		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), _target);
		dateView_.target_ = _target;
	}
	
	
	
	public void jsSet_disabled(boolean disabled){
		dateView_.setDisabled(disabled);
	}
	
	public void jsSet_value(String value){
		dateView_.setValue(value);
	}
	
	public void jsSet_alt(String alt){
		dateView_.setAlt(alt);
	}
	
	public String jsGet_id(){
		return dateView_.getID();
	}
	
	public String jsGet_name(){
		return dateView_.getName();
	}
	
	public boolean jsGet_disabled(){
		return dateView_.getDisabled();
	}
	
	public String jsGet_value(){
		return dateView_.getValue();
	}
	
	public String jsGet_alt(){
		return dateView_.getAlt();
	}
	
	public String jsGet_type(){
		return dateView_.getType();
	}
	
	public void jsFunction_blur(){
		dateView_.setFocus(false);
	}
	
	public void jsFunction_focus(){
		dateView_.setFocus(true);
	}
	
	@Override
	public String getClassName() {
		return "JSDateViewValue";
	}
	
	public String jsGet_className(){
	    return dateView_.getCssClassName();
	}
	
	public void jsSet_className(String className){
	    dateView_.setCssClassName(className);
	}
	
    public String jsGet_objName(){
        return "date";
    }
	 @Override
	public Object jsGet_style(){
			return super.jsGet_style();
	}
}
