/*
 * Shows a nested level of the menu tree taken from the intent extra "menutwo", reusing the first
 * level's layout and row style. init fills the shared dataItems list from the item's subMenuArray
 * and sets the header title from its name, then attaches MainMenuTwoAdapter, which renders the
 * rows from that list. A tapped row with children starts another instance of this same activity
 * with that row as "menutwo", so any depth of menu is walked one screen per level. A row with no
 * children goes to CusloginUtil.processOpenMenu.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

public class LoginMainMenuTwoActivity extends Activity {
	private TextView cuslogin_header_title = null;
	private RelativeLayout cuslogin_header_left = null;
	private MainMenuTwoAdapter dataAdapter = null;
	private ListView dataList = null;
	/**
	 * Children of the menu item shown on this screen, filled once in init. The adapter and
	 * openSubMenuActivity both index into this list by row position.
	 */
	private ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<CustomLoginSubMemuItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_mainmenuone);
		// init must follow setContentView because every view it looks up lives in that layout.
		init();
	}

	private void init() {
		cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
		cuslogin_header_left = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		if (cuslogin_header_left != null) {
			cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					back();
				}
			});
		}
		Intent it = getIntent();
		if (it != null) {
			// The "menutwo" extra is expected to hold a CustomLoginSubMemuItem. Its children
			// become this screen's rows.
			CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem) getIntent().getSerializableExtra("menutwo");

			setMenuOneTitle(submenus.name);
			dataItems.addAll(submenus.subMenuArray);
		}

		dataList = (ListView) findViewById(R.id.menuone_list);
		dataAdapter = new MainMenuTwoAdapter(this);
		dataList.setAdapter(dataAdapter);
		// No divider is drawn; the position-based backgrounds in getView separate the rows
		// instead.
		dataList.setDivider(null);
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is disabled only while openSubMenuActivity runs and is enabled again as
				// soon as it returns.
				view.setEnabled(false);
				openSubMenuActivity(position);
				view.setEnabled(true);
			}

		});
	}

	/**
	 * Closes only this level. Each deeper level is its own activity, so back goes up one step in
	 * the tree.
	 */
	private void back() {
		finish();
	}

	private void setMenuOneTitle(String value) {
		if (cuslogin_header_title != null) {
			cuslogin_header_title.setText(value);
		}
	}

	private void openSubMenuActivity(int position) {
		// Out-of-range positions do nothing.
		if (position >= 0 && position < dataItems.size()) {
			CustomLoginSubMemuItem subitem = dataItems.get(position);
			if (subitem.subMenuArray.size() > 0) {
				// Starts a fresh instance of this class for the child, so each further level
				// stacks one more screen.
				Intent intent = new Intent(this, LoginMainMenuTwoActivity.class);
				intent.putExtra("menutwo", subitem);
				startActivity(intent);
			} else {
				// A row without children is handed over together with this activity as the
				// context.
				CusloginUtil.processOpenMenu(subitem, this);
			}
		}
	}

	private class MenuTwoHolder {
		public RelativeLayout menuoneTopRelative = null;
		public RelativeLayout menuoneRelative = null;
		public RelativeLayout menuoneBottomRelative = null;
		public TextView menuoneTextView = null;
		public ImageView leftImageHome = null;
		public ImageView rightImageView = null;
		public ImageView noticemsgImageView = null;
	}

	class MainMenuTwoAdapter extends BaseAdapter {
		private Context mContext = null;

		public MainMenuTwoAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return dataItems.size();
		}

		public Object getItem(int position) {
			return dataItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated and given a holder only when no recycled view is passed in; a recycled
		 * view brings its holder on its tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuTwoHolder holder;
			if (convertView == null) {
				holder = new MenuTwoHolder();

				convertView = LinearLayout.inflate(mContext, R.layout.cuslogin_mainmenuone_item, null);
				holder.menuoneTopRelative = (RelativeLayout) convertView.findViewById(R.id.menuoneTopRelative);
				holder.menuoneRelative = (RelativeLayout) convertView.findViewById(R.id.menuoneRelative);
				holder.menuoneBottomRelative = (RelativeLayout) convertView.findViewById(R.id.menuoneBottomRelative);

				holder.menuoneTextView = (TextView) convertView.findViewById(R.id.menuoneTextView);
				holder.leftImageHome = (ImageView) convertView.findViewById(R.id.menuoneLeftImageView);
				holder.rightImageView = (ImageView) convertView.findViewById(R.id.menuoneRightImageView);
				holder.noticemsgImageView = (ImageView) convertView.findViewById(R.id.noticemsgImageView);
				convertView.setTag(holder);
			} else {
				holder = (MenuTwoHolder) convertView.getTag();
			}
			if (position < dataItems.size()) {

				CustomLoginSubMemuItem submenu = dataItems.get(position);
				if (holder != null && holder.menuoneTextView != null) {
					String name = submenu.name;
					holder.menuoneTextView.setText(name);
				}

				// The background and spacer settings are written in every branch so a recycled row
				// never keeps another position's shape. For 4 items: position 0 is top, positions
				// 1 and 2 satisfy 1..4-2 and are middle, and position 3 is bottom. A single row
				// uses the default background with both spacers visible.
				if (dataItems.size() == 1) {
					holder.menuoneTopRelative.setVisibility(View.VISIBLE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
					holder.menuoneBottomRelative.setVisibility(View.VISIBLE);
				} else if (position == 0) {// 第一行

					holder.menuoneTopRelative.setVisibility(View.VISIBLE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
					holder.menuoneBottomRelative.setVisibility(View.GONE);
				} else if ((position >= 1) && (position <= dataItems.size() - 2)) {// 中间
					holder.menuoneTopRelative.setVisibility(View.GONE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
					holder.menuoneBottomRelative.setVisibility(View.GONE);
				} else if (position == dataItems.size() - 1) {// 最后一行
					holder.menuoneTopRelative.setVisibility(View.GONE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
					holder.menuoneBottomRelative.setVisibility(View.VISIBLE);
				}

				if (holder != null && holder.leftImageHome != null) {
					Drawable iconDrawable;
					StringBuffer iconPath = new StringBuffer();
					// Path is file root + "apps/" + specifiedAppid_ + "/image/" + icon. When no
					// drawable comes back, the default icon is shown.
					iconDrawable = FileUtil.getDrawable(iconPath
							.append(Global.getGlobal().getFileRootPath())
							.append("apps").append("/").append(Global.getGlobal().specifiedAppid_).append("/image/")
							.append(submenu.icon).toString(),mContext);
					if (iconDrawable != null) {
						holder.leftImageHome.setImageDrawable(iconDrawable);
					} else {
						holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
					}
				}

				if (holder != null && holder.rightImageView != null) {

					int subCount = submenu.subMenuArray.size();
					// INVISIBLE keeps the arrow's width, so row text lines up whether or not an
					// item has children.
					if (subCount == 0) {//没下级
						holder.rightImageView.setVisibility(View.INVISIBLE);
					} else {
						holder.rightImageView.setVisibility(View.VISIBLE);
					}
				}
				if (holder != null && holder.noticemsgImageView != null) {
					// Only the exact string "1" shows the badge; null or anything else hides it.
					if ("1".equals(submenu.isnew)) {
						holder.noticemsgImageView.setVisibility(View.VISIBLE);
					} else {
						holder.noticemsgImageView.setVisibility(View.INVISIBLE);
					}
				}
			}

			return (convertView);
		}

	}
}
