/*
 * Loads and caches album photos keyed by Image objects. Decoded bitmaps are held in memory through
 * soft references in a map, and copies are written to a portrait directory on the SD card or in
 * app storage. Reads check the cache first, then the local file through lookupFile. On a miss, get
 * returns the inherited default album bitmap, while safeGetNew downloads with the session id
 * appended. The put methods write through: writeFile stores the bitmap on disk before the map
 * entry is added. Map access is guarded by synchronized(this), while decoding and HTTP requests
 * run outside the lock.
 */
package com.nd.android.u.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.image.ImageManagerSupport;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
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
 * 相片管理
 */
public class AlbumImageManager extends ImageManagerSupport implements HeadImageCache {
	
    private static final String TAG = "AlbumImageManager";
    
    
    /**
     * 相册显示图片的最大宽、高.
     */
    public static final int MAX_WIDTH = 596;
	public static final int MAX_HEIGHT = 596;
	
	/**
	 * 默认压缩质量
	 */
	public static final int DEFAULT_COMPRESS_QUALITY = 100;

    /**
     * Values are soft references, so an entry can outlive its bitmap; readers treat a cleared
     * reference as a miss, as get does.
     */
    private Map<Image, SoftReference<Bitmap>> mCache = new HashMap<Image, SoftReference<Bitmap>>();
    
    protected HttpClient         mClient         = new HttpClient();
    /**
     * Ceiling on pixel count (width times height, not bytes), used by getFullBitmapFromPath to
     * choose a sample size.
     */
    private static final int MAX_BITMAP_SIZE = 512 * 1024;

    public AlbumImageManager(Context context) {
        super(context);
    }
    
    /**
     * 清楚异常图像
     * @param headImage
     */
    public synchronized void clear(Image headImage) {
		// Removes the entry and recycles its bitmap, so any caller still holding that Bitmap must
		// stop drawing it; a null or uncached image is ignored.
		if(headImage != null && mCache.containsKey(headImage)) {
			SoftReference<Bitmap> srf = mCache.remove(headImage);
			if(srf != null && srf.get() != null) {
				srf.get().recycle();
			}
		}
	}
    
    /**
     * 从网上读图像
     */
    public Bitmap fetchImage(String url) throws IOException, HttpAuthException, HttpServerException, HttpException {
    	Log.v("Task", "从网上下载图片"+url);
        // The response body is decoded straight to a Bitmap; a null result is passed back to
        // callers, which check for it.
        Bitmap bitmap = mClient.httpRequest(appendSid2Url(url), null, "GET", null, null, null).asBitmap();
        return bitmap;
    }
    
    /**
     * 给Url拼sid
     * 
     * @return
     */
    private String appendSid2Url(String url) {
        // Appends the current session id as a query parameter, choosing the separator by whether
        // the url already has a query: with sid abc, pic.jpg becomes pic.jpg?sid=abc and pic?x=1
        // becomes pic?x=1&sid=abc. A missing configuration, a null or empty sid, or a null url
        // returns the url unchanged.
        String sid = null;
        if(GlobalVariable.getInstance().getSysconfiguration()!=null ){
    	  sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId();	
    	}
    	  
        String s = url;
        if (sid != null && (!"".equals(sid)) && url != null) {
            String urltemp = url ;
            if (urltemp.contains("?")) {
                s = urltemp + "&sid=" + sid;
            } else {
                s = urltemp + "?sid=" + sid;
            }
        }
        return s;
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
		
		// Both branches build the path the same way except for the root; a missing file leaves the
		// result null rather than throwing.
		if(SdCardUtils.isSdCardExist())
		{
			headfilename=getSdCardFile(filename);
			out=new File(headfilename);
			if(out.exists()) 
			{
				headbitmap = getFullBitmapFromPath(headfilename);
			}
	    }
		else
		{
			 headfilename=getPhoneFile(filename);
			out=new File(headfilename);
			if(out.exists())
			{
				headbitmap = getFullBitmapFromPath(headfilename);
			}
		}

		return headbitmap;
	}
    
 
    
