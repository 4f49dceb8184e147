package com.welmerex.custom.login.model;

import java.io.Serializable;

public class CustomLoginVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	public String clientversion;
	public String clienturl;
	public boolean isforce;
	public String msg;
	public String appversion;
	public String appurl;
	public boolean isIncUpdate;

	@Override
	public String toString() {
		return "clientversion=" + clientversion + ",clienturl=" + clienturl + ",isforce=" + isforce + ",msg=" + msg
				+ ",appversion=" + appversion + ",appurl=" + appurl + ",isinc=" + isIncUpdate;
	}
}
