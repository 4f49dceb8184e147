package com.welmerex.gaea.client.core.conn;

public class QueryLatestClientRspEvent
{
	/**
	 * It defaults to false, force to 0, and every string field starts out empty.
	 */
	public boolean isNewServer = false;

	/**
	 * 是否强制客户端更新
	 */
	public int force = 0;

	/**
	 * 最新客户端的版本号
	 */
	public String version = "";

	/**
	 * 更新消息,可以为""
	 */
	public String msg = "";

	/**
	 * 最新客户端下载地址
	 */
	public String url = "";

	/**
	 * bcs 低版本
	 */
	public String bcsUrl = "";
	/**
	 * bcs 高版本
	 */
	public String bcsSslUrl = "";
	/**
	 * pns 低版本
	 */
	public String pnsUrl = "";
	/**
	 * pns 高版本
	 */
	public String pnsSslUrl = "";

}
