/*
 * Loads bitmaps into ImageViews on a shared pool of three threads. loadImage shows a memory hit at
 * once; otherwise it shows the loading bitmap and queues a task. That task waits while work is
 * paused, drops requests the view no longer wants, then tries the disk cache and finally an HTTP
 * download, caching the download when a cache is set. The result is posted to the main thread and
 * set, faded in if enabled, only if the request is still current. mRequests holds each view's
 * latest key and is shared by the UI thread and the workers.
 */
package com.nd.android.u.weibo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按地址在后台取图（先内存、再磁盘、最后网络），缩到不大于给定尺寸后放进 ImageView。
 * 同一 ImageView 只显示最后一次请求的图。
 */
public class ImageFetcher {
	/**
	 * Static, so every fetcher shares these three workers.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final int FADE_IN_TIME = 200;

	private Context mContext;
	private int mImageWidth;
	private int mImageHeight;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * volatile because workers and main-thread runnables read it without a lock.
	 */
	private volatile boolean mExitTasksEarly;
	private boolean mPauseWork;
	private final Object mPauseWorkLock = new Object();
	/**
	 * Weak keys let a view that is referenced nowhere else drop out of the map.
	 */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * true 时（界面暂停）尚未开始的取图不再进行
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Clearing the pause wakes the waiting workers, which then see the exit flag and return.
		setPauseWork(false);
	}

	/**
	 * true 时（列表快速滑动）后台取图暂停，直到再设为 false
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public Bitmap getRawImageFromMemCache(String data) {
		return mImageCache == null ? null : mImageCache.getBitmapFromMemCache(data);
	}

	public void loadImage(final String data, final ImageView imageView) {
		if (data == null) {
			return;
		}
		Bitmap bitmap = getRawImageFromMemCache(data);
		synchronized (mRequests) {
			// Recorded before the memory-hit return, so an older pending task for this view sees a
			// different key and leaves the new image alone.
			mRequests.put(imageView, data);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(mLoadingBitmap);
		EXECUTOR.execute(new Runnable() {
			public void run() {
				synchronized (mPauseWorkLock) {
					// A loop, since wait can return before the flag changes.
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (mExitTasksEarly || !isRequested(imageView, data)) {
					return;
				}
				// Disk hits decode at full size; only downloads are subsampled.
				Bitmap result = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(data);
				if (result == null) {
					result = download(data);
					if (result != null && mImageCache != null) {
						mImageCache.addBitmapToCache(data, result);
					}
				}
				final Bitmap loaded = result;
				mHandler.post(new Runnable() {
					public void run() {
						// Checked again on the main thread, because the view may have been rebound
						// or the fetcher stopped during the download.
						if (loaded != null && !mExitTasksEarly && isRequested(imageView, data)) {
							setImageBitmap(imageView, loaded);
						}
					}
				});
			}
		});
	}

	public void flushCache() {
		// 磁盘缓存每张图写入即落盘，无需再写
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.clearMemCache();
		}
	}

	private boolean isRequested(ImageView imageView, String data) {
		synchronized (mRequests) {
			return data.equals(mRequests.get(imageView));
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(0),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 取回的图按 2 的幂缩小到不小于给定宽高
	 */
	private Bitmap download(String data) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(data).openConnection();
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				// The whole body is buffered because it is decoded twice, once for bounds and once
				// for pixels.
				for (int n; (n = in.read(b)) != -1;) {
					buf.write(b, 0, n);
				}
				byte[] bytes = buf.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				options.inSampleSize = 1;
				// Example: 800x600 for 100x100 doubles to 2 and then 4, stops because 600/8 is 75,
				// and decodes at 200x150.
				while (options.outWidth / (options.inSampleSize * 2) >= mImageWidth
						&& options.outHeight / (options.inSampleSize * 2) >= mImageHeight) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
