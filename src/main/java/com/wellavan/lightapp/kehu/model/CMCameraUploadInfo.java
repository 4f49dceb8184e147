/*
 * Serializable holder of the settings for a camera upload; every field starts as an empty string
 * rather than null.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

public class CMCameraUploadInfo implements Serializable{
	private static final long serialVersionUID = 3394777796445269439L;
	public String url = "";
	public String tenantid = "";
	public String cmid = "";
	public String uploadDir= "";
	public String uploadHandler = "";
	public String code = "";
}
