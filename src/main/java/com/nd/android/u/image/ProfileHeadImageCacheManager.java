/*
 * Serves user avatars. get and getByCache return at once a built-in system avatar, a cached or
 * file bitmap, or a default. When a download is needed, they queue a HeadImage for it, and get
 * also records callbacks to notify later. Each doGetImage submits a new task to a four-thread
 * pool. The tasks share one bounded queue that drops its oldest entry when full, and they post
 * results to a Handler. That Handler calls every callback recorded for the image and then forgets
 * them. changeUserImage and changeMyImage clear both cached variants, update stored user data and
 * queue a fresh download.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.http.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ProfileHeadImageCacheManager {
	private static final String TAG = "ProfileHeadImageCacheManager";
	public static final int HANDLER_MESSAGE_ID = 1;
	public static final String EXTRA_IMAGE_URL = "extra_image_url";
	public static final String EXTRA_BITMAP = "extra_bitmap";
	/**
	 * Bounded at MAXSIZE; putUrl removes the oldest entry first when the queue is full, so a burst
	 * of requests drops the earliest ones instead of blocking.
	 */
	private BlockingQueue<HeadImage> mUrlList;
	/**
	 * Keeps a list of callbacks per image, so several views waiting on the same avatar are all
	 * refreshed by one download.
	 */
	private HashMap<HeadImage, ArrayList<ProfileHeadImageCacheCallback>> mCallbackMap;
	/**
	 * Uids whose download threw; clearCacheByUid and clearErrorData are the ones that remove
	 * entries.
	 */
	private Set<Long> errorImageSet;

	private HashMap<Long, CountTime> countImageMap;
	/**
	 * GetImageTask is run here as a Runnable on these four threads, never started as its own
	 * Thread, so up to four tasks poll the shared queue at once.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(4);
	private HeadImageManager mHeadImageManager; // 内存缓存管理器
	private static final int MAXSIZE = 40;

	public ProfileHeadImageCacheManager() {

		mUrlList = new ArrayBlockingQueue<HeadImage>(MAXSIZE, false);
		mCallbackMap = new HashMap<HeadImage, ArrayList<ProfileHeadImageCacheCallback>>();
		errorImageSet = Collections.synchronizedSet(new HashSet<Long>());
		countImageMap = new HashMap<Long, CountTime>();

		mHeadImageManager = new HeadImageManager(OapApplication.getContext());
	}

	/**
	 * GetImageTask计数器
	 */
	class CountTime {
		int count;
		long refreshTime;
	}

	/**
	 * 获取缓存,默认图片
	 */
	public Bitmap get(long uid, int sysavatar, boolean isGray,
			ProfileHeadImageCacheCallback callback) {

		// Builds the URL from the uid through OapImageSupportCom, then delegates.
		return get(uid, sysavatar, OapImageSupportCom.getFaceurl(uid), isGray, callback);

	}

	/**
	 * 获取缓存,默认图片
	 * 
	 * 思路： 1、uid=0，返回默认头像 2、本地是否存在SD卡，没有就直接默认图片并且结束 3、缓存中是否存在，缓存中没有就从网上获取
	 */
	public Bitmap get(long uid, int sysavatar, String url, boolean isGray,
			ProfileHeadImageCacheCallback callback) {
		ArrayList<ProfileHeadImageCacheCallback> list = null;

		boolean gray = false; // 不需要转换为灰色图片

		// 系统默认头像
		Bitmap bitmap = mHeadImageManager.getSysavatar(sysavatar, gray);

		// A non-null system avatar is returned as is and nothing loads. Otherwise only sysavatar 0
		// with a usable URL and uid is looked up; every other case gets the default.
		if (bitmap == null) {
			// With gray set to false, image is the colour variant and image2 the gray one.
			HeadImage image = new HeadImage(uid, gray);
			// 灰色图标
			HeadImage image2 = new HeadImage(uid, !gray);

			// 判断URL正确性
			if (sysavatar == 0 && !isErrorAvatar(image)) {

				// 是否存在SD卡
				if (!SdCardUtils.isSdCardExist()) {
					do {
						if (gray) {
							bitmap = HeadImageCache.mDefaultGrayBitmap;
							break;
						}
						bitmap = HeadImageCache.mDefaultBitmap;
					} while (false);
				} else {

					// 优先从缓存中拿
					if (gray) {
						// 默认暗灰色
						bitmap = HeadImageCache.mDefaultGrayBitmap;
						// 优先从缓存中获取
						if (mHeadImageManager.isContains(image)) {
							bitmap = mHeadImageManager.get(image);
						} else if (mHeadImageManager.isContains(image2)) {
							bitmap = mHeadImageManager.get(image);
						}
					} else {
						if (mHeadImageManager.isContains(image)) {
							bitmap = mHeadImageManager.get(image);
						} else if (mHeadImageManager.isContains(image2)) {
							bitmap = mHeadImageManager.get(image);
						}
					}

					// 缓存中没找到,从网上获取
					if (bitmap == null) {
						// 记录回调
						if (mCallbackMap.containsKey(image)) {
							// On a miss, the callback joins the image's list and a download is
							// queued, while the default is returned now.
							list = mCallbackMap.get(image);
						}
						if (list == null) {
							list = new ArrayList<ProfileHeadImageCacheCallback>();
						}
						list.add(callback);
						mCallbackMap.put(image, list);

						// 取网上图片
						doGetImage(image);

						// 本地还没有图片,显示默认图片
						if (image.isGray()) {
							bitmap = HeadImageCache.mDefaultGrayBitmap;
						} else {
							bitmap = HeadImageCache.mDefaultBitmap;
						}
					} else if (!mHeadImageManager.isContainUpdateTime(uid)) {
						// 记录回调
						if (mCallbackMap.containsKey(image)) {
							// A cached avatar is still refreshed when isContainUpdateTime is false
							// for the uid: the caller gets the cached bitmap now and the callback
							// later.
							list = mCallbackMap.get(image);
						}
						if (list == null) {
							list = new ArrayList<ProfileHeadImageCacheCallback>();
						}
						list.add(callback);
						mCallbackMap.put(image, list);
						// 将图片加入查询队列
						doGetImage(image);
					}
				}

				/*
				 * 对步骤1的容错操作
				 */
			} else {

				do {
					if (gray) {
						bitmap = HeadImageCache.mDefaultGrayBitmap;
						break;
					}
					bitmap = HeadImageCache.mDefaultBitmap;

				} while (false);
			}
		}
		return bitmap;
	}

	/**
	 * Downloads on the calling thread through safeGet when memory misses, instead of queuing;
	 * errors fall back to the default bitmap and are not added to the error set.
	 */
	public Bitmap getSynImage(long uid) {
		Bitmap bitmap = null;
		HeadImage image = new HeadImage(uid, false);

		bitmap = mHeadImageManager.getSysavatar(image.getSysavatar(), false);

		if (bitmap == null) {
			// 判断URL正确性
			if (image.getSysavatar() == 0 && !isErrorAvatar(image)) {

				// 是否存在SD卡
				if (!SdCardUtils.isSdCardExist()) {
					bitmap = HeadImageCache.mDefaultBitmap;
				} else {
					// 优先从缓存中获取
					if (mHeadImageManager.isContains(image)) {
						bitmap = mHeadImageManager.get(image);
					} else {
						try {
							bitmap = mHeadImageManager.safeGet(image);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (HttpException e) {
							e.printStackTrace();
						}
					}

					// 获取失败,显示默认图片
					if (bitmap == null) {
						bitmap = HeadImageCache.mDefaultBitmap;

					}
				}
			} else {
				bitmap = HeadImageCache.mDefaultBitmap;
			}
		}

		return bitmap;
	}

	/**
	 * Drops queued downloads; their callbacks stay in mCallbackMap.
	 */
	public void clearUrls() {
		if (mUrlList == null) {
			return;
		}
		if (mUrlList.size() == 0) {
			return;
		}
		mUrlList.clear();
	}

	/**
	 * 从缓存或本地文件获取
	 */
	public Bitmap getByCache(long uid, int sysavatar, String url, boolean isGray) {
		// Unlike get, this also reads the local file, and goes to the network only when both
		// memory and the file miss. No callback is recorded, so the handler has nobody to notify
		// for this request.
		Bitmap bitmap = null;
		boolean gray = false; // 不需要转换为灰色图片
		bitmap = mHeadImageManager.getSysavatar(sysavatar, gray);

		if (bitmap == null) {
			// 默认图片
			bitmap = HeadImageCache.mDefaultBitmap;
			HeadImage image = new HeadImage(uid, gray);

			// 判断URL正确性
			if (sysavatar == 0 && !isErrorAvatar(image)) {
				// 默认
				if (gray) {
					// 默认灰图片
					Bitmap mDefaultGrayBitmap = HeadImageCache.mDefaultGrayBitmap;
					HeadImage image2 = new HeadImage(uid, !gray);
					// 灰色图标
					if (mHeadImageManager.isContains(image)) {
						bitmap = mHeadImageManager.get(image);
					} else if (mHeadImageManager.isContains(image2)) {
						bitmap = ToGrayImageUtils.toGrayImage(mHeadImageManager
								.get(image2));
						mHeadImageManager.putCache(image, bitmap);
					} else {
						bitmap = mHeadImageManager
								.lookupFile(image.getFileName());
						if (bitmap == null) {
							bitmap = null;
						} else {
							bitmap = ToGrayImageUtils.toGrayImage(bitmap);
							mHeadImageManager.putCache(image, bitmap);
						}
					}
				} else {
					if (mHeadImageManager.isContains(image)) {
						bitmap = mHeadImageManager.get(image);
					} else {
						bitmap = mHeadImageManager
								.lookupFile(image.getFileName());
						if (bitmap == null) {
							bitmap = null;
						} else {
							// A file hit is put into memory so the next call returns it from the
							// first check.
							mHeadImageManager.putCache(image, bitmap);
						}
					}
				}

				// 本地也没有,从网上获取
				if (bitmap == null) {
					// 将图片加入查询队列
					doGetImage(image);

					// 本地还没有图片,显示默认图片
					if (image.isGray()) {
						bitmap = HeadImageCache.mDefaultGrayBitmap;
					} else {
						bitmap = HeadImageCache.mDefaultBitmap;
					}
				}
			} else {
				do {
					if (gray) {
						bitmap = HeadImageCache.mDefaultGrayBitmap;
						break;
					}
					bitmap = HeadImageCache.mDefaultBitmap;

				} while (false);
			}
		}
		return bitmap;
	}

	/**
	 * 清空指定用户的缓存
	 */
	public void clearCacheByUid(long fid) {

		// fid 0 is skipped, which matches isErrorAvatar treating uid 0 as having no avatar.
		if (fid != 0) {
			// Both the gray and the colour variants are cleared, since each is cached under its
			// own HeadImage.
			HeadImage headImage = new HeadImage(fid, true);

			if(errorImageSet.contains(fid)){
				errorImageSet.remove(fid);
			}
			mHeadImageManager.clear(headImage);

			headImage.setGray(false);
			mHeadImageManager.clear(headImage);
		}

	}

	/**
	 * Writes the file first and then memory, both under the colour variant's key.
	 */
	public void putCache(long fid, Bitmap bitmap) {
		HeadImage headImage = new HeadImage(fid, false);
		mHeadImageManager.writeFile(headImage.getFileName(), bitmap, HeadImageManager.DEFAULT_COMPRESS_QUALITY);
		mHeadImageManager.putCache(headImage, bitmap);
	}

	/**
	 * 更改uid用户的头像
	 * 
	 * @param fid
	 */
	public void changeUserImage(long fid, Bitmap bitmap) {

		// Clearing first removes stale variants and takes the uid out of the error set before the
		// new bitmap is stored.
		clearCacheByUid(fid);

		if (bitmap != null) {
			putCache(fid, bitmap);
		}
		// For another user, sysavatar is reset to 0 so that get loads the picture instead of a
		// built-in avatar. For the current user, the stored profile and head-image record are
		// updated instead.
		if (fid != GlobalVariable.getInstance().getUid()) {
			OapUser contact = UserCacheManager.getInstance().getUser(fid);
			if (contact != null) {
				contact.setSysavatar(0);
				DaoFactory.getInstance().getOapUserDao().insertFriend(contact);

			}
		} else {
			if (GlobalVariable.getInstance().getCurrentUser() != null) {
				GlobalVariable.getInstance().getCurrentUser().setSysavatar(0);
				DaoFactory.getInstance()
						.getUserInfoDAO()
						.updateUserInfo(
								GlobalVariable.getInstance().getCurrentUser());
				if (GlobalVariable.getInstance().getUid() != 0) {
					DaoFactory.getInstance().getHeadImageDao()
							.updateHeadImage(GlobalVariable.getInstance().getUid());
				}
			}
		}

		// Queues a download for the colour variant even after a bitmap was stored, so callbacks
		// waiting on that image are answered.
		HeadImage image = new HeadImage(fid, false);
		doGetImage(image);
	}

	/**
	 * 更改自己的头像
	 */
	public void changeMyImage(long fid, String url, int sysavatar) {

		// Unlike changeUserImage, this stores the given sysavatar, so a non-zero value switches
		// the user to a built-in avatar.
		clearCacheByUid(fid);

		if (GlobalVariable.getInstance().getCurrentUser() != null) {
			GlobalVariable.getInstance().getCurrentUser()
					.setSysavatar(sysavatar);
			DaoFactory.getInstance()
					.getUserInfoDAO()
					.updateUserInfo(
							GlobalVariable.getInstance().getCurrentUser());

			if (GlobalVariable.getInstance().getUid() != 0) {
				DaoFactory.getInstance().getHeadImageDao()
						.updateHeadImage(GlobalVariable.getInstance().getUid());
			}
		}
		HeadImage image = new HeadImage(fid, false);
		doGetImage(image);
	}

	/**
	 * Rejects only a missing or empty URL or uid 0; the uid error set is read separately through
	 * errorContain.
	 */
	public boolean isErrorAvatar(HeadImage image) {
		return (image.getUrl() == null || image.getUrl().equals("") || image
				.getUid() == 0);
	}

	/**
	 * 获取ImageManager
	 */
	public HeadImageManager getHeadImageManager() {
		return mHeadImageManager;
	}
	
	/**
	 * 将图片加入下载队列
	 */

	private void putUrl(HeadImage imae) throws InterruptedException {

		// Example: with 40 images queued, a new one first removes the oldest, so put does not
		// wait; an image that is already queued is not added again.
		if (!mUrlList.contains(imae)) {

			// 判断队列长度
			if (mUrlList.size() == MAXSIZE) {
				mUrlList.poll(); // 删除最早进入队列的元素
			}

			mUrlList.put(imae);
		}

	}

	/**
	 * 添加获取图片url线程
	 */
	private void doGetImage(HeadImage imae) {
		if (imae != null && imae.getUrl() != null) {
			try {
				putUrl(imae);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Every call submits a new task even if nothing was queued; a task that finds the queue
		// empty within TIMEOUT simply ends.
		executorService.submit(new GetImageTask());
	}

	/**
	 * Forgets pending work and callbacks for the colour variant of uid only.
	 */
	public void clear(long uid) {

		HeadImage image = new HeadImage(uid, false);
		// 判断是否任务中存在,删除掉
		if (mUrlList.contains(image)) {
			mUrlList.remove(image);
		}

		if (mCallbackMap.containsKey(image)) {
			mCallbackMap.remove(image);
		}

	}

	public boolean errorContain(HeadImage image) {
		return errorImageSet.contains(image.getUid());
	}

	/**
	 * 清空错误图片数据
	 */
	public void clearErrorData() {
		if (errorImageSet != null) {
			errorImageSet.clear();
		}
		if (countImageMap != null) {
			countImageMap.clear();
		}
	}

	/**
	 * 开启一个获取图片Task
	 */
	private class GetImageTask extends Thread {
		private static final int TIMEOUT = 3; // 毫秒
		private volatile boolean mTaskTerminated = false;
		Bitmap bitmap;
		HeadImage image;

		@Override
		public void run() {

			try {
				while (!mTaskTerminated) {
					// 超时3毫秒,队列为空就退出
					image = mUrlList.poll(TIMEOUT, TimeUnit.MILLISECONDS);

					// An empty poll or a blank URL ends this task; work queued later is handled by
					// later submissions.
					if (image == null || image.getUrl() == null || "".equals(image.getUrl().trim())) {
						break;
					}

					// A null result sends the default for the variant; unlike the album manager,
					// the uid is not marked as failing here.
					bitmap = mHeadImageManager.safeGet(image);

					if (bitmap == null) {
						if (image.isGray()) {
							bitmap = HeadImageManager.mDefaultGrayBitmap;
						} else {
							bitmap = HeadImageManager.mDefaultBitmap;
						}
					}

					// 获取图片成功,更新界面
					Message m = handler.obtainMessage(HANDLER_MESSAGE_ID);
					// Results reach callbacks through the Handler, which runs on the Looper of the
					// thread that constructed the manager.
					Bundle bundle = m.getData();
					bundle.putSerializable(EXTRA_IMAGE_URL, image);
					bundle.putParcelable(EXTRA_BITMAP, bitmap);
					handler.sendMessage(m);
					bitmap = null;
				}
			} catch (HttpException e) {
				// 存异常图片
				if (image != null) {
					// An exception ends this task after marking only the current uid; the rest of
					// the queue waits for another task.
					errorImageSet.add(image.getUid());
				}
				e.printStackTrace();
			} catch (IOException e) {
				// 存异常图片
				if (image != null) {
					errorImageSet.add(image.getUid());
				}
			} catch (InterruptedException e) {
				// 存异常图片
				if (image != null) {
					errorImageSet.add(image.getUid());
				}
			} catch (RuntimeException e) {
				// 存异常图片
				e.printStackTrace();
				if (image != null) {
					errorImageSet.add(image.getUid());
				}
				System.gc();
				return;
			} finally {
				if (mUrlList.size() <= 0) {
					mTaskTerminated = true;
				}
			}
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_ID:
				Bundle bundle = msg.getData();
				HeadImage imae = (HeadImage) bundle
						.getSerializable(EXTRA_IMAGE_URL);
				Bitmap bitmap = (Bitmap) bundle.get(EXTRA_BITMAP);
				// Every callback for the image gets its URL, gray flag and bitmap; the entry is
				// then removed, so later gets register afresh.
				ArrayList<ProfileHeadImageCacheCallback> list = mCallbackMap
						.get(imae);
				if (list != null) {
					for (ProfileHeadImageCacheCallback callback : list) {
						if (callback != null) {
							callback.refresh(imae.getUrl(), imae.isGray(),
									bitmap);
						}
					}
				}
				mCallbackMap.remove(imae);
				break;
			default:
				break;
			}
		}

	};

}
