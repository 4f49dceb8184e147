/*
 * Script CustomerSelect object holding two plain text properties, cmid and name, which scripts
 * read and write; both start as null.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

public class JSCustomerValue extends ScriptableObject {
	
	
	private static final long serialVersionUID = 6789377393130021623L;
	
	private String cmid;
	
	private String name;

	public String jsGet_cmid() {
		return cmid;
	}

	public void jsSet_cmid(String cmid_) {
		this.cmid = cmid_;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name_) {
		this.name = name_;
	}

	@Override
	public String getClassName() {
		return "CustomerSelect";
	}

	public String jsGet_objName() {
		return "customerselect";
	}

}
