package com.welmerex.gaea.client.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

/**
 * The engine's progress box: a line of text, a spinning wheel for starting up, a bar with its
 * percentage and size ("cur/total"), and a cancel button.
 */
public class myProgressDialog extends AlertDialog {

	private final TextView info_;

	private final ProgressBar spinner_;

	private final View barLayout_;

	private final ProgressBar bar_;

	private final TextView percent_;

	private final TextView number_;

	private final Button cancel_;

	private final Handler handler_ = new Handler(Looper.getMainLooper());

	/** The creeping percentage of showCustomePercent; stopped by any other percentage. */
	private Runnable creep_;

	public myProgressDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_progress, null);
		info_ = (TextView) view.findViewById(R.id.progress_tinfo);
		spinner_ = (ProgressBar) view.findViewById(R.id.enterprogress);
		barLayout_ = view.findViewById(R.id.progress_layout);
		bar_ = (ProgressBar) view.findViewById(R.id.progress);
		percent_ = (TextView) view.findViewById(R.id.progress_percent);
		number_ = (TextView) view.findViewById(R.id.progress_number);
		cancel_ = (Button) view.findViewById(R.id.button_cancel);
		bar_.setMax(100);
		setView(view);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows text with either the bar (showBar) or the spinning wheel (showSpinner).
	 */
	public void showTxtInfo(String text, boolean showBar, boolean showSpinner) {
		stopCreep();
		info_.setText(text);
		info_.setVisibility(View.VISIBLE);
		barLayout_.setVisibility(showBar ? View.VISIBLE : View.GONE);
		spinner_.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
	}

	public String getProgressText() {
		return info_.getText().toString();
	}

	public void hideTxtInfo() {
		info_.setVisibility(View.GONE);
	}

	public void setProgressText(String text) {
		info_.setText(text);
		info_.setVisibility(View.VISIBLE);
		barLayout_.setVisibility(View.VISIBLE);
		spinner_.setVisibility(View.GONE);
	}

	/**
	 * Shows text and the bar at percent.
	 */
	public void showPercent(String text, int percent) {
		stopCreep();
		setPercent(text, percent);
	}

	/**
	 * Shows percent, then moves it on by one every period ms up to 99, for a step whose length
	 * is not known (it ends with the next percentage or the dismiss).
	 */
	public void showCustomePercent(final String text, int percent, final int period) {
		stopCreep();
		setPercent(text, percent);
		creep_ = new Runnable() {
			@Override
			public void run() {
				int next = bar_.getProgress() + 1;
				if (next <= 99 && isShowing()) {
					setPercent(text, next);
					handler_.postDelayed(this, period);
				}
			}
		};
		handler_.postDelayed(creep_, period);
	}

	private void setPercent(String text, int percent) {
		info_.setText(text);
		info_.setVisibility(View.VISIBLE);
		spinner_.setVisibility(View.GONE);
		barLayout_.setVisibility(View.VISIBLE);
		bar_.setIndeterminate(false);
		bar_.setProgress(percent);
		percent_.setText(percent + "%");
	}

	private void stopCreep() {
		if (creep_ != null) {
			handler_.removeCallbacks(creep_);
			creep_ = null;
		}
	}

	/**
	 * Shows the size done ("cur/total") and the percentage.
	 */
	public void changeview(String sizeText, int percent) {
		stopCreep();
		number_.setText(sizeText);
		number_.setVisibility(View.VISIBLE);
		bar_.setIndeterminate(false);
		bar_.setProgress(percent);
		percent_.setText(percent + "%");
	}

	public void setCancelButton(boolean show) {
		cancel_.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public Button getCancelButton() {
		return cancel_;
	}

	public int getProgress() {
		return bar_.getProgress();
	}

	public void setProgress(int value) {
		stopCreep();
		bar_.setProgress(value);
		percent_.setText(value + "%");
	}

	public void setIndeterminate(boolean indeterminate) {
		bar_.setIndeterminate(indeterminate);
		percent_.setVisibility(indeterminate ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void dismiss() {
		stopCreep();
		super.dismiss();
	}
}
