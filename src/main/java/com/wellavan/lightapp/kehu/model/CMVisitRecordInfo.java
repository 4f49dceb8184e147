/*
 * Serializable holder of one visit record's name, visitor name, date, time and id, all kept as
 * strings.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

public class CMVisitRecordInfo implements Serializable{

	public String name;
	public String visitername;
	public String date;
	public String time;
	public String id;
	
}
