package com.welmerex.custom.login.model;

import java.io.Serializable;

public class CustomLoginSessionparam implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userid;
	public String chtype;
	public String chsiauth;
	public String loctype;
	public String pgpsto;
	public String cgpsto;
	public String googleto;
	public String baiduto;
	public String lbsrole;
}
