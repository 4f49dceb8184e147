/*
 * Serializable record of one attendance location read from an lc_info entry, with each field a
 * string defaulting to empty.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.io.Serializable;

public class KqPoint implements Serializable {
	
	private static final long serialVersionUID = 1733759410925753069L;
	
	public String lc_id = "";
	public String lc_name = "";
	public String address = "";
	public String location = "";
	public String deviation = "";
	public String lc_type = "";

}
