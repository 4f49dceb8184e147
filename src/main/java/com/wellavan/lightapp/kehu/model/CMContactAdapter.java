/*
 * Binds a list of CMLinkmanInfo contacts to rows that show the name, the mobile number, a
 * main-contact marker and a delete button. Pressing delete records the row's id and opens a
 * confirm dialog. On confirm, the adapter either drops the entry locally or, when opened from
 * customer details, sends a CMReqLinkmanDeleteEvt on a CMHttpThread and shows a progress dialog.
 * The thread replies through the adapter's Handler, which removes the contact only on a success
 * code and then refreshes the list. The list is held by reference, so removals also change the
 * caller's list.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqLinkmanDeleteEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanDeleteEvt;

import java.util.ArrayList;

public class CMContactAdapter extends BaseAdapter{

	private Context mcontext;
	public ArrayList<CMLinkmanInfo> linkmanList;
	/**
	 * Collects the id of every contact the server confirmed as deleted and is never cleared.
	 * removeAll(ids) works because ArrayList.contains calls each contact's equals with a String,
	 * and CMLinkmanInfo.equals matches that against its own id.
	 */
	public ArrayList<String> ids;
	private CustomDialog progressDialog;
	private MyAlertDialog alertDialog;
	private int comefrom;
		
	@Override
	public Object getItem(int position) {
		return linkmanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return linkmanList.size();
	}

	/**
	 * The Handler is built here on the constructing thread, so the adapter must be created on a
	 * thread with a Looper, and delete replies are handled on that thread.
	 */
	public CMContactAdapter(Context context, ArrayList<CMLinkmanInfo> List, int comefrom){
		mcontext = context;
		linkmanList = List;
		ids = new ArrayList<String>();
		this.comefrom = comefrom;
		initHandler();
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.cm_contact_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nameTv = (TextView)convertView.findViewById(R.id.cm_contact_tv_name);
			holder.telTv = (TextView)convertView.findViewById(R.id.cm_contact_tv_tel);
			holder.mainIv = (ImageView)convertView.findViewById(R.id.cm_contact_iv_main);
			holder.deleteBtn = (Button)convertView.findViewById(R.id.cm_contact_btn_delete);
		}	
		else
			holder = (ViewHolder) convertView.getTag();

		holder.nameTv.setText(linkmanList.get(position).name);		
		holder.telTv.setText(linkmanList.get(position).mobile);
		
		if(linkmanList.get(position).is_main != null && "1".equals(linkmanList.get(position).is_main))
			holder.mainIv.setVisibility(View.VISIBLE);
		else
			holder.mainIv.setVisibility(View.GONE);
		
		// The listener is set again on every bind, so a recycled row deletes the contact now at
		// its position and not the one it first showed.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only one pending id is kept; a second delete started before the first reply
				// overwrites it.
				delid = linkmanList.get(position).id;
			    deleteCustomerDialog("确定删除联系人" + linkmanList.get(position).name + "吗？", position); 
			}
		});
		
		return convertView;
	}
	
	private void deleteCustomerDialog(String msg, final int position){	
		alertDialog = new MyAlertDialog(mcontext, "提示", msg,	
				MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
		
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.button2:
						alertDialog.dismiss();
						break;
					case R.id.button1:
						alertDialog.dismiss();
						if(comefrom == CMConfig.COMEFROM_ADDCUSTOMER){
							linkmanList.remove(position);
							notifyDataSetChanged();
						}
						else if(comefrom == CMConfig.COMEFROM_CUSTOMERDETAILS){
							String auth_code = ActivityUtil.getPreference(mcontext, "_token", "");
							CMReqLinkmanDeleteEvt cmReqLinkmanDeleteEvt = new CMReqLinkmanDeleteEvt(auth_code, linkmanList.get(position).id);		
							CMHttpThread cmHttpThread = new CMHttpThread(handler, cmReqLinkmanDeleteEvt);
							cmHttpThread.start();		
							showProgressDialog(mcontext);
						}
						break;
					default:
						break;
					}
				}
			});
		alertDialog.show();
	}
	
	class ViewHolder {
		TextView nameTv;
		TextView telTv;
	    Button deleteBtn;
	    ImageView mainIv;
	}
	
	public void setData(ArrayList<CMLinkmanInfo> List){
		linkmanList = List;
	}
	
	private Handler handler;
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// linkman delete response
				case CMReqEvent.CM_REQ_LINKMAN_DELETE: {
					CMRspLinkmanDeleteEvt cmRspLinkmanDeleteEvt = (CMRspLinkmanDeleteEvt) msg.obj;
					// A response counts as success only when it is valid and its code is "1";
					// otherwise the progress dialog closes and the list stays unchanged.
					if (cmRspLinkmanDeleteEvt.isValidResult()) {
						cmRspLinkmanDeleteEvtCode = cmRspLinkmanDeleteEvt.code;
						cmRspLinkmanDeleteEvtMessage = cmRspLinkmanDeleteEvt.message;
						if(cmRspLinkmanDeleteEvtCode.equals("1")){
							dismissProgressDialog();
							Toast.makeText(mcontext, cmRspLinkmanDeleteEvtMessage, Toast.LENGTH_SHORT).show();
							ids.add(delid);
							// Example: if delid is "42", ids becomes ["42"] plus any earlier ids,
							// and every contact whose id is "42" is removed before the list
							// redraws.
							linkmanList.removeAll(ids);
							notifyDataSetChanged();
						}
					}
					dismissProgressDialog();
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private String delid;
	private String cmRspLinkmanDeleteEvtCode;
	private String cmRspLinkmanDeleteEvtMessage;
	
	private void showProgressDialog(Context context) {
		progressDialog = new CustomDialog(context);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	/**
	 * Nulling the field makes repeated calls harmless; the success path calls this twice.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
