/*
 * Compresses a Bitmap into an in-memory JPEG or PNG and returns the bytes as a single-line Base64
 * string. Both public methods go through encode and differ only in the format.
 */
package com.nd.android.u.cloud.helper;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩后转成 Base64 字符串（上传头像、形象照用）
 */
public class Base64Encoder {

	public static String encodeToJPG(Bitmap bitmap) {
		return encode(bitmap, Bitmap.CompressFormat.JPEG);
	}

	public static String encodeToPNG(Bitmap bitmap) {
		return encode(bitmap, Bitmap.CompressFormat.PNG);
	}

	private static String encode(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 sets JPEG loss. PNG is lossless and ignores it.
		bitmap.compress(format, 90, out);
		// NO_WRAP leaves out line breaks, so the whole result is one line of text.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
