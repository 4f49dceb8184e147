/*
 * Serializable customer record that CMCustomerInfoAdapter shows as one list row.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

public class CMCustomerInfo implements Serializable{

	private static final long serialVersionUID = 8487865796698059526L;
	public String id;
	public String name;
	public String addr;
	public String type_image;
	public String code;
	public String approval_status;
	/**
	 * -1 means the distance is unknown; the adapter hides the distance for any negative value.
	 */
	public int distance = -1;
	public String lon;
	public String lat;
	public String location;
	
	public String name_py;
	public String trade_type;
	public String type_id;
	public String district_id;
	public String manager_name;	
	public String cooperate_status;
	
	/**
	 * CMCustomerInfoAdapter.getView writes this while binding a row in label mode.
	 */
	public int labelType;
	//0 labeled 1 review 2 nolabel	

}
