package com.welmerex.custom.login.model;

import java.io.Serializable;

public class CustomLoginRegisterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String code;
	public String mobile;
	public String tempRandStr;
	public String regiterOrigin;
	public String freetrial;
	public String freetrialName;
	public String originUrl;
}
