/*
 * Shows an Android date or time picker and keeps the picked value in a Calendar. startWindow
 * chooses the dialog from mode_ and opens it at the calendar's current value. A confirmed pick
 * writes the fields back, sets the success flag and runs the script callback. getResult then
 * formats the calendar as "HH:mm:ss" or "yyyy-MM-dd".
 */
package com.welmerex.gaea.client.html.js;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSTimeWindowHolder {
	private Calendar calendar ;
	private SimpleDateFormat sdf;
	public String result_;
	private boolean isSuccess_ = false;
	public String mode_ = "date";
	public Function onCallback;
	public Scriptable thisObj;
	public JSTimeWindowHolder(){
		// Starts at the construction time, so the first dialog opens at that moment and each later
		// one at the last pick.
		calendar = Calendar.getInstance();
	}
	
	private void executeonCallback(){
		Log.i("start to execute timewindow callback");
		try{
			// The callback's this object must have a JSWindowValue as its parent scope; the
			// callback runs in that page's global scope with no arguments, and any exception is
			// logged.
			JSWindowValue window = (JSWindowValue)thisObj.getParentScope();
			HtmlPage htmlPage = window.getWindow();
			if (onCallback != null && htmlPage != null) {
				onCallback.call(JScript.js_context_, htmlPage.js_.glob_, thisObj, new Object[0]);
			}
		}catch(Exception e){
			Log.e("JSTimeWindowHolder.executeonCallback() = "+e.getMessage());
		}
	}
	
	public void startWindow() {
		Context context_ = Utils.getPageButAlertPage().context;
		// Reset each time a dialog opens; a dismissed dialog leaves it false.
		isSuccess_ = false;
		if(mode_.equals("time")){
			TimePickerDialog timeDialog = new TimePickerDialog(context_, new TimePickerDialog.OnTimeSetListener(){
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					isSuccess_ = true;
					// Seconds keep their construction-time value, so a 9:05 pick reads as "09:05:"
					// followed by those seconds.
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					executeonCallback();
				}
			},	calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				true);
			timeDialog.show();	
		}else{
			DatePickerDialog dateDialog = new DatePickerDialog(context_, new DatePickerDialog.OnDateSetListener(){
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					isSuccess_ = true;
					calendar.set(year,monthOfYear,dayOfMonth);
					executeonCallback();
				}},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
				dateDialog.show();
		}
	}
	
	public String getResult(){
		if(mode_.equals("time")){
			sdf = new SimpleDateFormat("HH:mm:ss");
		}else{
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		result_ = sdf.format(calendar.getTime());
		return result_;
	}
	
	public boolean isSuccess() {
		return this.isSuccess_;
	}

}
