package com.welmerex.custom.login.model;

import java.io.Serializable;

public class CustomLoginMyDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String account;
	public String name;
	public String sex;
	public String email;
	public String mobile;
	public String pic;
	public String tenantName;
	public boolean mobileBind;
}
