/*
 * Serializable filter option that can nest further options through childList.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CMFilterItem implements Serializable{
	
	private static final long serialVersionUID = -3830708916002523576L;
	public String id;
	public String name;
	public ArrayList<CMFilterItem> childList;
}
