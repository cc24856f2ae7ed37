/*
 * Returns an app icon bitmap at once and, when the icon is not yet stored, queues it for one
 * background worker thread that loads it and posts the result back through a Handler. The first
 * request for an image stores its callback in a map keyed by AppIconImage equality. Later requests
 * for the same image while it is pending get the default icon, and their callbacks are dropped.
 * The worker drains a queue bounded at 40, exits once a 100 ms poll finds nothing and the queue is
 * empty, and doGetIcon starts a new worker on the next miss. The handler takes the callback out of
 * the map and calls it with the URL and the bitmap.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppIconProfileImageCacheManager {
	private final static String TAG = "ProfileIconImageCacheManager";
	private AppIconImageManager mHeadImageManager;
	private BlockingQueue<AppIconImage> mUrlList;
	private HashMap<AppIconImage, AppIconProfileImageCacheCallback> mCallbackMap;

	public static final String EXTRA_IMAGE_URL = "extra_image_url";
	public static final String EXTRA_BITMAP = "extra_bitmap";

	public static final int HANDLER_MESSAGE_ID = 1;

	public AppIconImageManager getHeadImageManager() {
		return mHeadImageManager;
	}

	private GetImageTask mTask;

	/**
	 * The worker is created here but not started; doGetIcon starts it on the first miss.
	 */
	public AppIconProfileImageCacheManager() {
		mHeadImageManager = new AppIconImageManager(OapApplication.getContext());
		// putUrl's put blocks the caller while 40 images are waiting.
		mUrlList = new ArrayBlockingQueue<AppIconImage>(40);
		mCallbackMap = new HashMap<AppIconImage, AppIconProfileImageCacheCallback>();
		mTask =  new GetImageTask();
	}

	/**
	 * 获取icon
	 * 
	 * @param uid
	 * @param appid 应用的id号
	 * @param typecode 应用的类型代码
	 * @param url
	 * @param callback
	 * @return
	 */
	public Bitmap getAppIcon(long uid,int appid,String typecode, String url, final AppIconProfileImageCacheCallback callback) {
		
		Bitmap bitmap = null;
		AppIconImage image = new AppIconImage(uid,appid,url,typecode);
		// Without an SD card the default icon is returned and nothing is fetched or registered.
		if (!SdCardUtils.isSdCardExist()) {
			bitmap = HeadImageCache.mDefaultAppIcon;
		}else{
			if (mHeadImageManager.isContainsIcon(image)) {
				bitmap = mHeadImageManager.getIcon(image);
			} else {
				bitmap = HeadImageCache.mDefaultAppIcon;
				// A key already in the map means a fetch is pending, so the earlier callback is
				// kept and this one is not stored.
				if (!mCallbackMap.containsKey(image)) {
					mCallbackMap.put(image, callback);
					doGetIcon(image);
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 获取应用类型 icon
	 * 
	 * @param typecode 应用的类型代码
	 * @param url
	 * @param callback
	 * @return
	 */
	public Bitmap getAppTypeIcon(String typecode,String url, final AppIconProfileImageCacheCallback callback) {
		Bitmap bitmap = null;
		// Type icons are keyed with the current user's uid and app id 0 rather than a real app id.
		AppIconImage image = new AppIconImage(GlobalVariable.getInstance().getUid().longValue(),0,url,typecode);
		if (!SdCardUtils.isSdCardExist()) {
			bitmap = HeadImageCache.mDefaultAppIcon;
		}else{
			if (mHeadImageManager.isContainsIcon(image)) {
				bitmap = mHeadImageManager.getIcon(image);
			} else {
				bitmap = HeadImageCache.mDefaultAppIcon;
				if (!mCallbackMap.containsKey(image)) {
					mCallbackMap.put(image, callback);
					doGetIcon(image);
				}
			}
		}

		

		return bitmap;
	}


	/**
	 * The contains check keeps one queue entry per equal image even if it is requested twice
	 * before the worker takes it.
	 */
	private void putUrl(AppIconImage image) throws InterruptedException {
		if (!mUrlList.contains(image)) {
			mUrlList.put(image);
		}
	}

	private void doGetIcon(AppIconImage image) {
		if (image != null && image.getUrl() != null) {
			try {
				putUrl(image);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// This lock is the same one the worker holds when it decides to quit. An image queued just
		// before is therefore either seen by the worker's size check, or the worker has already
		// flagged itself as terminated and a new one is started here.
		synchronized (this) {
			Thread.State state = mTask.getState();
			if (Thread.State.NEW == state) {
				mTask.start();
			} else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated) {
				mTask = new GetImageTask();
				mTask.start();
			}
		}
	}

	private class GetImageTask extends Thread {
		private static final int TIMEOUT = 100;
		Bitmap bitmap;
		AppIconImage image;
		private volatile boolean mTaskTerminated = false;

		@Override
		public void run() {
			try {
				while (!mTaskTerminated) {
					image = mUrlList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					// A null result means the poll timed out; the worker quits only if the queue
					// is still empty under the lock, and otherwise polls again.
					if (image == null || image.getUrl() == null) {
						synchronized (AppIconProfileImageCacheManager.this) {
							if (mUrlList.size() <= 0) {
								mTaskTerminated = true;
								return;
							}
						}
						continue;
					}

					bitmap = mHeadImageManager.safeGetIcon(image);
					if (bitmap == null) {
						// HeadImageManager inherits this constant from HeadImageCache, so it is
						// the same default icon that getAppIcon returns.
						bitmap = HeadImageManager.mDefaultAppIcon;
					}

					Message m = handler.obtainMessage(HANDLER_MESSAGE_ID);
					Bundle bundle = m.getData();
					// The image object is sent as the key the handler uses to find the waiting
					// callback.
					bundle.putSerializable(EXTRA_IMAGE_URL, image);
					bundle.putParcelable(EXTRA_BITMAP, bitmap);
					handler.sendMessage(m);
					bitmap = null;
				}

			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
				System.gc();
			} finally {
				if (mUrlList.size() <= 0) {
					mTaskTerminated = true;
				}
			}
		}
	}

	/**
	 * Created without a Looper argument, the handler runs on the Looper of the thread that builds
	 * the manager, so callbacks run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_ID:
				Bundle bundle = msg.getData();
				AppIconImage imae = (AppIconImage) bundle.getSerializable(EXTRA_IMAGE_URL);
				Bitmap bitmap = (Bitmap) bundle.get(EXTRA_BITMAP);
				AppIconProfileImageCacheCallback callback = mCallbackMap.get(imae);
				// Removing the entry lets a later request for the same image register a new
				// callback and trigger a new fetch.
				mCallbackMap.remove(imae);
				if (callback != null) {
					callback.refresh(imae.getUrl(), bitmap);
				}

				break;

			default:
				break;
			}
		}
	};
}
