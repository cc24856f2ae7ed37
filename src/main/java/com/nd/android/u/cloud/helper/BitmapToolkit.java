/*
 * Loads, downscales, rotates and copies local image files. The loaders read the image size first,
 * then decode with a power-of-two sample size. compress does the exact aspect-keeping resize.
 * scaleAndRotateImage chains the two with an EXIF rotation and writes a JPEG back over the source
 * path. Failures end in null results or printed stack traces, not exceptions.
 */
package com.nd.android.u.cloud.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册图片的读取、缩放、旋转和复制
 */
public class BitmapToolkit {
	/** scaleAndRotateImage 处理后图片的最大边长 */
	private static final int MAX_SIZE = 1200;

	/**
	 * 按 2 的幂采样读取，宽高都不超过 maxWidth x maxHeight；读不出时为 null
	 */
	public static Bitmap loadLocalBitmapRoughScaled(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the width and height are read and no pixels are
		// allocated. A missing or unreadable file leaves them at zero or below.
		BitmapFactory.decodeFile(path, op);
		if (op.outWidth <= 0 || op.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// A 4000x3000 photo with a 1200x1200 limit goes through sample 1, then 2 (2000x1500), then
		// 4 (1000x750), and stops at 4.
		while (op.outWidth / sample > maxWidth || op.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, op);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap loadLocalBitmapRoughScaled(String path, int maxSize) {
		return loadLocalBitmapRoughScaled(path, maxSize, maxSize);
	}

	/**
	 * 读取后再精确缩放到最大边长不超过 maxSize
	 */
	public static Bitmap loadLocalBitmapExactScaled(String path, int maxSize) {
		return compress(loadLocalBitmapRoughScaled(path, maxSize), maxSize);
	}

	/**
	 * 等比缩小到最大边长不超过 maxSize，已在范围内时原样返回
	 */
	public static Bitmap compress(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxSize && h <= maxSize) {
			return bitmap;
		}
		// A 2400x1800 bitmap with maxSize 1200 gets scale 0.5 and becomes 1200x900. Math.max(1,
		// ...) keeps a very thin image from rounding to zero width or height.
		float scale = (float) maxSize / Math.max(w, h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
	}

	/**
	 * 缩放到 width x height
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Width and height are scaled separately, so the aspect ratio changes unless the target
		// keeps it.
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按照片的 EXIF 方向转正，并缩到 MAX_SIZE 以内，写回原文件（JPEG）
	 */
	public static void scaleAndRotateImage(String path) {
		try {
			int degree = 0;
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			// A normally oriented image that is already within MAX_SIZE is left untouched, so the
			// file is not re-encoded.
			if (degree == 0 && op.outWidth <= MAX_SIZE && op.outHeight <= MAX_SIZE) {
				return;
			}
			// The rough decode at twice MAX_SIZE keeps more detail for the final smooth resize to
			// MAX_SIZE than decoding straight at MAX_SIZE would.
			Bitmap bitmap = compress(loadLocalBitmapRoughScaled(path, MAX_SIZE * 2), MAX_SIZE);
			if (bitmap == null) {
				return;
			}
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				// The rotation runs after downscaling, so the rotated copy is at most MAX_SIZE on
				// each side.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			// The original file is overwritten as JPEG whatever its earlier format was.
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean CopyFile(File src, File dst) {
		try {
			com.nd.android.u.chat.utils.FileUtils.copyFile(src, dst);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
