/*
 * Asks whether a newer version of an app exists, carrying command 10, the app id and version, and
 * background and network-setting flags.
 */
package com.welmerex.gaea.client.core.event;

public class QueryLatestAppEvent extends EventObj
{
	public int command_ = 10;
	public Object pEvent_;		// 回传event
    public String appId_ = "";
    public String version_ = "";		// 应用版本号
    public String pushidentifier_ = "";
    public boolean isHomepageUseNet_ = false;			//runsetting是否使用网络上的设置信息
    public boolean isBackGroundReq_ = false; // 是否为后台请求

	/**
	 * A null appid or version becomes an empty string; push identifier, callback event and flags
	 * are reset to their defaults.
	 */
	public QueryLatestAppEvent(String appid, String version) {
		super(32);
		
		 if (appid != null ) {
	            this.appId_ = appid;
	        } else {
	            this.appId_ = "";
	        }
	        if (version != null ) {
	            this.version_ = version;
	        } else {
	            this.version_ = "";
	        }
	        this.pushidentifier_ = "";
	        this.pEvent_ = null;
	        this.isHomepageUseNet_ = false;
	        this.isBackGroundReq_ = false;
	}
	
	

}
