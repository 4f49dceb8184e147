/*
 * Edits one contact record received through intent extras and hands the edited record back to the
 * calling screen. getData reads the record and a mode flag, initView binds the widgets, and
 * initData fills them and builds the main-contact, gender and birthday pickers from the record's
 * current values. The right top-bar button validates the form through getAndCheckData and copies
 * the fields into the shared linkman object. In save mode it returns that object at once. In
 * submit mode it sends the object on a CMHttpThread, and the Handler turns the reply into a result
 * dialog that can close the screen with RESULT_OK.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqLinkmanSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanSaveEvt;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.util.RegexpUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CMContactEditActivity extends Activity  implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
	private TextView cm_topbar_tv_center;
	private TextView cm_topbar_tv_right;
	private ImageView cm_topbar_img_left;
	private EditText cm_contactedit_et_name;
	private EditText cm_contactedit_et_job;
	private EditText cm_contactedit_et_phone;
	private EditText cm_contactedit_et_tel;
	private EditText cm_contactedit_et_fax;
	private EditText cm_contactedit_et_email;
	private EditText cm_contactedit_et_remarks;
	private TextView cm_contactedit_tv_ismain;
	private TextView cm_contactedit_tv_gender;
	private TextView cm_contactedit_tv_birthday;
	
	private RelativeLayout cm_contactedit_rl_gender;
	private RelativeLayout cm_contactedit_rl_birthday;
	private RelativeLayout cm_contactedit_rl_ismain;
	
	private AlertDialog genderDialog;
	private ListView genderRadioListView;
	private GenderRadioOnClick genderRadioOnClick;
	private AlertDialog ismainDialog;
	private ListView ismainRadioListView;
	private IsmainRadioOnClick ismainRadioOnClick;
	
	/**
	 * The array order matters: the picker index is the position in this array, so index 0 is male.
	 */
	public String[] gender={"男","女"};
	/**
	 * Index 0 means not main and index 1 means main, which lines up with the is_main values "0"
	 * and "1" written in getAndCheckData.
	 */
	public String[] ismains={"否","是"};
	
    /**
     * Kept in sync by IsmainRadioOnClick and turned into is_main only when the form passes
     * validation.
     */
    private boolean ismain;// 是否主联系人
	
	private Handler handler;
	
	private String cmRspLinkmanSaveEvtCode;// save code
	private String cmRspLinkmanSaveEvtMessage;// save message
	
	private CMLinkmanInfo linkman;// 联系人对象
	
	/**
	 * Any value other than 0 or 1 leaves the right button with its layout text, and clicking it
	 * then does nothing.
	 */
	private int comefrom;// 0:保存，1:提交
	
	private CustomDialog progressDialog;
	private MyAlertDialog alertDialog;
	
	private String cmId; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setContentView(R.layout.cm_layout_contactedit);
		// The order is required: initView reads comefrom set by getData, and initData writes into
		// views that initView binds.
		getData();
		initHandler();
		initView();
		initData();
	}

	private void getData(){
		linkman = new CMLinkmanInfo();
		Intent intent = getIntent();
		new Bundle();
		Bundle bundle = intent.getExtras();
		// The caller must put a serializable "linkman" extra. getInt returns 0 when "comefrom" is
		// absent, which selects save mode.
		linkman = (CMLinkmanInfo) bundle.getSerializable("linkman");
		comefrom = bundle.getInt("comefrom");
	}
	
	private void initHandler(){
		// The no-argument Handler binds to the thread running onCreate, so replies posted by
		// CMHttpThread are handled on the UI thread.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CMReqEvent.CM_REQ_LINKMAN_SAVE:// 联系人保存
					CMRspLinkmanSaveEvt cmRspLinkmanSaveEvt = (CMRspLinkmanSaveEvt)msg.obj;
					// An invalid result shows no dialog at all; only the progress dialog is closed
					// below.
					if (cmRspLinkmanSaveEvt.isValidResult()) {   
						cmRspLinkmanSaveEvtCode = cmRspLinkmanSaveEvt.code;
						cmRspLinkmanSaveEvtMessage = cmRspLinkmanSaveEvt.message;
						// Code "1" opens a dialog whose OK button returns the record and closes
						// the screen. Any other code shows the server message and keeps the form
						// open for another try.
						if(cmRspLinkmanSaveEvtCode .equals("1")){
							dismissProgressDialog();
							editCustomerDialog(cmRspLinkmanSaveEvtMessage,true);
						}else{
							dismissProgressDialog();
							editCustomerDialog(cmRspLinkmanSaveEvtMessage,false);
						}
					} 
					// This runs after either branch has already dismissed; the null check in
					// dismissProgressDialog turns the repeat into a no-op.
					dismissProgressDialog();
					break;
				}
			};
		};
	}
	
	private void initData(){
		cm_contactedit_et_name.setText(linkman.name);
		// Only the exact value "0" means not main. Null or any other value selects main, so a null
		// is_main shows "是" with index 1 checked.
		if (linkman.is_main!=null&&"0".equals(linkman.is_main)) {
	    	ismain = false;
	    	ismainRadioOnClick = new IsmainRadioOnClick(0);
	        cm_contactedit_tv_ismain.setText("否");
		}else {
	    	ismain = true;
	    	ismainRadioOnClick = new IsmainRadioOnClick(1);
	    	cm_contactedit_tv_ismain.setText("是");
		}
		// The dialog is built once with the starting index; later choices go through the same
		// IsmainRadioOnClick, which also updates the label.
		ismainDialog = new AlertDialog.Builder(this)
		.setTitle("是否主联系人")
		.setSingleChoiceItems(ismains, ismainRadioOnClick.getIndex(), ismainRadioOnClick ).create();
		ismainRadioListView = ismainDialog.getListView();
		cm_contactedit_et_job.setText(linkman.job);
		cm_contactedit_et_phone.setText(linkman.mobile);
		cm_contactedit_et_tel.setText(linkman.tel);
		// "男" preselects index 0 and any other non-empty value preselects index 1. The label still
		// shows the raw stored text.
		if (linkman.sex!=null&&!"".equals(linkman.sex)) {
			if("男".equals(linkman.sex)){
				genderRadioOnClick = new GenderRadioOnClick(0);
			}else {
				genderRadioOnClick = new GenderRadioOnClick(1);
			}
			cm_contactedit_tv_gender.setText(linkman.sex);
		}else {
			// With no stored sex, index 0 is checked but only a hint is shown, so getAndCheckData
			// reads "" unless the user picks a value.
			genderRadioOnClick = new GenderRadioOnClick(0);
			cm_contactedit_tv_gender.setHint("请选择性别");
		}
		genderDialog = new AlertDialog.Builder(this)
		.setTitle("选择性别")
		.setSingleChoiceItems(gender, genderRadioOnClick.getIndex(), genderRadioOnClick ).create();
		genderRadioListView = genderDialog.getListView(); 
		// The stored birthday must split on "-" into three numeric parts, or parseInt or the array
		// access throws. For example, "1990-05-07" gives year 1990, zero-based month 4 and day 7.
		if (linkman.birthday!=null&&!"".equals(linkman.birthday)&&!"null".equals(linkman.birthday)) {
			cm_contactedit_tv_birthday.setText(linkman.birthday);
			String[] birthday = linkman.birthday.split("-");
			mYear = Integer.parseInt(birthday[0]);
			mMonth = Integer.parseInt(birthday[1])-1;
			mDay = Integer.parseInt(birthday[2]);
			datePickerDialog = new DatePickerDialog(this,this,mYear, mMonth, mDay);
		}else {
			cm_contactedit_tv_birthday.setHint("请选择日期");
	        // Without a birthday the picker opens on today's date and the label keeps its hint.
	        Calendar d = Calendar.getInstance(Locale.CHINA);
	        Date myDate = new Date();
	        d.setTime(myDate);
	        int year = d.get(Calendar.YEAR);
	        int month = d.get(Calendar.MONTH);
	        int day = d.get(Calendar.DAY_OF_MONTH);
	        datePickerDialog = new DatePickerDialog(this,this,year, month, day);
		}
		cm_contactedit_et_fax.setText(linkman.fax);
		cm_contactedit_et_email.setText(linkman.email);
		cm_contactedit_et_remarks.setText(linkman.remarks);
	}
	
	private void initView(){
		cm_topbar_img_left = (ImageView) findViewById(R.id.cm_topbar_img_left); 
		cm_topbar_img_left.setOnClickListener(this);
		cm_topbar_tv_center = (TextView) findViewById(R.id.cm_topbar_tv_center);
		cm_topbar_tv_right = (TextView) findViewById(R.id.cm_topbar_tv_right);
		cm_topbar_tv_center.setText(R.string.cm_str_contactedit);
		if (comefrom==0) {
			cm_topbar_tv_right.setText(R.string.cm_str_save);
		}else if (comefrom==1) {
			cm_topbar_tv_right.setText(R.string.cm_str_submit);
		}
		cm_topbar_tv_right.setOnClickListener(this);
		cm_contactedit_et_name = (EditText) findViewById(R.id.cm_contactedit_et_name);
		cm_contactedit_et_job = (EditText) findViewById(R.id.cm_contactedit_et_job);
		cm_contactedit_et_phone = (EditText) findViewById(R.id.cm_contactedit_et_phone);
		cm_contactedit_et_tel = (EditText) findViewById(R.id.cm_contactedit_et_tel);
		cm_contactedit_et_fax = (EditText) findViewById(R.id.cm_contactedit_et_fax);
		cm_contactedit_et_email = (EditText) findViewById(R.id.cm_contactedit_et_email);
		cm_contactedit_et_remarks = (EditText) findViewById(R.id.cm_contactedit_et_remarks);
		cm_contactedit_tv_ismain = (TextView) findViewById(R.id.cm_contactedit_tv_ismain);
		cm_contactedit_tv_gender = (TextView) findViewById(R.id.cm_contactedit_tv_gender);
		cm_contactedit_tv_birthday = (TextView) findViewById(R.id.cm_contactedit_tv_birthday);
		cm_contactedit_rl_gender = (RelativeLayout) findViewById(R.id.cm_contactedit_rl_gender);
		cm_contactedit_rl_gender.setOnClickListener(this);
		cm_contactedit_rl_birthday = (RelativeLayout) findViewById(R.id.cm_contactedit_rl_birthday);
		cm_contactedit_rl_birthday.setOnClickListener(this);
		cm_contactedit_rl_ismain = (RelativeLayout) findViewById(R.id.cm_contactedit_rl_ismain);
		cm_contactedit_rl_ismain.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_contactedit_rl_ismain:// 主联系人点击
			ismainDialog.show();
			break;
		case R.id.cm_contactedit_rl_gender:
			genderDialog.show();
			break;
		case R.id.cm_contactedit_rl_birthday:// 生日
			datePickerDialog.show();
			break;
		case R.id.cm_topbar_img_left:// 返回
			back();
			break;
		case R.id.cm_topbar_tv_right:// 保存
            if (comefrom==0) {
            	// Save mode makes no network call: a valid form goes straight to the success
            	// dialog, whose OK returns the updated record.
            	if (getAndCheckData()) {
					editCustomerDialog("保存成功",true);
				}
            }else if (comefrom==1) {
				if (getAndCheckData()) {
					// Submit mode sends the request with the token stored under "_token" ("" if
					// none). The reply comes back through the Handler as CM_REQ_LINKMAN_SAVE.
					showProgressDialog();
					String auth_code = ActivityUtil.getPreference(this, "_token", "");
					CMReqLinkmanSaveEvt cmReqLinkmanSaveEvt= new CMReqLinkmanSaveEvt(auth_code,linkman);
					CMHttpThread http = new CMHttpThread(handler, cmReqLinkmanSaveEvt);
					http.start();
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 检查并获取数据
	private boolean getAndCheckData(){
		boolean getAndcheck = false;
		// Checks run in order and only the first failure is reported. The name is compared without
		// trimming, so blanks pass. linkman is changed only when every check passes.
		if (cm_contactedit_et_name.getText().toString().equals("")) {
			tipsDialog("联系人姓名不能为空");
		}else if(!RegexpUtils.validateEmail(cm_contactedit_et_email.getText().toString())){
			tipsDialog("邮箱格式不正确");
		}else {
			linkman.name = cm_contactedit_et_name.getText().toString();
			if(ismain){
				linkman.is_main = "1";
			}else {
				linkman.is_main = "0";
			}
			linkman.job = cm_contactedit_et_job.getText().toString();
			linkman.mobile = cm_contactedit_et_phone.getText().toString();
			linkman.tel = cm_contactedit_et_tel.getText().toString();
			// Sex and birthday come from TextViews, so they hold what the pickers wrote, or ""
			// when only a hint is shown.
			linkman.sex = cm_contactedit_tv_gender.getText().toString();
			linkman.birthday = cm_contactedit_tv_birthday.getText().toString();
			linkman.fax = cm_contactedit_et_fax.getText().toString();
			linkman.email = cm_contactedit_et_email.getText().toString();
			linkman.remarks = cm_contactedit_et_remarks.getText().toString();
			getAndcheck = true;
		}
		return getAndcheck;
	}
	
	/**返回**/
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		// The default handling already finishes the activity; back() adds the slide-out
		// transition.
		super.onBackPressed();
		back();
	}
	
    /**
     * 显示等待框
     */
	private void showProgressDialog(){
		// A fresh dialog is created for each request and cleared by dismissProgressDialog.
		progressDialog = new CustomDialog(this);
        progressDialog.setMessage("");
        progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		// Clearing the field after dismissing means later calls see null and return, so repeated
		// dismissals do nothing.
		if(progressDialog == null)
			return;
		
		progressDialog.dismiss();
		progressDialog = null;
    }
	
	// 客户录入提示信息框
	private void editCustomerDialog(String msg,final boolean flag){
		// The alertDialog field is reassigned on each call, and the listener dismisses whichever
		// dialog the field holds when OK is pressed. flag true also returns linkman with RESULT_OK
		// and finishes with the slide animation.
		alertDialog = new MyAlertDialog(this, "提示", msg, MyAlertDialog.TYPE_ONE, 
				new MyAlertDialog.MyAlertDialogListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button3:// 【确定】按钮
							if (flag) {
								alertDialog.dismiss();
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("linkman", linkman);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
							}else {
								alertDialog.dismiss();
							}
							break;
						}
					}
				});
		alertDialog.show();
	}
	
	// 数据检查
	private void tipsDialog(String msg){
		alertDialog = new MyAlertDialog(this, "提示", msg, MyAlertDialog.TYPE_ONE, 
				new MyAlertDialog.MyAlertDialogListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button3:// 【确定】按钮
								alertDialog.dismiss();
							break;
						}
					}
				});
		alertDialog.show();
	}
	
	/**
	 * Remembers the chosen position so the dialog can be built with it checked, and maps 0 to
	 * ismain false and 1 to ismain true.
	 */
	class IsmainRadioOnClick implements DialogInterface.OnClickListener{   
	    private int index;   
	    public IsmainRadioOnClick(int index){   
	        this.index=index;   
	    }   
	    public void setIndex(int index){   
	        this.index=index;   
	    }   
	    public int getIndex(){   
	        return index;   
	    }
	    
	    @Override   
	    public void onClick(DialogInterface dialog, int whichButton){   
	        setIndex(whichButton);   
	        cm_contactedit_tv_ismain.setText(ismains[index]); 
	        switch (index) {
			case 0:
		    	ismain = false;
				break;
			case 1:
		    	ismain = true;
				break;
			default:
				break;
			}
	        dialog.dismiss(); 
	    }
	}
	
	/**
	 * Stores the chosen gender index and writes the matching label, which getAndCheckData later
	 * copies into linkman.sex.
	 */
	class GenderRadioOnClick implements DialogInterface.OnClickListener{   
	    private int index;   
	    public GenderRadioOnClick(int index){   
	        this.index=index;   
	    }   
	    public void setIndex(int index){   
	        this.index=index;   
	    }   
	    public int getIndex(){   
	        return index;   
	    }

	    @Override   
	    public void onClick(DialogInterface dialog, int whichButton){   
	        setIndex(whichButton);   
	        cm_contactedit_tv_gender.setText(gender[index]); 
	        dialog.dismiss(); 
	    }
	}
	/**
	 * mMonth is zero-based when set from a stored birthday but one-based after onDateSet. These
	 * fields are read back only to open the picker or build the label.
	 */
	private DatePickerDialog datePickerDialog;
    private int mYear = 0;  
    private int mMonth = 0;  
    private int mDay = 0;
	/**
	 * The picker gives a zero-based month, so 1 is added. Picking 5 March 2000 gives monthOfYear 2
	 * and writes "2000-3-5", with no zero padding.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear=year;  
        mMonth=monthOfYear+1;  
        mDay=dayOfMonth;
        cm_contactedit_tv_birthday.setText(mYear + "-" + mMonth + "-" + mDay); 
	}
}
