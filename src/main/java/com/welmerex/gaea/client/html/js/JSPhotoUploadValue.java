/*
 * Exposes a photo upload view to scripts as the "photoupload" object. It follows the Rhino
 * convention, in which jsGet_, jsSet_ and jsFunction_ methods become script properties and
 * functions. setView must be called first, because every accessor delegates to the view it stores.
 * Java lists from the view are turned into script arrays through the shared JScript context and
 * global scope.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.View;

import java.io.File;
import java.util.ArrayList;

public class JSPhotoUploadValue extends JSCtrlValue {
	private static final long serialVersionUID = -3393551364294376583L;
	private PhotoUploadView photoUploadView_;

	@Override
	public void setView(View view) {
		// The cast throws ClassCastException if any other kind of view is passed in.
		this.photoUploadView_ = (PhotoUploadView) view;
	}

	//id
	public String jsGet_id() {
		return photoUploadView_.getID();
	}

	//name
	public String jsGet_name() {
		return photoUploadView_.getName();
	}

	//length
	public int jsGet_length() {
		return photoUploadView_.getLength();
	}

	//selected
	public int jsGet_selected() {
		return photoUploadView_.getSelected();
	}

	//rootpath
	public String jsGet_rootpath() {
		return photoUploadView_.getRootPath();
	}

	//className
	public String jsGet_className() {
		return photoUploadView_.getCssClassName();
	}

	public void jsSet_className(String className) {
		photoUploadView_.setCssClassName(className);
	}

	//getFilePaths()
	public Object jsFunction_getFilePaths() {
		ArrayList<String> fileList = photoUploadView_.getFilePaths();
		// Copies the list into a script array, so scripts can index it like a native array.
		return JScript.js_context_.newArray(JScript.js_global, fileList.toArray());
	}

	//getFile()
	public Object jsFunction_getFile(int index) {
		File file = photoUploadView_.getFile(index);
		// Builds a script-side File object from the absolute path and the directory flag, rather
		// than handing the Java File itself to scripts.
		return JScript.js_context_.newObject(JScript.js_global, "File", new Object[] { file.getAbsolutePath(), file.isDirectory() });
	}

	//getDescribe()
	public String jsFunction_getDescribe(int index) {
		return photoUploadView_.getDescribe(index);
	}
	
    //setDescribe()
	public void jsFunction_setDescribe(int index,String describe) {
		 photoUploadView_.setDescribe(index,describe);
	}

	//getAllDescribes()
	public Object jsFunction_getAllDescribes() {
		ArrayList<String> desList = photoUploadView_.getAllDescribes();
		return JScript.js_context_.newArray(JScript.js_global, desList.toArray());
	}

	//getSummary()
	public String jsFunction_getSummary(int index) {
		return photoUploadView_.getSummary(index);
	}

	public String jsGet_objName() {
		return "photoupload";
	}

	@Override
	public String getClassName() {
		return "JSPhotoUploadValue";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
