package com.welmerex.gaea.client.core.event;

/**
 * Carries the text an editor holds when editing ends.
 */
public class EditorFinishEvent extends EventObj {

	public String pValue_ = "";

	public EditorFinishEvent() {
		super(EventObj.MEVENT_EDITOR_FINISH);
	}
}
