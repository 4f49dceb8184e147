/*
 * Script-side "AudioPlayer" object that forwards every call to one static JSAudioPlayerHolder.
 * Because the holder is static, all AudioPlayer objects share the same player and state. Each
 * forwarder returns a fixed default if no holder exists: false, 0, or 5 for volume. start first
 * turns the script's path into a full file path using the active page's app id, location and push
 * identifier.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.ScriptableObject;

public class JSAudioPlayerValue extends ScriptableObject{
    private static final long serialVersionUID = -3181258326769435872L;
    /**
     * Created by the first constructor call and never replaced here, so later instances keep the
     * first holder and its context.
     */
    public static JSAudioPlayerHolder audioplayerholder = null;
        
    public void jsConstructor() {
        if(audioplayerholder == null){
            // The holder takes its audio service from whichever activity is on top at first
            // construction.
            audioplayerholder = new JSAudioPlayerHolder(AppActivityManager.getTopActivity());
        }
    }

    public boolean jsFunction_start(String filePath,boolean isLooping){
        boolean result = false;
        // A null or empty path returns false without touching the holder.
        if (filePath != null && filePath.length() > 0)
        {
            HtmlPage page = EngineUtils.getActivePage();
            String fileName = Utils.getFileFullPath(page.appid_, filePath, page.pageLocation_, 
                    page.pushidentifier_);  
            if(audioplayerholder!=null){
                result = audioplayerholder.start(fileName,isLooping);
            }
        }        
        return result;
    } 
    
    public boolean jsFunction_seekTo(int msec){
        return audioplayerholder != null ? audioplayerholder.seekTo(msec) : false;
    } 
    
    public boolean jsFunction_pause(){
        return audioplayerholder != null ? audioplayerholder.pause() : false;
    } 
    
    public boolean jsFunction_resume(){
        return audioplayerholder != null ? audioplayerholder.resume() : false;
    } 
    
    public boolean jsFunction_stop(){
        return audioplayerholder != null ? audioplayerholder.stop() : false;
    } 
    
    public int jsFunction_getDuration(){
        return audioplayerholder != null ? audioplayerholder.getDuration() : 0;
    } 
    
    public int jsFunction_getStatus(){
        return audioplayerholder !=null ? audioplayerholder.getStatus() : 0;
    } 
    
    public int jsFunction_getCurrentPosition(){
        return audioplayerholder !=null ? audioplayerholder.getCurrentPosition() : 0;
    } 
    
    public boolean jsFunction_isLooping(){
        return audioplayerholder !=null ? audioplayerholder.isLooping() : false;
    } 
    
    public boolean jsFunction_setVolume(int volume){
        return audioplayerholder !=null ? audioplayerholder.setVolume(volume) : false;
    } 
    
    public int jsFunction_getVolume(){
        // 5 matches the holder's own default volume.
        return audioplayerholder !=null ? audioplayerholder.getVolume() : 5;
    } 
    
    public String getClassName() {
        return "AudioPlayer";
    }

    public String jsGet_objName() {
        return "audioplayer";
    }

}
