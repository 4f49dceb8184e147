/*
 * Side menu fragment that shows the signed-in user's name, company and round avatar, a category
 * list with a push-message count, and a logout button. The profile values come from preferences.
 * The avatar is downloaded on a background thread into the image cache and passed to
 * myDataHandler, which sets it on the view. The push count is read on another thread and delivered
 * through customPushHandler to the adapter. A broadcast receiver, registered when the view is
 * first built and removed in onDestroy, reloads the avatar on "FRESH_DATA_ICON" and the count on
 * "PUSH_MESSAGE". Logout clears the token and cached profile and returns to the login home screen.
 */
package com.welmerex.custom.login.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.baidushare.AuthorizeActivity;
import com.welmerex.custom.login.LoginHomeActivity;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.adapter.LeftCateGoryAdapter;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.fragment.activity.AccountSafeActivity;
import com.welmerex.custom.login.fragment.activity.MyNewsActivity;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpManager;
import com.welmerex.custom.login.model.CategoryItem;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class LeftSideFragment extends Fragment implements View.OnClickListener{

    /**
     * The view is inflated once and cached, so initView, and with it the receiver registration and
     * the two background loads, runs only on the first onCreateView of this fragment instance.
     */
    private View mView;
    private ImageView left_img_head;
    private ListView listview_left_category;
    
    private Button left_but_exitlogin;

    private LeftCateGoryAdapter mAdapter;
    private List<CategoryItem>  mLists;

    private String[] category_name;
    private TypedArray category_img;
    private Context mContext;
    private MyAlertDialog alertDialog;
    
    private TextView left_tv_name;
    private TextView left_tv_company;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null){
            mView = inflater.inflate(R.layout.cuslogin_fragment_leftside, container, false);
            initView();
        }
        return mView;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The receiver is removed here rather than when the view is destroyed, because the view is
    	// kept and registration happens only once per instance.
    	unregisterBoradcastReceiver();
    }
   
    private void initView(){
    	left_img_head = (ImageView) mView.findViewById(R.id.img_left_head);
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.daily_portrait_big);	
		// The bundled portrait is rounded the same way downloaded avatars are, so the head keeps
		// one shape before and after a download.
		Bitmap newBitmap = CusloginUtil.getRoundBitmap(bitmap);		
        left_img_head.setImageBitmap(newBitmap);
        left_img_head.setOnClickListener(this);
        
        left_tv_name=(TextView) mView.findViewById(R.id.tv_left_name);
        left_tv_company=(TextView) mView.findViewById(R.id.tv_left_company);
        
        left_but_exitlogin=(Button) mView.findViewById(R.id.but_left_exit);
        left_but_exitlogin.setOnClickListener(this);
        listview_left_category = (ListView) mView.findViewById(R.id.listview_left_category);
        
        mContext = mView.getContext();
        category_name = mContext.getResources().getStringArray(R.array.cuslogin_left_category_name);
        // The TypedArray is recycled right after the loop, so resource ids must be read from it
        // before that point.
        category_img = mContext.getResources().obtainTypedArray(R.array.cuslogin_left_category_img);
        mLists = new ArrayList<CategoryItem>();
        // Items follow the name array; an index missing from the image array gets the news icon as
        // its default. For example, with 4 names and 3 images, the fourth item shows
        // cuslogin_left_category_news.
        for(int i=0;i<category_name.length;i++){
            mLists.add(new CategoryItem(category_img.getResourceId(i, R.drawable.cuslogin_left_category_news),category_name[i]));
        }
        category_img.recycle();
        mAdapter = new LeftCateGoryAdapter(mContext,mLists);
        listview_left_category.setAdapter(mAdapter);
        listview_left_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Positions map to the order of cuslogin_left_category_name, so reordering that
            	// array changes which screen each row opens; rows past index 3 do nothing.
            	switch(position){
            	case 0:
                    mynews();
                    break;
                case 1:
                	accountsafe();
                    break;
                case 2:
                   accountmanage();
                   break;
                case 3:
                   invitefriend();
                   break;
            	}
            }
        });
        registerBoradcastReceiver();
        loadNews();
        freshMyDataValue();
    }
    
    private void mynews(){
    	Intent newsintent=new Intent(mContext, MyNewsActivity.class);
    	startActivity(newsintent);
    }
    
    private void accountsafe(){
    	Intent safeintent=new Intent(mContext, AccountSafeActivity.class);
    	startActivity(safeintent);
    }
    
    private void accountmanage(){
    	Intent manageintent=new Intent(mContext, AuthorizeActivity.class);
    	startActivity(manageintent);
    }
    
    private void invitefriend(){
        // "smsto:" with no number opens an SMS composer with the recipient left empty and the
        // invitation text already in the body.
        Uri smsToUri = Uri.parse("smsto:");  
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
        intent.putExtra("sms_body", getString(R.string.cuslogin_sms_content)); 
	 	startActivity(intent);
    }
    
    private void freshMyDataValue(){
    	if(left_tv_name!=null){
			String name=ActivityUtil.getPreference(mContext, "cuslogin_mydata_data_name", "");
			left_tv_name.setText(name);
		}
		if(left_tv_company!=null){
			String tenantName=ActivityUtil.getPreference(mContext, "cuslogin_mydata_data_company", "");
			left_tv_company.setText(tenantName);
		}
		
		// The avatar is fetched only when a picture URL is stored; with an empty preference the
		// bundled portrait stays.
		String pic=ActivityUtil.getPreference(mContext, "cuslogin_mydata_data_pic", "");
		if(pic !=null && pic.length()>0){
			final String pic_=pic;
			new Thread(){
				public void run(){
					
					Bitmap bitmap=null;
					// Any download or decode failure leaves bitmap null, and then no message is
					// sent, so the current head image is kept.
					try{
						bitmap=loadImageFromUrl(pic_);
					}catch(Exception e){}
					
					if (bitmap != null) {
						Message message=myDataHandler.obtainMessage(CustomLoginConfig.LOGIN_CLIENT_MYDATA_MESSAGE_1, bitmap);
						myDataHandler.sendMessage(message);
					}
				}
			}.start();
		}
    }
    
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the fragment,
     * so the bitmap from the worker thread is applied to the ImageView on that thread.
     */
    private Handler myDataHandler = new Handler(){
		public void handleMessage(Message message) {
			if(message.what==CustomLoginConfig.LOGIN_CLIENT_MYDATA_MESSAGE_1){ 
				Bitmap bitmap=(Bitmap) message.obj;
				if(bitmap!=null){		
					Bitmap newBitmap = CusloginUtil.getRoundBitmap(bitmap);		
					left_img_head.setImageBitmap(newBitmap);	
				}
			}
		}
	};
	
	/**
	 * Decodes a local file with default options; returns null when the file is missing, unreadable
	 * or too large, because both exceptions and OutOfMemoryError are swallowed.
	 */
	private Bitmap loadImageFromPath(String path){
		Bitmap bitmap=null;
		BitmapFactory.Options opts=new BitmapFactory.Options();
		File dstFile = new File(path);
		FileInputStream is = null;
		try{	
			is = new FileInputStream(dstFile);
			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(),null,opts);
		}catch (OutOfMemoryError ex) {}
		catch(Exception e){}
		finally{
			if(is!=null){ try{ is.close(); }catch(Exception e){} }
		}
		return bitmap;
	}
	
	private Bitmap loadImageFromUrl(String value){
		Bitmap bitmap=null;
		BitmapFactory.Options opts=new BitmapFactory.Options();
		// The download always goes to this one fixed cache name, and the previous copy is deleted
		// first, so each call fetches the image again instead of reusing the old one.
		String imagePath=String.format("%s%s", EventObj.IMG_CACHEDIR,"cuslogin_mydata_lefticon" );
		File dstFile = new File(imagePath);
		if(imagePath!=null && dstFile.exists()){
			dstFile.delete();
		}
		
		// Normally true after the delete above; if the delete fails, the old file is decoded
		// without downloading.
		if(!dstFile.exists()){
			boolean issuccess=CustomLoginHttpManager.getImageFromUrl(value, imagePath);
			if(!issuccess){
				// A failed download returns null, so freshMyDataValue sends no message.
				return bitmap;
			}
		}
		FileInputStream is = null;
		try{	
			is = new FileInputStream(dstFile);
			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(),null,opts);
		}catch (OutOfMemoryError ex) {}
		catch(Exception e){}
		finally{
			if(is!=null){ try{ is.close(); }catch(Exception e){} }
		}
		
		return bitmap;
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.img_left_head:
        	// Item 0 broadcasts "START_PHOTO" and item 1 "START_CAMERA"; this fragment picks no
        	// image itself and leaves that to whatever receives those actions.
        	final CharSequence[] items = {"相册", "拍照"};
        	AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
        		@Override
				public void onClick(DialogInterface dialog, int item) {
        			if(item==1){
						try{
							Intent mIntent=new Intent("START_CAMERA");
							getActivity().sendBroadcast(mIntent);
						}catch(Exception e){}
					}else{
						try{
							Intent mIntent=new Intent("START_PHOTO");
							getActivity().sendBroadcast(mIntent);
						}catch(Exception e){}
					}
				}
        	}).create();
        	dlg.show();
            break;
        case R.id.but_left_exit:      	
	        alertDialog=new MyAlertDialog(mContext, "提示", "您确定要退出登录吗?", MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener(){
	        	@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.button1:
						{	
							alertDialog.dismiss();
							
							// The token is decrypted before it is blanked below, so the identity
							// fields can be handed back to the login screen; if decryption fails,
							// userinfoStrs stays null and the screen opens without them.
							String[] userinfoStrs = null;
							try{
								String token_=ActivityUtil.getPreference(mContext, "_token", "");
								DesUtils desUtil = new DesUtils();
								String data=desUtil.decrypt(token_);
								userinfoStrs = data.split("\\|");
							}catch(Exception e){}
							
							ActivityUtil.savePreference(mContext, "_token", "");	
							// Order matters here: the token is cleared and the offline database
							// closed before the dept, emp and cm keys are set to false.
							OfflineDataManager.getInstance(mContext).closeDataBase();
							ActivityUtil.savePreference(mContext, "dept", false);
							ActivityUtil.savePreference(mContext, "emp", false);
							ActivityUtil.savePreference(mContext, "cm", false);
							
							Intent homeintent=new Intent(mContext, LoginHomeActivity.class);
							// The third field is blanked before passing, so a token "a|b|c" gives
							// the login screen {"a","b",""}; any other field count adds no extra.
							if(userinfoStrs!=null && userinfoStrs.length==3){
								userinfoStrs[2]="";
								homeintent.putExtra("userinfo",userinfoStrs);
							}
							startActivity(homeintent);	
							
							((LoginMainActivity)mContext).isExitLogin=true;
							((LoginMainActivity)mContext).finish();
							
							// This still runs after finish(), which only schedules the activity's
							// end, so the cached avatar files and profile preferences are cleared
							// on the way out.
							deleteCache();
						}
							break;
						case R.id.button2:
							alertDialog.dismiss();
							break;
					}
				}
	        });
	        alertDialog.show();
	        break;
        }
	}
    
    /**
     * 注册监听广播
     */
    public void registerBoradcastReceiver() {
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("FRESH_DATA_ICON");
			myIntentFilter.addAction("PUSH_MESSAGE");
			// On API 33 and up the receiver is registered as not exported, so other apps can't
			// deliver these actions to it; older versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
			}
		} catch (Exception ex) {
		}
	}
    
   
    /**
     * 取消注册监听广播
     */
    public void unregisterBoradcastReceiver(){
		// Failures are swallowed, such as when the receiver was never registered or the activity
		// is already gone.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception ex) {
			
		}
	}
    
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("FRESH_DATA_ICON")){
				if(left_img_head!=null){
					// Decodes "cuslogin_mydata_icon", which is not the "cuslogin_mydata_lefticon"
					// download target; this fragment only reads that file here and deletes it in
					// deleteCache.
					String imagePath=String.format("%s%s", EventObj.IMG_CACHEDIR,"cuslogin_mydata_icon" );
					Bitmap bit=loadImageFromPath(imagePath);
					if(bit!=null){
						Bitmap newBitmap = CusloginUtil.getRoundBitmap(bit);		
						left_img_head.setImageBitmap(newBitmap);
					}	
				}
			}else if(action.equals("PUSH_MESSAGE")){
		    	loadNews();
			}
		}
	};
    
	private void loadNews(){
		new Thread(){
			public void run(){
				super.run();
		          // The count stays 0 if the push list can't be read, and the message is still
		          // sent, so the adapter shows 0 instead of the old value.
		          int pushCount=0;
				  try{
	     	          ArrayList<DocInfo> pushInfoList =Services.docMng.getPushInfoList();
	     	          pushCount=pushInfoList.size();
				  }catch(Exception e){}
					
				  Message msg=new Message();
			      msg.arg1=pushCount;
			      msg.what= CustomLoginConfig.LOGIN_CLIENT_PUSH_MESSAGE_CODE;
			      customPushHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler customPushHandler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what ==CustomLoginConfig.LOGIN_CLIENT_PUSH_MESSAGE_CODE){
				if(mAdapter!=null){
					// pushNumber is written directly on the adapter, so notifyDataSetChanged is
					// needed to redraw the rows with the new count.
					mAdapter.pushNumber=msg.arg1;
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Removes both cached avatar files, then blanks five profile preferences; file errors are
	 * ignored, so the preferences are cleared even when a delete fails.
	 */
	private void deleteCache(){
		try{
			String iconPath=String.format("%s%s", EventObj.IMG_CACHEDIR,"cuslogin_mydata_icon" );
			FileUtil.DeleteFile(iconPath);
			
			String tempPath=String.format("%s%s", EventObj.IMG_CACHEDIR,"cuslogin_mydata_icon_temp.jpg" );
			FileUtil.DeleteFile(tempPath);
		}catch(Exception e){}
		
		ActivityUtil.savePreference(mContext, "cuslogin_mydata_data_name", "");	
		ActivityUtil.savePreference(mContext, "cuslogin_mydata_data_company", "");
		ActivityUtil.savePreference(mContext, "cuslogin_mydata_data_mobileBind", "");
		ActivityUtil.savePreference(mContext, "cuslogin_mydata_data_mobile", "");
		ActivityUtil.savePreference(mContext, "cuslogin_mydata_data_pic", "");
	}
}
