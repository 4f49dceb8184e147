/*
 * Base for the modules that exchange events: it defines the module id constants and a default
 * handler, and sends events through EventManager.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

public class Module {
	
	public static final short MODULE_INVALID 		=	-1;
	public static final short MODULE_WINMANAGER		=	0;
	public static final short MODULE_DATAMANAGER	=	1;
	public static final short MODULE_LOGICMANAGER	=	2;
	public static final short MODULE_HTTPCONNECT	=   3;
	
	
	/**
	 * Count of the valid ids 0 to 3; MODULE_INVALID is not counted.
	 */
	public final static short MODULE_CNT		=	4;
	
	/**
	 * Subclasses return their own id; the base returns MODULE_INVALID.
	 */
	public short getModuleId(){
		return 	MODULE_INVALID;
	}
	
	/**
	 * Returns false, meaning the event was not handled, unless a subclass overrides it.
	 */
	public boolean handleEvent(EventObj msg, Context context) {
		return false;
	}
	
	//异步发送消息
	public void aSend(int dstModule, EventObj msg, Context context)
	{
		// Stamps the sender before posting so the receiver can see which module sent the event.
		msg.srcModule_ = getModuleId();
		EventManager.getInstance().postEvent(dstModule, msg, context);
	}
}
