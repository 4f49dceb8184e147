/*
 * Exposes a download record to Rhino scripts as the host type DownloadInfo. The script constructor
 * creates an empty DownLoadInfo, and each jsGet_ property reads one of its fields.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.manager.DownLoadInfo;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSDownloadInfo extends ScriptableObject{
	
	private static final long serialVersionUID = 2799019930254180487L;	
	
	public DownLoadInfo downloadInfo_;
	public void jsConstructor(Scriptable scope){		
		downloadInfo_ = new DownLoadInfo();	
	}
	
	public String getClassName(){
		return "DownloadInfo";
	}
	
	public String jsGet_objName(){
		return "downloadinfo";
	}
	
	public int jsGet_type(){
		return downloadInfo_.type;
	}
	
	public String jsGet_fileName(){
		return downloadInfo_.fileName;
	}
	
	public String jsGet_filePath(){
		return downloadInfo_.path;
	}
	
	public String jsGet_url(){
		return downloadInfo_.url;
	}
	
	/**
	 * String.valueOf turns both sizes into text, so a script gets "1024" and not the number 1024.
	 */
	public String jsGet_totalSize(){
		return String.valueOf(downloadInfo_.totalSize);
	}
	
	public String jsGet_downloadedSize(){
		return String.valueOf(downloadInfo_.currentSize);
	}
	
	public String jsGet_updateTime(){
		return downloadInfo_.updateTime;
	}
	
}
