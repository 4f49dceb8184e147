/*
 * Reports that a popup has finished, with an index and a list of strings.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

public class PopupFinishEvent extends EventObj {
	public int pIndex_;
	public ArrayList<String> oplist_;
	
	public PopupFinishEvent() {
		super(16);
	}
}
