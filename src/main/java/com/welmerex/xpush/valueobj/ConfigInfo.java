package com.welmerex.xpush.valueobj;

/**
 * Push client settings.
 */
public class ConfigInfo {
	public String serverIp;
	public int serverPort;
	public boolean enablePoll;
	/** minutes between two poll checks */
	public int pollInterval;
	public String imsi;
	public String esn;
	public String msisdn;
	public String username;
	public boolean finishSetup;
}
