/*
 * Shows one directory person's details, passed in through the launching Intent, and offers SMS,
 * mobile call, landline call and save-to-contacts actions. onCreate reads the extras and builds a
 * DES helper keyed from the login user id. initView then binds and fills the views, decrypting any
 * phone or landline value that begins with "&&". The phone and tel fields are overwritten with the
 * decrypted text, so the click handlers and SaveContactTask later work on plain numbers. Saving
 * runs in an AsyncTask that shows a progress dialog before the insert and dismisses it when the
 * result toast appears.
 */
package com.wellavan.lightapp.directory;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

/*
 * 人员详情
 * */
public class DirectoryPersonnelDetailsActivity extends Activity implements View.OnClickListener{
	
	private ImageView directory_topbar_iv_left;
	private TextView directory_topbar_tv_center;
	private TextView directory_personneldatails_tv_name;
	private TextView directory_personneldatails_tv_department;
	private TextView directory_personneldatails_tv_job;
	private TextView directory_personneldatails_tv_phone;
	private TextView directory_personneldatails_tv_tel;
	private ImageView directory_personneldatails_iv_pic;
	private ImageView directory_personneldatails_iv_phone_text;//手机号短信
	private ImageView directory_personneldatails_iv_phone;//手机号电话
	private ImageView directory_personneldatails_iv_tel;//公司座机
	private Button directory_personneldatails_btn;
	
	/**
	 * Person id from the Intent; together with pic_url it decides whether an avatar is fetched,
	 * and it forms part of that avatar's URL.
	 */
	private String id;
	private String name;
	private String department;
	private String emp_position;
	private String pic_url;
	private String phone;//手机号
	private String tel;//公司座机
	/**
	 * Built in getData from the first eight characters of the login user id; stays null if that
	 * fails, and any later decrypt then ends in its catch block.
	 */
	private DesUtils desUtils;
	
