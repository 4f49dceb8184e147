/*
 * Request to fetch version information for one app, built with its app id and version and carrying
 * command 23 by default.
 */
package com.welmerex.gaea.client.core.event;

public class GetAllVersionEvent extends EventObj
{
	public String clientversion_;
	public String pushidentifier_;
	public int command_ = 23;
    public String appId_ = "";
    public String appversion_ = "";
    public Object pEvent_ = null;
    public boolean isHomepageUseNet_ = false; //runsetting是否使用网络上的设置信息
    

    /**
     * A null appid or version becomes an empty string, so readers of appId_ and appversion_ never
     * need a null check.
     */
    public GetAllVersionEvent(String appid,String version) {
        super(46);
        if (appid != null ) {
            this.appId_ = appid;
        } else {
            this.appId_ = "";
        }
        if (version != null ) {
            this.appversion_ = version;
        } else {
            this.appversion_ = "";
        }
        this.pushidentifier_ = "";
        this.pEvent_ = null;
        this.isHomepageUseNet_ = false;
    }
	

}
