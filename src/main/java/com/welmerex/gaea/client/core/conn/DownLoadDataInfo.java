package com.welmerex.gaea.client.core.conn;

// 下载数据结构
public class DownLoadDataInfo
{
	/**
	 * 下载文件的更新时间
	 */
	String updatetime_;
	/**
	 * 下载文件的链接
	 */
	String url_;
	/** 已经下载文件大小 */
	int downloadedSize_;
	// 文件总长度
	int totalSize_;	
	/**
	 * It is package-private like the other fields, so only classes in this package can set it.
	 */
	String fileName_;
	// 文件cache路径
	String fileCachePath_;
	// 下载类型
	String downloadtype_;
};
