package com.welmerex.custom.login.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 主界面各菜单页的翻页适配器：与引导页相同，只是页面中没有“开始”按钮。
 */
public class MainPagerAdapter extends GuidePagerAdapter {

	public MainPagerAdapter(List<View> views, Activity activity) {
		super(views, activity);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}
}