    /**
     * Decodes in two passes, first only the bounds, then the pixels as RGB_565 with a sample size
     * that keeps the pixel count within MAX_BITMAP_SIZE. An empty path returns null, and an
     * OutOfMemoryError during decoding is logged and also yields null.
     */
    private Bitmap getFullBitmapFromPath(String bmRes) {
    	Bitmap bitmap = null;

    	if(TextUtils.isEmpty(bmRes)) {
    		return bitmap;
    	}else {		
    		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    		bitmapOptions.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(bmRes, bitmapOptions);
    		int bmHeight = bitmapOptions.outHeight;
    		int bmWidth = bitmapOptions.outWidth;
    		
    		long totalSize = bmHeight * bmWidth;
    		if (totalSize > MAX_BITMAP_SIZE) {
    			Log.v(TAG, "bitmap size exceeds VM budget");
    			// 逐步增大采样率，直到像素数不超过上限
    			int sampleSize = 2;
    			// Worked example: 2000x2000 is 4,000,000 pixels; at 2 it is 1000x1000 = 1,000,000,
    			// still over 524,288; at 3 it is 666x666 = 443,556, so 3 is used. A 1600x1200
    			// image stops at 2 with 800x600 = 480,000.
    			int w = bmWidth / sampleSize;
    			int h = bmHeight / sampleSize;
    			long sampleLen = w * h;
    			while (sampleLen > MAX_BITMAP_SIZE) {
    				sampleSize = sampleSize + 1;
    				w = bmWidth / sampleSize;
    				h = bmHeight / sampleSize;
    				sampleLen = w * h;
    			}
    			bitmapOptions.inSampleSize = sampleSize;
    		}
    		bitmapOptions.inJustDecodeBounds = false;
    		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    		try {
    			bitmap = BitmapFactory.decodeFile(bmRes, bitmapOptions);
    		} catch (OutOfMemoryError err) {
    			Log.d("debug", "OOM");
    		}
    	}
    	return bitmap;
    }
    
    /**
     * Resolves a drawable by name in the application's own package; getIdentifier returns 0 when
     * no such resource exists.
     */
    public int getBitmapRid(Context context, String resName)
	{
    	ApplicationInfo appInfo = context.getApplicationInfo();
		int resID = context.getResources().getIdentifier(resName,
				"drawable", appInfo.packageName);		
		return resID;
	}

    /**
     * Downloads only when forced or when the image is not found; contains() goes through get(), so
     * the check itself may load the local file into the cache.
     */
    public void put(Image image, int quality, boolean forceOverride) throws IOException, HttpAuthException, HttpServerException, HttpException {
        if (forceOverride || !contains(image)) {
            Bitmap bitmap = fetchImage(image.getUrl());
            if (bitmap == null) {
                Log.w(TAG, "Retrieved bitmap is null.");
            } else {
                put(image, bitmap, quality);
            }
        }
    }
    
    /**
     * 本地读取相册，放到缓存中
     * @param file
     * @param image
     * @param quality
     * @param forceOverride
     * @throws IOException
     */
    public void put(File file, Image image, int quality, boolean forceOverride) throws IOException {
        if (!file.exists()) {
            Log.w(TAG, file.getName()+" is not exists.");
        } else if (!forceOverride && contains(image)) {
        	Log.d(TAG, file.getName()+" is exists");
		}else {
            // The decoded file is scaled by Bitmaphelper.resizeBitmap to fit MAX_WIDTH by
            // MAX_HEIGHT before being written and cached.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            bitmap = Bitmaphelper.resizeBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
            if (bitmap == null) {
                Log.w(TAG, "Retrieved bitmap is null.");
            } else {
                put(image, bitmap, quality);
            }
        }
    }

	/**
	 * Writes the bitmap to disk under image.getFileName() with the given quality, then caches it,
	 * and returns the same bitmap so callers can use the result directly.
	 */
	public Bitmap put(Image image, Bitmap bitmap, int quality) {		
		writeFile(image.getFileName(), bitmap, quality);
		synchronized (this) {
			Log.v(TAG, "缓存中放入:" + image.getUrl());
			mCache.put(image, new SoftReference<Bitmap>(bitmap));
		}
    	return bitmap;
	}
	
	/**
	 * 单纯的将图片写入缓存中
	 * @param headImage
	 * @param bitmap
	 */
	public void putCache(Image headImage, Bitmap bitmap) {
		// Nothing is written to disk here, so once the soft reference is cleared or clear() runs,
		// lookupFile cannot recover the image.
		synchronized (this) {
			Log.v(TAG, "缓存中放入:" + headImage.getUrl());
			mCache.put(headImage, new SoftReference<Bitmap>(bitmap));
		}
		
	}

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
	   
