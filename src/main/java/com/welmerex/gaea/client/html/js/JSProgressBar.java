/*
 * Lets scripts build and drive a progress dialog as "progressbar". jsConstructor creates the
 * CustomDialog on the context of the page that owns the enclosing window scope.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.CustomDialog;

public class JSProgressBar extends JSCtrlValue {
	
	private static final long serialVersionUID = 1123123234315L;
	CustomDialog dialog;
	
	public void jsConstructor() {
		// The constructor needs a JSWindowValue parent scope. Every function except cancel then
		// assumes the dialog exists.
		JSWindowValue window = (JSWindowValue)getParentScope();
		HtmlPage htmlPage = window.getWindow();
		dialog = new CustomDialog(htmlPage.context);
	}
	
	public void jsFunction_setStyle(String style) {
		dialog.setStyle(style);
	}
	
	public void jsFunction_setMessage(String message) {
		dialog.setMessage(message);
	}
	
	public void jsFunction_setIndeterminate(String isStatus) {
		// Only the exact string "true" enables this, whereas show passes true for any argument
		// except "false".
		dialog.setIndeterminate(isStatus.equals("true"));
	}
	
	public void jsFunction_setMax(int value) {
		// Negative values are ignored, which leaves the previous maximum in place.
		if(value >=0) {
			dialog.setMaxValue(value);
		}
	}
	
	public void jsFunction_setProgress(int value) {
		if(value >=0) {
			dialog.setProgress(value);
		}
	}
	
	public void jsFunction_show(String isBlock) {
		dialog.show(!isBlock.equals("false"));
	}
	
	public void jsFunction_cancel() {
		if(dialog != null) {
			dialog.cancel();
		}
	}
	
	@Override
	public String getClassName() {
		return "ProgressBar";
	}

	public String jsGet_objName() {
		return "progressbar";
	}

}
