/*
 * One filter condition: a title, a hint, a flag for choosing from a tree, and its selectable
 * FilterItem entries.
 */
package com.welmerex.customerselect.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 筛选条件的数据类
 *
 */
public class FilterData implements Serializable{

	private static final long serialVersionUID = -5731525310568617196L;
	public String filter; //title名字
	public String text; //hint提示
	public boolean istree; //是否是树形选择框
	public ArrayList<FilterItem> filterItemList;
}
