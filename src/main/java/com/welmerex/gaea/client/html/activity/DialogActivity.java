/*
 * Shows a translucent list of menu captions, taking the menu data and its owning page from
 * ParamStack, popped object first and then page. Items with a submenu get an arrow. Tapping one
 * pushes the submenu and the page in the same order and opens a fresh DialogActivity in place of
 * this one. Tapping a leaf with a non-blank onclick builds a link from its target and onclick,
 * lets the page open it against the top activity, and closes.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class DialogActivity extends Activity {

	private HtmlPage page_ = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locks to portrait unless the global settings allow landscape.
		if(!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.customdialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		// 0.9 alpha leaves the popup window slightly see-through.
		lp.alpha = 0.9f; 
        getWindow().setAttributes(lp);
		
		ListView list = (ListView)findViewById(R.id.customlist);
		menuDatas = (ArrayList<MenuBarView.MainMenuData>)ParamStack.popObj();
		page_ = ParamStack.popPage();

		// When nothing was on the stack, no adapter is set and the list stays empty.
		if(menuDatas != null)
		{
			list.setAdapter(new MainMenuAdapter(DialogActivity.this));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// A submenu replaces this activity with a new one rather than swapping the
					// adapter contents.
					if(menuDatas.get(arg2).subMenuDatas != null)
					{
						ParamStack.pushObj(menuDatas.get(arg2).subMenuDatas);
						ParamStack.pushPage(page_);
						Intent it = new Intent(DialogActivity.this, DialogActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						DialogActivity.this.finish();
					}
					else
					{
						// A blank onclick only closes the popup; a link that fails to parse closes
						// it as well.
						if(!"".equals(menuDatas.get(arg2).onclick_.trim()))
						{
							AttributeLink link = Utils.linkHref(menuDatas.get(arg2).target_, menuDatas.get(arg2).onclick_);
							if(link != null)
							{
							    Context context= AppActivityManager.getTopActivity();  //将context 指向当前的顶层Activity
								page_.handleLinkOpen(link, null, false, (Activity)context);
							}
						}
						DialogActivity.this.finish();
					}
				}
				
			});
		}
	}

	private ArrayList<MenuBarView.MainMenuData> menuDatas;

	public class MainMenuAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return menuDatas.size();
		}

		public Object getItem(int position) {
			return menuDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			View view = mInflater.inflate(R.layout.settingitem, null);
			TextView v = (TextView)view.findViewById(R.id.menuitem);
			v.setGravity(Gravity.CENTER);
			v.setText(menuDatas.get(position).caption_);
			// The arrow is drawn on the right to mark items that open a submenu.
			if(menuDatas.get(position).subMenuDatas!=null)
			{
				Drawable d = getResources().getDrawable(R.drawable.sub_menu_arrow);
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			}
			return view;

		}

	}

}
