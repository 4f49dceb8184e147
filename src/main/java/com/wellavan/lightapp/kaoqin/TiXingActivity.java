/*
 * Settings screen for the attendance reminders. onCreate loads TiXingSettingInfo from preferences
 * and shows each flag as an on/off switch image. Taps and dialogs change only the in-memory
 * object; Save checks that weekdays are chosen, writes the settings, sets the alarms again through
 * NotificationReceiver.setCheckNotication and closes the screen. Back closes it without saving.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.view.ListSelectDialog;

public class TiXingActivity extends Activity implements View.OnClickListener{

	private ImageView checkin, checkout;
	private ImageView soundcheck, vibcheck;
	private TextView mins, days;
	private RelativeLayout checklay, daylay;
	/**
	 * The chosen index plus one is stored as checktype, so the three options map to 1, 2 and 3.
	 */
	private CharSequence[] minitems = {"提前5分钟", "提前10分钟", "提前15分钟"};
	private CharSequence[] dayitems = {"周一","周二","周三","周四","周五","周六","周日"};
	/**
	 * Runs parallel to dayitems starting at Monday: index i maps to check(i+1)day in the settings.
	 */
	private boolean[] daychoice = new boolean[dayitems.length];
	private TiXingSettingInfo setinfo;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_tixing);
		initTopBarView();
		// Settings must be loaded before initView, which reads every flag from them.
		setinfo = TiXingSettingInfo.readFromPerference(this);
		initView();
	}
    
	//初始化topbar布局
	private void initTopBarView(){
		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		TextView title = (TextView) findViewById(R.id.wq_kaoqin_info);
		title.setText("考勤提醒");
		TextView kq_right = (TextView) findViewById(R.id.wq_kaoqin_right);
		kq_right.setText("保存");
		kq_right.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When either reminder is on, an empty weekday label blocks the save.
				if((setinfo.checkin || setinfo.checkout) && 
						"".equalsIgnoreCase(days.getText().toString())){
					Toast.makeText(TiXingActivity.this, "提醒工作日不能为空!", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					// The write comes before scheduling because setCheckNotication reads the
					// settings back from preferences.
					setinfo.writeToPerference(TiXingActivity.this);
					Toast.makeText(TiXingActivity.this, "提醒设置成功!", 
							Toast.LENGTH_SHORT).show();
					// A new receiver instance is used here only as a helper for its scheduling
					// method.
					NotificationReceiver nutil = new NotificationReceiver();
					nutil.setCheckNotication(TiXingActivity.this);
					finish();
				}
			}
		});
	}

	private void initView(){
		checkin = (ImageView) findViewById(R.id.checkin_tixing);
		if(setinfo.checkin){
			checkin.setImageResource(R.drawable.switch_on);
		}else{
			checkin.setImageResource(R.drawable.switch_off);
		}
		checkout = (ImageView) findViewById(R.id.checkout_tixing);
		if(setinfo.checkout){
			checkout.setImageResource(R.drawable.switch_on);
		}else{
			checkout.setImageResource(R.drawable.switch_off);
		}
		soundcheck = (ImageView) findViewById(R.id.wq_tixing_sound);
		if(setinfo.sound){
			soundcheck.setImageResource(R.drawable.switch_on);
		}else{
			soundcheck.setImageResource(R.drawable.switch_off);
		}
		vibcheck = (ImageView) findViewById(R.id.wq_tixing_vib);
		if(setinfo.viberate){
			vibcheck.setImageResource(R.drawable.switch_on);
		}else{
			vibcheck.setImageResource(R.drawable.switch_off);
		}
		mins = (TextView) findViewById(R.id.wq_tixing_mins);
		mins.setText(setinfo.getMinsInfo());
		days = (TextView) findViewById(R.id.wq_tixing_day5);
		days.setText(setinfo.getDaysInfo());
		setinfo.getDaychoice(daychoice);
		checklay = (RelativeLayout) findViewById(R.id.wq_tixing_lay2);
		daylay = (RelativeLayout) findViewById(R.id.wq_tixing_lay6);
		checkin.setOnClickListener(this);
		checkout.setOnClickListener(this);
		soundcheck.setOnClickListener(this);
		vibcheck.setOnClickListener(this);
		checklay.setOnClickListener(this);
		daylay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkin_tixing:
			setinfo.checkin = !setinfo.checkin;
			if(setinfo.checkin){
				checkin.setImageResource(R.drawable.switch_on);
			}else{
				checkin.setImageResource(R.drawable.switch_off);
			}
			break;
		case R.id.wq_tixing_lay2:
			// The lead-time dialog opens only while the check-in reminder is on.
			if(setinfo.checkin)
				createMinsDialog();
			break;
		case R.id.checkout_tixing:
			setinfo.checkout = !setinfo.checkout;
			if(setinfo.checkout){
				checkout.setImageResource(R.drawable.switch_on);
			}else{
				checkout.setImageResource(R.drawable.switch_off);
			}
			break;
		case R.id.wq_tixing_lay6:
			createDaysDialog();
			break;
		case R.id.wq_tixing_sound:
			setinfo.sound = !setinfo.sound;
			if(setinfo.sound){
				soundcheck.setImageResource(R.drawable.switch_on);
			}else{
				soundcheck.setImageResource(R.drawable.switch_off);
			}
			break;
		case R.id.wq_tixing_vib:
			setinfo.viberate = !setinfo.viberate;
			if(setinfo.viberate){
				vibcheck.setImageResource(R.drawable.switch_on);
			}else{
				vibcheck.setImageResource(R.drawable.switch_off);
			}
			break;
		default:
			break;
		}
	}
	
	private void createMinsDialog(){
        ListSelectDialog builder = new ListSelectDialog(this);
        builder.setTitle("请选择");
        // Preselects the stored index. Picking index 1 ("提前10分钟") shows that label and sets
        // checktype to 2.
        builder.setSingleChoiceItems(minitems, setinfo.getIndexSelectMins(), 
        	new DialogInterface.OnClickListener() {
        		@Override
				public void onClick(DialogInterface dialog, int which) {
        			mins.setText(minitems[which]);
        			setinfo.checktype = which+1;
        			dialog.dismiss();
        		}
        	});
        builder.show();
	}
	
	private void createDaysDialog(){
		// daychoice is reloaded from the settings each time the dialog opens, so ticks from a
		// cancelled dialog are thrown away.
		setinfo.getDaychoice(daychoice);
		final ListSelectDialog builder = new ListSelectDialog(this);
		builder.setTitle("请选择");
		builder.setMultiChoiceItems(dayitems, daychoice, 
			new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, 
				boolean isChecked) {
				// Ticks change only daychoice; the settings change when the user confirms.
				daychoice[which] = isChecked;
			}
		});
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.dismiss();
				}
			});
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a comma list of the chosen days; choosing Monday and Wednesday gives
				// "周一,周三," and the trailing comma is then cut off. With no day chosen the label
				// becomes empty, which Save rejects.
				String s = "";
				for(int i=0; i<dayitems.length; i++){
					if(daychoice[i]) s += dayitems[i]+",";
				}
				setinfo.check1day = daychoice[0];
				setinfo.check2day = daychoice[1];
				setinfo.check3day = daychoice[2];
				setinfo.check4day = daychoice[3];
				setinfo.check5day = daychoice[4];
				setinfo.check6day = daychoice[5];
				setinfo.check7day = daychoice[6];
				// Even a single day is three characters with its comma, so any selection gets
				// trimmed.
				if(s.length()>2)
					days.setText(s.substring(0, s.length()-1));
				else days.setText(s);
			}
		});
		builder.show();
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	private void onBack(){
		finish();
	}
}
