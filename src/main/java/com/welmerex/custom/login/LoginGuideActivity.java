package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.adapter.GuidePagerAdapter;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能引导页：首次启动时从启动页进入，或从“关于我们”进入（ABOUT_INTRODUCE 为 true 时，最后一页的按钮只关闭本页）。
 */
public class LoginGuideActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private GuidePagerAdapter guideAdapter;
	private List<View> views;
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.cuslogin_guideitem_one, null));
		views.add(inflater.inflate(R.layout.cuslogin_guideitem_two, null));

		guideAdapter = new GuidePagerAdapter(views, this);
		guideAdapter.isOpenAboutMe = getIntent().getBooleanExtra(CustomLoginConfig.LOGIN_CLIENT_ABOUT_INTRODUCE, false);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(guideAdapter);
		viewPager.setOnPageChangeListener(this);

		initDots();
	}

	private void initDots() {
		LinearLayout ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.cuslogin_dot_selector);
			dot.setPadding(8, 8, 8, 8);
			dot.setEnabled(true);
			ll_dots.addView(dot);
			dots[i] = dot;
		}
		setCurrentDot(0);
	}

	// 当前页的圆点为 enabled=false
	private void setCurrentDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setEnabled(i != position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}
}
