/*
 * Shows a form for adding a contact to the customer whose id arrives in the launching intent. The
 * int extra "comefrom" picks the mode: 0 validates the form and returns the contact to the caller,
 * and 1 also sends a save request on a worker thread and reports the server reply through the
 * handler. The gender, main-contact and birthday pickers only write into labels, and
 * getAndCheckData copies those labels and the edit texts into the shared linkman object. onCreate
 * must run getData before initView, because the mode sets the right button label, and initView
 * before initData, which fills the looked-up edit texts.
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
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.util.RegexpUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CMAddNewContactActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
	
	private Handler handler;
	
	/** 新增联系人--提示对话框 */
	private MyAlertDialog alertDialog;
	/** 转进度对话框*/
	private CustomDialog progressDialog;
	/** 性别对话框*/
	private AlertDialog genderDialog;
	/** 性别选项 */
	public String[] gender = {"男", "女"};
	/** 性别 单选列表控件变量 */
	private ListView genderRadioListView;

	/** 是否主联系人对话框 */
	private AlertDialog ismainDialog;
	/** 是否主联系人选项 */
	public String[] ismains = {"否", "是"};
	/** 是否主联系人 单选列表控件变量 */
	private ListView ismainRadioListView;
	/**
	 * Set by IsmainRadioOnClick; getAndCheckData maps it to is_main "1" or "0", so a form whose
	 * picker was never used sends "0".
	 */
	private boolean ismain = false;

	private DatePickerDialog datePickerDialog;

	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	/**表头 左面图标按钮*/
	private ImageView cm_topbar_img_left;
	/**表头 中间标题文本*/
	private TextView cm_topbar_tv_center;
	/**表头 右面按钮的文本*/
	private TextView cm_topbar_tv_right;
	/**新增联系人  姓名输入框*/
	private EditText cm_addnewcontact_et_name;
	/**新增联系人  职务输入框*/
	private EditText cm_addnewcontact_et_job;
	/**新增联系人  手机输入框*/
	private EditText cm_addnewcontact_et_phone;
	/**新增联系人  电话输入框*/
	private EditText cm_addnewcontact_et_tel;
	/**新增联系人  传真输入框*/
	private EditText cm_addnewcontact_et_fax;
	/**新增联系人  邮箱输入框*/
	private EditText cm_addnewcontact_et_email;
	/**新增联系人  备注文本框*/
	private EditText cm_addnewcontact_et_remarks;
	/**新增联系人  是否主联系人选择条目*/
	private RelativeLayout cm_addnewcontact_rl_ismain;
	/**新增联系人  性别选择条目*/
	private RelativeLayout cm_addnewcontact_rl_gender;
	/**新增联系人   生日选择条目*/
	private RelativeLayout cm_addnewcontact_rl_birthday;
	/**新增联系人   是否主联系人 文本*/
	private TextView cm_addnewcontact_tv_ismain;
	/**新增联系人   性别 文本*/
	private TextView cm_addnewcontact_tv_gender;
	/**新增联系人   生日 文本*/
	private TextView cm_addnewcontact_tv_birthday;
	/** 生成联系人提交结果返回码*/
	private String cmRspLinkmanSaveEvtCode;
	/** 生成联系人提交结果返回 信息*/
	private String cmRspLinkmanSaveEvtMessage;
	
	/** 联系人信息*/
	private CMLinkmanInfo linkman;

	/**
	 * Customer id from the intent, copied into linkman.customerId on each successful validation.
	 */
	private String cmId;
	
	// 0：本地保存后返回；1：提交到服务器
	private int comefrom;
	
	/**
	 * Prefill values for the name and mobile fields; getData overwrites them with the intent
	 * extras, which are null when the extra is absent.
	 */
	private String name = "";
	private String phoneNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_addnewcontact);
		
		getData();
		initHandler();
		initView();
		initData();
	}
	
	private void getData(){
		Intent intent=getIntent();
		cmId = intent.getStringExtra("cmId");
		comefrom = intent.getIntExtra("comefrom", 0);
		name = intent.getStringExtra("name");
		phoneNumber = intent.getStringExtra("phoneNumber");
	}
	
	private void initHandler(){
		// Built with the no-argument constructor during onCreate, so it is bound to the main
		// looper and handleMessage can touch dialogs and views directly.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				//新增联系人
				case CMReqEvent.CM_REQ_LINKMAN_SAVE:
					CMRspLinkmanSaveEvt cmRspLinkmanSaveEvt = (CMRspLinkmanSaveEvt)msg.obj;
					// An invalid result shows no message; only the progress dialog is closed
					// below.
					if (cmRspLinkmanSaveEvt.isValidResult()) {
						cmRspLinkmanSaveEvtCode = cmRspLinkmanSaveEvt.code;
						cmRspLinkmanSaveEvtMessage = cmRspLinkmanSaveEvt.message;
						// A code of "1" counts as success: the dialog carries the server-assigned
						// id, and confirming it stores that id in linkman and returns it. Any
						// other code shows the server message with id "0" and flag false, so the
						// user stays on the form.
						if(cmRspLinkmanSaveEvtCode != null && "1".equals(cmRspLinkmanSaveEvtCode)){
							dismissProgressDialog();
							addCustomerDialog(cmRspLinkmanSaveEvtMessage, cmRspLinkmanSaveEvt.id, true);
						}else{
							dismissProgressDialog();
							addCustomerDialog(cmRspLinkmanSaveEvtMessage, "0", false);
						}
					}
					// Runs on every reply. On the valid paths above the dialog is already gone,
					// and dismissProgressDialog does nothing once progressDialog is null.
					dismissProgressDialog();
					break;
				}
			}
		};
	}
	
	private void initData(){
		//获取性别对话框点击效果、单选列表控件
		GenderRadioOnClick genderRadioOnClick = new GenderRadioOnClick(0);
		genderDialog = new AlertDialog.Builder(this)
		.setTitle("选择性别")
		.setSingleChoiceItems(gender, genderRadioOnClick.getIndex(), genderRadioOnClick).create();
		genderRadioListView = genderDialog.getListView();
		
		//是否主联系人
		IsmainRadioOnClick ismainRadioOnClick = new IsmainRadioOnClick(0);
		ismainDialog = new AlertDialog.Builder(this)
		.setTitle("是否主联系人")
		.setSingleChoiceItems(ismains, ismainRadioOnClick.getIndex(), ismainRadioOnClick).create();
		ismainRadioListView = ismainDialog.getListView();
		
		// The birthday picker opens on today's date. Calendar.MONTH is zero-based, and
		// DatePickerDialog expects it that way.
		Calendar calendar = Calendar.getInstance(Locale.CHINA); 
		Date mydate = new Date(); 
		calendar.setTime(mydate); 
		int year = calendar.get(Calendar.YEAR); 
		int month = calendar.get(Calendar.MONTH); 
		int day = calendar.get(Calendar.DAY_OF_MONTH); 
		datePickerDialog = new DatePickerDialog(this, this, year, month, day);
		// Fresh object per screen; getAndCheckData fills it and addCustomerDialog returns it, so
		// both submit paths share this single instance.
		linkman = new CMLinkmanInfo();
		cm_addnewcontact_et_name.setText(name);
		cm_addnewcontact_et_phone.setText(phoneNumber);
	}
	
	private void initView(){
		cm_topbar_img_left = (ImageView)findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);
		cm_topbar_tv_center = (TextView)findViewById(R.id.cm_topbar_tv_center);
		cm_topbar_tv_right = (TextView)findViewById(R.id.cm_topbar_tv_right);
		cm_topbar_tv_center.setText(R.string.cm_str_addnewcontact);
		// Any comefrom other than 0 or 1 leaves the right label as laid out, and onClick then
		// ignores taps on it.
		if(comefrom == 0){
			cm_topbar_tv_right.setText(R.string.cm_str_save);
		}else if(comefrom == 1){
			cm_topbar_tv_right.setText(R.string.cm_str_submit);
		}
		cm_topbar_tv_right.setOnClickListener(this);

		cm_addnewcontact_et_name = (EditText)findViewById(R.id.cm_addnewcontact_et_name);
		cm_addnewcontact_et_job = (EditText)findViewById(R.id.cm_addnewcontact_et_job);
		cm_addnewcontact_et_phone = (EditText)findViewById(R.id.cm_addnewcontact_et_phone);
		cm_addnewcontact_et_tel = (EditText)findViewById(R.id.cm_addnewcontact_et_tel);
		cm_addnewcontact_et_fax = (EditText)findViewById(R.id.cm_addnewcontact_et_fax);
		cm_addnewcontact_et_email = (EditText)findViewById(R.id.cm_addnewcontact_et_email);
		cm_addnewcontact_et_remarks = (EditText)findViewById(R.id.cm_addnewcontact_et_remarks);
		
		cm_addnewcontact_tv_ismain = (TextView)findViewById(R.id.cm_addnewcontact_tv_ismain);
		cm_addnewcontact_tv_birthday = (TextView)findViewById(R.id.cm_addnewcontact_tv_birthday);
		cm_addnewcontact_tv_gender = (TextView)findViewById(R.id.cm_addnewcontact_tv_gender);
		cm_addnewcontact_rl_gender = (RelativeLayout)findViewById(R.id.cm_addnewcontact_rl_gender);
		cm_addnewcontact_rl_gender.setOnClickListener(this);
		cm_addnewcontact_rl_birthday = (RelativeLayout)findViewById(R.id.cm_addnewcontact_rl_birthday);
		cm_addnewcontact_rl_birthday.setOnClickListener(this);
		cm_addnewcontact_rl_ismain = (RelativeLayout)findViewById(R.id.cm_addnewcontact_rl_ismain);
		cm_addnewcontact_rl_ismain.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_addnewcontact_rl_ismain:
			ismainDialog.show();
			break;
		case R.id.cm_addnewcontact_rl_gender:
			genderDialog.show();
			break;
		case R.id.cm_addnewcontact_rl_birthday:
			datePickerDialog.show();
			break;
		case R.id.cm_topbar_img_left:
			back();
			break;
		case R.id.cm_topbar_tv_right:
			// Local mode passes an empty id, so the returned linkman carries id "".
			if(comefrom == 0){
				if(getAndCheckData())
					addCustomerDialog("保存成功", "", true);
			}else if(comefrom == 1){
				if(getAndCheckData()){
					showProgressDialog();
					// The auth token is read from preferences under "_token", with "" when none is
					// stored.
					String auth_code = ActivityUtil.getPreference(this, "_token", "");
					CMReqLinkmanSaveEvt cmReqLinkmanSaveEvt = new CMReqLinkmanSaveEvt(auth_code, linkman);
					// The request runs off the UI thread. The handler's CM_REQ_LINKMAN_SAVE case
					// casts msg.obj to CMRspLinkmanSaveEvt, so the thread must post that event
					// type under that code.
					new CMHttpThread(handler, cmReqLinkmanSaveEvt).start();
				}
			}
		break;
		default:
			break;
		}
	}
	
	
	/**
	 * Checks the fields in order and stops at the first failure: an empty name, then an email that
	 * RegexpUtils rejects. It returns false after showing a tip, leaving linkman untouched. Gender
	 * and birthday come from the label texts, so whatever those labels show when no choice was
	 * made is what gets sent.
	 */
	private boolean getAndCheckData(){
		boolean valid = false;
		if(cm_addnewcontact_et_name != null && "".equals(cm_addnewcontact_et_name.getText().toString())){
			tipsDialog("联系人姓名不能为空");
		}else if(!RegexpUtils.validateEmail(cm_addnewcontact_et_email.getText().toString())){
			tipsDialog("邮箱格式不正确");
		}else{
			linkman.name = cm_addnewcontact_et_name.getText().toString();
			if(ismain)
				linkman.is_main = "1";
			else
				linkman.is_main = "0";
			linkman.job = cm_addnewcontact_et_job.getText().toString();
			linkman.mobile = cm_addnewcontact_et_phone.getText().toString();
			linkman.tel = cm_addnewcontact_et_tel.getText().toString();
			linkman.sex = cm_addnewcontact_tv_gender.getText().toString();
			linkman.birthday = cm_addnewcontact_tv_birthday.getText().toString();
			linkman.fax = cm_addnewcontact_et_fax.getText().toString();
			linkman.email = cm_addnewcontact_et_email.getText().toString();
			linkman.remarks = cm_addnewcontact_et_remarks.getText().toString();
			linkman.customerId = cmId;
			valid = true;
		}
		return valid;
	}
	
	private void back(){
		finish();
		// Called after finish so that the closing slide animation replaces the default transition.
		this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		// Routes the system back key through back() so it uses the same slide animation as the
		// top-bar icon.
		back();
	}
	
	//-----------------------------------------progressDialog--------------------------------------------------
		/**
		 * show 提示框
		 * 
		 */
	private void showProgressDialog() {
		// A new dialog is created on every submit. show(false) is a call into the custom dialog
		// class, and its argument is not explained here.
		progressDialog = new CustomDialog(CMAddNewContactActivity.this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	/**
	 *  dismiss 提示框
	 * 
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * The message, id and flag are captured by the listener. With flag true, confirming writes id
	 * into linkman and puts it as the serializable "linkman" extra with result code
	 * CM_RESULT_CONTACT_FROM_ADDNEWCONTACT, then closes. With flag false, confirming only
	 * dismisses.
	 */
	private void addCustomerDialog(String message, final String id, final boolean flag){
		alertDialog = new MyAlertDialog(this, "提示", message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button3://一个按钮时用button3
					if(flag){
						// The listener dismisses whatever alertDialog holds when the button is
						// tapped, and that field is shared with tipsDialog, so each new dialog
						// replaces the reference.
						alertDialog.dismiss();
						Intent intent = new Intent();  
			            Bundle bundle = new Bundle();  
			            linkman.id = id;
					    bundle.putSerializable("linkman", linkman);
			            intent.putExtras(bundle);  
						setResult(CMConfig.CM_RESULT_CONTACT_FROM_ADDNEWCONTACT, intent);
						finish();
						overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
					}else{
						alertDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
		alertDialog.show();
	}
	
	private void tipsDialog(String message){
		// Used for validation tips only. It just closes itself, leaving the form as it was.
		alertDialog = new MyAlertDialog(this, "提示", message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button3://一个按钮时用button3
					alertDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Tracks the selected gender index. Each tap stores which, writes gender[which] into the label
	 * and closes the dialog.
	 */
	class GenderRadioOnClick implements DialogInterface.OnClickListener{
		private int index;
		public GenderRadioOnClick(int index) {
			this.index=index;
	    }
	    public void setIndex(int index) {
	    	this.index=index;
	    }
	    public int getIndex() {
	    	return index;
	    }
	        
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setIndex(which);
			cm_addnewcontact_tv_gender.setText(gender[index]);
			dialog.dismiss();
		}
	}
	
	/**
	 * Like the gender listener, but also sets ismain: index 0 ("否") gives false and index 1 ("是")
	 * gives true.
	 */
	class IsmainRadioOnClick implements DialogInterface.OnClickListener{
		private int index;
		public IsmainRadioOnClick(int index) {
			this.index=index;
	    }
	    public void setIndex(int index) {
	    	this.index=index;
	    }
	    public int getIndex() {
	    	return index;
	    }
	        
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setIndex(which);
			cm_addnewcontact_tv_ismain.setText(ismains[index]);
			switch (index) {
			case 0:
				ismain = false;
				break;
			case 1:
				ismain = true;
				break;
			}
			dialog.dismiss();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The stored fields mirror the last picked date; only the label text is later read by
		// getAndCheckData.
		mYear = year;
		// DatePicker months are zero-based. For example, monthOfYear 2 with dayOfMonth 5 gives the
		// label year-3-5, with no zero padding.
		mMonth = monthOfYear + 1;
		mDay = dayOfMonth;
		cm_addnewcontact_tv_birthday.setText(mYear + "-" + mMonth + "-" + mDay);
	}
}
