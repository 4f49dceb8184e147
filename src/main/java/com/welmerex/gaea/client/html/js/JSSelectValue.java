/*
 * Exposes a select view to scripts. setView stores the SelectView that the other members read and
 * change. The options getter wraps each Option in a new script "Option" object tied to this
 * select. add attaches a script option to the view, and onchange keeps either a string handler or
 * a Function handler on the view. Target reads and writes the view's attribute set and selTarget,
 * with "_blank" as the fallback.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSSelectValue extends JSCtrlValue {
    private static final long serialVersionUID = -7656885521850071543L;
    /**
     * Null until setView runs; only setView assigns it.
     */
    private SelectView select_;

    public void setView(View view) {
        super.setView(view);
        select_ = (SelectView)view;
    }

    /**
     * Builds a new script array on every read, with one new Option wrapper per entry, each bound
     * to its Option and to this select. Two reads therefore return different objects.
     */
    public Object jsGet_options() {
        HtmlPage page = select_.getPage();
        List<Option> opts = select_.getOptions();
        int len = opts.size();
        List<JSOptionValue> jsOpts = new ArrayList<JSOptionValue>(len);
        for (int i = 0; i < len; i++) {
            Option o = opts.get(i);
            JSOptionValue obj = (JSOptionValue) JScript.js_context_.newObject(page.js_.glob_, "Option");
            obj.setOption(o);
            obj.setView(select_);
            jsOpts.add(obj);
        }
        return JScript.js_context_.newArray(page.js_.glob_, jsOpts.toArray());
    }

    public void jsSet_options(Object options) {
    }
    
    public String jsGet_target() {
    	AttributeSet set = select_.getAttributes();
        String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
        // An absent or empty target attribute reads as "_blank", the same default the setter
        // applies.
        if(target.equals("")){
        	target = "_blank";
        }
    	return target;
    }

    public void jsSet_target(String target) {
    	AttributeSet set = select_.getAttributes();
    	// Any value other than "_self", "_parent" or "_top" is stored as "_blank", for example
    	// "frame1" becomes "_blank".
    	if(!"_self".equals(target) && !"_parent".equals(target) && !"_top".equals(target)){
    		target = "_blank";
    	}
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
        select_.selTarget = target;
    }

    public boolean jsGet_disabled() {
        // Reads the view's isDisabled_ field directly, while the setter goes through setDisabled.
        return select_.isDisabled_;
    }

    public void jsSet_disabled(boolean disabled) {
        select_.setDisabled(disabled);
    }

    public String jsGet_id() {
        return select_.getID();
    }

    public int jsGet_length() {
        return select_.getLength();
    }

    public void jsSet_length(int length) {
        // Negative lengths are ignored, while 0 is passed on.
        if (length >= 0) {
            select_.setLength(length);
        }
    }

    public boolean jsGet_multiple() {
        return select_.getMultiple();
    }

    public String jsGet_name() {
        return select_.getName();
    }

    public int jsGet_selectedIndex() {
        return select_.getSelectedIndex();
    }

    public void jsSet_selectedIndex(int selectedIndex) {
        select_.setSelectedIndex(selectedIndex);
    }

    public int jsGet_size() {
        return select_.lineSize;
    }

    public String jsGet_type() {
        return "select-one";
    }

    public Object jsGet_onchange() {
        // A Function handler takes precedence. If none is set, the string handler is returned.
        return select_.onchangeFunc == null? select_.onchange : select_.onchangeFunc;
    }

    public void jsSet_onchange(Object onchange) {
        // The wrapper is recorded on the view even when the value is neither a String nor a
        // Function. In that case the stored handlers are left unchanged.
        select_.thisObj = this;

        // Setting one form clears the other (the function to null, or the string to ""), so the
        // view holds only one handler at a time.
        if (onchange instanceof String) {
            select_.onchange = (String)onchange;
            select_.onchangeFunc = null;
        } else if (onchange instanceof Function) {
            select_.onchange = "";
            select_.onchangeFunc = (Function)onchange;
        }
    }

    /**
     * The static varargs signature lets scripts call add(option) or add(option, index). args[0]
     * must be an Option wrapper; it is attached to this select before its view is added. One
     * argument passes -1 as the index. Any other argument count does nothing.
     */
    public static void jsFunction_add(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        if (args.length == 1) {
            JSOptionValue option = (JSOptionValue)args[0];
            option.setView(((JSSelectValue)thisObj).select_);
            ((JSSelectValue)thisObj).select_.add(option.getView(), -1);
        } else if (args.length == 2) {
            JSOptionValue option = (JSOptionValue)args[0];
            option.setView(((JSSelectValue)thisObj).select_);
            int indexOption = -1;
            try {
            	// Parsing through Double accepts the doubles JavaScript passes for numbers. For
            	// example, 2.0 becomes "2.0" and then 2, and "1.7" becomes 1. A non-numeric value
            	// leaves -1.
            	indexOption = (int)Double.parseDouble(args[1].toString());
            } catch (Exception e) {}
            ((JSSelectValue)thisObj).select_.add(option.getView(), indexOption);
        }
    }

    public void jsFunction_remove(int index) {
        select_.remove(index);
    }

    public void jsFunction_blur() {
        select_.setFocus(false);
    }

    public void jsFunction_focus() {
        select_.setFocus(true);
    }

    /**
     * Returns the narrower SelectView type so callers such as jsFunction_add can use select
     * methods without casting.
     */
    public SelectView getView() {
        return select_;
    }

    public String getClassName() {
        return "JSSelectValue";
    }

    public String jsGet_className() {
        return select_.getCssClassName();
    }

    public void jsSet_className(String className) {
        select_.setCssClassName(className);
    }

    public String jsGet_objName() {
        return "select";
    }

    public Object jsGet_style() {
        return super.jsGet_style();
    }
}
