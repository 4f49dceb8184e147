package com.welmerex.custom.login.model;

import java.util.ArrayList;
import java.io.Serializable;

public class CustomLoginSubMemuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String url;
	public String icon;
	public String locm;
	public String va;
	public String isnew;
	public String parent;
	public String sequ;
	public boolean force;
	public boolean isFromNet;
	public boolean isShow;
	public ArrayList<CustomLoginSubMemuItem> subMenuArray = new ArrayList<CustomLoginSubMemuItem>();
}