	/**
	 * Non-null only while SaveContactTask runs, between onPreExecute and onPostExecute.
	 */
	private CustomDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_personneldetailsactivity);
		// Must run before initView, which reads every field set here and needs desUtils for
		// decryption.
		getData();
		initView();
	}

	private void getData(){
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		department = intent.getStringExtra("department");
		emp_position = intent.getStringExtra("emp_position");
		phone = intent.getStringExtra("phone");
		tel = intent.getStringExtra("tel");
		pic_url = intent.getStringExtra("pic_url");
		
		try {
			String userName = CustomLoginGlobal.getGlobal().getLoginUserId(this);
			// substring(0, 8) throws for a null id or one shorter than eight characters; the catch
			// below then leaves desUtils null.
			userName = userName.substring(0, 8);
			desUtils = new DesUtils(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers this activity as click listener for the top-bar back icon, the three contact icons
	 * and the save button, then fills the texts, falling back to "no ..." string resources for
	 * null or empty values.
	 */
	private void initView(){
		directory_topbar_iv_left = (ImageView)findViewById(R.id.directory_topbar_iv_left);
		directory_topbar_iv_left.setOnClickListener(this);
		directory_topbar_tv_center = (TextView)findViewById(R.id.directory_topbar_tv_center);
		directory_topbar_tv_center.setText(getResources().getString(R.string.directory_personneldatails));
		directory_personneldatails_tv_name = (TextView)findViewById(R.id.directory_personneldatails_tv_name);
		directory_personneldatails_tv_department = (TextView)findViewById(R.id.directory_personneldatails_tv_department);
		directory_personneldatails_tv_job = (TextView)findViewById(R.id.directory_personneldatails_tv_job);
		directory_personneldatails_tv_phone = (TextView)findViewById(R.id.directory_personneldatails_tv_phone);
		directory_personneldatails_tv_tel = (TextView)findViewById(R.id.directory_personneldatails_tv_tel);
		directory_personneldatails_iv_pic = (ImageView)findViewById(R.id.directory_personneldatails_iv_pic);
		directory_personneldatails_iv_phone_text = (ImageView)findViewById(R.id.directory_personneldatails_iv_phone_text);
		directory_personneldatails_iv_phone_text.setOnClickListener(this);
		directory_personneldatails_iv_phone = (ImageView)findViewById(R.id.directory_personneldatails_iv_phone);
		directory_personneldatails_iv_phone.setOnClickListener(this);
		directory_personneldatails_iv_tel = (ImageView)findViewById(R.id.directory_personneldatails_iv_tel);
		directory_personneldatails_iv_tel.setOnClickListener(this);
		directory_personneldatails_btn = (Button)findViewById(R.id.directory_personneldatails_btn);
		directory_personneldatails_btn.setOnClickListener(this);
		
		directory_personneldatails_tv_name.setText(name);
		if (department != null && !"".equals(department)) {
			directory_personneldatails_tv_department.setText(department);
		} else {
			directory_personneldatails_tv_department.setText(getResources()
					.getString(R.string.directory_personneldatails_no_department));
		}
		if (emp_position != null && !"".equals(emp_position)) {
			directory_personneldatails_tv_job.setText(emp_position);
		} else {
			directory_personneldatails_tv_job.setText(getResources()
					.getString(R.string.directory_personneldatails_no_job));
		}
		if (phone != null && !"".equals(phone)) {
			// 以"&&"开头的号码为加密内容，需解密
			if(phone.startsWith("&&")){
				// A value such as "&&ABC" splits into ["", "ABC"], so parts[1] is the cipher text
				// after the marker; anything after a second "&&" is dropped.
				String[] parts = phone.split("&&");
				phone = parts[1];
				try {
					phone = desUtils.decrypt(phone);
				} catch (Exception e) {
					e.printStackTrace();
					// After a failed decrypt phone is null, so the field shows nothing and the
					// SMS, call and save actions show the no-phone toast instead.
					phone = null;
				}
			}
			directory_personneldatails_tv_phone.setText(phone);
		} else {
			directory_personneldatails_tv_phone.setText(getResources()
					.getString(R.string.directory_personneldatails_no_phone));
		}
		if (tel != null && !"".equals(tel)) {
			// Same "&&" marker handling as for phone; a failed decrypt sets tel to null, which
			// disables the landline call action.
			if(tel.startsWith("&&")){
				String[] parts = tel.split("&&");
				tel = parts[1];
				try {
					tel = desUtils.decrypt(tel);
				} catch (Exception e) {
					e.printStackTrace();
					tel = null;
				}
			}
			directory_personneldatails_tv_tel.setText(tel);
		} else {
			directory_personneldatails_tv_tel.setText(getResources()
					.getString(R.string.directory_personneldatails_no_tel));
		}
		// pic_url works only as a flag here: the avatar is fetched only when it equals "1" and an
		// id is present; otherwise the layout's own image stays.
		if (pic_url != null && "1".equals(pic_url) && id != null
				&& !"".equals(id)) {
			CMAsyncImageLoader imageLoader = new CMAsyncImageLoader(this);
			String url = CustomLoginGlobal.getGlobal().getImageUploadUrl(this);
			String user = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
			// With id "42" this gives base + "/" + tenant id + "/42/face/42.jpg".
			url = url + "/" + user + "/" + id + "/face" + "/" + id + ".jpg";
			// A non-null return value is shown straight away below; the callback sets the loaded
			// picture, or the default one when the load yields null.
			Drawable bg = imageLoader.loadDrawable(url, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable == null) {
						directory_personneldatails_iv_pic
								.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
					} else {
						directory_personneldatails_iv_pic
								.setImageDrawable(imageDrawable);
					}
				}
			});

			if (bg != null) {
				directory_personneldatails_iv_pic.setImageDrawable(bg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each contact action checks its number again at click time, since a failed decrypt can
		// leave it null even when the Intent carried a value.
		switch (v.getId()) {
		case R.id.directory_personneldatails_iv_phone_text:
			if(phone==null||phone.equals("")){
				Toast.makeText(DirectoryPersonnelDetailsActivity.this, getResources().getString(R.string.directory_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
				break;
			}
			textOn(phone);
			break;
		case R.id.directory_personneldatails_iv_phone:
			if(phone==null||phone.equals("")){
				Toast.makeText(DirectoryPersonnelDetailsActivity.this, getResources().getString(R.string.directory_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
				break;
			}
			callOn(phone);
			break;
		case R.id.directory_personneldatails_iv_tel:
			if(tel==null||tel.equals("")){
				Toast.makeText(DirectoryPersonnelDetailsActivity.this, getResources().getString(R.string.directory_personneldatails_no_tel), Toast.LENGTH_SHORT).show();
				break;
			}
			callOn(tel);
			break;
		// Saving needs a mobile number; the name is stored as it is, even when null.
		case R.id.directory_personneldatails_btn:
			if(phone==null||phone.equals("")){
				Toast.makeText(DirectoryPersonnelDetailsActivity.this, getResources().getString(R.string.directory_personneldatails_no_phone), Toast.LENGTH_SHORT).show();
				break;
			}
			new SaveContactTask().execute();
			break;
		case R.id.directory_topbar_iv_left:
			back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 电话功能
	 * */
	private void callOn(String number) {
		// ACTION_CALL places the call directly instead of opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + number);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}
	
	/**
	 * 短信功能
	 * */
	private void textOn(String number) {
		// The smsto: scheme opens an SMS composer addressed to the number.
		Uri uri = Uri.parse("smsto:" + number);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(intent);
	}
	
	/**
	 * 联系人添加到系统功能
	 * */
	private Uri insertContact(String contactName, String contactPhone) {
		// Uses the legacy Contacts.People provider in two inserts: first a person row with the
		// name, then a mobile phone row under that person's Phones directory.
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, contactName);
		Uri uri = getContentResolver().insert(Contacts.People.CONTENT_URI, values);
		// A null URI means the person row was not created, so no phone row is attempted and the
		// task reports failure.
		if (uri == null) {
			return null;
		}

		Uri phoneUri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
		values.clear();
		values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
		values.put(Contacts.People.Phones.NUMBER, contactPhone);
		getContentResolver().insert(phoneUri, values);

		// The phone insert's return value is ignored, so the result reflects the person row alone.
		return uri;
	}
	
	/**
	 * "正在处理中"的进度条
	 * */
	private void showProgressDialog() {
		// A new dialog is created on each call; dismissProgressDialog clears the reference, so a
		// second dismiss does nothing.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Closes the screen with a slide animation; used both by the top-bar back icon and by the
	 * system back key.
	 */
	private void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * The default back handling finishes the activity, and back() then applies the slide-out
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	/**
	 * Runs the contact insert off the UI thread; onPreExecute and onPostExecute run on the UI
	 * thread and bracket it with the progress dialog.
	 */
	class SaveContactTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI thread.
		 */
		private boolean succeed;
		@Override
		protected Void doInBackground(Void... params) {
			// Uses the name field and the phone field as already decrypted by initView.
			Uri contactUri = insertContact(name, phone);
			if(contactUri!=null){
				succeed = true;
			}else{
				succeed = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if(succeed){
				Toast.makeText(DirectoryPersonnelDetailsActivity.this, getResources().getString(R.string.directory_personneldatails_save_ok), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(DirectoryPersonnelDetailsActivity.this, getResources().getString(R.string.directory_personneldatails_save_wrong), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
	}

}
