/*
 * Two-level bitmap store keyed by a string: adding puts the bitmap into the LruCache and writes a
 * PNG to the disk directory, and a disk read decodes the file and puts it back into memory.
 * ImageCacheParams sets the directory and the byte budget, which defaults to 5 MB.
 */
package com.nd.android.u.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片的内存缓存（按字节数 LRU）与磁盘缓存（每张图一个文件，文件名为地址的 MD5）
 */
public class ImageCache {
	private LruCache<String, Bitmap> memCache;
	private File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs entries in bytes to match the budget: a 100x100 ARGB_8888 bitmap counts
				// as 40000.
				return bitmap.getByteCount();
			}
		};
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		memCache.put(data, bitmap);
		// If the directory cannot be created, the disk write is skipped; the memory copy stays.
		if (diskCacheDir.isDirectory() || diskCacheDir.mkdirs()) {
			try {
				OutputStream out = new FileOutputStream(diskFile(data));
				try {
					// PNG is lossless, so the quality of 100 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return memCache.get(data);
	}

	/**
	 * 磁盘上没有时返回 null；读到的图也放入内存缓存
	 */
	public Bitmap getBitmapFromDiskCache(String data) {
		File file = diskFile(data);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			memCache.put(data, bitmap);
		}
		return bitmap;
	}

	public void clearMemCache() {
		memCache.evictAll();
	}

	private File diskFile(String data) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data.getBytes());
			// %032x pads the unsigned digest to 32 hex digits, so leading zero bytes still give a
			// name of fixed length.
			return new File(diskCacheDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			return new File(diskCacheDir, String.valueOf(data.hashCode()));
		}
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 5 * 1024 * 1024;

		/**
		 * @param uniqueName 应用缓存目录下的子目录名
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * 内存缓存占本进程可用内存的比例
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// Example: 0.25 with a 64 MB heap limit gives 16 MB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
