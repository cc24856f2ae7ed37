/*
 * Produces grayscale copies of bitmaps.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 头像去色（离线好友显示灰色头像）
 */
public class ToGrayImageUtils {

	/**
	 * 返回一张同尺寸的灰度新图，原图不变
	 */
	public static Bitmap toGrayImage(Bitmap bitmap) {
		// The result is always ARGB_8888, whatever the source config. Drawing through a
		// saturation-0 color filter removes colour and keeps alpha.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
