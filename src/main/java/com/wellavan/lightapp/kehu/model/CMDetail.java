/*
 * Serializable description of one field in a customer detail form, holding its stored value, the
 * text it displays, and limits on input and pictures.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

public class CMDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String cm_id;
	public String field_type;
	public String label;
	public boolean ignore;
	public String code;
	public String value;
	public String displayvalue;
	public boolean allow_sel;
	public String select_item;
	public boolean readonly;
	public String can_share;
	public String must_input;
	public String pic_url;
	public String max_len;
	public int max_pic;
	public int max_pic_size;
	public String location_a;
}
