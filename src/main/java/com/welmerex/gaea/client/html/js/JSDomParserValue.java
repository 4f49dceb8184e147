/*
 * Lets scripts check whether XML text or an XML file parses: each method returns only a success
 * flag and keeps no parsed tree.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSDomParserValue extends JSCtrlValue {

	private static final long serialVersionUID = 505572548033598584L;

	public JSDomParserValue() {
	}

	public JSDomParserValue(HtmlPage htmlpage) {
	}

	public void jSInit(Context cx, Scriptable obj) {
		try {
			ScriptableObject.defineClass(obj, JSDomParserValue.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean parseXmlText(String xtext) {
		// The parsed tree is released at once because only the success flag is returned; a null
		// result counts as failure.
		DomElement de = DomParser.parseXmlText(xtext);
		if (de == null) {
			return false;
		}
		de.release();
		return true;
	}

	public boolean parseXmlFile(String path) {
		// The path is resolved through FileUtil before parsing; a null parse result gives false.
		String fp = FileUtil.getFilePath(path);

		return DomParser.parseXmlFile(fp, null) != null;
	}

	@Override
	public String getClassName() {
		return "JSDomParserValue";
	}

}
