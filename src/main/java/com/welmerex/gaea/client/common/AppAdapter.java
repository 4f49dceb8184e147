/*
 * Binds one of the shared AppManager lists, chosen by a type code, to the rows of a list view,
 * with one row per WidgetItem. The constructor registers an observer, so any change the manager
 * reports calls notifyDataSetChanged and the list rebinds. getView fills each row from the item's
 * name, versions, icon and setupStatus, and shows the action buttons that match the status.
 * Tapping the icon or the row toggles that row's operation panel and closes the panel opened last.
 * The setup, update and sync buttons run AppManager.addWidget, and the uninstall button goes
 * through the engine's current app responder.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

public class AppAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AppManager mWidgetManager;
    /**
     * An AppManager type code such as INSTALLED_WIDGET or SERVICE_WIDGET, passed to size and get
     * to choose which of the manager's lists this adapter shows.
     */
    private int widgetType;
    /**
     * AppManager holds observers only through weak references, so this field is what keeps the
     * observer reachable; without it the observer could be collected and the adapter would stop
     * refreshing.
     */
    private MyDataSetObserver mObserver;
    /**
     * The operation panel opened by the last tap, shared by every row's listeners so that opening
     * one row's panel can close another's.
     */
    private LinearLayout lastAppOperate;

    public AppAdapter(Context c, int type) {
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWidgetManager = AppManager.getInstance();
        widgetType = type;
        mObserver = new MyDataSetObserver();
        mWidgetManager.addObserver(mObserver);
    }

    @Override
    public int getCount() {
        // AppManager.size returns 0 for a type code it does not recognise, so such an adapter
        // shows no rows.
        return mWidgetManager.size(widgetType);
    }

    @Override
    public Object getItem(int position) {
        // AppManager.get returns the list's first item for a position outside the list.
        return mWidgetManager.get(position, widgetType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
    	// The holder is kept as the view's tag, so a recycled convertView skips all the
    	// findViewById lookups.
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.widget_item, null);
        	holder = new ViewHolder();
        	
        	holder.applist = (LinearLayout)convertView.findViewById(R.id.widget_view_app);
        	holder.appOperate = (LinearLayout)convertView.findViewById(R.id.widget_view_operate);
        	holder.appSetup = (ImageView)convertView.findViewById(R.id.widget_view_operate_setup);
        	holder.appSetuped = (ImageView)convertView.findViewById(R.id.widget_view_operate_setuped);
        	holder.appUpdate = (ImageView)convertView.findViewById(R.id.widget_view_operate_update);
        	holder.appSync = (ImageView)convertView.findViewById(R.id.widget_view_operate_sync);
        	holder.appUninstall = (ImageView)convertView.findViewById(R.id.widget_view_operate_uninstall);
        	holder.appUninstallDisable = (ImageView)convertView.findViewById(R.id.widget_view_operate_uninstall_disable);
        	holder.appDetail = (ImageView)convertView.findViewById(R.id.widget_view_operate_detail);
        	holder.appArrow = (ImageView)convertView.findViewById(R.id.widget_arrow);
        	holder.leftIcon = (ImageView) convertView.findViewById(R.id.widget_icon);
            holder.name = (TextView) convertView.findViewById(R.id.widget_name);
            holder.version = (TextView) convertView.findViewById(R.id.widget_dataversion);
            holder.setup = (TextView) convertView.findViewById(R.id.widget_setup);

            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // The item is final so the listeners created below act on the item bound here; they are
        // replaced on every bind, so a recycled row acts on its new item.
        final WidgetItem s = mWidgetManager.get(position, widgetType);
        // Each bind starts with the panel collapsed, so a recycled row does not show a panel that
        // was opened for another item.
        holder.appOperate.setVisibility(View.GONE);
        holder.name.setText(s.name);
        // When serverVersion is empty the row shows srvVersion instead, joined to the date by one
        // space.
        if(s.serverVersion.length() == 0){
        	holder.version.setText(s.date + " " + s.srvVersion);
        }else{
        	holder.version.setText(s.date + " " + s.serverVersion);
        }
        Drawable d = FileUtil.getDrawable(s.icon, convertView.getContext());

        // Status 1 (not set up) shows the default picture even if an icon loads; other statuses
        // fall back to it only when FileUtil.getDrawable returns null.
        if(s.setupStatus == 1 || d==null){
        	holder.leftIcon.setImageResource(R.drawable.default_desktopview);
        } else {
        	holder.leftIcon.setImageDrawable(d);
        }
        
        // Each status from 1 to 5 sets the label and shows exactly one of setup, setuped, update
        // or sync, plus either the active uninstall button or its disabled form (only for status
        // 1).
        if(s.setupStatus == 3){
        	// setuped
        	holder.setup.setText(convertView.getContext().getString(R.string.setuped));
        	holder.appSetup.setVisibility(View.GONE);
        	holder.appSetuped.setVisibility(View.VISIBLE);
        	holder.appUpdate.setVisibility(View.GONE);
        	holder.appSync.setVisibility(View.GONE);
        	holder.appUninstall.setVisibility(View.VISIBLE);
        	holder.appUninstallDisable.setVisibility(View.GONE);
        }else if(s.setupStatus == 4){
        	// local setuped
        	holder.setup.setText(convertView.getContext().getString(R.string.localsetuped));
        	holder.appSetup.setVisibility(View.GONE);
        	holder.appSetuped.setVisibility(View.VISIBLE);
        	holder.appUpdate.setVisibility(View.GONE);
        	holder.appSync.setVisibility(View.GONE);
        	holder.appUninstall.setVisibility(View.VISIBLE);
        	holder.appUninstallDisable.setVisibility(View.GONE);
        }else if(s.setupStatus == 2){
        	// need update
        	holder.setup.setText(convertView.getContext().getString(R.string.needupdate));
        	holder.appSetup.setVisibility(View.GONE);
        	holder.appSetuped.setVisibility(View.GONE);
        	holder.appUpdate.setVisibility(View.VISIBLE);
        	holder.appSync.setVisibility(View.GONE);
        	holder.appUninstall.setVisibility(View.VISIBLE);
        	holder.appUninstallDisable.setVisibility(View.GONE);
        }else if(s.setupStatus == 1){
        	// unsetup
        	holder.setup.setText(convertView.getContext().getString(R.string.unsetup));
        	holder.appSetup.setVisibility(View.VISIBLE);
        	holder.appSetuped.setVisibility(View.GONE);
        	holder.appUpdate.setVisibility(View.GONE);
        	holder.appSync.setVisibility(View.GONE);
        	holder.appUninstall.setVisibility(View.GONE);
        	holder.appUninstallDisable.setVisibility(View.VISIBLE);
        }else if (s.setupStatus == 5) {
        	 holder.setup.setText(convertView.getContext().getString(R.string.needsync));
        	 holder.appSetup.setVisibility(View.GONE);
         	holder.appSetuped.setVisibility(View.GONE);
         	holder.appUpdate.setVisibility(View.GONE);
         	holder.appSync.setVisibility(View.VISIBLE);
         	holder.appUninstall.setVisibility(View.VISIBLE);
         	holder.appUninstallDisable.setVisibility(View.GONE);
		}
        
        // Tapping the icon or the row runs the same toggle: hide the last opened panel if it
        // belongs to another row and is visible, flip this row's panel, then remember it.
        holder.leftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without the identity check, tapping the row whose panel is open would hide it
				// here and the toggle below would show it again.
				if(lastAppOperate != null && lastAppOperate != holder.appOperate && 
						lastAppOperate.getVisibility() == View.VISIBLE){
					lastAppOperate.setVisibility(View.GONE);
				}
			
				if(holder.appOperate.getVisibility() != View.VISIBLE){
					holder.appOperate.setVisibility(View.VISIBLE);
				}else{
					holder.appOperate.setVisibility(View.GONE);
				}
				lastAppOperate = holder.appOperate;
			}
		});
        
        // Returning false lets the touch go on to the click listener above; this listener only
        // swaps the icon background.
        holder.leftIcon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					holder.leftIcon.setBackgroundResource(R.drawable.list_selector_background_pressed);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					if(holder.leftIcon.isSelected()){
						holder.leftIcon.setBackgroundResource(R.drawable.list_selector_background_focus);
					}else{
						holder.leftIcon.setBackgroundColor(Color.TRANSPARENT);
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(holder.leftIcon.isSelected()){
						holder.leftIcon.setBackgroundResource(R.drawable.list_selector_background_focus);
					}else{
						holder.leftIcon.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				return false;
			}
		});
        
        
        holder.applist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lastAppOperate != null && lastAppOperate != holder.appOperate && 
						lastAppOperate.getVisibility() == View.VISIBLE){
					lastAppOperate.setVisibility(View.GONE);
				}
			
				if(holder.appOperate.getVisibility() != View.VISIBLE){
					holder.appOperate.setVisibility(View.VISIBLE);
				}else{
					holder.appOperate.setVisibility(View.GONE);
				}
				lastAppOperate = holder.appOperate;
			}
		});
        
        holder.appArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        holder.appDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        // Setup, update and sync all run AppManager.addWidget with the item's serverVersion; the
        // status chosen above decides which of these buttons is visible.
        holder.appSetup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWidgetManager.addWidget(s.id, s.serverVersion, v.getContext());
			}
		});
        
        holder.appUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWidgetManager.addWidget(s.id, s.serverVersion, v.getContext());
			}
		});
        
        holder.appSync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWidgetManager.addWidget(s.id, s.serverVersion, v.getContext());
			}
		});
        
        holder.appUninstall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uninstall goes through the responder returned by
				// EngineUtils.getCurrentAppResponder, passing the item's id and serverVersion.
				EngineUtils.getCurrentAppResponder(v.getContext()).uninstallApp(s.id, s.serverVersion, true, null, v.getContext());
			}
		});

        return convertView;
    }

	/**
	 * Holds a row's child views; one holder is made per inflated row and kept in its tag.
	 */
	private static class ViewHolder {
		LinearLayout applist;
		LinearLayout appOperate;
		ImageView appSetup;
		ImageView appSetuped;
		ImageView appUpdate;
		ImageView appSync;
		ImageView appUninstall;
		ImageView appUninstallDisable;
		ImageView appDetail;
		ImageView appArrow;
       ImageView leftIcon;
       TextView name;
       TextView version;
       TextView setup;
	}

    /**
     * Forwards the manager's callbacks to this adapter's own notify methods;
     * AppManager.notifyObservers only ever calls onChanged, and does so on the main thread.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
        	notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
        	notifyDataSetInvalidated();
        }
    }
}
