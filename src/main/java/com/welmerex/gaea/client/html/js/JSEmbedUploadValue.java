/*
 * Lets scripts read and drive an embedded upload control. setView caches the EmbedUploadView, and
 * every property and function then forwards to it. File lists and single files are turned into
 * script values through the shared JScript context and global scope, so that context must exist
 * before any of these functions run.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.EmbedUploadView;
import com.welmerex.gaea.client.html.view.View;

import java.io.File;
import java.util.ArrayList;

public class JSEmbedUploadValue extends JSCtrlValue{
	
	private static final long serialVersionUID = -3393551364294376583L;
	
	private EmbedUploadView embedUploadView_;

	/**
	 * Must run before any other member, because every accessor dereferences embedUploadView_. A
	 * view of any other type fails the cast with a ClassCastException.
	 */
	@Override
	public void setView(View v) {
		embedUploadView_ = (EmbedUploadView) v;
	}
	
	public String jsGet_id() {
		return embedUploadView_.getID();
	}
	
	public String jsGet_name() {
		return embedUploadView_.getName();
	}
	
	public String jsGet_className() {
		return embedUploadView_.getCssClassName();
	}
	
	public void jsSet_className(String className) {
		embedUploadView_.setCssClassName(className);
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	public int jsGet_length() {
		return embedUploadView_.getLength();
	}
	
	public boolean jsGet_showdialog() {
		return embedUploadView_.getShowdialog();
	}
	
	public void jsSet_showdialog(boolean isShow) {
		embedUploadView_.setShowdialog(isShow);
	}
	
	public int jsGet_maxsize() {
		return embedUploadView_.getMaxSize();
	}
	
	public void jsSet_maxsize(int num) {
		embedUploadView_.setMaxSize(num);
	}
	
	public int jsGet_showsize() {
		return embedUploadView_.getShowSize();
	}
	
	public void jsSet_showsize(int showsize) {
		embedUploadView_.setShowSize(showsize);
	}
	
	public String jsGet_rootpath() {
		return embedUploadView_.getRootPath();
	}
	
	/**
	 * Builds a native JavaScript array in the shared global scope from the view's path list. Each
	 * element is one path string.
	 */
	public Object jsFunction_getFilePaths() {
		ArrayList<String> fileList = embedUploadView_.getFilePaths();
		return JScript.js_context_.newArray(JScript.js_global, fileList.toArray());
	}
	
	/**
	 * Creates a script File object by calling the File constructor with the absolute path and the
	 * directory flag. That constructor is JSFileValue's two-argument constructor, so the path is
	 * resolved again against the active page.
	 */
	public Object jsFunction_getFile(int index) {
		File file = embedUploadView_.getFile(index);
		return JScript.js_context_.newObject(JScript.js_global, "File", new Object[]{file.getAbsolutePath(),file.isDirectory()});
	}
		
	public void jsFunction_checkPhotos() {	
		embedUploadView_.checkPhotos();	
	}
	
	
	
	
	public String jsGet_objName(){
		return "embedupload";
	}

	public String getClassName() {
		return "JSEmbedUploadValue";
	}
}
