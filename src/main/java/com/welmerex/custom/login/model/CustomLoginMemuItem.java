package com.welmerex.custom.login.model;

import java.util.ArrayList;
import java.io.Serializable;

public class CustomLoginMemuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String icon;
	public ArrayList<CustomLoginSubMemuItem> subMenuArray = new ArrayList<CustomLoginSubMemuItem>();
}
