package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

/**
 * An alert with a title and a message. TYPE_ONE has one button (R.id.button3, "确定"); TYPE_TWO
 * has two (R.id.button1 "确定" and R.id.button2 "取消"). A click goes to the listener with the
 * button as its view.
 */
public class MyAlertDialog extends Dialog {

	public static final int TYPE_ONE = 1;

	public static final int TYPE_TWO = 2;

	public interface MyAlertDialogListener {
		void onClick(View v);
	}

	private final TextView title_;

	private final TextView message_;

	/**
	 * An alert whose message is set later with setMessage.
	 */
	public MyAlertDialog(Context context, String title, int type, MyAlertDialogListener listener) {
		this(context, title, "", type, listener);
	}

	public MyAlertDialog(Context context, String title, String message, int type,
			final MyAlertDialogListener listener) {
		super(context, R.style.CustomAlertDialog);
		setContentView(R.layout.message);
		setCancelable(false);
		title_ = (TextView) findViewById(R.id.title_left_text);
		message_ = (TextView) findViewById(R.id.message);
		title_.setText(title);
		message_.setText(message);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss();
				}
			}
		};
		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		Button button3 = (Button) findViewById(R.id.button3);
		button1.setOnClickListener(click);
		button2.setOnClickListener(click);
		button3.setOnClickListener(click);
		boolean one = type != TYPE_TWO;
		button1.setVisibility(one ? View.GONE : View.VISIBLE);
		button2.setVisibility(one ? View.GONE : View.VISIBLE);
		button3.setVisibility(one ? View.VISIBLE : View.GONE);
	}

	public void setMessage(CharSequence message) {
		message_.setText(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		title_.setText(title);
	}
}
