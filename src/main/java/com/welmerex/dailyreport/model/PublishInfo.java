package com.welmerex.dailyreport.model;

/**
 * @description 发表动态自定义类
 *
 */
public class PublishInfo {
	/** 动态内容 */
	public String content = "";
	
	/** 手机标识，1,B应用，2、I应用，3、A应用，4、W应用 */
	public String terminal_type = "";
	
	/** 位置信息：新版本去掉，使用location_a信息 */
	public String location = "";
	
	/** 新版动态信息位置信息 */
	public String location_a = "";
	
	/** // 0:我的动态；1：动态；2：邮件；3：日程；4：APP-我的APP；5：任务 */
	public String info_type = "";
	
	/** 可选内容，@ 客户名称列表 */
	public String copyto = "";
	
}
