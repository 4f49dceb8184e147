/*
 * Base screen for the custom login main view. Subclasses call initLayout to bind the header, the
 * five bottom menu tabs and a three-step cover overlay, and then call initBottomMenu to select tab
 * 0. Tabs 1 to 4 take their labels from the global menu list. Tapping a tab moves the highlight,
 * sets the title from that label and calls loadViewLayout so the subclass can swap content. Header
 * taps go to the leftImageClick and rightImageClick hooks, and loadNews counts push items on a
 * background thread and hands the count to a main-thread handler that updates the badge.
 */
package com.welmerex.custom.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginMemuItem;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

public class BaseLoginMainActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Tab slot indexes; they index tv_menus, menu_name_array and both icon arrays, which all have
	 * five entries.
	 */
	public static final int MENU_0 = 0;
	public static final int MENU_1 = 1;
	public static final int MENU_2 = 2;
	public static final int MENU_3 = 3;
	public static final int MENU_4 = 4;

	
	protected RelativeLayout addmenuRelative;
	
	public String titleText = ""; // 标题栏
	private TextView tv_menu0;
	private TextView tv_menu1;
	private TextView tv_menu2;
	private TextView tv_menu3;
	private TextView tv_menu4;

	private TextView main_top_title = null; // 标题

	private TextView main_top_count = null; // 消息条数

	/**
	 * Stays -1 until initBottomMenu sets it, and changeMenuFocus indexes the arrays with it, so
	 * initBottomMenu has to run before any tab tap.
	 */
	protected int menuIndex = -1; // 菜单序号

	protected FrameLayout flay_cover;
	protected ImageView img_cover_one;
	protected ImageView img_cover_two;
	protected ImageView img_cover_three;

	/**
	 * Title per tab; slot 0 stays empty, and slots 1 to 4 are filled from the global menu list in
	 * initLayout.
	 */
	String[] menu_name_array = { "", "", "", "", "" };

	// The platform's four-argument onCreateView takes <fragment> tags itself; hand them to
	// support-v4, whose FragmentActivity only overrides the three-argument form.
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	private RelativeLayout main_top_left = null; // 顶部左侧按钮
	private RelativeLayout main_top_right = null; // 顶部右侧按钮

	public ImageView main_top_right_update = null; // 顶部右侧刷新按钮

	private TextView[] tv_menus = new TextView[5];
	/**
	 * Normal and pressed icons per tab, in slot order; changeMenuFocus gives the old tab its
	 * normal icon and the new tab its pressed icon.
	 */
	private int[] ids_n_menus = new int[] { R.drawable.cuslogin_icon1_n,
			R.drawable.cuslogin_icon2_n, R.drawable.cuslogin_icon3_n,
			R.drawable.cuslogin_icon4_n, R.drawable.cuslogin_icon5_n };
	private int[] ids_p_menus = new int[] { R.drawable.cuslogin_icon1_p,
			R.drawable.cuslogin_icon2_p, R.drawable.cuslogin_icon3_p,
			R.drawable.cuslogin_icon4_p, R.drawable.cuslogin_icon5_p };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// ///////////////// 基础视图处理 ////////////////////
	/**
	 * 初始化界面
	 * 
	 */
	public void initLayout() {
		main_top_title = (TextView) findViewById(R.id.main_top_title);
		main_top_count = (TextView) findViewById(R.id.main_top_count);

		tv_menu0 = (TextView) findViewById(R.id.id_menu_item0);
		tv_menu0.setOnClickListener(this);
		tv_menus[0] = tv_menu0;

		tv_menu1 = (TextView) findViewById(R.id.id_menu_item1);
		tv_menu1.setOnClickListener(this);
		tv_menus[1] = tv_menu1;

		tv_menu2 = (TextView) findViewById(R.id.id_menu_item2);
		tv_menu2.setOnClickListener(this);
		tv_menus[2] = tv_menu2;

		tv_menu3 = (TextView) findViewById(R.id.id_menu_item3);
		tv_menu3.setOnClickListener(this);
		tv_menus[3] = tv_menu3;

		tv_menu4 = (TextView) findViewById(R.id.id_menu_item4);
		tv_menu4.setOnClickListener(this);
		tv_menus[4] = tv_menu4;

		main_top_left = (RelativeLayout) findViewById(R.id.main_top_left);
		main_top_right = (RelativeLayout) findViewById(R.id.main_top_right);

		main_top_right_update = (ImageView) findViewById(R.id.main_top_rightupdateimage);

		flay_cover = (FrameLayout) findViewById(R.id.cuslogin_id_main_layout_cover);
		flay_cover.setOnClickListener(this);
		img_cover_one = (ImageView) findViewById(R.id.cuslogin_id_main_img_coverone);
		img_cover_two = (ImageView) findViewById(R.id.cuslogin_id_main_img_covertwo);
		img_cover_three = (ImageView) findViewById(R.id.cuslogin_id_main_img_coverthree);
		// Starts the background count of push messages; the result arrives later on
		// customLoginHandler.
		loadNews(); // 加载消息
		// The null checks let a layout without these header buttons still initialize.
		if (main_top_left != null) {
			main_top_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					leftImageClick();
				}
			});
		}
		if (main_top_right != null) {
			main_top_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rightImageClick();
				}
			});
		}
		
		// Menu item i labels tab i+1, because tab 0 is the fixed shortcut tab; items past the
		// fourth are ignored. For example, with five items, tabs 1 to 4 get labels and the fifth
		// item is skipped.
		ArrayList<CustomLoginMemuItem> menulist = CustomLoginGlobal.getGlobal().menuObjArray;
		for(int i = 0; i < menulist.size(); i++){
			if(i + 1 < menu_name_array.length){
				CustomLoginMemuItem item = menulist.get(i);
				menu_name_array[i + 1] = item.name;
				if(tv_menus[i+1] != null){
					tv_menus[i+1].setText(item.name);
				}
			}
		}
		
		// With fewer than four items, the unused tabs are made invisible (they keep their space)
		// and disabled. For example, two items fill tabs 1 and 2, and the loop runs for i = 3 and
		// 4.
		if(menulist.size() < menu_name_array.length - 1){
			for(int i = menulist.size() + 1; i < menu_name_array.length; i ++){
				tv_menus[i].setVisibility(View.INVISIBLE);
				tv_menus[i].setEnabled(false);
			}
			
		} 

	}

	/**
	 * 初始化底部菜单
	 * 
	 */
	public void initBottomMenu() {
		// Selects tab 0 directly instead of through changeMenuFocus, so neither setBaseTitle nor
		// loadViewLayout runs for it here. initLayout must run first, since this uses tv_menu0.
		menuIndex = MENU_0;
		tv_menu0.setBackgroundColor(Color.rgb(246, 129, 33));
		tv_menu0.setText(getString(R.string.cuslogin_shortcut));
	}

	/**
	 * 点击底部菜单响应
	 * 
	 */
	private void changeMenuFocus(int index, View v) {
		// Tapping the tab that is already selected does nothing. Otherwise the old tab is reset to
		// no background, grey text and its normal icon before menuIndex moves, because the reset
		// reads menuIndex.
		if (menuIndex != index) {
			tv_menus[menuIndex].setBackgroundColor(0);
			tv_menus[menuIndex].setTextColor(Color.rgb(136, 136, 136));
			tv_menus[menuIndex]
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									ids_n_menus[menuIndex]), null, null);

			// The background goes on the tapped view, which is tv_menus[index] because onClick
			// maps each view id to its own index.
			v.setBackgroundColor(Color.rgb(246, 129, 33));
			menuIndex = index;
			tv_menus[menuIndex]
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									ids_p_menus[menuIndex]), null, null);

			tv_menus[menuIndex].setTextColor(Color.WHITE);

			// Going back to tab 0 gives an empty title, since slot 0 of menu_name_array is never
			// filled.
			titleText = menu_name_array[menuIndex];

			setBaseTitle();
			loadViewLayout(index);
		}
	}

	/**
	 * Hook called after each tab change with the new index; it is empty here, so subclasses
	 * override it to load their content.
	 */
	protected void loadViewLayout(int index) {

	}

	protected void leftImageClick() {

	}

	protected void rightImageClick() {

	}

	// ///////////////// 消息处理 ////////////////////

	/**
	 * 设置顶部标题
	 * 
	 */
	public void setBaseTitle() {
		if (main_top_title != null) {
			main_top_title.setText(titleText);
		}
	}

	/**
	 * 加载未读消息
	 * 
	 */
	protected void loadNews() {
		// The count is read off the UI thread; any exception leaves it at 0, which hides the
		// badge.
		new Thread() {
			public void run() {
				super.run();
				int pushCount = 0;
				try {
					ArrayList<DocInfo> pushInfoList = Services.docMng
							.getPushInfoList();
					pushCount = pushInfoList.size();
				} catch (Exception e) {

				}
				Message msg = new Message();
				msg.arg1 = pushCount;
				msg.what = CustomLoginConfig.LOGIN_CLIENT_PUSH_MESSAGE_CODE;
				// Sending through the handler moves the result onto the main thread, where the
				// TextView may be changed.
				customLoginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there.
	 */
	private Handler customLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CustomLoginConfig.LOGIN_CLIENT_PUSH_MESSAGE_CODE) {
				if (main_top_count != null) {
					main_top_count.setText(String.valueOf(msg.arg1));
					// The badge shows only for a positive count; at zero it is invisible but keeps
					// its place in the layout.
					if (msg.arg1 > 0) {
						main_top_count.setVisibility(View.VISIBLE);
					} else {
						main_top_count.setVisibility(View.INVISIBLE);
					}

				}
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_id_main_layout_cover:
			// Each tap on the cover advances a three-step guide: image one goes to image two,
			// image two goes to image three, and then the whole cover hides. Image one is made
			// visible again at that point, so the guide restarts if the cover is shown later.
			if (img_cover_one.getVisibility() == View.VISIBLE) {
				img_cover_one.setVisibility(View.GONE);
				img_cover_two.setVisibility(View.VISIBLE);
			} else if (img_cover_two.getVisibility() == View.VISIBLE) {
				img_cover_two.setVisibility(View.GONE);
				if(addmenuRelative != null){
					// Image three is pushed down below addmenuRelative: its padding is the top of
					// addmenuRelative within its parent plus 50 converted by Utils.getRealPixel.
					// For example, a top of 400 and a converted value of 75 give a top padding of
					// 475. When addmenuRelative is null, any earlier padding stays.
					int addmenuheight = addmenuRelative.getTop();
					int paddingSize = Utils.getRealPixel(50);
					int top = addmenuheight+paddingSize;
					img_cover_three.setPadding(0, top, 0, 0);
				}
				img_cover_three.setVisibility(View.VISIBLE);
			} else {
				flay_cover.setVisibility(View.GONE);
				img_cover_one.setVisibility(View.VISIBLE);
				img_cover_three.setVisibility(View.GONE);
			}
			break;
		case R.id.id_menu_item0:
			changeMenuFocus(MENU_0, v);
			break;
		case R.id.id_menu_item1:
			changeMenuFocus(MENU_1, v);
			break;
		case R.id.id_menu_item2:
			changeMenuFocus(MENU_2, v);
			break;
		case R.id.id_menu_item3:
			changeMenuFocus(MENU_3, v);
			break;
		case R.id.id_menu_item4:
			changeMenuFocus(MENU_4, v);
			break;
		default:
			break;
		}

	}
}
