/*
 * Replacement for the zoom sample's view: draws the part of the bitmap that the ZoomState's zoom
 * and pan select.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

	private Bitmap mBitmap;
	private ZoomState mState;
	private final Rect mSrc = new Rect();
	private final Rect mDst = new Rect();

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float zoom = Math.max(mState.getZoom(), 0.01f);
		int w = (int) Math.min(mBitmap.getWidth(), mBitmap.getWidth() / zoom);
		int h = (int) Math.min(mBitmap.getHeight(), mBitmap.getHeight() / zoom);
		int left = (int) (mState.getPanX() * mBitmap.getWidth() - w / 2f);
		int top = (int) (mState.getPanY() * mBitmap.getHeight() - h / 2f);
		left = Math.max(0, Math.min(left, mBitmap.getWidth() - w));
		top = Math.max(0, Math.min(top, mBitmap.getHeight() - h));
		mSrc.set(left, top, left + w, top + h);
		float scale = Math.min((float) getWidth() / w, (float) getHeight() / h);
		int dw = (int) (w * scale);
		int dh = (int) (h * scale);
		mDst.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
		canvas.drawBitmap(mBitmap, mSrc, mDst, null);
	}
}
