/*
 * Hosts a finger-drawing view with a colour palette. The extra "switchover" equal to 1 picks a 12
 * px stroke, and anything else a 6 px one. The view commits each finished stroke to an offscreen
 * bitmap when the finger lifts, and onDraw paints that bitmap and then the stroke in progress.
 * send renders the view onto a white bitmap, saves it as a PNG in the image folder and returns the
 * file Uri as the result data.
 */
package com.nd.android.u.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 涂鸦(switchover 0)与手写(switchover 1)：手指作画，发送时存为图片，以结果的 data 返回其地址
 */
public class ScrawlActivity extends Activity implements View.OnClickListener {

	private ScrawlView mScrawlView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrawl1);
		Bundle extras = getIntent().getExtras();
		// Missing extras or any other value gives the 6 px stroke.
		boolean handWrite = extras != null && extras.getInt("switchover") == 1;
		mScrawlView = new ScrawlView(this, handWrite ? 12f : 6f);
		((FrameLayout) findViewById(R.id.scrawl_layout)).addView(mScrawlView);
		int[] ids = { R.id.scrawl_bt_send, R.id.scrawl_bt_clear, R.id.scrawl_bt_black, R.id.scrawl_bt_red,
				R.id.scrawl_bt_blue, R.id.scrawl_bt_green, R.id.scrawl_bt_yellow };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.scrawl_bt_send) {
			send();
		} else if (id == R.id.scrawl_bt_clear) {
			mScrawlView.clear();
		} else if (id == R.id.scrawl_bt_black) {
			mScrawlView.setColor(Color.BLACK);
		} else if (id == R.id.scrawl_bt_red) {
			mScrawlView.setColor(Color.RED);
		} else if (id == R.id.scrawl_bt_blue) {
			mScrawlView.setColor(Color.BLUE);
		} else if (id == R.id.scrawl_bt_green) {
			mScrawlView.setColor(Color.GREEN);
		} else if (id == R.id.scrawl_bt_yellow) {
			mScrawlView.setColor(Color.YELLOW);
		}
	}

	private void send() {
		// Math.max(1, ...) keeps createBitmap from getting a zero size when the view has not been
		// laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mScrawlView.getWidth()), Math.max(1, mScrawlView.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White goes down first because the committed strokes sit on a transparent bitmap and PNG
		// keeps alpha.
		canvas.drawColor(Color.WHITE);
		// draw runs onDraw, so both committed strokes and any stroke still in progress are
		// captured.
		mScrawlView.draw(canvas);
		try {
			// The millisecond timestamp gives each send its own file name.
			File file = new File(FileHelper.getBasePathIMAGE(), "scrawl" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		} catch (IOException e) {
			// On any IOException a toast is shown and the activity stays open with no result set.
			ToastUtils.display(this, R.string.no_sdcard_for_send_fail);
		}
	}

	private static class ScrawlView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private final Path mPath = new Path();

		ScrawlView(Context context, float width) {
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(width);
			mPaint.setColor(Color.BLACK);
		}

		void setColor(int color) {
			mPaint.setColor(color);
		}

		void clear() {
			if (mBitmap != null) {
				// Only committed strokes are erased; invalidate then redraws the empty bitmap.
				mBitmap.eraseColor(Color.TRANSPARENT);
			}
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A new blank bitmap replaces the old one, so strokes from before a size change are
			// not carried over.
			mBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, 0, 0, null);
			}
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.reset();
				mPath.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				mPath.lineTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				if (mCanvas != null) {
					// The stroke is committed with the paint colour in force when the finger
					// lifts.
					mCanvas.drawPath(mPath, mPaint);
				}
				mPath.reset();
				break;
			}
			invalidate();
			// Returning true keeps the MOVE and UP events of the gesture coming to this view.
			return true;
		}
	}
}
