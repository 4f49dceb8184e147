/*
 * A titled dialog that lists items in single-choice radio mode or multi-choice checkbox mode, with
 * optional OK and Cancel text buttons. The layout is inflated in the constructor, so every setter
 * can be called before show. Each choice setter stores the items and selection in fields, then
 * installs a fresh inner adapter that reads those fields when rows are drawn. The OK and Cancel
 * buttons get pressed-state background colors from this dialog's touch handler.
 */
package com.wellavan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

public class ListSelectDialog extends Dialog implements View.OnTouchListener{
	private ListView list;
	public LinearLayout butlay;
	private TextView tipView,okButton, cancelButton;
	private String title_;
	Context context;
	private CharSequence[] items;
	private boolean[] checkedItems;
	private int checkedindex;
	private DialogInterface.OnMultiChoiceClickListener multiListener;
	private DialogInterface.OnClickListener singleListener;
	public ListSelectDialog(Context context) {
		super(context, R.style.CustomAlertDialog);
		this.context = context;
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_list_layout);
		
		initView();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private void initView() {
		tipView = (TextView) findViewById(R.id.zl_strmainmenu);
		okButton = (TextView) findViewById(R.id.button1);
		cancelButton = (TextView) findViewById(R.id.button2);
		
		okButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);
		
		butlay = (LinearLayout) findViewById(R.id.select_list_layout);
		
		list = (ListView) findViewById(R.id.selectlistView);
		
	}
	
	public void setTitle(String title)
	{
		this.title_ = title;
		tipView.getPaint().setFakeBoldText(true);
		tipView.setText(title_);
	}
   
	/**
	 * Shows a darker gray while pressed and restores the lighter gray on release or cancel.
	 * Returning false lets the normal click listener still fire.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.rgb(230, 230, 230));
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.rgb(247, 247, 247));
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(Color.rgb(247, 247, 247));
			break;
		}
		return false;
	}
	public void show() {
		super.show();
		
	}
	
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		 TextView  text;
		 ImageView  icon;
	}
	
	/**
	 * Reads the dialog's items, checkedItems and checkedindex on each call. One of the choice
	 * setters must run before the list draws, or items is null.
	 */
	public class SelectListAdapter  extends BaseAdapter{
		private Context mContext;
		public SelectListAdapter(Context context){
			this.mContext = context; 
		}
		public int getCount() {
			 
			return  items.length ;
			
		}
		public Object getItem(int position) {
			
			return items[position];
		} 
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.alert_list_layout_item,null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(R.id.alertlisttitle);
				holder.icon = (ImageView) convertView.findViewById(R.id.alertlisticon);
			}else
				holder = (ViewHolder) convertView.getTag();
			
			holder.text.setText(items[position]);
			
			// The mode is chosen by whether a multi-choice listener is set. Without one, rows draw
			// as radio buttons against checkedindex.
			if(multiListener!=null){
				if(checkedItems[position])
					holder.icon.setImageResource(R.drawable.cuslogin_checkbox_select);
				else
					holder.icon.setImageResource(R.drawable.cuslogin_checkbox_selected);
			}else{
				if(checkedindex == position)
					holder.icon.setImageResource(R.drawable.cm_radio_on);
				else
					holder.icon.setImageResource(R.drawable.cm_radio_off);
			}
			return convertView;
		} 
	} 
	
	/**
	 * Hides the button bar, so single choice works only through item clicks.
	 */
	public void setSingleChoiceItems(CharSequence[] items, final int checkedItem, 
			DialogInterface.OnClickListener listener) {
		this.items = items;
		this.checkedindex = checkedItem;
		this.singleListener = listener;

		list.setAdapter(new SelectListAdapter(context));
		
		butlay.setVisibility(View.GONE);		
			
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					 	// Passes the clicked position to the listener. It neither changes
					 	// checkedindex nor dismisses, so the radio marks stay where they were
					 	// unless the listener acts.
					 	singleListener.onClick(ListSelectDialog.this, position);
			}
		});
		
	}
	
	public void setMultiChoiceItems(CharSequence[] items,final boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listener) {
		this.items = items;
		// Keeps the caller's array itself, so toggles below change it in place.
		this.checkedItems = checkedItems;
		this.multiListener = listener;

		list.setAdapter(new SelectListAdapter(context));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the state first, so the listener receives the new value.
				checkedItems[position] = ! checkedItems[position];
					multiListener.onClick(ListSelectDialog.this, position,checkedItems[position]);
					// Updates only the clicked row's icon directly instead of redrawing the whole
					// list.
					if(checkedItems[position])
						((ImageView)view.findViewById(R.id.alertlisticon)).setImageResource(R.drawable.cuslogin_checkbox_select);
					else
						((ImageView)view.findViewById(R.id.alertlisticon)).setImageResource(R.drawable.cuslogin_checkbox_selected);
			}
		});
		
	}

	/**
	 * The listener is called with a null dialog and -1, and the dialog stays open. A null listener
	 * leaves the button without a click handler.
	 */
	public void setNegativeButton(CharSequence text,final  DialogInterface.OnClickListener listener) {
		
		cancelButton.setText(text);
		if (listener != null){
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					listener.onClick(null, -1);
				}
			});
		}
	}
	
	public void setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
		okButton.setText(text);
		if (listener != null){
			okButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					listener.onClick(null, -1);
					// Unlike the negative button, this one dismisses after notifying the listener.
					dismiss();
				}
			});
		}
	}
}
