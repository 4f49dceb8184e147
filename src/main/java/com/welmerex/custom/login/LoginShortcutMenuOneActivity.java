/*
 * Second level of the shortcut menu. It takes the item passed in the "shortcutone" extra, shows
 * the item's name as the title, and lists the item's children. Rows use the same layout as the
 * first level and the same toggle logic for shortcuts. Rows with children of their own open
 * LoginShortcutMenuTwoActivity with the "shortcuttwo" extra. Icons are loaded from the file root
 * through FileUtil.getDrawable.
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
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName LoginShortcutMenuOneActivity
 * @Description 快捷功能
 */
public class LoginShortcutMenuOneActivity extends Activity {
	private RelativeLayout cuslogin_header_left = null;
	private TextView cuslogin_header_title = null;
	private ShortcutMenuOneAdapter dataAdapter = null;
	private ListView dataList = null;
	/**
	 * This holds the children of the passed item. It is filled before the adapter is attached, and
	 * the adapter reads it directly.
	 */
	protected ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_shortcut);
		init();
	}

	private void init() {
		cuslogin_header_left = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);

		Intent it = getIntent();
		// Expects the "shortcutone" extra set by LoginShortcutActivity. Its name and subMenuArray
		// are used without a null check.
		if (it != null) {
			CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem) getIntent().getSerializableExtra("shortcutone");
			setShortcutTitle(submenus.name);
			dataItems.clear();
			// The children are copied into this screen's own list, so rebinding reads from this
			// list and not from the passed item.
			dataItems.addAll(submenus.subMenuArray);
		}
		
		dataList = (ListView) findViewById(R.id.shortcut_list);
		dataAdapter = new ShortcutMenuOneAdapter(this);
		dataList.setAdapter(dataAdapter);
		dataList.setDivider(null);

		loadClickListener();
	}

	/**
	 * The header button just finishes this screen, with no setResult call. Unlike the first
	 * screen, the back key is not overridden here.
	 */
	public void loadClickListener() {
		if (cuslogin_header_left != null) {
			cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginShortcutMenuOneActivity.this.finish();
				}
			});
		}
		if (dataList != null) {
			dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openSubMenuActivity(position);
				}
			});
		}

	}

	/**
	 * Positions outside the list are ignored, and leaf items do nothing on a row tap; only items
	 * with children lead to the next level.
	 */
	private void openSubMenuActivity(int position) {
		if (position < 0 || position >= dataItems.size()) {
			return;
		}
		CustomLoginSubMemuItem subitem = dataItems.get(position);

		if (subitem.subMenuArray.size() > 0) {
			Intent intent = new Intent(this, LoginShortcutMenuTwoActivity.class);
			intent.putExtra("shortcuttwo", subitem);

			startActivity(intent);
		}
	}

	/**
	 * The title is set only if the header view was found in the layout.
	 */
	private void setShortcutTitle(String value) {
		if (cuslogin_header_title != null) {
			cuslogin_header_title.setText(value);
		}
	}

	class ShortcutMenuOneAdapter extends BaseAdapter {
		private Context mContext;

		public ShortcutMenuOneAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return dataItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds a recycled or new row. Visibility and background are set in every branch, so
		 * leftover state from the previous item is overwritten.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShortcutMenuOneHolder holder;
			if (convertView == null) {
				holder = new ShortcutMenuOneHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.cuslogin_shortcut_item, null);

				holder.shortcutTopRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutTopRelative);
				holder.shortcutRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutRelative);
				holder.shortcutBottomRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutBottomRelative);
				holder.shortcutTextView = (TextView) convertView.findViewById(R.id.shortcutTextView);
				holder.shortcutRightImageView1 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView1);
				holder.shortcutRightImageView2 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView2);
				holder.leftImageHome = (ImageView) convertView.findViewById(R.id.shortcutLeftImageView);
				convertView.setTag(holder);
			} else {
				holder = (ShortcutMenuOneHolder) convertView.getTag();
			}

			if (position < dataItems.size()) {
				final CustomLoginSubMemuItem submenu = dataItems.get(position);
				if (holder != null && holder.shortcutTextView != null) {
					String name = submenu.name;
					holder.shortcutTextView.setText(name);
				}
				if (submenu.subMenuArray.size() > 0) {
					holder.shortcutRightImageView1.setVisibility(View.VISIBLE);
					holder.shortcutRightImageView2.setVisibility(View.GONE);

				} else {
					holder.shortcutRightImageView1.setVisibility(View.GONE);
					holder.shortcutRightImageView2.setVisibility(View.VISIBLE);
					
					// The stored state is captured for the click listener. notifyDataSetChanged
					// after a toggle rebinds the row, so the icon and the captured value stay in
					// step.
					final boolean isExisted = CustomLoginGlobal.getGlobal().isShowShortcut(mContext, submenu.id);

					if(isExisted) {
						holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_on);
					} else {
						holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_off);
					}
					
					holder.shortcutRightImageView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Forced items show a toast and keep their stored state.
							if(submenu.force) {
								Toast.makeText(LoginShortcutMenuOneActivity.this, "此快捷菜单不允许删除！", Toast.LENGTH_SHORT).show();
							} else {
								if(isExisted) {
									CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, false);
								} else {
									CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, true);
								}
								ShortcutMenuOneAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}
				// With 3 items, position 0 gets the top shape, 1 the middle shape and 2 the bottom
				// shape. Spacers appear above the first row and below the last. A lone item gets
				// the default shape with both spacers.
				if(dataItems.size() == 1) {
					holder.shortcutTopRelative.setVisibility(View.VISIBLE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
					holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				}else if (position == 0) {
					holder.shortcutTopRelative.setVisibility(View.VISIBLE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
					holder.shortcutBottomRelative.setVisibility(View.GONE);
				} else if (position >= 1 && position <= dataItems.size() - 2) {
					holder.shortcutTopRelative.setVisibility(View.GONE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
					holder.shortcutBottomRelative.setVisibility(View.GONE);
				} else if (position == dataItems.size() - 1) {
					holder.shortcutTopRelative.setVisibility(View.GONE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
					holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				}

				if (holder != null && holder.leftImageHome != null) {
					StringBuffer iconPath = new StringBuffer();
					// The path is file root + "apps/" + specifiedAppid_ + "/image/" + icon, built
					// the same way as on the first screen, and passed with the context to
					// FileUtil.
					Drawable iconDrawable = FileUtil.getDrawable(
							iconPath.append(Global.getGlobal().getFileRootPath()).append("apps").append("/")
									.append(Global.getGlobal().specifiedAppid_).append("/image/").append(submenu.icon)
									.toString(),
							mContext);
					// When no drawable is returned, the default icon is shown.
					if (iconDrawable != null) {
						holder.leftImageHome.setImageDrawable(iconDrawable);
					} else {
						holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
					}
				}
			}
			
			return convertView;
		}
	}

	/**
	 * Cached child views of one row, stored in the row's tag.
	 */
	private class ShortcutMenuOneHolder {
		public RelativeLayout shortcutTopRelative = null;
		public RelativeLayout shortcutRelative = null;
		public RelativeLayout shortcutBottomRelative = null;
		public TextView shortcutTextView = null;
		public ImageView shortcutRightImageView1 = null;
		public ImageView shortcutRightImageView2 = null;
		public ImageView leftImageHome = null;
	}
}
