/*
 * Wraps one entry of a file set as a script object named fileitem. href is read and written
 * directly on the item, and the other properties go through the item's accessors.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FileSetView;

public class JSFileItemValue extends JSCtrlValue{
	private static final long serialVersionUID = -4155866863178546706L;
	private FileSetView.FileSetItem fileItem;
	
	/**
	 * Must be called before any property is used, since each accessor dereferences fileItem.
	 * JSFileSetValue calls it right after creating each wrapper.
	 */
	public void setItemValue(FileSetView.FileSetItem fsi) {
		fileItem = fsi;
	}
	
	public void jsSet_href(String strHref) {
		fileItem.href = strHref;
	}
	
	public String jsGet_href() {
		return fileItem.href;
	}
	
	public String jsGet_id() {
		return fileItem.getId();
	}
	
	public String jsGet_name() {
		return fileItem.getName();
	}
	
	public void jsSet_text(String strText) {
		fileItem.setText(strText);
	}
	
	public String jsGet_text() {
		return fileItem.getText();
	}
	
	public String getClassName() {
		return "JSFileItemValue";
	}
	
	public String jsGet_objName() {
		return "fileitem";
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	@Override
	public String toString() {
		return "object fileitem";
	}
	
}
