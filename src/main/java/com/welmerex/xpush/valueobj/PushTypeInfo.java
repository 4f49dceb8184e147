package com.welmerex.xpush.valueobj;

/**
 * A push type the client supports (UDP, POLL, SMS, C2DM...) with its parameter.
 */
public class PushTypeInfo {
	public String type;
	public String parameter;
}
