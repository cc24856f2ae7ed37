/*
 * Decodes an image file into a bitmap scaled down to fit a bounding box, 100x100 unless the
 * two-int constructor sets it. processImage first reads only the bounds, then lets getFitableWH
 * choose inSampleSize from the box, then decodes. When decoding runs out of memory, the sample
 * size is raised by one and decoding is retried. The private two-argument getBitmapFromPath
 * instead fits the image into a square and copies the result into an RGB_565 bitmap.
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

public class MaskImageProcessor implements AsyncImageView.ImageProcessor {

	/**
	 * These two fields give the bounding box, in pixels, that processImage passes to getFitableWH.
	 */
	private int width = 100;
	private int hight = 100;
	
	public MaskImageProcessor() {

	}
	public MaskImageProcessor(int width, int hight) {
		this.width = width;
		this.hight = hight;
	}

	private static final String TAG = "MaskImageProcessor";

	@Override
	public Bitmap processImage(String imagepath) {

		return getBitmapFromPath(imagepath, width, hight);
	}

	/**
	 * An empty or null path returns null. The loop makes at most five attempts, and each
	 * OutOfMemoryError raises opts.inSampleSize by one, so a first size of 4 goes to 5, then 6. A
	 * null decode is returned at once, with no retry.
	 */
	public Bitmap getBitmapFromPath(String filePath,int w,int h){
		if(!TextUtils.isEmpty(filePath)){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			getFitableWH(opts,w,h);
			opts.inJustDecodeBounds = false;
			
			boolean flag = false;
			int count = 1;// 压缩的比率
			while (count < 6 && !flag) {
				count++;
				// 获取Bitmap的配置信息,解码时相当于不加载图片,只能用在获取图像宽高等信息
				BitmapFactory.Options newOpt = getOptions(filePath);
				newOpt.inJustDecodeBounds = false;
				// 根据比率设置缩略图的规格,相当于将其宽高都缩短这么多倍
				newOpt.inSampleSize = count;
				try {
					return BitmapFactory.decodeFile(filePath, opts);
				} catch (OutOfMemoryError e) {
					Log.d(TAG, "OOM");
					opts.inSampleSize++;
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取Bitmap的配置信息
	 * 
	 * @param filePath
	 *            路径
	 */
	private BitmapFactory.Options getOptions(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		return opts;
	}

	/**
	 * Downsamples by the larger ratio rounded up: 400x300 into 100x100 gives rateW 4 and rateH 3,
	 * so inSampleSize is 4 and the result is 100x75. When rateH is larger, it is used once it
	 * exceeds 1, so 80x500 gives inSampleSize 5.
	 */
	public int[] getFitableWH(BitmapFactory.Options opts, int maxW, int maxH) {

		// The returned array (width at 0, height at 1) is ignored by getBitmapFromPath; only the
		// inSampleSize written into opts takes effect. When neither ratio exceeds 1, that value is
		// left unchanged.
		int[] WH = new int[2];
		int picHeight = opts.outHeight;
		int picWidth = opts.outWidth;
		WH[1] = picHeight;
		WH[0] = picWidth;

		float rateH = (float) picHeight / (float) maxH;
		float rateW = (float) picWidth / (float) maxW;
		// 取两个系数中最大系数的
		if (rateH > rateW) {

			if (rateH > 1) {
				opts.inSampleSize = (int) Math.ceil(rateH);
				WH[0] = opts.outWidth / opts.inSampleSize;
				WH[1] = opts.outHeight / opts.inSampleSize;
			}
		} else {

			if (rateH > 1) {
				opts.inSampleSize = (int) Math.ceil(rateW);
				WH[0] = opts.outWidth / opts.inSampleSize;
				WH[1] = opts.outHeight / opts.inSampleSize;
			} else if (rateW > 1) {
				opts.inSampleSize = (int) Math.ceil(rateW);
				WH[0] = opts.outWidth / opts.inSampleSize;
				WH[1] = opts.outHeight / opts.inSampleSize;
			}
		}
		return WH;
	}

	/**
	 * Fits into a size-by-size square by the larger rounded-up ratio: 300x120 with size 100 gives
	 * ratios 2 and 3, so inSampleSize is 3.
	 */
	private Bitmap getBitmapFromPath(String path, int size) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只计算图片的大小
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		int picHeight = opts.outHeight;
		int picWidth = opts.outWidth;
		Log.v(TAG, "picHeight:" + picHeight + " picWidth:" + picWidth);
		int heightRatio = (int) Math.ceil(opts.outHeight / (float) size);
		int widthRatio = (int) Math.ceil(opts.outWidth / (float) size);
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				opts.inSampleSize = heightRatio;
			} else {
				opts.inSampleSize = widthRatio;
			}
		}
		opts.inJustDecodeBounds = false;

		File file = new File(path);
		BufferedInputStream bis = null;
		Bitmap bmp;
		try {
			bis = new BufferedInputStream(new FileInputStream(file), 16 * 1024);
			bis.mark(Integer.MAX_VALUE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Decodes from the buffered stream, then draws the result from the top-left into an
			// RGB_565 bitmap sized to the original bounds. Any OutOfMemoryError along the way
			// yields null.
			bmp = BitmapFactory.decodeStream(bis, null, opts);
			bitmap = Bitmap.createBitmap(picWidth, picHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(bmp, 0, 0, null);
			bmp.recycle();
		} catch (java.lang.OutOfMemoryError e) {
			Log.d("debug", "OOM");
			bitmap = null;
		}

		return bitmap;
	}
}
