package com.wellavan.lightapp.visit.model;

import java.io.Serializable;

/** 拜访计划 */
public class VisitPlanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 计划id
	public String id;
	// 拜访主题
	public String content;
	// 客户id
	public String customer;
	// 客户名称
	public String customer_name;
	// 客户定位类型
	public String cus_lc_type;
	// 客户位置 "lat,lon"
	public String cus_location;
}
