/*
 * Shows the linkman list handed over by the caller and lets the user open a linkman, add one by
 * hand, or pick one from the phone's address book, keeping that list in step with what the child
 * screens return. onCreate calls getData before initView because the adapter is built from
 * linkmanList and comefrom. The top-right button opens a popup whose two routes both end in
 * CMAddNewContactActivity. onActivityResult merges each returned linkman into the same list object
 * the adapter holds. back then hands the whole list to the caller with a result code chosen by
 * comefrom.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMContactAdapter;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

import java.util.ArrayList;

/** 
 * 描述： 联系人列表界面
 */
public class CMContactActivity extends Activity implements View.OnClickListener{

	private ImageView cm_topbar_img_left;
	private TextView cm_topbar_tv_center;
	private TextView cm_topbar_tv_right;
	
	private ListView cm_contact_listView;
	private CMContactAdapter cmContactAdapter;
	
	/**
	 * Created on the first tap of the add button and reused on every later tap.
	 */
	private PopupWindow popupAddWindow;
	private ListView lv_group;
	
	private Bundle bundle;
	/**
	 * Shared with cmContactAdapter, so edits must change this same instance (clear and addAll,
	 * never reassignment) for notifyDataSetChanged to show them.
	 */
	private ArrayList<CMLinkmanInfo> linkmanList;
	private CMLinkmanInfo linkman;	
	/**
	 * Caller mode from the extras: 0 and 1 select different result codes in back and different
	 * ways of finding an edited linkman in onActivityResult.
	 */
	private int comefrom;
	private String cmId;
	/**
	 * Loaded in initView; entries 0 and 1 are matched against the tapped popup text to choose the
	 * add route, so the array needs at least two items.
	 */
	private String[] popup_down_add;//添加的加载方式
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_contact);
		// Must run before initView, which constructs the adapter from the values read here.
		getData();
		initView();
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Extras are read without a null check, so the caller has to launch this screen with a
		// bundle.
		linkmanList=(ArrayList<CMLinkmanInfo>) bundle.getSerializable("linkmanList");
		cmId=bundle.getString("cmId");
		comefrom=bundle.getInt("comefrom");
	}
	
	/**
	 * 批量设置View
	 */
	private void initView(){
		
		cm_topbar_img_left = (ImageView) findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);
		cm_topbar_tv_center = (TextView) findViewById(R.id.cm_topbar_tv_center);
		cm_topbar_tv_right=(TextView)findViewById(R.id.cm_topbar_tv_right);
		
		cm_topbar_tv_center.setText(R.string.cm_str_contacttop);
		cm_topbar_tv_right.setText(R.string.cm_str_add);
		cm_topbar_tv_right.setOnClickListener(this);
		
		cm_contact_listView=(ListView)findViewById(R.id.cm_contact_listView);
		cmContactAdapter=new CMContactAdapter(this, linkmanList,comefrom);
		cm_contact_listView.setAdapter(cmContactAdapter);
		cm_contact_listView.setOnItemClickListener(new onItemClick());
	
		popup_down_add = getResources().getStringArray(R.array.cm_popup_down_add_contact);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			back();//返回按键
			break;
		case R.id.cm_topbar_tv_right: // 添加按键
			// A new list is built on every tap and gets a new adapter in showAddWindow, while the
			// popup view itself is reused.
			ArrayList<String> addpoplist = new ArrayList<String>();
			addpoplist.add(popup_down_add[0]);//手动新增
			addpoplist.add(popup_down_add[1]);//从通讯录新增
			showAddWindow(v, addpoplist);
			break;
		}
	}
	
	/**
	 * 显示add下面的popup
	 */
	private void showAddWindow(View v, final ArrayList<String> list) {
		// The popup is inflated and sized only once; lv_group keeps pointing into that single
		// view.
		if (popupAddWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) CMContactActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(
					R.layout.cm_add_popup_list, null, true);
			lv_group = (ListView) view.findViewById(R.id.cm_addlvPopup);

			// Half the screen width, e.g. 540 px on a 1080 px wide screen.
			int width = Global.getGlobal().getScreenWidth() / 2;
			popupAddWindow = new PopupWindow(view, width,
					LayoutParams.WRAP_CONTENT);
		}

		final CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this,list,true);
				lv_group.setAdapter(groupAdapter);
		popupAddWindow.setFocusable(true);
		popupAddWindow.setOutsideTouchable(true);
		// Setting a background drawable is what lets an outside touch dismiss the popup.
		popupAddWindow.setBackgroundDrawable(new BitmapDrawable());
		popupAddWindow.showAsDropDown(v, 0, 0);
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupAddWindow != null) {
					popupAddWindow.dismiss();
				}
				String text =list.get(position);
				// The route is chosen by the label text, not by the row index.
				if(popup_down_add[0].equals(text)){//手动新增

					Intent intent = new Intent(CMContactActivity.this, CMAddNewContactActivity.class);
					intent.putExtra("cmId", cmId);
					intent.putExtra("comefrom", comefrom);
					startActivityForResult(intent, 104);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}else if(popup_down_add[1].equals(text)){//从通讯录新增
					
					// Opens the system contact picker; the chosen contact's URI comes back in
					// onActivityResult under request code 113.
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			        startActivityForResult(intent, 113);
					
				}
			}
		};

		lv_group.setOnItemClickListener(clickListener);
	}

	
	/**
	 * 返回按键处理页面直接点击和物理返回按键都是用此方法
	 */
	private void back(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("linkmanList", linkmanList);
		intent.putExtras(bundle);
		// For any comefrom other than 0 or 1, no result code is set before finishing.
		if(comefrom==0){
			setResult(CMConfig.CM_RESULT_ADDCUSTOMER_FROM_CONTACT, intent);
		}else if(comefrom==1){
			setResult(CMConfig.CM_RESULT_CONTACT_FROM_CONTACT, intent);
		}

		this.finish();
		overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scratch list used to rebuild linkmanList with a main linkman at the front.
		ArrayList<CMLinkmanInfo> editLinkmanList = new ArrayList<CMLinkmanInfo>();
		// Dispatch is on resultCode; only the picker branch also checks requestCode.
		switch (resultCode) {
		case CMConfig.CM_RESULT_CONTACT_FROM_ADDNEWCONTACT:
				Bundle bundletomain=data.getExtras();
				CMLinkmanInfo linkman = (CMLinkmanInfo) bundletomain.getSerializable("linkman");
				// Only one linkman may be main: the flag is cleared on every existing entry, then
				// the list is rebuilt with the new one first, e.g. [A(main), B] plus new C(main)
				// becomes [C(main), A, B].
				if(linkman.is_main != null && "1".equals(linkman.is_main)){
					for (int i = 0; i < linkmanList.size(); i++) {
						if (linkmanList.get(i).is_main != null && "1".equals(linkmanList.get(i).is_main)) {
							linkmanList.get(i).is_main = "0";
						}
					}
					position=linkmanList.size()-1;
					editLinkmanList.add(linkman);
					editLinkmanList.addAll(linkmanList);
					linkmanList.clear();
					linkmanList.addAll(editLinkmanList);
				}else{
					// A non-main linkman is appended at the end.
					linkmanList.add(linkman);
				}
				
				cmContactAdapter.notifyDataSetChanged();
			break;
		case CMConfig.CM_RESULT_CONTACT_FROM_CONTACTEDTAILS:
				Bundle bundle1=data.getExtras();
				CMLinkmanInfo linkman1 = (CMLinkmanInfo) bundle1.getSerializable("linkman");
				if(linkman1.is_main != null && "1".equals(linkman1.is_main)){
					for (int i = 0; i < linkmanList.size(); i++) {
						if (linkmanList.get(i).is_main != null && "1".equals(linkmanList.get(i).is_main)) {
							linkmanList.get(i).is_main = "0";
						}
					}
					
					// With comefrom 0 the edited entry is found by the position echoed back from
					// the details screen; with comefrom 1 it is found by matching id.
					if(comefrom==0){
						position=bundle1.getInt("position");
						linkmanList.remove(position);
					}else if(comefrom==1){
						for (int i = 0; i < linkmanList.size(); i++) {
							if(linkmanList.get(i).id!= null && linkmanList.get(i).id.equals(linkman1.id)){
								linkmanList.remove(i);
							}
						}
					}
					
					editLinkmanList.add(linkman1);
					editLinkmanList.addAll(linkmanList);
					linkmanList.clear();
					linkmanList.addAll(editLinkmanList);
				}else{
					// The edited linkman replaces the old entry in place, so the order is
					// unchanged.
					if(comefrom==0){
						position=bundle1.getInt("position");
						linkmanList.set(position, linkman1);
					}else if(comefrom==1){
						for (int i = 0; i < linkmanList.size(); i++) {
							if(linkmanList.get(i).id!= null && linkmanList.get(i).id.equals(linkman1.id)){
								linkmanList.set(i, linkman1);
							}
						}
					}
				}
				
				cmContactAdapter.notifyDataSetChanged();
			break;
		// -1 is Activity.RESULT_OK, which the system picker returns on a selection.
		case -1:
			if (requestCode == 113) {
				
				Uri result = data.getData();
				ContentResolver reContentResolverol = getContentResolver();
				Cursor contactCursor = reContentResolverol.query(result, null, null, null, null);
				// The picked contact's URI yields one row holding its display name and id.
				contactCursor.moveToFirst();
				String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
				
				// The loop stops after the first phone row, so only the first number is used, and
				// phone stays empty when the contact has no number.
				Cursor phones = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
				String phone="";  
				while (phones.moveToNext()) {//因为每个联系人可能有多个电话号码
					phone= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));//获得联系人电话
					break;
				}
				phones.close();  
				contactCursor.close();
				
				// Prefills the manual add screen; its result comes back through the
				// CM_RESULT_CONTACT_FROM_ADDNEWCONTACT case above.
				Intent intent = new Intent(CMContactActivity.this, CMAddNewContactActivity.class);
				intent.putExtra("cmId", cmId);
				intent.putExtra("comefrom", comefrom);
				intent.putExtra("name", name);
				intent.putExtra("phoneNumber", phone);
				startActivityForResult(intent, 104);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the details screen for the tapped row and passes the row index as position, which the
	 * comefrom 0 edit path later uses to write the entry back.
	 */
	class onItemClick implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (position - 1 < linkmanList.size()) {
				Bundle bundle=new Bundle();
				Intent intent=new Intent(CMContactActivity.this, CMContactDetailsActivity.class);
				linkman = linkmanList.get(position);
				// Stamps the customer id on the list's own object before it is serialized into the
				// extras.
				linkman.customerId=cmId;
				bundle.putSerializable("linkman", linkman);
				bundle.putInt("comefrom", comefrom);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivityForResult(intent,106);	
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);				
				
			}
		}
	}
	
}
