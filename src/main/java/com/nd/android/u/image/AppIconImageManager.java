/*
 * Loads and caches application icons keyed by AppIconImage, holding soft references to bitmaps in
 * memory and storing files in a face directory on the SD card or in app storage. getIcon reads the
 * cache, then the file, then falls back to the inherited default icon. safeGetIcon also reads a
 * per-icon update time stored through DaoFactory to decide whether to refetch from the network.
 * putIcon writes the file with writeFile and then caches the bitmap. Map access is synchronized on
 * this instance, while downloads and decoding run outside the lock.
 */
package com.nd.android.u.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.image.ImageManagerSupport;
import com.nd.android.u.chat.utils.FileUtils;
import com.nd.android.u.cloud.bean.OapAppUpdateTime;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Bitmaphelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpClient;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 应用图标管理
 */
public class AppIconImageManager 
extends ImageManagerSupport 
implements HeadImageCache {
	
    private static final String TAG = "AppIconImageManager";
    
    /**
     * 图标显示的最大宽、高
     */
    public static final int MAX_WIDTH = 596;
	public static final int MAX_HEIGHT = 596;
	
	/**
	 * 默认压缩质量
	 */
	public static final int DEFAULT_COMPRESS_QUALITY = 100;
    
    private Map<Long, Long> mUpdateCache = new HashMap<Long, Long>();
    private Map<AppIconImage, SoftReference<Bitmap>> mIconCache = new HashMap<AppIconImage, SoftReference<Bitmap>>();
    
    protected HttpClient 		mClient			= new HttpClient();

    public AppIconImageManager(Context context) {
        super(context);
    }

    /**
     * 读取图片
     */
    public Bitmap fetchImage(String url) throws IOException, HttpAuthException, HttpServerException, HttpException {
        // The url is requested as given, with no session id added.
        Bitmap bitmap = mClient.httpRequest(url, null, "GET", null, null, null).asBitmap();
        return bitmap;
    }
    
    /**
     * 寻找相对应图片的地址
     */
    public Bitmap lookupFile(String filename)
	{
		String headfilename;
		File out;
		Bitmap headbitmap=null;
		// 调用以确保目录已创建
		getSdCardFile(filename);
		
		if(SdCardUtils.isSdCardExist())
		{
			headfilename=getSdCardFile(filename);
			out=new File(headfilename);
			if(out.exists()) 
			{
				// Decoded at full size, with no sampling or resizing.
				headbitmap=BitmapFactory.decodeFile(headfilename);
			}
	    }
		else
		{
			 headfilename=getPhoneFile(filename);
			out=new File(headfilename);
			if(out.exists())
			{
				headbitmap=BitmapFactory.decodeFile(headfilename);
			}
		}

		return headbitmap;
	}
    
    public int getBitmapRid(Context context, String resName)
	{
    	ApplicationInfo appInfo = context.getApplicationInfo();
		int resID = context.getResources().getIdentifier(resName,
				"drawable", appInfo.packageName);		
		return resID;
	}

   /**
    * Builds <root>/<Configuration.PATH>/face/<filePath>, rooted at the SD card when present and
    * otherwise the app files directory. No extension is added, and the directory is created if
    * missing and passed to FileUtils.createNomedia on every call.
    */
   @Override
	protected String getSdCardFile(String filePath){
	   StringBuffer hashedUrl = new StringBuffer();
	    if( SdCardUtils.isSdCardExist())
		   {
		      hashedUrl.append(SdCardUtils.getSdCardPath());
		   }
		   else
		   {
			   hashedUrl.append(mContext.getFilesDir().getPath());
		   }
	   
	  hashedUrl.append("/" + Configuration.PATH +"/face");
	  
		  File file = new File(hashedUrl.toString());
	      if(!file.isDirectory())
	    	file.mkdirs();
	      
	      FileUtils.createNomedia(hashedUrl.toString());
		 
	      hashedUrl.append("/" + filePath);
	      
	      return hashedUrl.toString();
	   }
    
   /**
    * Same face layout, always under the app files directory; FileUtils.createNomedia is not called
    * here.
    */
   @Override 
	protected String getPhoneFile(String filePath){
	   StringBuffer hashedUrl = new StringBuffer();
	   hashedUrl.append(mContext.getFilesDir().getPath()+"/"+Configuration.PATH +"/face");
		  
		  File file = new File(hashedUrl.toString());
	      if(!file.isDirectory())
	    	file.mkdirs();

	      hashedUrl.append("/" + filePath);
	     
	      return hashedUrl.toString();
	   }

	/**
	 * 清楚缓存
	 */
	public void clear() {
		synchronized (this) {
			mIconCache.clear();
		}   
    }

	/**
	 * 删除不在保留列表中的文件
	 */
	public void cleanup(HashSet<String> keepers) {
        // Deletes every file in the context's private file list whose name is absent from keepers;
        // an empty set removes all of them.
        String[] files = mContext.fileList();
        HashSet<String> hashedUrls = new HashSet<String>();
        for (String hashedUrl : keepers) {
            hashedUrls.add(hashedUrl);
        }
        for (String file : files) {
            if (!hashedUrls.contains(file)) {
                mContext.deleteFile(file);
            }
        }
    }
    
    /**
     * 清楚异常图像
     * @param iconImage
     */
    public synchronized void clearIcon(AppIconImage iconImage) {
		if(iconImage != null && mIconCache.containsKey(iconImage)) {
			SoftReference<Bitmap> srf = mIconCache.remove(iconImage);
			if(srf != null && srf.get() != null) {
				srf.get().recycle();
			}
		}
	}
    
    /**
     * 检查是否包含相对应图片
     */
    public boolean containIcon(AppIconImage image) {
        // Compares by identity with the default icon; because getIcon runs, the check may load a
        // local file into the cache.
        return getIcon(image) != mDefaultAppIcon;
    }
    
    /**
     * Downloads only when forced or when neither cache nor file has the icon, then writes and
     * caches through putIcon.
     */
    public void putIcom(AppIconImage image, int quality, boolean forceOverride) throws IOException, HttpAuthException, HttpServerException, HttpException {
        if (forceOverride || !containIcon(image)) {
            Bitmap bitmap = fetchImage(image.getUrl());
            if (bitmap == null) {
                Log.w(TAG, "Retrieved bitmap is null.");
            } else {
            	putIcon(image, bitmap, quality);
            }
        }
    }
    
    /**
     * 本地读取图标，放到缓存中
     * @param file
     * @param image
     * @param quality
     * @param forceOverride
     * @throws IOException
     */
    public void putIcon(File file, AppIconImage image, int quality, boolean forceOverride) throws IOException {
        if (!file.exists()) {
            Log.w(TAG, file.getName()+" is not exists.");
        } else if (!forceOverride && containIcon(image)) {
        	Log.d(TAG, file.getName()+" is exists");
		}else {
            // The file is scaled to fit MAX_WIDTH by MAX_HEIGHT before it is written and cached.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            bitmap = Bitmaphelper.resizeBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
            if (bitmap == null) {
                Log.w(TAG, "Retrieved bitmap is null.");
            } else {
            	putIcon(image, bitmap, quality);
            }
        }
    }

	public Bitmap putIcon(AppIconImage image, Bitmap bitmap, int quality) {	
		
		writeFile(image.getFileName(), bitmap, quality);
		synchronized (this) {
			mIconCache.put(image, new SoftReference<Bitmap>(bitmap));
		}
    	return bitmap;
	}
	
	/**
	 * 单纯的将图片写入缓存中
	 * @param iconImage
	 * @param bitmap
	 */
	public void putIconCache(AppIconImage iconImage, Bitmap bitmap) {
		// Memory only; nothing is written, so the icon cannot be recovered from file after the
		// reference is cleared.
		synchronized (this) {
			mIconCache.put(iconImage, new SoftReference<Bitmap>(bitmap));
		}
		
	}
	
	/**
     * 读取图片，先读缓存，没有进行读文件，再没有返回默认图标
     */
    public Bitmap getIcon(AppIconImage image) {
    	SoftReference<Bitmap> ref = null;
    	
    	synchronized (this) {
    		ref = mIconCache.get(image);
		}
    	
    	Bitmap bitmap = null;
    	// A cleared soft reference counts as a miss and falls through to the file lookup.
    	if (ref != null) {
    		bitmap = ref.get();
			if (bitmap != null) {
				synchronized (this) {
					mIconCache.put(image, ref);
				}
				return bitmap;
			}
		}
    	
        bitmap = lookupFile(image.getFileName());
        if(bitmap != null)
        {
        	synchronized (this) {
        		mIconCache.put(image, new SoftReference<Bitmap>(bitmap));
			}        	
        }
        else
        {
        	bitmap =mDefaultAppIcon;
        }
    	
    	return bitmap;
    }
    
    /**
     * Checks the map alone, without reading files or checking whether the reference is still live.
     */
    public boolean isContainsIcon(AppIconImage image) {
    	return mIconCache.containsKey(image);
    }
	
	
	/**
	 * 根据数据库里保存的更新时间判断是否需要重新下载：
	 * 首次或超过一天未更新则从网络下载，否则先读本地文件。
	 * @param iconImage
	 * @return
	 * @throws IOException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public Bitmap safeGetIcon(AppIconImage iconImage) throws IOException,HttpAuthException,HttpServerException,HttpException {
		Bitmap bitmap = null;
		try {
			// An update time of 0, whether from a missing record or a stored zero, takes the
			// first-download branch.
			long updatetime  = 0; //数据库里保存的更新时间
			OapAppUpdateTime oapAppUpdateTime = DaoFactory.getInstance().getOapAppUpdateTimeDao().findOapAppUpdateTime(iconImage.getUid(), iconImage.getAppid(), iconImage.getCode());
			if(null != oapAppUpdateTime){
				updatetime = Long.valueOf(oapAppUpdateTime.getUpdatetime());
			}
			
			// The record is inserted even when the fetch returns null, so the next call takes one
			// of the other branches; on a null fetch the local file is read as a fallback and
			// cached.
			if(0 == updatetime){ //首次下载
				String icon = iconImage.getUrl();
    			bitmap = fetchImage(icon);
    			OapAppUpdateTime appUpdateTime = new OapAppUpdateTime();
				appUpdateTime.setUid(GlobalVariable.getInstance().getUid());
				appUpdateTime.setAppid(iconImage.getAppid());
				appUpdateTime.setCode(iconImage.getCode());
				appUpdateTime.setUpdatetime(System.currentTimeMillis());
				DaoFactory.getInstance().getOapAppUpdateTimeDao().insertOapAppUpdateTime(appUpdateTime);
				
				if(bitmap == null) {
	    			bitmap = lookupFile(iconImage.getFileName());
		    		if(null != bitmap)
		    		{
		    			synchronized (this) {
		    	    		mIconCache.put(iconImage, new SoftReference<Bitmap>(bitmap));
		    			}
		    		}
				}
	    		
			}else if(System.currentTimeMillis() - updatetime > 86400000){ //超过一天没有更新
				OapAppUpdateTime appUpdateTime = new OapAppUpdateTime();
				appUpdateTime.setCode(oapAppUpdateTime.getCode());
				appUpdateTime.setUpdatetime(System.currentTimeMillis());
				// The record is updated before downloading; if the fetch returns null, null is
				// returned without reading the local file.
				DaoFactory.getInstance().getOapAppUpdateTimeDao().updateOapAppUpdateTime(appUpdateTime);
				
				String icon = iconImage.getUrl();
    			bitmap = fetchImage(icon);
    			if (null != bitmap) {
    				bitmap = putIcon(iconImage,bitmap, DEFAULT_COMPRESS_QUALITY);
				} 
			}else {
				// For a recent record the local file is preferred, and the network is used only
				// when the file is missing.
				bitmap = lookupFile(iconImage.getFileName());
	    		if(bitmap != null)
	    		{
	    			synchronized (this) {
	    	    		mIconCache.put(iconImage, new SoftReference<Bitmap>(bitmap));
	    	    		
	    			}
	    		}
	    		else
	    		{
	    			String icon = iconImage.getUrl();
	    			bitmap = fetchImage(icon);
	    			if (null != bitmap) {
	    				bitmap = putIcon(iconImage,bitmap, DEFAULT_COMPRESS_QUALITY);
					}
	    		}
				
			}
			
		} catch (HttpException e) {
			// An HttpException is printed and the bitmap obtained before it, if any, is returned;
			// otherwise the result is null.
			e.printStackTrace();
		}
		
		
		return bitmap;
	}
}
