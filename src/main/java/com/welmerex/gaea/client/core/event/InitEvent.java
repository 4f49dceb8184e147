/*
 * Event with no fields, passing 1 to the base constructor.
 */
package com.welmerex.gaea.client.core.event;

public class InitEvent extends EventObj {
	public InitEvent() {
		super(1);
	}
}
