package com.welmerex.gaea.client.core.event;

/**
 * Asks the connection managers to stop the request with the given transaction id.
 * isdeleteTransId_ marks that the transaction is dropped for good.
 */
public class InterruptEvent extends EventObj {

	public short transId_;

	public boolean isdeleteTransId_ = false;

	public InterruptEvent(int transId) {
		super(EventObj.MEVENT_INTERRUPTEVENT);
		transId_ = (short) transId;
	}
}
