package com.welmerex.custom.login.model;

import java.io.Serializable;

public class CustomLoginLocTask implements Serializable {

	private static final long serialVersionUID = 1L;

	public String task;
	public String taskinfo;
}
