/*
 * Base class for the script control objects. It holds the page a control belongs to, set by
 * setValue and cleared by release. setView builds a Style object in the global scope for the given
 * view; the subclasses shown call it first and then keep their own typed view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.ScriptableObject;

public class JSCtrlValue extends ScriptableObject {
	private static final long serialVersionUID = 9113086282166111559L;
	protected HtmlPage window_;
	protected JSStyleValue style;

	public HtmlPage getWindow() {
		return window_;
	}

	@Override
	public String getClassName() {
		return "JSCtrlValue";
	}

	public void setValue(HtmlPage page) {
		this.window_ = page;
	}
	
	public void setView(View view) {
		style = (JSStyleValue)JScript.js_context_.newObject(JScript.js_global, "Style", new Object[] {});
		style.setView(view);
	}
	
	public Object jsGet_style() {
		return style;
	}
	
	@Override
	public String toString() {
		return "Object";
	}
	
	public void release() {
		window_ = null;
	}
}
