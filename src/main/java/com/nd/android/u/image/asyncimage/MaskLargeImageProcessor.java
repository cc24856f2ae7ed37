/*
 * Decodes an image file at full resolution and copies it into an RGB_565 bitmap of the same size,
 * which stores two bytes per pixel and no alpha. If that runs out of memory, it retries with
 * sample sizes 2 through 6, each on fresh bounds options. It returns null after all of them fail.
 */
package com.nd.android.u.image.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.image.asyncImageView.AsyncImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 用于大图的处理，必须要耗费大量的内存
 */
public class MaskLargeImageProcessor implements AsyncImageView.ImageProcessor {

	private static final String TAG = "MaskLargeImageProcessor";

	@Override
	public Bitmap processImage(String imagepath) {
		return getFullBitmapFromPath(imagepath);
	}

	public Bitmap getFullBitmapFromPath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels; those
		// values size the copy.
		BitmapFactory.decodeFile(filePath, opts);
		int picHeight = opts.outHeight;
		int picWidth = opts.outWidth;
		
		opts.inJustDecodeBounds = false;

		File file = new File(filePath);
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file),
					16 * 1024);
			bis.mark(Integer.MAX_VALUE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bmp = null;;
		try {
			bmp = BitmapFactory.decodeStream(bis, null, opts);
			// An undecodable file gives a null bitmap, which is returned as null rather than
			// drawn.
			if (bmp == null) {
				return null;
			}
			
			Bitmap finalBitmap = Bitmap.createBitmap(picWidth, picHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(finalBitmap);
			canvas.drawBitmap(bmp, 0, 0, null);
			bmp.recycle();

			return finalBitmap;
			
		} catch (java.lang.OutOfMemoryError e) {
			Log.d(TAG, "OOM");

			boolean flag = false;
			int count = 1;// 压缩的比率
			// count runs from 2 to 6, five tries; a 4000x3000 image becomes a 2000x1500 copy on
			// the first try.
			while (count < 6 && !flag) {
				count++;
				// 获取Bitmap的配置信息,解码时相当于不加载图片,只能用在获取图像宽高等信息
				BitmapFactory.Options newOpt = getOptions(filePath);
				newOpt.inJustDecodeBounds = false;
				// 根据比率设置缩略图的规格,相当于将其宽高都缩短这么多倍
				newOpt.inSampleSize = count;
				try {
					Bitmap mBitmap = BitmapFactory.decodeFile(filePath, newOpt);
					
					Bitmap finalBitmap = Bitmap.createBitmap(picWidth / newOpt.inSampleSize, picHeight / newOpt.inSampleSize,
							Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(finalBitmap);
					canvas.drawBitmap(mBitmap, 0, 0, null);
					mBitmap.recycle();
					
					return finalBitmap;
				} catch (OutOfMemoryError e2) {
					Log.d(TAG, "OOM");
					opts.inSampleSize++;
					continue;
				}
			}
			return null;
		} finally {
			// Runs on every exit, including the returns inside the try, so the opened stream is
			// closed each time.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Log.d(TAG, "close failed");
				}
			}
		}

	}
	
	
	/**
	 * 获取Bitmap的配置信息
	 * 
	 * @param filePath
	 *            路径
	 */
	private static BitmapFactory.Options getOptions(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		return opts;
	}
}
