/*
 * Replacement for the page indicator: one circle per page of the ViewFlow, the current one filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mCurrent;

	/**
	 * Colour and radius attributes are ignored here, whereas the library's indicator reads them
	 * from attrs.
	 */
	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		onSwitched(viewFlow.mCurrent, viewFlow.getCount());
	}

	void onSwitched(int current, int count) {
		mCurrent = current;
		mCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.max(2f, getHeight() / 4f);
		float step = r * 4;
		float x = (getWidth() - step * (mCount - 1)) / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setStyle(i == mCurrent ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(i == mCurrent ? Color.DKGRAY : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, mPaint);
		}
	}
}
