/*
 * Bitmap helpers for chat images: proportional downscaling of an existing bitmap, and decoding
 * from a content Uri with power-of-two subsampling bounded by ImageManager's limits. When
 * subsampling, the Uri is opened twice: first to read the dimensions only, then to decode.
 */
package com.nd.android.u.chat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class Bitmaphelper {

	/**
	 * 等比缩小到不超过 maxWidth x maxHeight，已在范围内时原样返回
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxWidth && h <= maxHeight) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit. For example, 2000x1000 into 800x800 gives a
		// scale of 0.4 and a result of 800x400. Math.max keeps each side at least 1 pixel.
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
	}

	/**
	 * 读取图片；original 为 false 时按 ImageManager 的最大尺寸采样缩小。读不出时为 null
	 */
	public static Bitmap createThumbnailBitmap(Context context, Uri uri, boolean original) {
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			if (!original) {
				op.inJustDecodeBounds = true;
				decode(context, uri, op);
				op.inJustDecodeBounds = false;
				int sample = 1;
				// The sample doubles while halving again would still reach a limit. For example,
				// with a width limit of 1000 and a smaller height, a width of 3000 gives sample 2
				// (3000/2 >= 1000, 3000/4 < 1000), so the image decodes about 1500 wide.
				while (op.outWidth / (sample * 2) >= ImageManager.MAX_WIDTH
						|| op.outHeight / (sample * 2) >= ImageManager.MAX_HEIGHT) {
					sample *= 2;
				}
				op.inSampleSize = sample;
			}
			return decode(context, uri, op);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options op) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// With no stream there is no bitmap. The finally block closes the stream even when
		// decoding throws.
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, op);
		} finally {
			in.close();
		}
	}
}
