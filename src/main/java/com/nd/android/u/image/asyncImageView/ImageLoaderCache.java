/*
 * Process-wide singleton around an LruCache of bitmaps keyed by URL, sized to one eighth of the
 * maximum heap. Null URLs or bitmaps are neither stored nor looked up.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 异步图片的内存缓存（按URL，最近最少使用的先淘汰）
 */
public class ImageLoaderCache {
	private static ImageLoaderCache instance;
	private LruCache<String, Bitmap> mCache;

	private ImageLoaderCache() {
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each bitmap by its pixel bytes, so the limit is in bytes, not entries.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLoaderCache getInstance() {
		if (instance == null) {
			instance = new ImageLoaderCache();
		}
		return instance;
	}

	public void addImageCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mCache.put(url, bitmap);
		}
	}

	public Bitmap getImageCache(String url) {
		if (url == null) {
			return null;
		}
		return mCache.get(url);
	}
}
