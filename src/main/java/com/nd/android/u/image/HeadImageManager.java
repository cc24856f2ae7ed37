/*
 * Loads, stores and caches users' head images and the built-in system avatars. safeGet is the main
 * path: it gets the avatar's server update time, cached per uid in mUpdateCache, and compares it
 * with the time stored in the database. It then either downloads and writes a fresh file, or reads
 * the local file and downloads only if that is missing. Results go into a map of weak references,
 * grayed first when the image asks for it. Files live in a "face" directory on the SD card when
 * one exists, otherwise under the app's files directory. System avatars 1 to 23 come from
 * drawables and have their own cache.
 */
package com.nd.android.u.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.chat.image.ImageManagerSupport;
import com.nd.android.u.chat.utils.FileUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.HeaderImage;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Bitmaphelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpClient;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;

public class HeadImageManager extends ImageManagerSupport implements HeadImageCache{
	
	private final static String TAG = "HeadImageManager";
	/** 图片放大，拉伸的最大宽度*/
	public static final int MAX_WIDTH = 596;
	/** 图片放大，拉伸的最大高度*/
	public static final int MAX_HEIGHT = 596;

	/** 默认压缩质量 */
	public static final int DEFAULT_COMPRESS_QUALITY = 100;
	
	/**
	 * Maps uid to the server update time, where 0 means unknown. It is filled once per uid by
	 * safeGet and emptied for a uid by clear(HeadImage).
	 */
	private Map<Long, Long> mUpdateCache = new HashMap<Long, Long>();
	
	/**
	 * Weak references let the collector drop bitmaps; get then returns null and callers must
	 * reload.
	 */
	private Map<HeadImage,WeakReference<Bitmap>> mCache = new HashMap<HeadImage, WeakReference<Bitmap>>();
	protected HttpClient mClient = new HttpClient();
	
	private Map<Sysavatar,WeakReference<Bitmap>> mSysCache = new HashMap<Sysavatar, WeakReference<Bitmap>>();

	public HeadImageManager(Context context) {
		super(context);
	}
	
	/**
	 * Key for the system avatar cache, equal when avatar number and gray flag match.
	 */
	class Sysavatar
	{
		int sysavatarid;
		boolean isGray;
		
		Sysavatar(int sysavatarid, boolean gray)
		{			
			this.sysavatarid = sysavatarid;
			this.isGray = gray;
		}
		public int getSysavatarid() {
			return sysavatarid;
		}

		public boolean isGray() {
			return isGray;
		}

		public void setSysavatarid(int sysavatarid) {
			this.sysavatarid = sysavatarid;
		}

		public void setGray(boolean isGray) {
			this.isGray = isGray;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Sysavatar) {
				Sysavatar image = (Sysavatar) obj;
				if (this.sysavatarid == image.sysavatarid && isGray == image.isGray) {
					return true;
				}
			}
			return false;
		}

