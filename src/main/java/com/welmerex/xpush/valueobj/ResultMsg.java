package com.welmerex.xpush.valueobj;

/**
 * &lt;resultcode/&gt; and &lt;msg/&gt; of a push server reply.
 */
public class ResultMsg {
	public int resultCode = -1;
	public String msg = "";
}
