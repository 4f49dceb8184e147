package com.welmerex.customerselect.model;

import java.io.Serializable;

/**
 * 客户的基本数据类
 *
 */
public class CustomerInfo implements Serializable{

	private static final long serialVersionUID = 8487865796698059526L;
	public String id; //客户ID
	public String name; //客户名字
	public String py; //客户拼音
	public String code; //客户编号
	public String addr; //客户地址
	/**
	 * Null when the query response has no distance; the list row then shows no distance.
	 */
	public String distance; //客户距离
}
