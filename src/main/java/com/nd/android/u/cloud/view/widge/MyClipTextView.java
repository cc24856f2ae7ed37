/*
 * Clips the text to the max line count again after every layout. setText records the full text.
 * onLayout measures that text with a StaticLayout at the content width. If it needs more lines
 * than getMaxLines(), onLayout removes characters one at a time from the end of the last allowed
 * line until the text plus ellipsis plus ellipsisMore fits.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超过最大行数时截断文字，末尾接上省略符号和“更多”文字
 */
public class MyClipTextView extends TextView {
	private String ellipsis = "...";
	private String ellipsisMore = "";
	private CharSequence fullText;
	/**
	 * True only while onLayout writes the clipped text, so that text does not replace fullText.
	 */
	private boolean clipping;

	public MyClipTextView(Context context) {
		super(context);
	}

	public MyClipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEllipsis(String ellipsis) {
		this.ellipsis = ellipsis;
	}

	public void setEllipsisMore(String ellipsisMore) {
		this.ellipsisMore = ellipsisMore;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!clipping)
			fullText = text == null ? "" : text;
		super.setText(text, type);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0 || fullText == null)
			return;
		String full = fullText.toString();
		String shown = full;
		Layout layout = makeLayout(full, width);
		if (layout.getLineCount() > getMaxLines()) {
			int end = layout.getLineEnd(getMaxLines() - 1);
			do {
				end--;
				shown = full.substring(0, Math.max(end, 0)) + ellipsis + ellipsisMore;
			} while (end > 0 && makeLayout(shown, width).getLineCount() > getMaxLines());
		}
		// setText triggers a new layout, so comparing first stops onLayout from rewriting text it
		// already shows.
		if (!shown.equals(getText().toString())) {
			clipping = true;
			setText(shown);
			clipping = false;
		}
	}

	private Layout makeLayout(String text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
