/*
 * Builds and creates per-user folders on external storage and offers small file helpers: saving a
 * bitmap as a JPEG, deleting a file by Uri, and finding a file's extension and MIME type. Every
 * path helper goes through getBasePath, so each one throws IOException when there is no storage.
 */
package com.nd.android.u.chat.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 聊天文件目录：SD卡/应用目录/用户名(uid)/子目录
 */
public class FileHelper {

	/**
	 * 当前用户的子目录，不存在时创建；没有SD卡时抛出 IOException
	 */
	public static File getBasePath(String dir) throws IOException {
		String sdPath = SdCardUtils.getSdCardPath();
		if (sdPath == null) {
			throw new IOException("no sdcard");
		}
		// Example: dir "image" gives <sd>/<Configuration.PATH>/<name>(<uid>)/image.
		File path = new File(sdPath + "/" + Configuration.PATH + "/" + ChatConfiguration.mUserName + "("
				+ ChatConfiguration.mUid + ")/" + dir);
		// An existing folder is reused; mkdirs runs only when the folder is missing, and a failure
		// to create it is an error.
		if (!path.isDirectory() && !path.mkdirs()) {
			throw new IOException("can not create " + path);
		}
		return path;
	}

	public static String getBasePathIMAGE() throws IOException {
		return getBasePath("image").getPath();
	}

	/**
	 * 导出聊天记录的目录
	 */
	public static String getBasePathCHAT() throws IOException {
		return getBasePath("chat").getPath();
	}

	public static void saveMyBitmap(File file, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Saves at quality 100; the finally block closes the stream even if compress or flush
			// throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	public static void delFile(Uri uri) {
		if (uri != null && uri.getPath() != null) {
			new File(uri.getPath()).delete();
		}
	}

	/**
	 * 扩展名(小写，不含点)，没有时为空串
	 */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		// No dot, or a dot at the end, gives "": "a" and "a." both give "", "photo.JPG" gives
		// "jpg", and "x.tar.gz" gives "gz".
		if (dot == -1 || dot == filename.length() - 1) {
			return "";
		}
		return filename.substring(dot + 1).toLowerCase();
	}

	/**
	 * 文件的 MIME 类型，未知时为 null
	 */
	public static String getURIType(String filename) {
		// When there is no extension, the empty string is the value looked up.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionName(filename));
	}
}
