package com.welmerex.dailyreport.model;

/**
 * @description 上传信息自定义类
 *
 */
public class UploadInfo {
	/** 上传的url地址 */
	public String url = "";
	
	/** 租户id */
	public String tenantId = "";
	
	/** up */
	public String uploadHandler = "";
	
	/** up目录 */
	public String uploadDir = "";
	
}
