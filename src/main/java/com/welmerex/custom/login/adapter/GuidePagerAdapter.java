/*
 * Feeds a fixed list of pre-built pages to a ViewPager and wires up the start button on the last
 * page. Tapping that button either closes the hosting activity or clears the "isFirstIn" flag and
 * opens the login home screen. In the second case the screen is prefilled with credentials taken
 * first from the DES-decrypted "_token" preference, and otherwise from the cache database.
 */
package com.welmerex.custom.login.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginHomeActivity;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.os.db.CacheDataBase;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	protected List<View> views;  
	private Activity activity;
	
	/**
	 * When true, the start button only finishes the activity: "isFirstIn" is left unchanged and no
	 * login screen is started.
	 */
	public boolean isOpenAboutMe = false;//是否从关于我们页面帮助我们信息
	
	public GuidePagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		// The listener is attached only when the last page is instantiated, and the button is
		// looked up in the whole container, so btn_start_app must exist once the last page has
		// been added.
		if (position == views.size() - 1) {
			Button mStartImageButton = (Button) container
					.findViewById(R.id.btn_start_app);
			mStartImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isOpenAboutMe){
						activity.finish();
					}else{
						goHome();
					}
				}
			});
		}
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 登录 主界面
	 */
	private void goHome() {
		ActivityUtil.savePreference(activity, "isFirstIn", false);
		//获取登录信息，显示到界面
		Intent intent = new Intent(activity, LoginHomeActivity.class);
		boolean isfind=false;
		String token_=ActivityUtil.getPreference(activity, "_token", "");
		if(token_.length()>0){
			try{
				DesUtils desUtil = new DesUtils();
				String data=desUtil.decrypt(token_);
				// The decrypted token must split into exactly three '|'-separated fields, as
				// "a|b|c" gives {"a","b","c"}; any other count, or an exception swallowed below,
				// leaves isfind false and falls through to the database lookup.
				String[] splitStrs = data.split("\\|");
				if(splitStrs!=null && splitStrs.length==3){
					intent.putExtra("userinfo", splitStrs);
					isfind=true;
				}
			}catch(Exception e){
			}
		}
		if(!isfind){//如果_token没有数据，查数据库是否有记录
			CacheDataBase cachedb=new CacheDataBase();
			String oa=cachedb.queryUserInfo("organizationCode");
			String user=cachedb.queryUserInfo("username");
			String password=cachedb.queryUserInfo("password");
			System.out.println("oa="+oa+"user="+user);
			// The extra is added only when all three stored values are non-empty; otherwise
			// LoginHomeActivity starts with no "userinfo" extra.
			if(oa.length()>0 && user.length()>0 && password.length()>0){
				String[] userinfoStrs = new String[3];
				userinfoStrs[0]=oa;
				userinfoStrs[1]=user;
				userinfoStrs[2]=password;
				intent.putExtra("userinfo", userinfoStrs);
			}
		}
		activity.startActivity(intent); 
		activity.finish(); 
	}

}
