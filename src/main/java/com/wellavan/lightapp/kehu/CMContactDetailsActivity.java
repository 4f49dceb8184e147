/*
 * Shows one linkman's fields and offers to text, call or save the mobile number through a bottom
 * popup, or to open an edit screen. onCreate runs getData, initView and initData in that order,
 * because initData writes the linkman from the extras into the views that initView looks up.
 * initData also caches phone and name, which the popup actions read. When the edit screen returns
 * RESULT_OK, the returned linkman replaces the held one and initData redraws. back returns that
 * linkman and the original position to the list screen.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

/** 
 * 描述：联系人详情界面
 */
public class CMContactDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView cm_topbar_img_left;
	private TextView cm_topbar_tv_center;
	private TextView cm_topbar_tv_right;
	
	private TextView cm_contactdetails_tv_name;
	private TextView cm_contactdetails_tv_ismain;
	private TextView cm_contactdetails_tv_job;
	private TextView cm_contactdetails_tv_phone;
	
	private TextView cm_contactdetails_tv_tel;
	private TextView cm_contactdetails_tv_gender;
	private TextView cm_contactdetails_tv_birthday;
	
	private TextView cm_contactdetails_tv_fax;
	private TextView cm_contactdetails_tv_email;
	private TextView cm_contactdetails_tv_remarks;
	
	private Button cm_contactdetails_btn_phone;
	
	private int comefrom;
	/**
	 * Row index from the list screen, echoed unchanged in back so that screen can replace the
	 * entry.
	 */
	private int position;
	private CMLinkmanInfo linkman;	
	private String cmId;
	private Bundle bundle;
	/**
	 * Recreated on every startRelation call; the button listeners dismiss whichever instance was
	 * shown last.
	 */
	private PopupWindow popWindow = null;
	/**
	 * Null until initData copies linkman.mobile, and checked for null or empty before the popup
	 * opens.
	 */
	private String phone = null;
	private String name = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_contactdetails);
		getData();//先获取数据
		initView();//加载布局
		initData();//显示数据
	}
	
	/**
	 * 显示数据
	 */
	private void initData() {
		cm_contactdetails_tv_name.setText(linkman.name);
		// is_main is read without a null check, so the linkman must carry it; "1" shows yes and
		// any other value shows no.
		if(linkman.is_main.equals("1")){
			cm_contactdetails_tv_ismain.setText("是");
		}else{
			cm_contactdetails_tv_ismain.setText("否");
		}
		
		cm_contactdetails_tv_job.setText(linkman.job);
		cm_contactdetails_tv_phone.setText(linkman.mobile);
		
		cm_contactdetails_tv_tel.setText(linkman.tel);
		cm_contactdetails_tv_gender.setText(linkman.sex);
		cm_contactdetails_tv_birthday.setText(linkman.birthday);
		
		cm_contactdetails_tv_fax.setText(linkman.fax);
		cm_contactdetails_tv_email.setText(linkman.email);
		cm_contactdetails_tv_remarks.setText(linkman.remarks);
		
		// Refreshed each time initData reruns after an edit, so the actions use the latest number
		// and name.
		phone=linkman.mobile;
		name=linkman.name;
	}

	/**
	 * 获取数据
	 */
	private void getData(){
		Intent intent = getIntent();
		bundle = intent.getExtras();
		linkman=(CMLinkmanInfo) bundle.getSerializable("linkman");
		comefrom=bundle.getInt("comefrom");
		position=bundle.getInt("position");
	}
	
	/**
	 * 批量设置View
	 */
	private void initView(){
		
		cm_topbar_img_left = (ImageView) findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);
		cm_topbar_tv_center = (TextView) findViewById(R.id.cm_topbar_tv_center);
		cm_topbar_tv_right = (TextView) findViewById(R.id.cm_topbar_tv_right);
		
		cm_topbar_tv_center.setText(R.string.cm_str_contactdetails);
		cm_topbar_tv_right.setText(R.string.cm_str_edit);//右边按钮是编辑按钮
		cm_topbar_tv_right.setOnClickListener(this);
		
		cm_contactdetails_tv_name=(TextView) findViewById(R.id.cm_contactdetails_tv_name);
		cm_contactdetails_tv_ismain=(TextView) findViewById(R.id.cm_contactdetails_tv_ismain);
		cm_contactdetails_tv_job = (TextView) findViewById(R.id.cm_contactdetails_tv_job);
		cm_contactdetails_tv_phone = (TextView) findViewById(R.id.cm_contactdetails_tv_phone);
		
		cm_contactdetails_tv_tel=(TextView) findViewById(R.id.cm_contactdetails_tv_tel);
		cm_contactdetails_tv_gender=(TextView) findViewById(R.id.cm_contactdetails_tv_gender);
		cm_contactdetails_tv_birthday = (TextView) findViewById(R.id.cm_contactdetails_tv_birthday);
		
		cm_contactdetails_tv_fax=(TextView) findViewById(R.id.cm_contactdetails_tv_fax);
		cm_contactdetails_tv_email = (TextView) findViewById(R.id.cm_contactdetails_tv_email);
		cm_contactdetails_tv_remarks=(TextView) findViewById(R.id.cm_contactdetails_tv_remarks);
		
		cm_contactdetails_btn_phone=(Button) findViewById(R.id.cm_contactdetails_btn_phone);
		cm_contactdetails_btn_phone.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			back();//返回按键
			break;
		case R.id.cm_contactdetails_btn_phone:
			// With no number, only a toast is shown and the action popup is never opened.
			if(phone==null || phone.equals("")){
				Toast.makeText(this, "无手机号码", Toast.LENGTH_SHORT).show();
			}else{
				startRelation();
			}
			
			break;
		case R.id.cm_topbar_tv_right://右侧编辑按钮
				// Sends the current linkman and comefrom; position stays here and is returned
				// later by back.
				Intent intent = new Intent(CMContactDetailsActivity.this, CMContactEditActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("linkman", linkman);
				bundle.putInt("comefrom", comefrom);
				intent.putExtras(bundle);
				startActivityForResult(intent,107);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		}
	}
	
	/**
	 * 弹出popwindow
	 */
	private void startRelation() {  
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.cm_customerdetails_layout_relation, null);
		// A full-screen focusable popup anchored at the bottom of the main layout; the background
		// drawable lets outside touches dismiss it.
		popWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setFocusable(true);
		popWindow.showAtLocation((View) findViewById(R.id.cm_contactdetails_ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		Button relation_button0 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button0);
		// Each button is looked up in the popup layout and wired only if it exists, so a missing
		// id simply leaves that action out.
		if (relation_button0 != null) {
			relation_button0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action is started first and the popup dismissed after.
					textOn();
					popWindow.dismiss();
				}
			});
		}

		Button relation_button1 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button1);
		if (relation_button1 != null) {
			relation_button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callOn();
					popWindow.dismiss();
				}
			});
		}

		Button relation_button2 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button2);
		if (relation_button2 != null) {
			relation_button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCustomer();
					popWindow.dismiss();
				}
			});
		}

		// The last button only closes the popup.
		Button relation_button3 = (Button) popupView.findViewById(R.id.cm_customerdetails_relation_button3);
		if (relation_button3 != null) {
			relation_button3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
		}
	}  
	
	/**
	 *打电话 
	 */
	private void callOn(){
		   // ACTION_CALL places the call directly instead of opening the dialer, which needs the
		   // CALL_PHONE permission.
		   Uri uri = Uri.parse("tel:" + phone);  
	       Intent it = new Intent(Intent.ACTION_CALL, uri);  
	       startActivity(it);  
	}
	
	/**
	 *发短信 
	 */
	private void textOn(){
		// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the number.
		Uri uri = Uri.parse("smsto:"+phone);  
    	Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
    	startActivity(it);  
	}
	
	/**
	 * 存到手机联系人中
	 */
	private void saveCustomer(){
		// Lets the user create a new contact or add to an existing one, prefilled with the cached
		// name and number.
		Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);  
        i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);  
        i.putExtra(ContactsContract.Intents.Insert.NAME, name);  
        i.putExtra(ContactsContract.Intents.Insert.PHONE, phone);  
        startActivity(i);  
	}

	/**
	 * 返回按键处理页面直接点击和物理返回按键都是用此方法
	 */
	private void back(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("linkman", linkman);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		// This result code is returned even when nothing was edited, so the list screen rewrites
		// the entry on every return.
		setResult(CMConfig.CM_RESULT_CONTACT_FROM_CONTACTEDTAILS, intent);
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Only resultCode is checked; -1 is Activity.RESULT_OK, and any other result leaves the
		// shown data unchanged.
		switch (resultCode) {
		case -1:
				Bundle bundle=data.getExtras();
				// Replacing the held linkman means back returns the edited version to the list
				// screen.
				this.linkman=(CMLinkmanInfo) bundle.getSerializable("linkman");
				initData();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
