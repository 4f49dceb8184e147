/*
 * Runs a full-screen, landscape-locked camera screen that previews, takes one JPEG, shows it for
 * review, and on save writes it under the "path" extra and returns the file path as the activity
 * result. onCreate reads the extras, wires the buttons, starts the orientation listener and finds
 * the camera indices. surfaceCreated opens the camera through openCamera and surfaceChanged starts
 * the preview. The take button moves camerastatus_ from INIT to PRECAPTURE, jpegCallback moves it
 * to CAPTURE, and a retake returns it to INIT. clear releases the camera on surface destruction,
 * save, close and onDestroy.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CustCameraActivity extends Activity implements SurfaceHolder.Callback, OnClickListener, OnTouchListener{
	  /**最大宽**/
    private int videoSizeW = 0;/**最大高**/
    private int videoSizeH = 0;
	private Camera camera;    
	private ImageView switchCamera;
	private ImageView switchFlash;
	private ImageView tackPhoto;
    private ImageView savePhoto;
    private ImageView closePhoto;	
	SurfaceView surfaceView_;
    SurfaceHolder surfaceHolder_;
    ImageView      imageview_;
    /**
     * Scratch bitmap that is reused for every rotated icon, so it only holds the icon built last.
     */
    private Bitmap rotatebitmap;  
    private SurfaceHolder    mSurfaceHolder;
    private MyOrientationEventListener orientationListener;  
    /**
     * Set by the orientation listener to 0, 90, 180 or 270, including after the shift applied on
     * SDK 11 to 13. Icons are drawn rotated by its negative.
     */
    private int currentOrientation = 0;
    /**
     * The orientation last applied to the icons; savePhoto rotates the captured image by this
     * value.
     */
    private int showingOrientation = 0;
    /**
     * Both indices stay -1 until findFrontCamera finds a camera with that facing.
     */
    private int frontIndex = -1;
    private int backIndex = -1;
    private boolean isfront = false;
    /**
     * A value of -1 makes openCamera fall back to Camera.open() with no index.
     */
    private int camIdx = -1;
    private String cameraType = CameraType.BACK;
    private String flashType = CameraType.FLSAH_AUTO;
    private int pwidth;
    private String rootPath;
    
    /**
     * Holds one of the CAMERASTATUS values and drives interProcessCameraButton and the choice of
     * shutter icon.
     */
    private int    camerastatus_;
    
  private class CAMERASTATUS{
    
    static final int INIT = 0;
    static final int PRECAPTURE = 1;
    static final int CAPTURE = 2;
  }
  
  /**
   * The flash values are compared with equals() throughout, so flashType must hold one of these
   * strings.
   */
  private static class CameraType{

    public static final String BACK = "BACK";
    public static final String FRONT = "FRONT";
    public static final String FLSAH_ON = "ON";
    public static final String FLSAH_OFF = "OFF";
    public static final String FLSAH_AUTO = "AUTO";

  }
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera);
		Bundle bundle = this.getIntent().getExtras();
		// rootPath is joined to the file name in savePhoto with no separator added. The extras
		// bundle must carry both keys.
		rootPath = bundle.getString("path");
		pwidth = bundle.getInt("pwidth");
        // The layout stays landscape; device rotation is shown only by rotating the button icons.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		surfaceView_ = (SurfaceView) findViewById(R.id.cameraSurfaceView);	
		surfaceView_.setBackgroundColor(0x00000000);
		surfaceView_.setOnTouchListener(this);
		surfaceHolder_ = surfaceView_.getHolder();
		surfaceHolder_.addCallback(this);
		surfaceHolder_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder_.setKeepScreenOn(true);
		
	    switchCamera = (ImageView) findViewById(R.id.cameraswitch);
	    switchCamera.setOnClickListener(this);
	    
	    switchFlash = (ImageView) findViewById(R.id.flashswitch);
	    switchFlash.setOnClickListener(this);
	    
	    tackPhoto = (ImageView) findViewById(R.id.takePhoto);
	    tackPhoto.setOnClickListener(this);
	    
	    savePhoto = (ImageView) findViewById(R.id.savePhoto);
	    savePhoto.setOnClickListener(this);
	    
	    closePhoto = (ImageView) findViewById(R.id.closePhoto);
	    closePhoto.setOnClickListener(this);
	    
	   // Save stays disabled until jpegCallback decodes a picture.
	   this.setSaveButtonEnable(false);
	   
	   this.camerastatus_ = CAMERASTATUS.INIT;
	   
	   imageview_ = (ImageView)findViewById(R.id.current_picture);
	   // In landscape the long side is treated as width; for example, a 1080x1920 screen gives a
	   // 1920x1080 target for getOptimalPreviewSize.
	   this.videoSizeW = Math.max(Global.screenWidth_, Global.screenHeight_);  
       this.videoSizeH = Math.min(Global.screenWidth_, Global.screenHeight_);
	   
       orientationListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);  
       if(orientationListener.canDetectOrientation()){  
           orientationListener.enable();  
       }else{
           Log.e("can't detect orientation");  
       }
       
       // isfront starts false, so camIdx below takes backIndex. The switch button is hidden when
       // no front camera was found.
       findFrontCamera();
       if(frontIndex < 0){
         isfront = false;
         switchCamera.setVisibility(View.GONE);
       }

       camIdx = isfront?frontIndex:backIndex;
       if(isfront){
         cameraType = CameraType.FRONT;
       }
	}

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cameraswitch: {
        // openCamera only opens a camera when the field is null, so the current camera is stopped
        // and released before the other index is opened.
        if (this.cameraType.equals(CameraType.BACK)) {
          camIdx = frontIndex;
          cameraType = CameraType.FRONT;
        }
        else {
          camIdx = backIndex;
          cameraType = CameraType.BACK;
        }
        
        if(camera != null){
          camera.stopPreview();  
          camera.release();  
          camera = null;
        }

        openCamera(camIdx,flashType);
        if(camera != null){
          camera.startPreview();
          setAutoFocus();
        }
        break;
      }
      case R.id.flashswitch: {
        Resources res = getResources();
       
        // Icons are drawn rotated by the negative of currentOrientation to match what rotateImage
        // does for the other buttons.
        Matrix matrix = new Matrix();
        matrix.postRotate(-this.currentOrientation);
        // Cycles AUTO to ON to OFF to AUTO, and any other value falls back to AUTO. flashType and
        // the icon change here, and openCamera then applies the new mode to an open camera.
        if (this.flashType.equals(CameraType.FLSAH_AUTO)) {
          this.flashType = CameraType.FLSAH_ON;
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_on);  
  
          int width = rotatebitmap.getWidth();  
          int height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height, matrix, true);
          this.switchFlash.setImageBitmap(rotatebitmap);  
        }
        else if(this.flashType.equals(CameraType.FLSAH_ON)){
          this.flashType = CameraType.FLSAH_OFF;
          
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_off);  
          int width = rotatebitmap.getWidth();  
          int height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height, matrix, true);
          this.switchFlash.setImageBitmap(rotatebitmap);
        } 
        else if(this.flashType.equals(CameraType.FLSAH_OFF)){
          this.flashType = CameraType.FLSAH_AUTO;
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_auto);  
          
          int width = rotatebitmap.getWidth();  
          int height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height, matrix, true);
          this.switchFlash.setImageBitmap(rotatebitmap);
          
        }
        else{
          this.flashType = CameraType.FLSAH_AUTO;
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_auto);  
          
          int width = rotatebitmap.getWidth();  
          int height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height, matrix, true);
          this.switchFlash.setImageBitmap(rotatebitmap);
        }
        // With a camera already open, openCamera skips opening and only reapplies parameters,
        // which sets the new flash mode.
        if(camera != null){
          openCamera(camIdx,flashType);
        }
        break;
      }
      case R.id.takePhoto: {
        interProcessCameraButton();
        break;
      }
      case R.id.savePhoto:{
        /***保存当前图片至本地**/
        savePhoto();
        clear();
        finish();
        break;
      }
      case R.id.closePhoto:{
        clear();
        finish();
        break;
      }
      default:
        break;
    }
  }
	
  /**
   * For an index of 0 or more, uses the first declared Camera method named "open" that takes
   * parameters and invokes it with the index; otherwise calls Camera.open(). The preview goes to
   * mSurfaceHolder, so this must run after surfaceCreated has stored it. An IOException releases
   * the camera; any other exception shows a toast and returns before parameters are set.
   */
  void  openCamera(int camerIndex,String flash){
    try {
      if(camera == null){
        if(camerIndex >= 0){
          Class camClass = Class.forName("android.hardware.Camera");
          Method[] camMethods =  camClass.getDeclaredMethods();    
          for(Method method : camMethods){      
            String name = method.getName();      
            Class[] params = method.getParameterTypes();   
            if(name.equals("open") && params.length > 0){
              camera = (Camera) method.invoke(camClass, camerIndex);
              break;
            }
          }
        }
        else{
          camera = Camera.open();
        }
      }

      camera.setPreviewDisplay(mSurfaceHolder);
      
    } catch (IOException e) {
      Log.e("openCamera IOException ="+e.getMessage());
      e.printStackTrace();
      camera.release();
      camera = null;
      return;
    }
    catch(Exception e){
      Log.e("openCamera exception ="+e.getMessage());
      e.printStackTrace();
      Toast.makeText(CustCameraActivity.this, "系统不支持拍摄，请查看权限允许拍照后再试!",Toast.LENGTH_LONG).show();
      return;
    }
    
    Camera.Parameters parameters = camera.getParameters();  

    /**获取全部支持的尺寸集合 **/    
    List<Camera.Size> Sizelist = parameters.getSupportedPreviewSizes();  
    /**获取与指定宽高最接近的Size **/   
    Camera.Size size = getOptimalPreviewSize(Sizelist, videoSizeW,videoSizeH);  
    /**如果可以找到合适的尺寸，使用它 **/   
    if (size != null) {   
        this.videoSizeW = size.width;  
        this.videoSizeH = size.height;  
    }  
    /**将尺寸设置到相机参数中 **/  
    parameters.setPreviewSize(videoSizeW, videoSizeH);
    String phonemodel = Global.getGlobal().getPhoneModel();
    // For the phone model string "5855", the picture size is forced to the preview size without
    // checking. Other models use it only on an exact match in the supported list, otherwise
    // keeping the camera's own picture size.
    if("5855".equals(phonemodel)){
      parameters.setPictureSize(videoSizeW, videoSizeH); 
    }
    else{
      List<Camera.Size> psizes = parameters.getSupportedPictureSizes();  
      if(psizes != null && psizes.size() > 0){  
        for(Camera.Size s : psizes){  
          if(s.width == videoSizeW && s.height == videoSizeH){  
        	  parameters.setPictureSize(videoSizeW, videoSizeH); 
            break;  
          }  
        }  
      } 
    }
    parameters.set("jpeg-quality", 100);  
    List<String> sflashmodes = parameters.getSupportedFlashModes();
    // A mode is set only when the camera lists it as supported; otherwise the current flash mode
    // in the parameters is kept. flash equals at most one value, so at most one branch applies.
    if(sflashmodes != null && sflashmodes.contains(Camera.Parameters.FLASH_MODE_AUTO) && flash.equals(CameraType.FLSAH_AUTO)){
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO); 
    }
    else if(sflashmodes != null && sflashmodes.contains(Camera.Parameters.FLASH_MODE_ON) && flash.equals(CameraType.FLSAH_ON)){
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON); 
    }
    if(sflashmodes != null && sflashmodes.contains(Camera.Parameters.FLASH_MODE_OFF) && flash.equals(CameraType.FLSAH_OFF)){
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
    }
    camera.setParameters(parameters);
  }

	/**
	 * Works only when external storage is mounted, and returns null without a toast otherwise. The
	 * image shown in imageview_ is rotated by showingOrientation and saved at quality 85 as
	 * rootPath + "tmp" + timestamp + ".jpg". On success the path goes into the "value" extra with
	 * RESULT_OK and is returned. A false result, OutOfMemoryError or exception shows the failure
	 * toast and returns null.
	 */
	private String savePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String tmp = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d");
			String photoPath = rootPath + "tmp" + tmp + ".jpg";
			
			Matrix matrix = new Matrix();
			 matrix.reset();
			 matrix.postRotate(this.showingOrientation); 

			Bitmap  photoBitmap = ((BitmapDrawable)imageview_.getDrawable()).getBitmap();
			if(photoBitmap != null){
			  try{
			    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),  
		            		matrix, true); 
			    boolean ret ;
			    // The image is scaled only when pwidth is set and narrower than the rotated image;
			    // for example, pwidth 800 and a width of 1920 goes through scaleAndSaveBitmap with
			    // 800 and 0.
			    if((this.pwidth != 0) && (this.pwidth < photoBitmap.getWidth())){
			      ret = DrawableUtil.scaleAndSaveBitmap(photoBitmap, photoPath, this.pwidth, 0, 85);
			    }
			    else{
			      ret = DrawableUtil.saveBitmap(photoBitmap, 85, photoPath);
			    }

			    // Save is disabled after any attempt, whether or not it succeeded.
			    this.setSaveButtonEnable(false);
			    	
        	if(ret){
            getIntent().putExtra("value", photoPath);  
            setResult(Activity.RESULT_OK, getIntent());
            return photoPath;  
          }
			  }
			  catch(OutOfMemoryError e){
			    ;
			  }
        catch(Exception e){
          ;
        }
			}
			Toast.makeText(CustCameraActivity.this, "数据保存失败，请原谅",Toast.LENGTH_LONG).show();
		}
		return null;
	}
  

  /**
   * Runs on every surface change. It restarts the preview of the camera that surfaceCreated opened
   * and requests a focus.
   */
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
      int height) {

    if (camera != null) {
      try {
        camera.startPreview();
  
        setAutoFocus();
      } catch (Exception e) {
        Log.e("surfaceChanged exception ="+e.getMessage());
      }
    }
  }

  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    mSurfaceHolder = surfaceHolder;
    openCamera(camIdx,flashType);
  }

	/**
	 * Hiding the SurfaceView after a capture destroys the surface and releases the camera here.
	 * Showing it again on retake runs surfaceCreated and surfaceChanged, which reopen the camera
	 * and restart the preview.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		clear();
	}
	
	public void setSaveButtonEnable(boolean enable){
		savePhoto.setEnabled(enable);
  }
	
  /**
   * In INIT it requests a focus, moves to PRECAPTURE and takes a picture with only the JPEG
   * callback. PRECAPTURE ignores presses until jpegCallback moves to CAPTURE. CAPTURE acts as
   * retake: it restores the shutter icon and buttons and shows the preview surface again. It
   * always returns true.
   */
  public boolean interProcessCameraButton(){
    switch(this.camerastatus_){
      case CAMERASTATUS.INIT:{
        if(camera != null){
          setAutoFocus();
          this.camerastatus_ = CAMERASTATUS.PRECAPTURE;
          camera.takePicture(null, null, jpegCallback);
        }
        break;
      }
      case CAMERASTATUS.PRECAPTURE:{
        break;
      }
      case CAMERASTATUS.CAPTURE:{  
        this.camerastatus_ = CAMERASTATUS.INIT;
        Matrix matrix = new Matrix();
        matrix.postRotate(-this.currentOrientation); 
        /**拍摄按钮图片转换到响应的角度 **/
        rotatebitmap= BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera_shot);  
        
        int width = rotatebitmap.getWidth();  
        int height = rotatebitmap.getHeight();
        rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
            matrix, true);  
        this.tackPhoto.setImageBitmap(rotatebitmap);
        if(frontIndex<0) {
          isfront = false;
          this.switchCamera.setVisibility(View.GONE);
        }
        else{
          this.switchCamera.setVisibility(View.VISIBLE);
        }
        
        this.switchFlash.setVisibility(View.VISIBLE);
        
        this.setSaveButtonEnable(false);
        this.imageview_.setVisibility(View.GONE);
        this.surfaceView_.setVisibility(View.VISIBLE);
        break; 
      }
    }
      return true;
  }
  
 
  /**
   * Exceptions from stopping or releasing are swallowed, and the field ends null in every case so
   * openCamera will open a fresh camera.
   */
  private void clear(){
    if(camera != null){
      try{
        camera.setPreviewCallback(null); 
        camera.stopPreview();
        camera.release();
      }catch(Exception e){}
    }
    camera = null;
  }
  
	/**
	 * Switches to CAPTURE, shows the reshoot icon, hides the switch and flash buttons, then
	 * decodes the JPEG for review. The front camera's image is mirrored horizontally with
	 * postScale(-1, 1); back-camera images use an identity rotation.
	 */
	private PictureCallback jpegCallback = new PictureCallback() {

		public void onPictureTaken(byte[] data, Camera cam) {
		  camerastatus_ = CAMERASTATUS.CAPTURE;
		  Matrix matrix = new Matrix();
      matrix.postRotate(-currentOrientation); 
      rotatebitmap= BitmapFactory.decodeResource(getResources(), R.drawable.photo_camera_reshot);  
      
      int width = rotatebitmap.getWidth();  
      int height = rotatebitmap.getHeight();
      rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
          matrix, true);  
      tackPhoto.setImageBitmap(rotatebitmap); /**设置重拍按钮图片 **/
      switchCamera.setVisibility(View.GONE);
      switchFlash.setVisibility(View.GONE);
      
      BitmapFactory.Options op = new BitmapFactory.Options();  
      // These options are used only by the retry decodes; if the inNativeAlloc field is missing,
      // the reflective set fails, the error is printed and decoding continues.
      op.inPurgeable = true; /**允许BitmapFactory创建一个purgeable的Bitmap **/     
      try {   
          BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(op, true);   
      } catch (IllegalArgumentException e) {  
          e.printStackTrace();  
      }catch(SecurityException e){  
          e.printStackTrace();  
      } catch (IllegalAccessException e) {  
          e.printStackTrace();  
      } catch (NoSuchFieldException e) {  
          e.printStackTrace();  
      }
      Bitmap bitmap =null;
      if (data != null) {
        matrix.reset();  
        if (cameraType.equals(CameraType.FRONT)) {
          matrix.postScale(-1f, 1f);
        }
        else {
          matrix.postRotate(0); 
        }
        try {
          // The first decode uses no options. Each OutOfMemoryError retries with inSampleSize 2,
          // then 4, then 8, which shrinks each side by that factor; for example, 4000x3000 at 4
          // gives 1000x750. If all four attempts fail, bitmap stays null.
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  
              matrix, true); 
        } catch (OutOfMemoryError e) {
          try {  
              //如果拋出OOM，則再次进行重试  
              op.inSampleSize = 2;  
              bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op); 
              bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  
                  matrix, true); 
          } catch (OutOfMemoryError e0) {  
            try {
              //如果再次拋出OOM，則再次进行重试   
              op.inSampleSize = 4;  
              bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
              bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  
                  matrix, true); 
            }catch (OutOfMemoryError e1) {  
              try {
                //如果再次拋出OOM，則再次进行重试   
                op.inSampleSize = 8;  
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  
                    matrix, true); 
              } catch (OutOfMemoryError e2) {
              }
            }
          }
        }  
      }
      // Save is enabled only when a bitmap was produced; a null bitmap leaves the review view
      // empty.
      if(bitmap != null){
        setSaveButtonEnable(true);
      }
      else{
        setSaveButtonEnable(false);
      }
      imageview_.setImageBitmap(bitmap);
      imageview_.setVisibility(View.VISIBLE);
      // Hiding the SurfaceView destroys its surface, so surfaceDestroyed releases the camera while
      // the photo is shown.
      surfaceView_.setVisibility(View.GONE);
		}
	};

 
  /**
   * The first pass keeps only sizes whose width/height ratio is within 0.05 of w/h and picks the
   * one whose height is closest to h. Ties keep the earlier size because the comparison is strict.
   * Example: for 1920x1080 (ratio 1.778), 1440x1080 (1.333) is skipped and 1920x1080 beats
   * 1280x720 with a difference of 0 against 360. A null or empty list returns null, and openCamera
   * then keeps its current size.
   */
  private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {  
      final double ASPECT_TOLERANCE = 0.05;  
      double targetRatio = (double) w / h;  
      if (sizes == null)  
          return null;  
       Camera.Size optimalSize = null;  
       double minDiff = Double.MAX_VALUE;  
       int targetHeight = h;  
       /** 尝试找到尽可能接近的size **/ 
      for (Camera.Size size : sizes) {  
          double ratio = (double) size.width / size.height;  
          if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)  
              continue;  
          if (Math.abs(size.height - targetHeight) < minDiff) {  
              optimalSize = size;  
              minDiff = Math.abs(size.height - targetHeight);  
          }  
      }  
      /** 无法找到一个匹配的纵横比，忽略宽高比例 **/ 
      if (optimalSize == null) {  
          minDiff = Double.MAX_VALUE;  
          for (Camera.Size size : sizes) {  
              if (Math.abs(size.height - targetHeight) < minDiff) {  
                  optimalSize = size;  
                  minDiff = Math.abs(size.height - targetHeight);  
              }  
          }  
      }  
      return optimalSize;  
  }  

      
  /**
   * The camera is opened and released through the surface callbacks, not here.
   */
  @Override  
  protected void onResume(){  
      super.onResume();  
  }
  


  @Override
  protected void onDestroy() {
      super.onDestroy();
      // The listener is disabled before the camera is released so no more icon rotations run.
      orientationListener.disable();
      clear();
  }

  /**
   * 
   * 手机方向监听
   *  
   */ 
    private class MyOrientationEventListener extends OrientationEventListener{

      public MyOrientationEventListener(Context context, int rate) {
          super(context, rate);
      }

      /**
       * -1 means the angle is unknown and is ignored. [45,135) maps to 180, [135,225) to 270,
       * [225,315) to 0, and the remaining range around 0 maps to 90. For example, 100 gives 180.
       */
      @Override
      public void onOrientationChanged(int orientation) {
        if (-1 == orientation) {
            return;
        }
        if(orientation < 360-45 && orientation >= 45){
          if(orientation >= 45 && orientation < 180-45)
            currentOrientation = 180;
          else if(orientation >= 180-45 && orientation < 180+45)
            currentOrientation = 270;
          else if(orientation >= 180+45 && orientation < 360-45)
            currentOrientation = 0;
        }
        else{
          currentOrientation = 90;
        }
        // On SDK 11 to 13 the value is shifted back by 90, with 0 treated as 360: 90 becomes 0,
        // 180 becomes 90, 270 becomes 180, and 0 becomes 270.
        if(android.os.Build.VERSION.SDK_INT > 10 && android.os.Build.VERSION.SDK_INT < 14){
          if(currentOrientation == 0)
            currentOrientation = 360;
          currentOrientation = currentOrientation - 90;  
        }
    
        // Icons are rebuilt only on a change, so steady sensor ticks do not decode and rotate five
        // drawables each time.
        if(showingOrientation != currentOrientation){
          this.rotateImage();
          showingOrientation = currentOrientation;
        }
      }  

      /**
       * Rotates all five button icons by the same matrix, choosing reshoot or shoot by
       * camerastatus_ and the flash icon by flashType. Hidden buttons get icons too, so they are
       * correct when shown again. Any exception is logged so the listener keeps running.
       */
      private void rotateImage(){
        try{
          Resources res = getResources();
          Matrix matrix = new Matrix();
          matrix.postRotate(-currentOrientation);
          /**返回按钮图片旋转**/ 
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_preview_back);  
          
          int width = rotatebitmap.getWidth();  
          int height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
              matrix, true);  
          /**返回旋转 **/
          closePhoto.setImageBitmap(rotatebitmap);
          if (camerastatus_ == CAMERASTATUS.CAPTURE) {
            /**重新拍摄按钮图片旋转**/ 
            rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_camera_reshot); 
          }
          else {
            /**拍摄按钮图片旋转**/ 
            rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_camera_shot); 
          }
          
          width = rotatebitmap.getWidth();
          height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
              matrix, true);  
          tackPhoto.setImageBitmap(rotatebitmap);
          /**切换前后按钮图片旋转**/ 
          
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_camera_switch); 
          
          width = rotatebitmap.getWidth();  
          height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
              matrix, true);  
          switchCamera.setImageBitmap(rotatebitmap);
          
          /**闪光灯图标旋转**/ 
          if(flashType.equals(CameraType.FLSAH_AUTO)){
            rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_auto); 
          }
          else if(flashType.equals(CameraType.FLSAH_ON)){
            rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_on); 
          }
          else if(flashType.equals(CameraType.FLSAH_OFF)){
            rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_off); 
          }
          else{
            rotatebitmap = BitmapFactory.decodeResource(res, R.drawable.photo_flash_switch_auto);
          }
          
          width = rotatebitmap.getWidth();  
          height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
              matrix, true);  
          switchFlash.setImageBitmap(rotatebitmap);
          
          /**保存按钮图片旋转**/ 
          rotatebitmap= BitmapFactory.decodeResource(res, R.drawable.photo_preview_save);  
          
          width = rotatebitmap.getWidth();  
          height = rotatebitmap.getHeight();
          rotatebitmap = Bitmap.createBitmap(rotatebitmap, 0, 0, width, height,  
              matrix, true);  
          savePhoto.setImageBitmap(rotatebitmap);
          
        } catch(Exception ex){
          Log.e("旋转图片异常="+ex.getMessage());
        }
      }
  }
    
  /**
   * Each touch on the preview requests a focus; returning false leaves the event unconsumed.
   */
  public boolean onTouch(View view,
      MotionEvent motionevent) {
    if(camera != null){
      try{
        setAutoFocus();
      } catch(Exception ex){
      }
    }
    return false;
  
  }

  /**
   * 
   * 自动对焦
   *    
   */   
  private void setAutoFocus(){
    // Requests focus with no callback, and only when FOCUS_MODE_AUTO is supported. Callers must
    // check that camera is non-null. interProcessCameraButton does not wait for focus before
    // taking the picture.
    Camera.Parameters parameters = camera.getParameters();
    List<String> focusModes = parameters.getSupportedFocusModes();
    if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
      camera.autoFocus(null);
    }
  }
  
  /**
   * Only on Gingerbread and later, calls getNumberOfCameras and getCameraInfo through reflection
   * and records the index for each facing; if two cameras share a facing, the later index wins.
   * For example, camera 0 back and camera 1 front give backIndex 0 and frontIndex 1. On older
   * versions both stay -1.
   */
  private void findFrontCamera(){
    int numCameras = 0;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
      try {
        Method[] methods = android.hardware.Camera.class.getMethods();  
        for(Method method : methods){      
          String name = method.getName(); 
          if(name.equals("getNumberOfCameras")){
            Object obj = null;
            try {
              obj = method.invoke(null);
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InvocationTargetException e) {
              e.printStackTrace();
            }
            // If invoke failed, obj is null and the count falls back to 0, so the loop below finds
            // nothing.
            numCameras = Utils.parseObjToInt(obj, 0);
          }
          
        }
      } catch(SecurityException e) {
          e.printStackTrace();
      }

      try {
        Class camClass = Class.forName("android.hardware.Camera");
     
        for (int i = 0; i < numCameras; i++) {
          Method[] methods = android.hardware.Camera.class.getMethods();  
          for(Method method : methods){      
            String name = method.getName(); 
            if(name.equals("getCameraInfo")){
              Class infoClass = Class.forName("android.hardware.Camera$CameraInfo");
              // A new CameraInfo is filled for each index. The CAMERA_FACING_FRONT and
              // CAMERA_FACING_BACK constants are read through reflection and compared with its
              // facing field.
              Object info = infoClass.getConstructor().newInstance();
              method.invoke(camClass, i, info);
              infoClass = info.getClass();
              Field frontfield = Class.forName("android.hardware.Camera$CameraInfo").getField("CAMERA_FACING_FRONT");
              int front = frontfield.getInt(null);
              Field field = infoClass.getField("facing");
              int facing = field.getInt(info);
              if(facing == front){
                frontIndex = i;
              }
              Field backfield = Class.forName("android.hardware.Camera$CameraInfo").getField("CAMERA_FACING_BACK");
              int back = (Integer) backfield.get(null);
              if(facing == back){
                backIndex = i;
              }
            }
          }
        }
        
      } catch(InstantiationException e) {
          e.printStackTrace();
      } catch(IllegalArgumentException e) {
          e.printStackTrace();
      } catch(NoSuchMethodException e) {
          e.printStackTrace();
      } catch(NoSuchFieldException e) {
          e.printStackTrace();
      } catch(SecurityException e) {
          e.printStackTrace();
      }
      catch (ClassNotFoundException e) {
          e.printStackTrace();
      } catch (IllegalAccessException e) {
          e.printStackTrace();
      } catch (InvocationTargetException e) {
          e.printStackTrace();
      } 
    }   
  }

}