	  // The result is <root>/<Configuration.PATH>/portrait/<filePath>.jpg, where root is the SD
	  // card path or the app files directory. The directory is created on each call if it is
	  // missing.
	  hashedUrl.append("/" + Configuration.PATH +"/portrait");
	  
		  File file = new File(hashedUrl.toString());
	      if(!file.isDirectory())
	    	file.mkdirs();
		 
	      hashedUrl.append("/" + filePath);
	      hashedUrl.append(".jpg");
	      
	      return hashedUrl.toString();
	   }
    
   /**
    * Always rooted in the app files directory whatever the SD card state, with the same
    * portrait/<name>.jpg layout as getSdCardFile.
    */
   @Override 
	protected String getPhoneFile(String filePath){
	   StringBuffer hashedUrl = new StringBuffer();
	   hashedUrl.append(mContext.getFilesDir().getPath()+"/"+Configuration.PATH +"/portrait");
		  
		  File file = new File(hashedUrl.toString());
	      if(!file.isDirectory())
	    	file.mkdirs();
	      
	      hashedUrl.append("/" + filePath);
	      hashedUrl.append(".jpg");
	      return hashedUrl.toString();
	   }

	/**
	 * Checks only the map; unlike contains it reads no files and ignores whether the soft
	 * reference has been cleared.
	 */
	public boolean isContains(Image image){
		return mCache.containsKey(image);
	}
	
	
	/**
	 * 先读本地文件，没有则从网络下载并写入文件和缓存。
	 * @param image
	 * @return
	 * @throws IOException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public Bitmap safeGetNew(Image image) throws IOException,HttpAuthException,HttpServerException,HttpException {
		Bitmap bitmap = null;
		try {
			// A file hit is only cached, not rewritten; a download goes through put, which also
			// writes it to disk. An HttpException from the download is logged and null is
			// returned.
			bitmap = lookupFile(image.getFileName());
			
    		if(bitmap != null)
    		{
    			synchronized (this) {
    	    		mCache.put(image, new SoftReference<Bitmap>(bitmap));
    	    		
    			}
    		}
    		else
    		{
    			String icon = image.getUrl();
    			bitmap = fetchImage(icon);
    			if (null != bitmap) {
    				bitmap = put(image,bitmap, DEFAULT_COMPRESS_QUALITY);
				}
    		}
		} catch (HttpException e) {
			Log.v(TAG, "下载的图片出错" + image.getUrl());
			e.printStackTrace();
		}
		
		
		return bitmap;
	}
	
	
	 /**
     * 读取图片，先读缓存，没有进行读文件，再没有返回默认图片
     */
    public Bitmap get(Image image) {
    	SoftReference<Bitmap> ref = null;
    	
    	synchronized (this) {
    		ref = mCache.get(image);
    		
		}
    	Bitmap bitmap = null;
    	// A cleared soft reference falls through to the file lookup below, which caches a fresh
    	// decode.
    	if (ref != null)
		{
    		bitmap = ref.get();
			if (bitmap != null)
			{
				synchronized (this) {
					mCache.put(image, ref);
				}
				return bitmap;
			}
		}		
		
    	bitmap = lookupFile(image.getFileName());
        if(bitmap != null)
        {
        	synchronized (this) {
        		mCache.put(image, new SoftReference<Bitmap>(bitmap));
			}
        	return bitmap;
        }
        else
        {
        	// Returns the shared default bitmap instead of null; contains() relies on this
        	// identity to detect a miss.
        	bitmap =mDefaultAlbummap;
        	return bitmap;
        }
    	
    }
    
    /**
     * 检查是否包含相对应图片
     */
    public boolean contains(Image image) {
        // Identity comparison with the default bitmap; because it goes through get, a true result
        // may have just loaded the file into the cache.
        return get(image) != mDefaultAlbummap;
    }
	
    /**
     * 清楚缓存
     */
	public void clear() {
		// Drops every entry without recycling, unlike clear(Image).
		synchronized (this) {
			mCache.clear();
		}   
    }

    /**
     * 删除不在保留列表中的文件
     */
	public void cleanup(HashSet<String> keepers) {
        // Deletes every file in the context's private file list whose name is not in keepers, so
        // an empty set deletes them all; keepers is copied and not modified.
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
}
