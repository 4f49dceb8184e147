/*
 * Drives a single Android MediaPlayer for script audio through three states kept in playStatus_:
 * none, running and paused. start only prepares asynchronously, and onPrepared starts playback and
 * records the duration, so the status stays none until preparation ends. A 0–10 script volume is
 * mapped onto the music stream's volume range. Completion returns the state to none, while errors
 * and failed starts call release, which frees the player and restores every default.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welmerex.gaea.client.util.Log;

import java.io.File;
import java.io.IOException;

public class JSAudioPlayerHolder implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{

    /**
     * Not final, but these values are what getStatus returns to scripts: 0 none, 1 running, 2
     * paused.
     */
    public static int MEDIA_NONE = 0;    
    public static int MEDIA_RUNNING = 1;
    public static int MEDIA_PAUSED = 2;
    
    private MediaPlayer mediaPlay_ = null;
    private AudioManager audioManager_;
    
    private int mediaDuration_;
    private int playStatus_;
    private int mediaCurrentPosition_;
    private int mediaVolume_;//js传入的0-10
    private int mediaRealVolume_;//真实声音值0-N
    private boolean isLooping_;
    
    /**
     * Read once from the music stream and used as the upper bound when mapping the 0–10 volume.
     */
    private int maxvolume_;
    /**
     * Ratio between the two volume scales, worked out in setVolume.
     */
    private int volumeProportion_;
    
    /**
     * The default script volume of 5 maps to half the stream maximum by integer division, for
     * example a maximum of 15 gives 7.
     */
    public JSAudioPlayerHolder(Context context){
        audioManager_ = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxvolume_ = audioManager_.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        mediaDuration_ = 0;
        playStatus_ = MEDIA_NONE;
        mediaCurrentPosition_ = 0;
        mediaVolume_ = 5;
        mediaRealVolume_ = maxvolume_/2;
        isLooping_ = false;
    }
        
    //开启播放
    public boolean start(String fileFullPath,boolean isLooping){
        boolean isStart = true;
        // Fresh-start path: a player is created, or the existing one is reset so it can take a new
        // data source.
        if(mediaPlay_==null || playStatus_ == MEDIA_NONE){
            try {
                File fi = new File(fileFullPath);//真实地址
                // A missing file returns false and leaves the current player untouched.
                if(!fi.exists()){
                    return false;
                }
                
                if (mediaPlay_ == null ){
                     mediaPlay_ = new MediaPlayer();
                }else{
                    mediaPlay_.reset();
                }
                
                this.isLooping_ = isLooping;
                
                mediaPlay_.setDataSource(fileFullPath);// 设置要播放的文件
                mediaPlay_.setLooping(isLooping_); 
                // Sets the device music stream volume from the stored mapping, so a volume chosen
                // while idle takes effect here.
                audioManager_.setStreamVolume(AudioManager.STREAM_MUSIC,mediaRealVolume_,AudioManager.FLAG_PLAY_SOUND);
                mediaPlay_.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlay_.setOnPreparedListener(this);
                
                // Returns at once. Because the status is still none, onPrepared will start
                // playback when buffering ends.
                mediaPlay_.prepareAsync();// 进行缓冲
            } catch (IllegalArgumentException e){
                Log.e("start media error0:"+e.getMessage());
                isStart = false;
                // Any failure frees the player and also resets the volume and looping settings to
                // their defaults.
                release();
            } catch (IllegalStateException e){
                Log.e("start media error1:"+e.getMessage());
                isStart = false;
                release();      
            } catch (IOException e){
                Log.e("start media error2:"+e.getMessage());
                isStart = false;
                release();                
            }
        }
        else if (playStatus_ == MEDIA_PAUSED){
            mediaPlay_.start(); 
            setState(MEDIA_RUNNING);     
        }
        else if(playStatus_ == MEDIA_RUNNING){
            try {
                File fi = new File(fileFullPath);//真实地址
                if(!fi.exists()){
                    return false;
                }
                
                if(mediaPlay_ != null){
                    // The state must be none before prepareAsync, or onPrepared would skip
                    // starting the new file.
                    setState(MEDIA_NONE);
                    mediaPlay_.stop();
                    mediaPlay_.reset();
                }
                
                this.isLooping_ = isLooping;
                
                mediaPlay_.setDataSource(fileFullPath);// 设置要播放的文件
                mediaPlay_.setLooping( this.isLooping_);
                audioManager_.setStreamVolume(AudioManager.STREAM_MUSIC,mediaRealVolume_,AudioManager.FLAG_PLAY_SOUND);
                mediaPlay_.setAudioStreamType(AudioManager.STREAM_MUSIC);
                
                mediaPlay_.setOnPreparedListener(this);
                mediaPlay_.prepareAsync();// 进行缓冲
                
            } catch (java.lang.IllegalStateException e){
                Log.e("restart media error0:"+e.getMessage());
                isStart = false;
                release();
            } catch (IllegalArgumentException e){
                Log.e("restart media error1:"+e.getMessage());
                isStart = false;
                release();
            } catch (IOException e){
                Log.e("restart media error2:"+e.getMessage());
                isStart = false;
                release();
            }
           
        }
        return isStart;
    } 
    
    //跳转播放位置
    public boolean seekTo(int msec){
        boolean isSucess = false;
        // mediaDuration_ is 0 until onPrepared runs. With a 30000 ms file, seekTo(30001) returns
        // false and seekTo(30000) is passed on.
        if(msec < 0 || msec > mediaDuration_){
            return isSucess;
        }
            
        // && binds tighter than ||, so the grouping is (player present and running) or paused.
        if(mediaPlay_!= null && playStatus_ == MEDIA_RUNNING
                || playStatus_ == MEDIA_PAUSED){
            mediaPlay_.seekTo(msec);
            isSucess = true;          
        }
        else if(playStatus_ == MEDIA_NONE){
        }
        return isSucess;
    }
    
    public boolean pause(){
        boolean isSucess = false;
        if(playStatus_ == MEDIA_RUNNING){
            mediaPlay_.pause(); 
            setState(MEDIA_PAUSED);  
            isSucess = true;
        }     
        return isSucess;
    } 
    
    public boolean resume(){
        boolean isSucess = false;
        if(mediaPlay_!= null && playStatus_ == MEDIA_PAUSED  ){
            mediaPlay_.start(); 
            setState(MEDIA_RUNNING);
            isSucess = true;
        }
        return isSucess;
    } 
    
    public boolean stop(){
        boolean isSucess = false;
        // Stop keeps the player allocated with status none; the next start resets it and reuses
        // it.
        if(mediaPlay_ != null && playStatus_ == MEDIA_RUNNING
                || playStatus_ == MEDIA_PAUSED){
            mediaPlay_.stop();
            setState(MEDIA_NONE);
            isSucess = true;
        }
        return isSucess;
    } 
    
    public int getDuration(){
        return mediaDuration_;
    } 
    
    private void setState(int playState){
        playStatus_ = playState;
    } 
    
    public int getStatus(){
        return playStatus_;
    } 
    
    public int getCurrentPosition(){
        // The player is only queried while running or paused. Otherwise 0 is returned and the
        // cached position is left as it was.
        if(playStatus_ == MEDIA_RUNNING  || playStatus_ == MEDIA_PAUSED){
            mediaCurrentPosition_ = mediaPlay_.getCurrentPosition();
            return mediaCurrentPosition_;
        }

        return 0;
    } 
    
    public boolean isLooping(){
        return isLooping_;
    } 
    
    /**
     * Values outside 0–10 return false and change nothing. With a stream maximum of 15 the ratio
     * is 1, so 7 maps to 7. With a maximum of 5 the ratio is 2, so 10 maps to (10+1)/2 = 5 and 1
     * maps to 1. A maximum of exactly 10 maps each value to itself.
     */
    public boolean setVolume(int volume){
        boolean isSuccess = false;
        if(volume  >= 0 && volume <=10){
            mediaVolume_ = volume;
            
            if(mediaVolume_ == 0){
                mediaRealVolume_ = 0;
            }
            else if(maxvolume_<10){
                volumeProportion_ = 10/maxvolume_;
                mediaRealVolume_ = (mediaVolume_+1)/volumeProportion_;
            }
            else if(maxvolume_>10){
                volumeProportion_ = maxvolume_/10;
                mediaRealVolume_ = mediaVolume_*volumeProportion_;
            }
            else{
                mediaRealVolume_ = mediaVolume_;
            }

            // The stream is set at once only while running or paused; otherwise the value waits
            // for the next start.
            if((audioManager_ != null && playStatus_ == MEDIA_RUNNING || playStatus_ == MEDIA_PAUSED )){
                audioManager_.setStreamVolume(AudioManager.STREAM_MUSIC,mediaRealVolume_,AudioManager.FLAG_PLAY_SOUND);
            }
            isSuccess = true;
        }
        return isSuccess;
    } 
    
    public int getVolume(){
        return mediaVolume_;
    } 
    
    //媒体文件异步加载完后调用改方法
    //media文件的播放的几个状态要发生变化的话。必须调用者onPrepared方法后才行
    //否则会报各种异常java.lang.IllegalStateException
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The completion listener is registered only now, after preparation, following the rule in
        // the comment above.
        mediaPlay_.setOnCompletionListener(this);
        
        if(playStatus_ == MEDIA_NONE){
            mediaPlay_.start();
            setState(MEDIA_RUNNING);
        }
       
        // Duration in milliseconds, which becomes the upper bound that seekTo checks.
        mediaDuration_ = mediaPlay_.getDuration();
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the state changes; the player is kept, and the next start resets and reuses it.
        setState(MEDIA_NONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("media play error");
        // Releasing here sets the player to null, so the next start builds a new one.
        release();
        return false;//返回false则onCompletionListener会被调用
    }
    
    /* 释放资源*/
    public void release() {
        if (null != mediaPlay_) {
            // stop throws IllegalStateException in states such as idle; catching it lets release
            // still free the player.
            try {
                mediaPlay_.stop();
            } catch (IllegalStateException e){
                Log.e("release media error:"+e.getMessage());
            }
            mediaPlay_.release();
            mediaPlay_ = null;
        }
        
        // Resetting also puts the volume back to 5, so a script volume does not survive an error
        // or failed start.
        mediaDuration_ = 0;
        playStatus_ = MEDIA_NONE;
        mediaCurrentPosition_ = 0;
        mediaVolume_ = 5;
        mediaRealVolume_ = maxvolume_/2;
        isLooping_ = false;
    }
}
