/*
 * Builds a plain-text ACTION_SEND intent field by field and keeps the raw strings so scripts can
 * read them back. mailShow starts the intent from the top activity. Each setter overwrites the
 * previous extra for its own field.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.util.Log;

public class JSMailObjectHolder {
	public String mailTo_;
	public String mailCc_;
	public String mailBcc_;
	public String mailSubject_;
	public String mailBody_;
	private Intent email_;

	public JSMailObjectHolder() {
		email_ = new Intent(Intent.ACTION_SEND);
		email_.setType("text/plain");
	}

	public void setMailTo(String to) {
		mailTo_ = to;
		// Splits on ";" into separate recipients, so "a;b" becomes the two entries "a" and "b"; a
		// null argument throws here.
		String[] tempTo = to.split(";");
		email_.putExtra(Intent.EXTRA_EMAIL, tempTo);
	}

	public void setMailCc(String cc) {
		mailCc_ = cc;
		String[] tempCc = cc.split(";");
		email_.putExtra(Intent.EXTRA_CC, tempCc);
	}

	public void setMailBcc(String bcc) {
		mailBcc_ = bcc;
		String[] tempBcc = bcc.split(";");
		email_.putExtra(Intent.EXTRA_BCC, tempBcc);
	}

	public void setMailSubject(String subject) {
		mailSubject_ = subject;
		email_.putExtra(Intent.EXTRA_SUBJECT, subject);
	}

	public void setMailBody(String body) {
		mailBody_ = body;
		email_.putExtra(Intent.EXTRA_TEXT, body);
	}

	public void mailShow() {
		Activity act = AppActivityManager.getTopActivity();
		// With no activity on top, nothing is shown; a failure to start, such as no app handling
		// the intent, is only logged.
		if (act != null) {
			try {
				act.startActivity(email_);
			} catch (Exception e) {
				Log.e("JSMailObjectHolder Show: " + e.getMessage());
			}
		}
	}
}
