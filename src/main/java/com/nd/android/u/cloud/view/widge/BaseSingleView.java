/*
 * Abstract single-picture viewer that pans, pinch-zooms and double-tap zooms mImageView through
 * one shared Matrix. A single tap toggles the top menu, which hides itself 5 seconds after being
 * shown. Subclasses set mImageView, layoutTop and the screen size, then post handler message 2
 * with the bitmap width and height in arg1 and arg2. That message fits the image to the screen,
 * sets the scale limits and centers the image. Touch events go to onTouch, and most paths end in
 * CheckView, which clamps the scale and re-centers.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.u.image.asyncImageView.AsyncImageView;

import java.util.Calendar;

public abstract class BaseSingleView extends LinearLayout implements View.OnTouchListener {
	private static final String TAG = "SinglePictureView";
	/**
	 * True while zoomed in; isDoubleClick uses it to choose between zooming in and returning to
	 * the fit scale.
	 */
	private boolean isbig = false;

	protected int mScreenHeight;
	protected int mScreenWidth;

	protected float mBmpWidth = 0;
	protected float mBmpHeight = 0;

	/**
	 * matrix is the live transform. savedMatrix is the snapshot taken when a gesture starts, and
	 * each move rebuilds matrix from it so offsets do not pile up.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	float MAX_SCALE = 4;
	float MIN_SCALE = .5f;

	// 初试化时候x,y平移量
	float subX, subY;
	float minScaleR;// 初始适应屏幕的缩放比
	// 边界值
	float limitX1, limitX2;
	float limitY1, limitY2;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	public static final int MINIZOOM = 2;

	/**
	 * Default zoom limits, used by minZoom when the fit scale falls outside them.
	 */
	static final float MAX = 4.0f;
	static final float MIN = .5f;

	int mode = NONE;

	PointF prev = new PointF();
	PointF mid = new PointF();

	/**
	 * Finger spacing when the second finger went down; newDist / dist gives the pinch scale.
	 */
	float dist = 1f;
	protected RelativeLayout layoutTop;

	protected int mNum;
	/**
	 * Single-finger dragging is allowed only while this is true, that is, after a zoom.
	 */
	private boolean isZoom;
	protected Activity mActivity;

	protected AsyncImageView mImageView;

	public BaseSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseSingleView(Context context) {
		super(context);
	}

	private static final int HIDE_MENU = 1;

	/**
	 * Message 2 example: a bitmap of 800x600 on a 480x800 screen gives minScaleR = min(0.6, 1.33)
	 * = 0.6, an image of 480x360, and subY = 220.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_MENU:
				hideMenu();
				break;
			case 2:
				mBmpWidth = msg.arg1;
				mBmpHeight = msg.arg2;
				resetMatrix();
				minZoom();
				center();
				mImageView.setImageMatrix(matrix);
				break;
			default:
				return;
			}
		}
	};

	public void resetTime() {
		// Pending hides are removed first, so only one hide is ever queued and the 5 s countdown
		// restarts.
		mHandler.removeMessages(HIDE_MENU);
		Message msg = mHandler.obtainMessage(HIDE_MENU);
		mHandler.sendMessageDelayed(msg, 5000);
	}

	public void cancelHandHideMenu() {
		mHandler.removeMessages(HIDE_MENU);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单指按下
		case MotionEvent.ACTION_DOWN:
			// The press point is kept both as the drag origin and for the tap-movement test on
			// ACTION_UP.
			savedMatrix.set(matrix);
			prev.set(event.getX(), event.getY());
			mode = DRAG;
			mImageView.setImageMatrix(matrix);
			CheckView();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dist = spacing(event);
			// Spacings of 10 px or less are ignored, since near-touching fingers would give
			// unstable scale ratios.
			if (spacing(event) > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			mImageView.setImageMatrix(matrix);
			CheckView();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			mImageView.setImageMatrix(matrix);
			CheckView();
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			// A handled double tap returns without calling CheckView. A single tap that moved
			// under 6 px in both axes toggles the menu.
			if (!isDoubleClick(event.getRawX(), event.getRawY())) {
				if (Math.abs(event.getX() - prev.x) < 6 && Math.abs(event.getY() - prev.y) < 6)
					switchMenu();
				mImageView.setImageMatrix(matrix);
				CheckView();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v(TAG, "ACTION_MOVE");
			if (mode == DRAG && isZoom) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);// 平移
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers starting 100 px apart and now 150 px apart give 1.5x about
					// their first midpoint, applied to savedMatrix.
					float tScale = newDist / dist;
					matrix.postScale(tScale, tScale, mid.x, mid.y);// 縮放
					isZoom = true;
					isbig = true;
				}
			}
			mImageView.setImageMatrix(matrix);
			CheckView();
			break;
		}
		return true; // indicate event was handled
	}

	private long firClick;
	private long secClick;
	private Calendar myCalendar;
	private long distanceTime;

	/**
	 * The first release stores firClick. The next release stores secClick and the gap between
	 * them. Under 500 ms counts as a double tap; over 500 ms makes the second tap the new first
	 * tap.
	 */
	private boolean isDoubleClick(float x, float y) {
		myCalendar = Calendar.getInstance();
		boolean flag = false;
		if (firClick == 0) {
			firClick = myCalendar.getTimeInMillis();
			distanceTime = 0;
		} else {
			if (secClick == 0) {
				secClick = myCalendar.getTimeInMillis();
				distanceTime = secClick - firClick;
			}
		}
		if (distanceTime > 0 && distanceTime < 500) {
			firClick = 0;
			secClick = 0;
			if (!isbig) {
				Log.v(TAG, "x:" + x + " y:" + y);
				matrix.postScale(MAX_SCALE, MAX_SCALE);
				// The scale is taken about the origin, so shifting by -(MAX_SCALE-1)*x keeps the
				// tapped point still: with a scale of 4 and x = 100, 400 - 300 = 100.
				float transX = -((MAX_SCALE - 1) * x);
				float transY = -((MAX_SCALE - 1) * y);
				float currentWidth = mBmpWidth * minScaleR * MAX_SCALE;
				float currentHeight = mBmpHeight * minScaleR * MAX_SCALE;
				// When the zoomed image is taller than the screen, transY is clamped so that the
				// top edge is at or above 0 and the bottom edge is at or below the screen height.
				if (currentHeight > mScreenHeight) {
					limitY1 = -(currentHeight - mScreenHeight);
					limitY2 = 0;
					float currentSubY = MAX_SCALE * subY;
					if (-transY < currentSubY) {
						transY = -currentSubY;
					}
					if (currentSubY + transY < limitY1) {
						transY = -(currentHeight + currentSubY - mScreenHeight);
					}
				}
				if (currentWidth > mScreenWidth) {
					limitX1 = -(currentWidth - mScreenWidth);
					limitX2 = 0;
					float currentSubX = MAX_SCALE * subX;
					if (-transX < currentSubX) {
						transX = -currentSubX;
					}
					if (currentSubX + transX < limitX1) {
						transX = -(currentWidth + currentSubX - mScreenWidth);
					}
				}
				matrix.postTranslate(transX, transY);
				mImageView.setImageMatrix(matrix);
				isZoom = true;
				isbig = true;
			} else {
				// Zooming out rebuilds the fitted view from scratch rather than undoing the zoom.
				resetMatrix();
				matrix.postScale(minScaleR, minScaleR);
				center();
				mImageView.setImageMatrix(matrix);
				isbig = false;
			}
			flag = true;
		} else if (distanceTime > 500) {
			firClick = secClick;
			secClick = 0;
		}
		return flag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * p[0] is the x scale. At or below the fit scale, dragging is turned off. Below MIN_SCALE the
	 * scale is snapped, which drops the translation. Above MAX_SCALE the matrix falls back to the
	 * gesture's starting state. center() then fixes the position.
	 */
	protected void CheckView() {
		float p[] = new float[9];
		matrix.getValues(p);
		if (p[0] <= minScaleR) {
			isZoom = false;
		}
		if (p[0] < MIN_SCALE) {
			matrix.setScale(MIN_SCALE, MIN_SCALE);
		} else if (p[0] > MAX_SCALE) {
			isbig = true;
			matrix.set(savedMatrix);
		} else if (p[0] == minScaleR)
			isbig = false;
		center();
	}

	protected void resetMatrix() {
		matrix.reset();
	}

	protected void minZoom() {
		// This needs a non-zero bitmap size and a set screen size. The smaller ratio makes the
		// whole bitmap fit.
		minScaleR = Math.min((float) mScreenWidth / mBmpWidth, (float) mScreenHeight / mBmpHeight);
		matrix.postScale(minScaleR, minScaleR);
		// A fit scale between 0.5 and 4 becomes the minimum, with a maximum of 4. A fit of 4 or
		// more gives a maximum of fit + 2. A fit of 0.5 or less keeps 0.5 and 4.
		if (minScaleR > MIN && minScaleR < MAX) {
			MIN_SCALE = minScaleR;
			MAX_SCALE = MAX;
		} else if (minScaleR >= MAX) {
			MAX_SCALE = minScaleR + 2;
			MIN_SCALE = minScaleR;
		} else {
			MAX_SCALE = MAX;
			MIN_SCALE = MIN;
		}
		subX = (mScreenWidth - mBmpWidth * minScaleR) / 2;
		subY = (mScreenHeight - mBmpHeight * minScaleR) / 2;
	}

	protected void center() {
		center(true, true);
	}

	/**
	 * Centers the image in the view. Limits the bounds of the Matrix so that
	 * images don't scroll past the edge of the view.
	 * 
	 * @param horizontal
	 *            : whether to apply horizontal centering.
	 * @param vertical
	 *            : whether to apply vertical centering.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, mBmpWidth, mBmpHeight);
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;
		// Content smaller than the screen is centered; larger content is shifted only enough to
		// close a gap at an edge.
		if (vertical) {
			if (height < mScreenHeight) {
				deltaY = (mScreenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < mScreenHeight) {
				deltaY = mImageView.getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			if (width < mScreenWidth) {
				deltaX = (mScreenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < mScreenWidth) {
				deltaX = mScreenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/** Determine the space between the first two fingers */
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	protected void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Showing the menu starts the auto-hide timer, and hiding it cancels that timer.
	 */
	protected void switchMenu() {
		int visible = View.INVISIBLE;
		if (layoutTop.getVisibility() == View.INVISIBLE)
			visible = View.VISIBLE;
		setMenuVisible(visible);
	}

	private void setMenuVisible(int visible) {
		layoutTop.setVisibility(visible);
		if (visible == View.VISIBLE)
			resetTime();
		else
			cancelHandHideMenu();
	}

	public int getmNum() {
		return mNum;
	}

	public void hideMenu() {
		setMenuVisible(View.INVISIBLE);
	}

	public void showMenu() {
		setMenuVisible(View.VISIBLE);
	}

	public abstract void releaseBitmap();

	public abstract void setButtonEnable(boolean isenabled);

}
