/*
 * Serializable job-position entry listed by the screening adapter; a check value of "1" shows the
 * row as selected.
 */
package com.wellavan.lightapp.kehu.share.model;

import java.io.Serializable;

public class PositionInfo implements Serializable{
	private static final long serialVersionUID = 5682612343891231282L;

	public String id;
	
	public String name;
	
	public String check;	
}
