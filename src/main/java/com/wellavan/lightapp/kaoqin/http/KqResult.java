/*
 * Serializable record of the attendance results read from rg_info by KQRspParamEvt, with each
 * field, including rg_id, a string defaulting to empty.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.io.Serializable;

public class KqResult implements Serializable {
	
	private static final long serialVersionUID = -2692876279550725358L;
	// 考勤的结果
	public String f_on_rg = "";
	public String f_off_rg = "";
	public String s_on_rg = "";
	public String s_off_rg = "";
	public String t_on_rg = "";
	public String t_off_rg = "";
	
	public String rg_id = "";

}
