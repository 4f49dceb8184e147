/*
 * Exposes a form control to scripts. setView caches the FormView and also passes it to the parent
 * class. The properties then read and write the form's action, enctype, method, target and
 * process-hiding flag. reset, submit and previewSubmit forward to the same view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.View;

public class JSFormValue extends JSCtrlValue {

	private static final long serialVersionUID = 3475094243050764985L;
	private FormView form_;

	/**
	 * Must be called before any other member, because every accessor dereferences form_. A view
	 * that is not a FormView fails the cast.
	 */
	public void setView(View v) {
		super.setView(v);
		form_ = (FormView) v;
	}

	public String jsGet_action() {
		return form_.getAction();
	}

	public String jsGet_enctype() {
		return form_.getEnctype();
	}

	public String jsGet_id() {
		return form_.getID();
	}

	public String jsGet_length() {
		return String.valueOf(form_.getChildViews());
	}

	public String jsGet_method() {
		return form_.getMethod();
	}

	public String jsGet_name() {
		return form_.getName();
	}

	public String jsGet_target() {
		return form_.getTarget();
	}

	public void jsSet_action(String action) {
		form_.setAction(action);
	}

	public void jsSet_enctype(String entype) {
		form_.setEnctype(entype);
	}

	public boolean jsGet_isHideProcess() {
		return form_.isHideprocess();
	}

	/**
	 * Only the text true, in any letter case and with surrounding spaces trimmed, turns hiding on.
	 * Any other text, such as "1" or "yes", turns it off.
	 */
	public void jsSet_isHideProcess(String isHideProcessStr) {
		if("true".equalsIgnoreCase(isHideProcessStr.trim())) {
			form_.setHideprocess(true);
		} else {
			form_.setHideprocess(false);
		}
		return;
	}

	public void jsSet_method(String method) {
		form_.setMethod(method);
	}

	public void jsSet_target(String target) {
		form_.setTarget(target);
	}

	/**
	 * 重置表单
	 */
	public void jsFunction_reset() {
		// Clears the owning page's lastLink before the form returns to its initial values.
		HtmlPage htmlPage = form_.getPage();
		htmlPage.lastLink = null;
		form_.reset();
	}

	/**
	 * 提交表单
	 */
	public void jsFunction_submit() {
		form_.submit();
	}
	
	/**
	 * params is passed unchanged to FormView.previewSubmit.
	 */
	public void jsFunction_previewSubmit(String params) {
		form_.previewSubmit(params);
	}

	/**
	 * Gives Java callers the typed FormView, where the inherited view would need a cast.
	 */
	public FormView getView() {
		return form_;
	}

	/**
	 * 获取classname
	 */
	public String getClassName() {
		return "JSFormValue";
	}

	/**
	 * 获取cssclass
	 */
	public String jsGet_className() {
		return form_.getCssClassName();
	}

	/**
	 * 设置cssclassname
	 * 
	 * @param cssclassname
	 */
	public void jsSet_className(String cssclassname) {
		form_.setCssClassName(cssclassname);
	}

	/**
	 * 获取对象名
	 */
	public String jsGet_objName() {
		return "form";
	}

	/**
	 * 获取js的style对象
	 */
	@Override
	public Object jsGet_style() {

		return super.jsGet_style();
	}
}
