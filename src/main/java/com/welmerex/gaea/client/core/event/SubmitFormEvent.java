/*
 * Holds one form submission: method, URL, encoding, charset, ordered field data and special button
 * data, plus app, push, dialog and target values. The copy constructor reuses the maps of the
 * event it copies, so the two events share form data and release() on one empties it for both.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

/** 
 * 表单提交事件
 */
public class SubmitFormEvent extends EventObj {
	
	public String method_;				/**< 提交类型,取值为"0"和"1",对应HTTP的Post和Get方式 */
	public LinkeHashMap formData_;		/**< 表单元素集合 (有序集合)*/
	public LinkeHashMap specialFormData_; /**< 提交表单时特殊的mock要处理的按钮数据 (有序集合) */
	public String url_;					/**< 提交URL */
	public String enctype_;				/**< 参数名的编码格式 */
	public String charset_;				/**< 字符集 */
	public String appId_;
	public String pushidentifier_;
	public int dlgid_; //回调窗体ID
	public boolean isHideProcessBar = false;	//是否隐藏进度条
	public int target_;
	public boolean isPushOpen = false;
	
	/**
	 * Sets the dialog id to -1, target to 1 and ids to empty, and creates empty maps; method_,
	 * url_, enctype_ and charset_ stay null.
	 */
	public SubmitFormEvent() {
		super(30);
		dlgid_ = -1;
		formData_ = new LinkeHashMap();
		specialFormData_ = new LinkeHashMap();
		appId_ = "";
		this.target_ = 1;
		pushidentifier_="";
	}
	/**
	 * Copies references, not contents: both events point to the same formData_ and
	 * specialFormData_. method_, dlgid_, isHideProcessBar and isPushOpen are not copied, so they
	 * stay null, 0, false and false.
	 */
	public SubmitFormEvent(SubmitFormEvent oldEvent) {
		super(30);
		this.formData_ = oldEvent.formData_;

		this.specialFormData_ = oldEvent.specialFormData_;
		
		this.url_ = oldEvent.url_;
		this.enctype_ = oldEvent.enctype_;
		this.charset_ = oldEvent.charset_;
		this.appId_ = oldEvent.appId_;
		this.pushidentifier_=oldEvent.pushidentifier_;
		this.target_ = oldEvent.target_;
	}
	
	/**
	 * Call at most once: the maps become null, so a second call throws NullPointerException. A
	 * copy made with the copy constructor sees its shared maps emptied by this call.
	 */
	public void release(){
		formData_.clear();
		formData_ = null;
		specialFormData_.clear();
		specialFormData_ = null;
	}
}
