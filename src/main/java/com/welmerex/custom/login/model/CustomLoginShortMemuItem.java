package com.welmerex.custom.login.model;

import java.io.Serializable;

public class CustomLoginShortMemuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public boolean force;
	public boolean isFromNet;
	public boolean isShow;
}
