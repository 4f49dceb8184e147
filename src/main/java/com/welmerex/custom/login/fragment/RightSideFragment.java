/*
 * Builds a settings-style side menu from two parallel resource arrays, and each tap on a row runs
 * the action for that row's position. Four rows just start other activities. The clear-cache and
 * update rows first show a two-button warning dialog and act only after the confirm button.
 * Clearing removes .db3 files in the app folder, .xhtml pages in the page cache and the current
 * user's offline folder, then sets three preferences. Updating deletes the app's config.xml and
 * offers to finish the host activity. The single alertDialog field holds the dialog being shown,
 * and its listeners dismiss it through that field.
 */
package com.welmerex.custom.login.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.adapter.RightCateGoryAdapter;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.fragment.activity.AboutMeActivity;
import com.welmerex.custom.login.fragment.activity.GetAdviceActivity;
import com.welmerex.custom.login.fragment.activity.OfflineDataActivity;
import com.welmerex.custom.login.fragment.activity.SetCameraActivity;
import com.welmerex.custom.login.fragment.activity.UploadLogActivity;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CategoryItem;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class RightSideFragment extends Fragment{

	private View mView;
	private ListView listview_right_category;
	private List<CategoryItem> mLists ;
	private RightCateGoryAdapter mAdapter;
	private Context mContext;
	private String[] category_name;
	private TypedArray category_img;
	private MyAlertDialog alertDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in mView, so inflation and initView run once per fragment
		// instance, and later calls return the same view with its list and listener already set.
		if (mView == null ) {
			mView = inflater.inflate(R.layout.cuslogin_fragment_rightside, container, false);
			initView();
		}
		return mView;
	}

	
	private void initView(){
		listview_right_category = (ListView) mView.findViewById(R.id.listview_right_category);
		// mContext comes from the inflated view and is reused for resources, intents, dialogs and,
		// in toexcuteUpdate, a cast to LoginMainActivity.
		mContext = mView.getContext();
		category_name = mContext.getResources().getStringArray(R.array.cuslogin_right_category_name);
		category_img = mContext.getResources().obtainTypedArray(R.array.cuslogin_right_category_img);
		mLists = new ArrayList<CategoryItem>();
		// The names array sets the row count, and row i pairs name i with image i. An image entry
		// with no resource id falls back to the suggest drawable.
		for (int i = 0; i < category_name.length; i++) {
			mLists.add(new CategoryItem(category_img.getResourceId(i, R.drawable.cuslogin_right_category_suggest),category_name[i]));
		}
		// Recycled right after the loop, once every id has been copied into a CategoryItem; the
		// array must not be read after this.
		category_img.recycle();
		mAdapter = new RightCateGoryAdapter(mContext, mLists);
		listview_right_category.setAdapter(mAdapter);
		
		listview_right_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Actions follow row order in the names array: 0 advice, 1 upload log, 2 camera, 3
				// clear cache, 4 update, 5 about. Any other position does nothing, so reordering
				// the array means changing these cases.
				switch (position) {
				case 0:
					getAdvice();
					break;
				case 1:
					uploadLog();
					break;
				case 2:
					setCamera();
					break;
				case 3:
					clearCache();
					break;
				case 4:
					updateApp();
					break;
				case 5:
					aboutMe();
					break;
				default:
					break;
				}
			}
		});
		
		
	}
	
	private void getAdvice(){
		Intent adviceintent=new Intent(mContext, GetAdviceActivity.class);
		startActivity(adviceintent);
	}
	
	private void uploadLog(){
		Intent adviceintent=new Intent(mContext, UploadLogActivity.class);
		startActivity(adviceintent);
	}
	
	private void setCamera(){
		Intent cameraintent=new Intent(mContext, SetCameraActivity.class);
		startActivity(cameraintent);
	}
	
	private void downloadData(){
		Intent donwloadintent=new Intent(mContext, OfflineDataActivity.class);
		startActivity(donwloadintent);
	}
	
	private void clearCache(){
		// The listener reads alertDialog when a button is pressed, and that is this dialog because
		// it is assigned before show. button1 confirms and runs the clear, while button2 only
		// closes.
		alertDialog = new MyAlertDialog(mContext, "提示", "此功能请仅在客服人员指导下操作，您确定要操作吗？", MyAlertDialog.TYPE_TWO,new MyAlertDialog.MyAlertDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button2:
					alertDialog.dismiss();
					break;
				case R.id.button1:
					alertDialog.dismiss();
					toexcuteClear();
					break;
				default:
					break;
				}
				
			}
		});
		alertDialog.show();
	}
	
	private void toexcuteClear(){
		//清理数据库文件
		StringBuffer apppath=new StringBuffer();
		// For root R and app id A the folder is R + "apps/" + A + "/", so R has to end with a
		// separator for the path to nest.
		apppath = apppath.append(Global.getGlobal().getFileRootPath()).append("apps").append("/").append(Global.getGlobal().specifiedAppid_).append("/");
		File appDbForder = new File(apppath.toString());
		if (appDbForder.exists()) {
			File[] dbFiles = appDbForder.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					// String.matches needs the whole name to match, so only names ending in .db3
					// pass: main.db3 is deleted, main.db3-journal is kept.
					return filename.matches(".*\\.db3");
				}
			});
			if (dbFiles.length > 0) {
				for (int i = 0; i < dbFiles.length; i++) {
					dbFiles[i].delete();
				}
			}
		}
		//清理page下的.xhtml页面
		StringBuffer cachePage=new StringBuffer();
		// The page cache folder is R + "imobii_cache/page/". The .xhtml filter applies only to its
		// direct entries, and subfolders are not walked.
		cachePage = cachePage.append(Global.getGlobal().getFileRootPath()).append("imobii_cache/page/");
		File cachePageForder = new File(cachePage.toString());
		if (cachePageForder.exists()) {
			File[] cachePages = cachePageForder.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.matches(".*\\.xhtml");
				}
			});
			if (cachePages.length > 0) {
				for (int i = 0; i < cachePages.length; i++) {
					cachePages[i].delete();
				}
			}
		}
		//清理下载的离线数据
		OfflineDataManager.getInstance(mContext).closeDataBase();
		String userid = CustomLoginGlobal.getGlobal().getLoginUserId(mContext);
		// Offline data is kept per user under R + "data/offline/" + user id + "/", and the whole
		// folder is removed.
		String downDir = Global.getGlobal().getFileRootPath()+"data/"+"offline"+"/"+userid+"/";
		File downFolder = new File(downDir);
		if (downFolder.exists()) {
			FileUtil.deleteFolder(downFolder);
		}
		// These three preferences are set to true after every confirmed clear, even when none of
		// the folders above existed.
		ActivityUtil.savePreference(mContext, "dept", true);
		ActivityUtil.savePreference(mContext, "emp", true);
		ActivityUtil.savePreference(mContext, "cm", true);
		alertDialog = new MyAlertDialog(mContext, "提示", "缓存清除已完成", MyAlertDialog.TYPE_ONE,new MyAlertDialog.MyAlertDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button3:
					alertDialog.dismiss();
					break;

				default:
					break;
				}
				
			}
		});
		alertDialog.show();
	}
	
	private void updateApp(){
		// Same warning and button mapping as clearCache; confirming runs toexcuteUpdate.
		alertDialog = new MyAlertDialog(mContext, "提示", "此功能请仅在客服人员指导下操作，您确定要操作吗？", MyAlertDialog.TYPE_TWO,new MyAlertDialog.MyAlertDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button2:
					alertDialog.dismiss();
					break;
				case R.id.button1:
					alertDialog.dismiss();
					toexcuteUpdate();
					break;
				default:
					break;
				}
				
			}
		});
		alertDialog.show();
	}
	
	private void toexcuteUpdate(){
		StringBuffer appconfigpath=new StringBuffer();
		// Only config.xml is deleted from the same R + "apps/" + A + "/" folder used for the .db3
		// files; other files there stay.
		appconfigpath = appconfigpath.append(Global.getGlobal().getFileRootPath()).append("apps").append("/").append(Global.getGlobal().specifiedAppid_).append("/config.xml");
		File file = new File(appconfigpath.toString());
		if (file.exists()) {
			file.delete();
		}
		// Confirming finishes the host by casting mContext to LoginMainActivity, so this fragment
		// must sit inside that activity. Cancelling leaves the app running with config.xml already
		// deleted.
		alertDialog = new MyAlertDialog(mContext, "提示", "此操作需要重启应用才生效，请退出程序后重启应用。", MyAlertDialog.TYPE_TWO,new MyAlertDialog.MyAlertDialogListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button2:
					alertDialog.dismiss();
					break;
				case R.id.button1:
					alertDialog.dismiss();
					((LoginMainActivity)mContext).finish();
					break;
				default:
					break;
				}
				
			}
		});
		alertDialog.show();
	}
	
	private void aboutMe(){
		Intent aboutintent=new Intent(mContext, AboutMeActivity.class);
		startActivity(aboutintent);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
