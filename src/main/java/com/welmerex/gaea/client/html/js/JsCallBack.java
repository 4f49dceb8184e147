package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * The script functions to call when an alert or confirm dialog is closed with OK or Cancel, and
 * the script engine of the page that opened it.
 */
public class JsCallBack {
	public Function okCallBackFun_;
	public Function cancelCallBackFun_;
	public JScript jsScript_;

	public JsCallBack() {
	}
}
