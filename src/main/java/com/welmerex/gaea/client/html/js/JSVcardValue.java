/*
 * Plain script object holding four contact strings (name, mobile, address and email); each has a
 * matching property that reads and writes it without checks, and each is null until set.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

public class JSVcardValue extends ScriptableObject {


	private static final long serialVersionUID = -5378614890024798722L;
	private String name;
	private String mobile;
	private String address;
	private String email;

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name_) {
		this.name = name_;
	}

	public String jsGet_mobile() {
		return mobile;
	}

	public void jsSet_mobile(String mobile_) {
		this.mobile = mobile_;
	}

	public String jsGet_address() {
		return address;
	}

	public void jsSet_address(String address_) {
		this.address = address_;
	}

	public String jsGet_email() {
		return email;
	}

	public void jsSet_email(String email_) {
		this.email = email_;
	}

	/**
	 * Scripts construct it under the class name Vcard, while objName reports the lowercase vcard.
	 */
	public String getClassName() {
		return "Vcard";
	}

	public String jsGet_objName() {
		return "vcard";
	}
}
