/*
 * Builds one list row by inflating R.layout.filelist_item_high into itself and copying color, size
 * and font settings from an IconText into the row's TextView. The text is single-line with marquee
 * ellipsizing and a 5px left padding.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

public class IconTextView extends LinearLayout {

	private TextView mText;
	private ImageView mIcon;

	public IconTextView(Context context, IconText aIconifiedText) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.filelist_item_high, this, true);

		mIcon = (ImageView) findViewById(R.id.icon_high);
		mText = (TextView) findViewById(R.id.text_high);
		mText.setSingleLine();
		mText.setPadding(5, 0, 0, 0);
		mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mText.setTextColor(aIconifiedText.getmTextColor());
		// TextView.setTextSize(float) reads the value as scaled pixels. In the checks that follow,
		// bold and italic together, bold alone or italic alone select MONOSPACE with that style;
		// with neither, the layout's typeface is kept.
		mText.setTextSize(aIconifiedText.getTextSize());
		// 字体样式 4 为斜体, 字重 2 为粗体
		if (aIconifiedText.getFontStyle() == 4
				&& aIconifiedText.getFontweight() == 2)
			mText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		else if (aIconifiedText.getFontweight() == 2
				&& aIconifiedText.getFontStyle() != 4)
			mText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		else if (aIconifiedText.getFontweight() != 2
				&& aIconifiedText.getFontStyle() == 4)
			mText.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
	}

	public void setText(String words) {
		if (mText != null) {
			mText.setText(words);
		}
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}
}
