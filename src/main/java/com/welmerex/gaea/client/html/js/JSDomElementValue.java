/*
 * Wraps a DomElement from the XML layer as a script object, giving scripts attribute access, text
 * access, child appending and XML serialisation to a string or a file. The element comes either
 * from the Java constructor or from jsConstructor when a script creates the object. While no
 * element is bound, the attribute and serialisation calls return null or an empty string, or do
 * nothing.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSDomElementValue extends JSCtrlValue {

	private static final long serialVersionUID = -8571633711178384286L;
	private DomElement domElement_;

	public JSDomElementValue() {
	}

	public JSDomElementValue(DomElement domElement) {
		domElement_ = domElement;
	}

	/**
	 * Rhino calls this when a script constructs the class with new, binding the element the script
	 * passes.
	 */
	public void jsConstructor(DomElement domElement) {
		domElement_ = domElement;
	}

	/**
	 * Registers the class in the given scope under getClassName; a failure is printed and
	 * swallowed, leaving the class undefined there.
	 */
	public static void jSInit(Context cx, Scriptable obj) {
		try {
			ScriptableObject.defineClass(obj, JSDomElementValue.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectChildNodes(String name) {
		if (domElement_ != null) {
			ArrayList<DomElement> rst = domElement_.selectChildNodes(name);
			for (int i = 0; i < rst.size(); i++) {
			}
		}
	}

	public void selectChildNode(String name) {
		if (domElement_ != null) {
			ArrayList<DomElement> rst = domElement_.selectChildNodes(name);
			for (int i = 0; i < rst.size(); i++) {
			}
		}
	}

	public String jsFunction_getAttribute(String attrName) {
		String val = null;
		if (domElement_ != null) {
			val = domElement_.getAttribute(attrName);
		}
		return val;
	}

	public void jsFunction_setAttribute(String attrName, String attrValue) {
		if (domElement_ != null) {
			domElement_.setAttribute(attrName, attrValue);
		}
	}

	public void jsFunction_removeAttribute(String attrName) {
		if (domElement_ != null) {
			domElement_.removeAttribute(attrName);
		}
	}

	public String jsFunction_toXml() {
		String rst = "";
		if (domElement_ != null) {
			rst = domElement_.toXml();
		}

		return rst;
	}

	public void jsFunction_toXmlFile(String fileName) {
		// The file name is resolved against the window's application id before the element check,
		// so the path is computed even when no element is bound.
		String fp = Utils.getFileFullPath(getWindow().appid_, fileName, "", null);
		if (domElement_ != null) {
			domElement_.toXmlFile(fp);
		}
	}

	public void jsFunction_appendChild(JSDomElementValue dom) {
		// Links both ways by writing the fields directly: the child's parent pointer first, then
		// the parent's child list.
		dom.domElement_.pParent_ = this.domElement_;
		this.domElement_.childElements_.add(dom.domElement_);
	}

	public String jsFunction_getText() {
		return domElement_.getText();
	}

	public String jsFunction_getName() {
		return domElement_.getName();
	}

	public void jsFunction_setText(String text) {
		domElement_.setText(text);
	}

	@Override
	public String getClassName() {
		return "JSDomElementValue";
	}
}
