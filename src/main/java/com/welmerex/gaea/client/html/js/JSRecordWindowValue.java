/*
 * Script-facing "Record" object that forwards its path, maxtime, recordtime and value properties
 * and its methods to a JSRecordWindowHolder held in a static field. Every Record instance
 * therefore shares one recorder, save path and time limit. The first jsConstructor call creates
 * the holder. Only the start and stop methods check it for null.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/*
 * 录音 类
 */
public class JSRecordWindowValue extends ScriptableObject {

    private static final long serialVersionUID = 6730115550034869587L;

    /**
     * This field is static, so it outlives each Record object. It is null until the first Record
     * is constructed.
     */
    public static JSRecordWindowHolder recordwindowholder = null;

    public void jsConstructor() {
    	// Later constructions reuse the existing holder, so a recording started through one Record
    	// object can be stopped through another.
    	if(recordwindowholder == null){
    		recordwindowholder = new JSRecordWindowHolder();
    	}
    }

    @Override
    public String getClassName() {
        return "Record";
    }

    /********* property start **********/
    public String jsGet_objName() {
        return "record";
    }

    /*
	 * 设置recordwindow的保存路径
	 */
    public String jsGet_path() {
    	return recordwindowholder.getRecordPath();
    }
    public void jsSet_path(String path) {
    	recordwindowholder.setRecordPath(path);
    }
    
    /*
	 * 设置recordwindow最大录音时长（秒）
	 */
    public int jsGet_maxtime() {
    	return recordwindowholder.getRecordMaxTime();
    }
    public void jsSet_maxtime(int maxtime) {
    	recordwindowholder.setRecordMaxTime(maxtime);
    }
    
    /*
	 * 获取recordwindow录音时长，单位是秒
	 */
    public int jsGet_recordtime(){
    	return recordwindowholder.getRecordTime();
	}
    
    /*
	 * 获取recordwindow录音文件文件名
	 */
    public String jsGet_value() {
    	return recordwindowholder.getRecordValue();
    }
    
    /******************method***************************/
    
    public void jsFunction_startRecord() {
    	// These null checks appear only here and in jsFunction_stopRecord. Other members
    	// dereference the holder directly.
    	if(null != recordwindowholder){
    		recordwindowholder.startRecord();
    	}
    }

    public void jsFunction_stopRecord() {
    	if(null != recordwindowholder){
    		recordwindowholder.stopRecord();
    	}
    }

    public boolean jsFunction_isRecord() {
        return recordwindowholder.isRecord();
    }

}
