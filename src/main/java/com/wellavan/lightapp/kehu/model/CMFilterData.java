/*
 * Serializable filter group with its text, its filter key and a list of options.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CMFilterData implements Serializable{
	private static final long serialVersionUID = -5731525310568617196L;
	public String text;
	public String filter;
	public boolean istree;
	public ArrayList<CMFilterItem> filterItemList;
}
