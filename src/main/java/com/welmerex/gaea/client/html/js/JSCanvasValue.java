package com.welmerex.gaea.client.html.js;

/**
 * Script object of a canvas element (the document lookup creates it by this class name). It gives
 * the element's common members, such as style.
 */
public class JSCanvasValue extends JSCtrlValue {

	private static final long serialVersionUID = 3342519648163540263L;

	@Override
	public String getClassName() {
		return "JSCanvasValue";
	}

	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
