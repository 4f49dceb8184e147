/*
 * Serializable contact record attached to a customer, with equality based only on its id.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

public class CMLinkmanInfo implements Serializable{

	private static final long serialVersionUID = 8487865796698059526L;
	public String id;
	public String name;
	public String mobile;
	public String birthday;
	public String sex;
	public String tel;
	public String fax;
	public String email;
	public String job;
	public String remarks;
	public String is_main;
	public String customerId;

	 /**
	  * Returns true only when compared with a String equal to id; any CMLinkmanInfo, even this
	  * one, compares unequal. CMContactAdapter's removeAll depends on this String match.
	  */
	 @Override
	 public boolean equals(Object object) {
	  if (object instanceof String) {
	   String id = (String) object;
	   return this.id.equals(id);
	  }
	  return false;
	 }

}
