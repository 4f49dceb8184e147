/*
 * Script contextmenu object over a ContextMenuView. Reading options builds a fresh script array of
 * Option objects bound to the menu; add inserts an Option's view at an index and remove deletes an
 * entry by index.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSContextmenuValue extends JSCtrlValue {

	private static final long serialVersionUID = -972856913765716163L;
	private ContextMenuView contextMenuView;

	public void setView(View view) {
		super.setView(view);
		contextMenuView =  (ContextMenuView) view;
	}
	
	public String jsGet_id() {
		return contextMenuView.getID();
	}
	
	public int jsGet_length() {
		return contextMenuView.lenght();
	}
	
	/**
	 * Each read creates new JSOptionValue wrappers in the page's global scope, so two reads return
	 * different objects for the same options.
	 */
	public Object jsGet_options(){
		
		HtmlPage page = contextMenuView.getPage();
		
		List<Option> opts = contextMenuView.arrayListContextMenuItem();
		int len = opts.size();
		
		List<JSOptionValue> jsOpts = new ArrayList<JSOptionValue>(len);
		Option o = null;
		for(int i = 0; i < len; i++){
			o = opts.get(i);
			JSOptionValue obj = (JSOptionValue)JScript.js_context_.newObject(page.js_.glob_, "Option", new Object[]{});
			obj.setOption(o);
			obj.setContextMenuView(contextMenuView);
			jsOpts.add(obj);
		}
		
		return JScript.js_context_.newArray(page.js_.glob_, jsOpts.toArray(new Object[0]));
	}
	
	/**
	 * Uses Rhino's static variable-argument form so it can take one or two arguments. With one
	 * argument the option goes in at index -1. With two, the second is parsed as a number and
	 * truncated, so "2.7" gives 2, and a parse failure leaves -1. Any other argument count does
	 * nothing.
	 */
	public static void jsFunction_add(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		if( args.length == 1 ){
			JSOptionValue option = (JSOptionValue) args[0];
			option.setContextMenuView(((JSContextmenuValue) thisObj).contextMenuView);
			((JSContextmenuValue) thisObj).contextMenuView.add(option.getView(), -1);
		}else if( args.length == 2 ){
			JSOptionValue option = (JSOptionValue) args[0];
			option.setContextMenuView(((JSContextmenuValue) thisObj).contextMenuView);
			int indexOption = -1;
			try {
				indexOption = (int) Double.parseDouble(args[1].toString());
			} catch (Exception e) {
			}
			((JSContextmenuValue) thisObj).contextMenuView.add(option.getView(), indexOption);
		}
	}
	
	/**
	 * The index must parse as an integer: text such as "1.5" fails, leaves -1, and nothing is
	 * removed.
	 */
	public void jsFunction_remove(String indexStr){
		int index = -1;
		try {
			index = Integer.valueOf(indexStr);
		} catch (Exception e) {
		}
		if( -1 != index ){
			contextMenuView.remove(index);
		}
	}
	
	public String jsGet_objName() {
		return "contextmenu";
	}

	@Override
	public String getClassName() {
		return "JSContextmenuValue";
	}

}