		// 常量hash，相等的对象总落在同一个桶中
		@Override
		public int hashCode() {
			return 0;
		}
		
	}
	/**
	* 移除内存缓存、更新时间缓存及本地文件中的头像
	* @param headImage
	*/
	public synchronized void clear(HeadImage headImage){
		if (headImage != null && mCache.containsKey(headImage)){
		mCache.remove(headImage);
		}
		if (headImage != null && mUpdateCache.containsKey(headImage.getUid())){
		mUpdateCache.remove(headImage.getUid());
		}
		// Runs even for a null image; deleteFile returns early on null itself.
		deleteFile(headImage);
	}
	
	public boolean isContainUpdateTime(long uid){
		return mUpdateCache.containsKey(uid);
	}
	
	
	/**
	 * Null or empty URLs return null without a request. Network errors propagate to the caller.
	 */
	public Bitmap fetchImage(String url) 
		throws IOException
		,HttpAuthException
		,HttpServerException
		,HttpException{
		if (url == null||"".equals(url))
			return null;

		Bitmap bitmap = null;
		
		HttpClient httpClient = new HttpClient();
		
		bitmap = httpClient.httpRequest(url, null, "GET", null, null, null).asBitmap();
		return bitmap;
	}
	
	public void deleteFile(HeadImage headImage){
		String filename;
		if (headImage == null || headImage.getFileName() == null)
			return;
		
		filename = headImage.getFileName();

		getSdCardFile(filename);
		String headfilename;
		// If a card is present but holds no file, the method returns without looking at the phone
		// copy; otherwise the phone copy is removed as well.
		if (SdCardUtils.isSdCardExist()) {
			headfilename = getSdCardFile(filename);
			File file = new File(headfilename);
			if (!file.exists()) {
				return;
			}

			file.delete();
		}
		headfilename = getPhoneFile(filename);
		File file = new File(headfilename);
		if (file.exists()) {
			file.delete();
		}
	}
	public Bitmap lookupFile(String filename) {
		Bitmap bitmap = null;
		getSdCardFile(filename);
		String headfilename;
		if (SdCardUtils.isSdCardExist()) {
			headfilename = getSdCardFile(filename);
			File file = new File(headfilename);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(headfilename);
			}
		} else {
			headfilename = getPhoneFile(filename);
			File file = new File(headfilename);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inJustDecodeBounds = false;
				try {
					// Sets inNativeAlloc only where this platform's Options has that field; a
					// missing field is silently ignored.
					BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
				} catch (IllegalAccessException e) {
				} catch (NoSuchFieldException e) {
				}
				bitmap = BitmapFactory.decodeFile(headfilename, options);
			}
		}
		return bitmap;
	}
	
	public Bitmap getSysavatar(int sysavatar,boolean isGray) {
		Bitmap bitmap = null;
		// Number 0, or any number outside 1 to 23, returns null and caches nothing.
		if(sysavatar==0)return bitmap;
		Sysavatar sys = new Sysavatar(sysavatar,isGray);
		if (sysavatar >= 1 && sysavatar <= 23){
			if (mSysCache.containsKey(sys)){
				WeakReference<Bitmap> srf = mSysCache.get(sys);
				if (srf != null && srf.get() != null){
				return srf.get();
				}
			}
			// 从资源文件中取得的数据
			int resId = getBitmapRid(OapApplication.getContext(),
				"face"+sysavatar);
			if (resId == 0)
				resId = R.drawable.face1;

			bitmap = ImageManager.drawableToBitmap(resId);
			if (bitmap != null && isGray)
				bitmap = ToGrayImageUtils.toGrayImage(bitmap);
			
			if (bitmap != null)
				mSysCache.put(sys, new WeakReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
	
	public int getBitmapRid(Context context,String name){
		ApplicationInfo appInfo = context.getApplicationInfo();
		// getIdentifier returns 0 when no drawable has that name.
		int resId = context.getResources().getIdentifier(name , "drawable",
				appInfo.packageName);
		return resId;
	}
	
	public void put(HeadImage image, int compressQuality,
			boolean isUpdated) throws IOException
			, HttpAuthException
			, HttpServerException
			, HttpException {
		// Downloads only when forced, or when the memory cache lacks a live bitmap other than the
		// default face.
		if (isUpdated || !contains(image)) {
			// First, fetch the bitmap
			Bitmap bitmap = fetchImage(image.getUrl());
			// Second, judge if it is null
			if (bitmap == null)
				Log.w(TAG, "Retrieved bitmap is null.");
			else {
				put(image, bitmap, compressQuality);

			}
		}
	}
	
	
	public void put(File file, HeadImage image, int compressQuality,
			boolean isUpdated) throws IOException {
		if (!file.exists()) {
			Log.w(TAG, file.getName() + " is not exists.");
		} else if (isUpdated || !contains(image)) {
			// The decoded file is passed through resizeBitmap with the 596 by 596 limits before it
			// is stored.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			bitmap = Bitmaphelper.resizeBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
			if (bitmap == null)
				Log.w(TAG, "Retrieved bitmap is null.");
			else {
				put(image, bitmap, compressQuality);
			}
		} else {
			Log.d(TAG, file.getName() + " is exists");
		}
	}
	
	public Bitmap put(HeadImage image, Bitmap bitmap, int compressQuality) {	
		// The file always receives the bitmap as given, before any graying. Only the cached and
		// returned copy is gray.
		writeFile(image.getFileName(), bitmap, compressQuality);

		synchronized (this) {
			if (image.isGray())
				bitmap = ToGrayImageUtils.toGrayImage(bitmap);
			mCache.put(image, new WeakReference<Bitmap>(bitmap));
		}
		
		return bitmap;
	}

	public void putCache(HeadImage headImage, Bitmap bitmap){
		synchronized (this) {
		// Stores the bitmap as given, with no graying and no file write.
		mCache.put(headImage,new WeakReference<Bitmap>(bitmap));
		}
	}
	
	
	/**
	 * 根据文件名返回SD卡（无SD卡时为应用目录）上存放头像的文件路径
	 * 
	 * @param pathname
	 * @return
	 */
	protected String getSdCardFile(String pathname) {
		String hashedpath;
		StringBuffer hashedUrl = new StringBuffer();

		// Without a card the path is built under the app's files directory; the directory and a
		// .nomedia file are created on every call.
		if (SdCardUtils.isSdCardExist())
			hashedUrl.append(SdCardUtils.getSdCardPath());
		else
			hashedUrl.append(mContext.getFilesDir().getPath());

		hashedUrl.append(Configuration.separatorChar + Configuration.PATH
				+ Configuration.separatorChar + "face");
		File file = new File(hashedUrl.toString());
		if (!file.isDirectory())
			file.mkdirs();
		FileUtils.createNomedia(hashedUrl.toString());
		hashedUrl.append(Configuration.separatorChar + pathname);
		hashedpath = hashedUrl.toString();
		return hashedpath;
	}
	
	/**
	 * 根据文件名返回ROM上存放头像的文件路径
	 * 
	 * @param pathname
	 * @return
	 */
	protected String getPhoneFile(String pathname) {
		String hashedpath;
		StringBuffer hashedUrl = new StringBuffer();

		// Builds the same path that getSdCardFile gives when there is no card, but does not create
		// a .nomedia file.
		hashedUrl.append(mContext.getFilesDir().getPath()
				+ Configuration.separatorChar + Configuration.PATH
				+ Configuration.separatorChar + "face");
		File file = new File(hashedUrl.toString());
		if (!file.isDirectory())
			file.mkdirs();
		hashedUrl.append(Configuration.separatorChar + pathname);
		hashedpath = hashedUrl.toString();
		return hashedpath;
	}
	
	public boolean isContains(HeadImage image){
		
		// Checks only the key, so it is true even after the weak reference was cleared; contains
		// also checks the bitmap.
		return mCache.containsKey(image);
	}

	
	/**
	 * 获取服务器上的头像更新时间并与本地记录比较，判断是否需要更新头像，
	 * 同时把本地记录的更新时间改为服务器的更新时间
	 * @param uid
	 * @return
	 */
	public boolean validateUpdateTime(long uid) {
		boolean isUpdate = false;
		long updatetime = 0;
		try{
			updatetime = OapComFactory.getInstance().getOapImageSupportCom().getUserAvatarUpdateTime(uid);
		
		
		HeaderImage headerImager = DaoFactory.getInstance()
				.getHeadImageDao().findHeaderImage(uid);
		//未更新过或者本地更新时间不为服务器更新时间,需要更新头像
		if((headerImager != null && headerImager.getUpdatetime() != updatetime && headerImager.getUpdatetime() != -1) || headerImager == null)
			isUpdate = true;

		if (headerImager != null) {
			headerImager.setUpdatetime(updatetime);
			DaoFactory.getInstance().getHeadImageDao()
					.insertHeadImage(headerImager);
		}
		}catch(HttpException e){	
			e.printStackTrace();
		}
		return isUpdate;
	}
	
	public Bitmap safeGet(HeadImage image) 
			throws IOException, HttpException {
		Bitmap bitmap = null;
		try {
			long updatetime = 0;
			if (!mUpdateCache.containsKey(image.getUid())) {
				try {
					JSONArray jsonarray = OapComFactory.getInstance().getOapImageSupportCom().getUserAvatarUrl(image.getUid());
					if (jsonarray != null && jsonarray.length() > 0)
						updatetime = JSONObjecthelper.getLong(
								JSONObjecthelper.getJSONObject(jsonarray, 0),
								"updatetime");
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// A failed or empty lookup caches 0, so later calls for this uid skip the server
				// and use the local-first path until clear removes the entry.
				mUpdateCache.put(image.getUid(), updatetime);
			} else {
				updatetime = mUpdateCache.get(image.getUid());
			}
			
			if (updatetime == 0) {
				/**
				 * 兼容老的模式或者更新时间获取不了，直接在本地获取图像
				 */
				try {
					bitmap = lookupFile(image.getFileName());
					if (bitmap == null) {
						bitmap = fetchImage(image.getUrl());
						bitmap = put(image, bitmap, DEFAULT_COMPRESS_QUALITY);
					}
				} catch (HttpException e) {
				}
			

				if (bitmap != null) {
					synchronized (this) {
						if (image.isGray())
							bitmap = ToGrayImageUtils.toGrayImage(bitmap);
						mCache.put(image, new WeakReference<Bitmap>(bitmap));						
					}
				}
			} else {
				HeaderImage headerImager = DaoFactory.getInstance().getHeadImageDao().findHeaderImage(image.getUid());
				// A stored time that differs, or no record, downloads the image again, overwriting
				// the file, and saves the new time once the download succeeds.
				if ((headerImager != null && headerImager.getUpdatetime() != updatetime) || headerImager == null) {
					String url = image.getUrl();
					bitmap = fetchImage(url);
					if (bitmap != null) {
						bitmap = put(image, bitmap, DEFAULT_COMPRESS_QUALITY);
						// Read again, as the show time may have been saved in the row meanwhile.
						headerImager = DaoFactory.getInstance().getHeadImageDao().findHeaderImage(image.getUid());
						if (headerImager == null) {
							headerImager = new HeaderImage();
							headerImager.setUid(image.getUid());
						}
						
						headerImager.setUpdatetime(updatetime);
						DaoFactory.getInstance().getHeadImageDao().insertHeadImage(headerImager);
					}
				} else {
					// Look for the stored image file
					bitmap = lookupFile(image.getFileName());
					// If the file was found, refresh the memory cache
					if (bitmap != null) {
						synchronized (this) {
							if (image.isGray())
								bitmap = ToGrayImageUtils.toGrayImage(bitmap);
							mCache.put(image, new WeakReference<Bitmap>(bitmap));
						}
					} else {
						String url = image.getUrl();
						bitmap = fetchImage(url);

						if (bitmap != null)
							bitmap = put(image, bitmap, DEFAULT_COMPRESS_QUALITY);
					}
				}
			}
			
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 从内存缓存中取头像，缓存中没有或引用已被回收时返回null
	 * 
	 * @param image
	 * @return
	 */
	public Bitmap get(HeadImage image){
		WeakReference<Bitmap> ref;
		synchronized (this) {
			ref = mCache.get(image);
		}
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null) {
				synchronized (this) {
					mCache.put(image, ref);
				}
				return bitmap;
			}
		}

		return null;
	}
	
	
	
	public boolean contains(HeadImage image) {
		Bitmap bitmap = get(image);
		// A cached default face counts as absent, so put still downloads the real image.
		return bitmap != null && bitmap != mDefaultBitmap;
	}

	public void clear() {
		synchronized (this) {
			mCache.clear();
		}
	}
	
	/**
	 * Every top-level entry in the app's files directory whose name is not in keepers is deleted;
	 * an empty set deletes them all.
	 */
	public void cleanup(HashSet<String> keepers)
	{
		String files[] = mContext.fileList();

		HashSet<String> hashedUrls = new HashSet<String>();
		for (String imageUrl : keepers)
			hashedUrls.add(imageUrl);

		for (String file : files)
		{
			if (!hashedUrls.contains(file))
				mContext.deleteFile(file);
		}
	}
}
