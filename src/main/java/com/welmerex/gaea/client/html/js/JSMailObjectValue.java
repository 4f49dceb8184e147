/*
 * Script-facing mail object that forwards each field to a JSMailObjectHolder. The holder is
 * static, so every instance shares one draft, and each jsConstructor call replaces it with an
 * empty one. Getters return "" before any object is constructed, and setters ignore null or empty
 * input.
 */
package com.welmerex.gaea.client.html.js;

public class JSMailObjectValue extends JSCtrlValue {

	private static final long serialVersionUID = 6817678403194331774L;
	/**
	 * Shared by all instances; null until the first jsConstructor call.
	 */
	public static JSMailObjectHolder mailobjectholder = null;

	public void jsConstructor() {
		mailobjectholder = new JSMailObjectHolder();
	}

	public String jsGet_to() {
		if (mailobjectholder == null)
			return "";
		// Returns null, not "", when the holder exists but this field was never set.
		return mailobjectholder.mailTo_;
	}

	public void jsSet_to(String to) {
		// Null or empty input is dropped, so a script cannot clear a field once it has been set.
		if (mailobjectholder == null || to == null || to.length() <= 0)
			return;
		mailobjectholder.setMailTo(to);
	}

	public String jsGet_cc() {
		if (mailobjectholder == null)
			return "";
		return mailobjectholder.mailCc_;
	}

	public void jsSet_cc(String cc) {
		if (mailobjectholder == null || cc == null || cc.length() <= 0) {
			return;
		}
		mailobjectholder.setMailCc(cc);
	}

	public String jsGet_bcc() {
		if (mailobjectholder == null)
			return "";
		return mailobjectholder.mailBcc_;
	}

	public void jsSet_bcc(String bcc) {
		if (mailobjectholder == null || bcc == null || bcc.length() <= 0)
			return;
		mailobjectholder.setMailBcc(bcc);
	}

	public String jsGet_subject() {
		if (mailobjectholder == null)
			return "";
		return mailobjectholder.mailSubject_;
	}

	public void jsSet_subject(String subject) {
		if (mailobjectholder == null || subject == null || subject.length() <= 0)
			return;
		mailobjectholder.setMailSubject(subject);
	}

	public String jsGet_body() {
		if (mailobjectholder == null)
			return "";
		return mailobjectholder.mailBody_;
	}

	public void jsSet_body(String body) {
		if (mailobjectholder == null || body == null || body.length() <= 0)
			return;
		mailobjectholder.setMailBody(body);
	}

	public void jsFunction_show() {
		if (mailobjectholder != null)
			mailobjectholder.mailShow();
	}

	@Override
	public String getClassName() {
		return "MailObject";
	}
}
