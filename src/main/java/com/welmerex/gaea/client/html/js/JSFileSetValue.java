/*
 * Exposes a file-set control to scripts. setView caches the FileSetView and also hands the view to
 * the parent class. Most properties and functions forward to that view. items and getSelectedItem
 * create new JSFileItemValue wrappers through the shared JScript context and bind each one to an
 * entry of the view's files list.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FileSetView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

import org.mozilla.javascript.Scriptable;

public class JSFileSetValue extends JSCtrlValue {

	private static final long serialVersionUID = -9214932046018504923L;
	private FileSetView fileSetView;

	/**
	 * Passing v to super.setView keeps the inherited members, such as style, working on the same
	 * view.
	 */
	@Override
	public void setView(View v) {
		super.setView(v);
		fileSetView = (FileSetView) v;
	}

	public String jsGet_id() {
		return fileSetView.getID();
	}

	public String jsGet_name() {
		return fileSetView.getName();
	}

	/**
	 * 获取子项目
	 */
	public Object jsGet_items() {
		// Both a null list and an empty list leave itemCount at 0.
		int itemCount = 0;
		Scriptable array = null;
		if(fileSetView.files != null && fileSetView.files.size() > 0) {
			itemCount = fileSetView.files.size();
		}
		if(itemCount > 0) {
			JSFileItemValue jsValue;
			ArrayList<JSFileItemValue> fList = new ArrayList<JSFileItemValue>(
					itemCount);
			for (int i = 0; i < itemCount; i++) {
				// Each read of items builds fresh wrapper objects, so two reads give different
				// script objects bound to the same underlying entries.
				jsValue = (JSFileItemValue) JScript.js_context_.newObject(
						JScript.js_global, "JSFileItemValue",new Object[] {});
				//将FileItemValue对象与js对象绑定
				jsValue.setItemValue(fileSetView.files.get(i));
				fList.add(jsValue);
			}
			array = JScript.js_context_.newArray(
					JScript.js_global, fList.toArray());
		}
		
		// With no files this returns null and not an empty array, so a script must check for null
		// before it reads length.
		return array;
	}

	/**
	 * 设置caption
	 * @param caption
	 */
	public void jsSet_caption(String caption) {
		fileSetView.setCaption(caption);
	}

	/**
	 * 获取caption
	 */
	public String jsGet_caption() {
		return fileSetView.getCaption();
	}

	/**
	 * 设置disabled
	 * @param disabled
	 */
	public void jsSet_disabled(boolean disabled) {
		fileSetView.setDisabled(disabled);
	}

	/**
	 * 获取disable
	 */
	public boolean jsGet_disabled() {
		return fileSetView.isDisabled();
	}

	/**
	 * 获取当前选中的文件
	 */
	public Object jsFunction_getSelectedItem() {
		JSFileItemValue jsValue = null;
		// Returns null when files is null or when selectedindex is at or past the end of the list.
		// Each call wraps the entry in a new JSFileItemValue.
		if(fileSetView.files != null && fileSetView.selectedindex < fileSetView.files.size()) {
			jsValue = (JSFileItemValue) JScript.js_context_.newObject(
					JScript.js_global, "JSFileItemValue",new Object[] {});
			jsValue.setItemValue(fileSetView.files.get(fileSetView.selectedindex));
		}
		return jsValue;
	}

	/**
	 * 获取classname
	 */
	public String getClassName() {
		return "JSFileSetValue";
	}

	/**
	 * 获取cssclass
	 */
	public String jsGet_className() {
		return fileSetView.getCssClassName();
	}

	/**
	 * 设置cssclassname
	 * 
	 * @param cssclassname
	 */
	public void jsSet_className(String cssclassname) {
		fileSetView.setCssClassName(cssclassname);
	}

	/**
	 * 获取对象名
	 */
	public String jsGet_objName() {
		return "fileset";
	}

	/**
	 * 获取js的style对象
	 */
	@Override
	public Object jsGet_style() {

		return super.jsGet_style();
	}
	
	/**
	 * jsMethod--blur
	 */
	public void jsFunction_blur(){
	}
	
	/**
	 * jsMethod--focus
	 */
	public void jsFunction_focus(){
	}

	/**
	 * jsMethod--expand
	 */
	public void jsFunction_expand(){
		fileSetView.expand();
	}

	/**
	 * jsMethod--collapse
	 */
	public void jsFunction_collapse(){
		fileSetView.collapse();
	}
}
