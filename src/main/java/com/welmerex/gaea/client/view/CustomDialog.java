package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

/**
 * A small progress box: a spinning wheel (or, with setStyle("horizontal"), a bar that shows
 * setProgress out of setMaxValue) above a message.
 */
public class CustomDialog extends Dialog {

	private final ProgressBar spinner_;

	private final ProgressBar bar_;

	private final TextView message_;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.progressbar);
		spinner_ = (ProgressBar) findViewById(R.id.progressBar);
		bar_ = (ProgressBar) findViewById(R.id.progress);
		message_ = (TextView) findViewById(R.id.message);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		message_.setText(message);
		message_.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setText(String text) {
		setMessage(text);
	}

	/**
	 * "horizontal" (or "bar") shows the progress bar; any other style the spinning wheel.
	 */
	public void setStyle(String style) {
		boolean horizontal = style != null
				&& ("horizontal".equalsIgnoreCase(style.trim()) || "bar".equalsIgnoreCase(style.trim()));
		bar_.setVisibility(horizontal ? View.VISIBLE : View.GONE);
		spinner_.setVisibility(horizontal ? View.GONE : View.VISIBLE);
	}

	public void setMaxValue(int max) {
		bar_.setMax(max);
	}

	public void setProgress(int value) {
		bar_.setProgress(value);
	}

	public void setIndeterminate(boolean indeterminate) {
		bar_.setIndeterminate(indeterminate);
	}

	/**
	 * Shows the box; a blocking box cannot be closed with the back key.
	 */
	public void show(boolean isBlock) {
		setCancelable(!isBlock);
		show();
	}
}
