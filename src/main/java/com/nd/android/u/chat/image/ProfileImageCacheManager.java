/*
 * Fetches chat images by URL. An ImageManager hit is returned at once; a miss queues a download on
 * a two-thread pool, and the callback later receives the bitmap on the main thread. Two sets under
 * the instance lock record URLs in flight and URLs that failed. Failed URLs are not fetched again
 * until removeErrorUrl or clear removes them.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.u.chat.ChatConfiguration;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天图片：先取内存/本地文件，没有时在后台下载，下载完成后回调；下载失败的地址记下，不再自动重试
 */
public class ProfileImageCacheManager {

	private ImageManager mImageManager;
	private final Set<String> mErrorUrls = new HashSet<String>();
	private final Set<String> mDownLoading = new HashSet<String>();
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ProfileImageCacheManager() {
		mImageManager = new ImageManager(ChatConfiguration.mContext);
	}

	public ImageManager getImageManager() {
		return mImageManager;
	}

	/**
	 * 已有时直接返回；否则开始下载并返回 null
	 */
	public Bitmap get(String url, ProfileImageCacheCallback callback) {
		Bitmap bitmap = mImageManager.get(url, true);
		if (bitmap == null) {
			load(url, callback);
		}
		return bitmap;
	}

	/**
	 * 消息中的图片：没有时返回等待或失败的默认图
	 */
	public Bitmap getUpLoad(String url, ProfileImageCacheCallback callback) {
		Bitmap bitmap = get(url, callback);
		if (bitmap != null) {
			return bitmap;
		}
		// A URL in the failure set gets the failure placeholder; any other URL gets the waiting
		// one.
		return errorContain(url) ? ImageCache.mFailDefaultUploadBitmap : ImageCache.mDefaultUploadBitmap;
	}

	private void load(final String url, final ProfileImageCacheCallback callback) {
		synchronized (this) {
			// add both tests and marks the URL under the lock, so two callers cannot both queue
			// it. Null, failed and in-flight URLs return without work.
			if (url == null || mErrorUrls.contains(url) || !mDownLoading.add(url)) {
				return;
			}
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = mImageManager.safeGet(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
				synchronized (ProfileImageCacheManager.this) {
					mDownLoading.remove(url);
					// A null result, whether from an IOException or from safeGet itself, marks the
					// URL failed. The callback runs only for a bitmap, so a waiting view gets no
					// failure notice.
					if (bitmap == null) {
						mErrorUrls.add(url);
					}
				}
				if (bitmap != null && callback != null) {
					final Bitmap result = bitmap;
					mHandler.post(new Runnable() {
						public void run() {
							callback.refresh(url, result);
						}
					});
				}
			}
		});
	}

	public synchronized boolean errorContain(String url) {
		return mErrorUrls.contains(url);
	}

	public synchronized void removeErrorUrl(String url) {
		mErrorUrls.remove(url);
	}

	public synchronized boolean isDownLoading(String url) {
		return mDownLoading.contains(url);
	}

	public synchronized void clear() {
		mErrorUrls.clear();
		mDownLoading.clear();
	}
}
