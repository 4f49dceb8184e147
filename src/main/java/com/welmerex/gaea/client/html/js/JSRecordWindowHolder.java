/*
 * Records microphone audio to a file through Android's MediaRecorder and keeps the state that
 * scripts query. startRecord builds an output path under recordPath_, sets up and starts a
 * recorder, and registers a listener that calls stopRecord once maxtime_ seconds pass. stopRecord
 * stops and releases the recorder. isRecording_ guards both methods, so repeated calls do nothing.
 * The start and end timestamps let getRecordTime report the finished length in whole seconds.
 */
package com.welmerex.gaea.client.html.js;

import android.media.MediaRecorder;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.IOException;

public class JSRecordWindowHolder {
    private boolean isRecording_ = false;
    private MediaRecorder mMediaRecorder;
    /**
     * Starts as EventObj's temporary data directory and changes only through setRecordPath.
     */
    private String recordPath_ = EventObj.SYSTEM_DIRECTORY_DATA_TMP;
    
    /**
     * Limit in seconds; setRecordMaxTime keeps it between 1 and 3600.
     */
    private int maxtime_ = 60;
    
    /**
     * Length of the last finished recording in seconds. The max-duration listener sets it to
     * maxtime_.
     */
    private int recordtime_ = 0;
    
    /**
     * Both hold System.currentTimeMillis values; they stay 0 before any recording and after a
     * failed start.
     */
    private long startRecordTime_ = 0;
    private long endRecordTime_ = 0;
    
    /**
     * Full path of the current or last output file. It is empty until the first start.
     */
    private String value_ = "";
    
    public void startRecord() {
    	try{
    		// A start while already recording is ignored, so the running recorder and file are
    		// kept.
    		if (!isRecording_){
    			recordtime_ = 0;
    			String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
				// The file is named "record", then the formatted date-time, then ".amr", under
				// recordPath_ as it is at this call.
				value_ = recordPath_ + "/record" + datename + ".amr";
              FileUtil.createFile(value_);
              mMediaRecorder = new MediaRecorder();
              mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
              mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
              mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
              // Converts seconds to the milliseconds MediaRecorder expects, e.g. 60 becomes 60000.
              // Changing maxtime_ later does not affect a recording already running.
              mMediaRecorder.setMaxDuration(maxtime_*1000);
              mMediaRecorder.setOutputFile(value_);
              mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// Setting recordtime_ to maxtime_ lets getRecordTime report the limit itself
					// instead of the measured difference.
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
						recordtime_ = maxtime_;
						stopRecord();
					}
				}
            	  
              });
              // prepare must come before start. Either call can throw, and the catch blocks below
              // handle that.
              mMediaRecorder.prepare();
              mMediaRecorder.start();
              startRecordTime_ = System.currentTimeMillis();
              isRecording_ = true;
              
    		}
    	} catch (IllegalStateException e) {
    		// After a setup failure the state is reset and the recorder released, so a later
    		// startRecord can try again. value_ still names the path that failed.
    		startRecordTime_ = 0;
            endRecordTime_ = 0;
            isRecording_ = false;
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
    		e.printStackTrace();
		} catch (IOException e) {
			startRecordTime_ = 0;
            endRecordTime_ = 0;
            isRecording_ = false;
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
			e.printStackTrace();
		}
    }
    
    public void stopRecord() {
    	if (isRecording_){
    		endRecordTime_ = System.currentTimeMillis();
            try {
                // MediaRecorder.stop throws RuntimeException when no data was captured, for
                // example when stop follows start immediately. It is caught so the release below
                // still runs.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
            isRecording_ = false;
    	}
    }
    
    public boolean isRecord() {
        return isRecording_;
    }
    
    /*
	 * 设置recordwindow的保存路径
	 */
    public void setRecordPath(String recordPath) {
    	// Null, empty, or dot-containing values are ignored. Others are resolved against the
    	// active page's app id, location and push identifier. The new path applies from the next
    	// startRecord.
    	if (recordPath != null && recordPath.length() > 0 
    			&& !recordPath.contains(".")) {
    		HtmlPage page = EngineUtils.getActivePage();
    		String fileName = Utils.getFileFullPath(page.appid_, recordPath, page.pageLocation_, page.pushidentifier_);
			recordPath_ = fileName;
    	}
    }
    
    /*
	 * 获取recordwindow的保存路径
	 */
    public String getRecordPath() {
        return recordPath_;
    }
    
    /*
	 * 获取recordwindow最大录音时长
	 */
    public int getRecordMaxTime(){
		return maxtime_;
    }
    /*
	 * 设置recordwindow最大录音时长（秒）
	 */
    public void setRecordMaxTime(int maxtime) {
    	// Values outside 1 to 3600, such as 0 or 7200, are ignored, and the previous limit stays.
    	if (maxtime > 0 && maxtime <= 3600) {
    		maxtime_ = maxtime;
    	}
    }
    
    /*
	 * 获取recordwindow录音文件文件名
	 */
    public String getRecordValue() {
    	return value_;
    }
    
    /*
	 * 获取recordwindow录音时长，如果仍然在录音中则返回0
	 */
    public int getRecordTime(){
    	// Returns 0 while recording. Otherwise it returns the limit if the max-duration listener
    	// set it, or else the whole seconds between the timestamps, truncated. For example, start
    	// 1000 and end 5900 give 4, and before any recording both are 0, giving 0.
    	if (isRecord()){
    		return 0;
    	} else {
    		if (recordtime_ == maxtime_){
    			recordtime_ = maxtime_;
    		} else {
    			recordtime_ = (int) ((endRecordTime_ - startRecordTime_ )/ 1000);
    		}
    		return recordtime_;
    	}
    }

}
