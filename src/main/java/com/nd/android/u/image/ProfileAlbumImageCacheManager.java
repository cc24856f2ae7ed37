/*
 * Serves album images for a uid and URL. get returns a bitmap at once, from memory, from a local
 * file or as a placeholder. Unless memory already held the image, get also records the caller's
 * callback and queues the image for one background thread to download. That thread drains a
 * bounded queue and counts requests per uid, marking URLs that repeat too quickly as failing. It
 * posts each result to a Handler, which passes it to the stored callback and drops the entry.
 * Failed URLs get the placeholder until clearCacheByUid or clearErrorData removes them.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.http.HttpException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ProfileAlbumImageCacheManager {
	private static final String TAG = "ProfileAlbumImageCacheManager";
	public static final int HANDLER_MESSAGE_ID = 1;
	public static final String EXTRA_IMAGE_URL = "extra_image_url";
	public static final String EXTRA_BITMAP = "extra_bitmap";
	/**
	 * Holds at most 10 images; put blocks the caller while it is full, so get can wait until the
	 * worker takes one.
	 */
	private BlockingQueue<Image> mUrlList;
	/**
	 * Holds one callback per image, so a later get with an equal Image replaces the earlier
	 * callback; the handler removes the entry once it delivers.
	 */
	private HashMap<Image, ProfileAlbumImageCacheCallback> mCallbackMap;
	/**
	 * Holds URLs whose download failed or was requested too often; isErrorAvatar checks it so
	 * those get the placeholder without a new download. It is synchronized because the worker
	 * thread adds to it.
	 */
	private Set<String> errorImageSet;

	/**
	 * Per-uid burst counter, guarded by its own monitor both in the worker and in clearErrorData.
	 */
	private HashMap<Long, CountTime> countImageMap;
	/**
	 * The single worker thread; doGetImage starts it, or replaces it once it has ended.
	 */
	private GetImageTask mTask;
	private AlbumImageManager mHeadImageManager; // 内存缓存管理器
	
	public ProfileAlbumImageCacheManager() {
		 mUrlList = new ArrayBlockingQueue<Image>(10);
		 mCallbackMap = new HashMap<Image, ProfileAlbumImageCacheCallback>();
		 errorImageSet = Collections.synchronizedSet(new HashSet<String>());
		 countImageMap = new HashMap<Long, CountTime>();
		 // 每次只开一个task线程
		 mTask = new GetImageTask();
		 mHeadImageManager = new AlbumImageManager(OapApplication.getContext());
	}
	
	/**
	 * GetImageTask计数器
	 */
	class CountTime {
		/**
		 * Requests counted for one uid in the current burst.
		 */
		int count;
		/**
		 * Time in milliseconds of that uid's latest request.
		 */
		long refreshTime;
	}

	/**
	 * 获取缓存,默认图片
	 */
	public Bitmap get(long uid, String url, ProfileAlbumImageCacheCallback callback) {
		Bitmap bitmap = null;
		Image image = new Image(uid, url);

		// The do-while(false) lets each break skip the remaining steps once a result is chosen.
		do {
			
			// 判断URL正确性
			if (isErrorAvatar(image)) {
				bitmap = HeadImageCache.mDefaultAlbummap;
				break;
			}

			// 是否存在SD卡
			if (!SdCardUtils.isSdCardExist()) {
				Log.v(TAG, "SD卡不存在");
				bitmap = HeadImageCache.mDefaultAlbummap;
				break;
			}
			
			// 优先从缓存中获取
			if (mHeadImageManager.isContains(image)) {
				bitmap = mHeadImageManager.get(image);
				mHeadImageManager.lookupFile(image.getFileName());
				break;
			} 
			
			// 缓存中没找到,从本地文件中获取
			bitmap = mHeadImageManager.lookupFile(image.getFileName());
			
			// 本地还没有图片,显示默认图片
			if (bitmap == null) {
				bitmap = HeadImageCache.mDefaultAlbummap;
			} else {
				// A file hit is put into memory, so the next get returns it from the cache branch
				// without queuing another download.
				mHeadImageManager.putCache(image, bitmap);
			}
			
			// 记录回调
			mCallbackMap.put(image, callback);
			
			// 取网上图片
			doGetImage(image);
			
		}while(false);
		
		// The result is a placeholder or a cached bitmap; a downloaded image arrives later through
		// the callback.
		return bitmap;
	}

	/**
	 * 清空指定用户的缓存
	 */
	public void clearCacheByUid(long fid, String url) {
		Image headImage = new Image(fid, url);

		if (errorImageSet.contains(url)) {
			errorImageSet.remove(url);
		}

		mHeadImageManager.clear(headImage);

		if (errorImageSet.contains(url)) {
			errorImageSet.remove(url);
		}
		mHeadImageManager.clear(headImage);
	}

	
	
	/**
	 * True for a null or empty URL, a uid of 0, or a URL that failed before; get never queues such
	 * images.
	 */
	public boolean isErrorAvatar(Image image) {
		return (image.getUrl() == null || image.getUrl().equals("")
				|| image.getUid() == 0 || errorContain(image));
	}

	/**
	 * 获取ImageManager
	 */
	public AlbumImageManager getHeadImageManager() {
		return mHeadImageManager;
	}
	
	/**
	 * 将图片加入下载队列
	 */
	private void putUrl(Image imae) throws InterruptedException {
		// Skips an image that is already waiting, so repeated gets queue one download; put waits
		// while all 10 slots are full.
		if (!mUrlList.contains(imae)) {
			mUrlList.put(imae);
		}
	}

	/**
	 * 添加获取图片url线程
	 */
	private void doGetImage(Image imae) {
		if (imae != null && imae.getUrl() != null) {
			try {
				putUrl(imae);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "mtask'state:" + mTask.getState());
		// Locks the manager, as the worker does before deciding to stop, so a worker that has set
		// mTaskTerminated is replaced here by a new thread that will drain the image just queued.
		// A Thread cannot be started twice, which is why a new instance is created.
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

	
	public boolean errorContain(Image image) {
		return errorImageSet.contains(image.getUrl());
	}

	/**
	 * 清空错误图片数据
	 */
	public void clearErrorData() {
		// Lets every failed or throttled URL be downloaded again and resets all burst counters.
		if (errorImageSet != null) {
			errorImageSet.clear();
		}
		if (countImageMap != null) {
			synchronized (countImageMap) {
				countImageMap.clear();
			}
		}
	}

	
	
	/**
	 * 开启一个获取图片Task
	 */
	private class GetImageTask extends Thread {
		/**
		 * Milliseconds the worker waits for an image before checking whether it may stop.
		 */
		private static final int TIMEOUT = 100;
		/**
		 * Set when the queue is found empty, or in finally; volatile so that doGetImage on another
		 * thread sees it.
		 */
		private volatile boolean mTaskTerminated = false;
		int count;
		Bitmap bitmap;
		Image image;
		long currentTime;
		CountTime countTime;

		@Override
		public void run() {
			
			try {
				while (!mTaskTerminated) {
					image = mUrlList.poll(TIMEOUT, TimeUnit.MILLISECONDS);

					if (image == null || image.getUrl() == null) {
						// The worker stops only under the manager lock and only if the queue is
						// still empty, so an image added by doGetImage in between is still polled.
						synchronized (ProfileAlbumImageCacheManager.this) {
							if (mUrlList.size() <= 0) {
								mTaskTerminated = true;
								break;
							}
						}
						continue;
					}

					currentTime = System.currentTimeMillis();

					// Each request is compared with the previous one for the same uid. Example:
					// requests at 0, 200, 400, 600, 800 and 900 ms raise count to 6 on the last
					// one, which is over 5, so that URL is marked failing. A gap of 1000 ms or
					// more resets count to 1.
					synchronized (countImageMap) {
						// 同一用户1秒内请求超过5次,记为异常图片
						if (countImageMap.containsKey(image.getUid())) {
							countTime = countImageMap.get(image.getUid());
							if (currentTime - countTime.refreshTime < 1000) {
								countTime.count++;
								countTime.refreshTime = currentTime;
								if (countTime.count > 5) {
									errorImageSet.add(image.getUrl());
								}
							} else {
								countTime.count = 1;
								countTime.refreshTime = currentTime;
							}
							countImageMap.put(image.getUid(), countTime);
							if (count > 20) {
								errorImageSet.add(image.getUrl());
							}
						} else {
							countTime = new CountTime();
							countTime.count = 1;
							countTime.refreshTime = currentTime;
							countImageMap.put(image.getUid(), countTime);
						}
					}
						
						// A null result marks the URL as failing and sends the default album
						// bitmap instead.
						bitmap = mHeadImageManager.safeGetNew(image);

					if (bitmap == null) {
						// 存异常图片
						errorImageSet.add(image.getUrl());
						bitmap = HeadImageManager.mDefaultAlbummap;
					}else{
						Log.v("Task", "从网上下载图片成功"+image.getUrl());
					}

					// 获取图片成功,更新界面
					Message m = handler.obtainMessage(HANDLER_MESSAGE_ID);
					// The result goes through the Handler so the callback runs on the Handler's
					// thread; the Image travels in the bundle as the key for finding that
					// callback.
					Bundle bundle = m.getData();
					bundle.putSerializable(EXTRA_IMAGE_URL, image);
					bundle.putParcelable(EXTRA_BITMAP, bitmap);
					handler.sendMessage(m);
					
					bitmap = null;
					Log.v("Task","end**********************************************");
				}
			} catch (HttpException e) {
				// 存异常图片
				if (image != null) {
					// An exception ends the whole loop after marking only the current URL; images
					// still queued wait for the next doGetImage to start a new worker.
					errorImageSet.add(image.getUrl());
				}
				e.printStackTrace();
			} catch (IOException e) {
				// 存异常图片
				if (image != null) {
					errorImageSet.add(image.getUrl());
				}
			} catch (InterruptedException e) {
				// 存异常图片
				if (image != null) {
					errorImageSet.add(image.getUrl());
				}
			} catch (RuntimeException e) {
				// 存异常图片
				e.printStackTrace();
				if (image != null) {
					errorImageSet.add(image.getUrl());
				}
				System.gc();
				return;
			} finally {
				// After any exit, an empty queue sets the flag so doGetImage knows to start a new
				// thread.
				if (mUrlList.size() <= 0) {
					mTaskTerminated = true;
				}
			}
		}
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * manager, so messages are handled on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_ID:
				Bundle bundle = msg.getData();
				Image imae = (Image) bundle.getSerializable(EXTRA_IMAGE_URL);
				Bitmap bitmap = (Bitmap) bundle.get(EXTRA_BITMAP);
				
					// The callback is removed as it is delivered, so each recorded get is answered
					// at most once; a null callback is skipped.
					ProfileAlbumImageCacheCallback callback = mCallbackMap.get(imae);
					mCallbackMap.remove(imae);
					if(callback != null){
						callback.refresh(imae.getUrl(), bitmap);
					}
					break;
			default:
				break;
			}

		}

	};

}
