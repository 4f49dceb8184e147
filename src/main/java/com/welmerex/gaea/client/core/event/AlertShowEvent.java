/*
 * Carries what an alert needs: its type, title, message and a script to run next, tagged with the
 * alert-show event ID.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.UIbase;

public class AlertShowEvent extends EventObj {
	public String msg_;
	public String title_;
	public UIbase.AlertType itype_;
	public String script_;
	public String cancelNextAction_;

	public AlertShowEvent(UIbase.AlertType type, String title, String msg,
			String nextAction) {
		super(EventObj.MEVENT_ALERT_SHOW);

		msg_ = msg;
		title_ = title;
		itype_ = type;
		script_ = nextAction;
		// The constructor has no parameter for the cancel action, so it starts empty until a
		// caller assigns it.
		cancelNextAction_ = "";
	}
}
