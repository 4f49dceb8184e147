/*
 * Holds what is needed to open or preview a file: app, URL, page number, type, path, request
 * charset and method, zip content type, and display flags for the form view, background work and
 * progress dialog.
 */
package com.welmerex.gaea.client.core.event;

public class PreviewFileEvent extends EventObj{
	//打开/预览文件需要的数据
	 public String appid_ = new String();
	 /**
	  * Strings start empty, not null, so they can be read or concatenated without a check.
	  */
	 public String url_ = new String();
	 public String pageNum_ = new String();
	 public String type_ = new String();
	 public String path_ = new String();
	 public String htmlPageUniqueIdentifier_ = new String();
	 /**
	  * Null unless the preview was started by a form submission.
	  */
	 public SubmitFormEvent subMitFormEvent_ = null;
	 /**
	  * Used as the charset when the sender does not set one.
	  */
	 public String charset_ = "GB2312";
	 public String method_ = "1";			// get方式
	 public String zipFileType_ = new String();			// 解压zip文件后的类型
	 public boolean isShowNCView_ = false;			// 打开文件时是否需要显示FormView
	 
	 public boolean isBackGroundPreview_ = false; // 后台预览
	 public boolean isHideProcess = false; // 不显示进度条提示框
	 public int target_ = 0;
	 public String pushidentifier_ = "";
	public PreviewFileEvent() {
		super(42);
	}
	

}
