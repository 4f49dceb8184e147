/*
 * Date picker dialog whose title shows the chosen date as year, full month name, day and weekday,
 * refreshed on each change through onDateChanged. updateTitle formats with "yyyy-MMMM-dd-EEEE" in
 * the default locale, splits at '-', and rejoins the parts with two spaces before the weekday.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyDateDialog extends DatePickerDialog {

	private Calendar mCalendar = Calendar.getInstance();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MMMM-dd-EEEE");

	public MyDateDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		// This constructor takes a 1-based month and subtracts 1 for the 0-based picker and
		// Calendar, so 3 opens March; the constructor below passes the month unchanged.
		super(context, theme, callBack, year, monthOfYear - 1, dayOfMonth);
		updateTitle(year, monthOfYear - 1, dayOfMonth);
	}

	public MyDateDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		updateTitle(year, monthOfYear, dayOfMonth);
	}

	public void onDateChanged(DatePicker view, int year, int month, int day) {
		updateTitle(year, month, day);
	}

	private void updateTitle(int year, int month, int day) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		String dateformat = mDateFormat.format(mCalendar.getTime());
		String weeks[] = dateformat.split("-");
		// If the formatted text does not split into exactly four parts, for example because a name
		// contains '-', the unsplit text becomes the title.
		if (weeks.length == 4) {
			String week = weeks[3];
			// A weekday of at most one character is read as a Calendar day number from 1 (Sunday)
			// to 7 (Saturday) and replaced by the Chinese weekday name.
			if (week.length() <= 1) {
				switch (Integer.valueOf(week)) {
				case Calendar.SUNDAY:
					week = "星期日";
					break;
				case Calendar.MONDAY:
					week = "星期一";
					break;
				case Calendar.TUESDAY:
					week = "星期二";
					break;
				case Calendar.WEDNESDAY:
					week = "星期三";
					break;
				case Calendar.THURSDAY:
					week = "星期四";
					break;
				case Calendar.FRIDAY:
					week = "星期五";
					break;
				case Calendar.SATURDAY:
					week = "星期六";
					break;
				}
			}
			dateformat = weeks[0] + "-" + weeks[1] + "-" + weeks[2] + "  "
					+ week;
			setTitle(dateformat);
		} else {
			setTitle(dateformat);
		}
	}
}
