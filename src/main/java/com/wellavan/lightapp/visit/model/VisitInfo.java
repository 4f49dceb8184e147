package com.wellavan.lightapp.visit.model;

/** 拜访提交信息，各字段按 data.字段名 提交 */
public class VisitInfo {
	// 拜访类型 1:有主题拜访 2:无主题拜访
	public String visit_type;
	// 拜访计划id
	public String id;
	// 拜访主题
	public String content;
	// 客户id
	public String customer;
	// 拜访人
	public String visitor;
	// 定位类型
	public String lc_type;
	// 拜访位置 "lat,lon"
	public String visit_llc;
	// 拜访地址
	public String visit_lla;
	// 拜访记录
	public String visit_log;
	// 拜访照片
	public String visit_pics;
	public String tenantId;
	public String uploadHandler;
	public String uploadDir;
	// 基站信息
	public String cellid;
	public String mcc;
	public String mnc;
	public String lac;
	public String radioType;
	public String os;
	public String phoneModel;
}
