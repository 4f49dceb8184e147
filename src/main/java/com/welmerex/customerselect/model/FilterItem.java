/*
 * A selectable filter option with a name and an id; childList nests sub-options, which forms a
 * tree.
 */
package com.welmerex.customerselect.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 筛选条件中的item类
 *
 */
public class FilterItem implements Serializable{


	private static final long serialVersionUID = -3830708916002523576L;
	public String name;
	public String id;
	public ArrayList<FilterItem> childList;
}
