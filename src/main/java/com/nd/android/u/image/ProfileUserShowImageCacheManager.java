/*
 * Fetches full-body show images per user id in the background and hands them to waiting callers.
 * get answers from the UserShowImageManager cache if it can; otherwise it returns the default show
 * bitmap, files the caller's callback in mCallbackMap, queues the image in mUrlList and submits a
 * GetImageTask to the pool. Each task drains the shared queue, fetches with safeGet and posts the
 * result to handler. The handler calls every waiting callback for that uid and then drops the
 * entry. A fetch that throws a RuntimeException puts its uid in errorImageSet, which isErrorAvatar
 * checks and clearCacheByUid resets.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.cloud.OapApplication;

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

/**
 * 全身秀头像管理
 */
public class ProfileUserShowImageCacheManager {
	
	private static final String TAG = "ProfileUserShowImageCacheManager";
    public static final int HANDLER_MESSAGE_ID = 1;
    public static final String EXTRA_BITMAP = "extra_bitmap";
    public static final String EXTRA_IMAGE_URL = "extra_image_url";
    /**
     * Capacity of the pending queue; ArrayBlockingQueue.put waits for space once 100 images are
     * queued.
     */
    private static final int MAXSIZE = 100;
    private BlockingQueue<UserShowImage> mUrlList = new ArrayBlockingQueue<UserShowImage>(
    		MAXSIZE);
    /**
     * Callers waiting per image; UserShowImage equality is by uid, so separate requests for one
     * uid share a single list.
     */
    private HashMap<UserShowImage, ArrayList<ProfileUserShowImageCacheCallback> > mCallbackMap = new HashMap<UserShowImage, ArrayList<ProfileUserShowImageCacheCallback> >();
    /**
     * Uids whose fetch threw a RuntimeException; synchronized because pool threads add to it while
     * callers read it.
     */
    private Set<Long> errorImageSet = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Cleared together with errorImageSet in clearErrorData.
     */
    private HashMap<Long, CountTime> countImageMap = new HashMap<Long, CountTime>();
    private GetImageTask mTask = new GetImageTask();
    //控制图片下载线程数量
    private ExecutorService executorService = Executors.newFixedThreadPool(20);
    
    private UserShowImageManager mUserShowImageManager = new  UserShowImageManager(OapApplication.getContext());
    
    /**
     * Returns the cached bitmap, or the default show bitmap while a download is started. For
     * example, two calls for uid 5 before it arrives put two callbacks in one list, but putUrl
     * queues uid 5 once, and one handler message refreshes both.
     */
    public Bitmap get(long uid, ProfileUserShowImageCacheCallback callback) {
    	
    	UserShowImage image = new UserShowImage(uid);
        Bitmap bitmap = null;
        if(this.mUserShowImageManager.isContains( image)) {
            bitmap = this.mUserShowImageManager.get( image);
        }
        if (bitmap == null) {
        	
            if (this.mCallbackMap.containsKey(image))
            {
                this.mCallbackMap.get(image).add(callback);
            } else
            {
                ArrayList<ProfileUserShowImageCacheCallback> list = new ArrayList<ProfileUserShowImageCacheCallback>();
                list.add(callback);
                this.mCallbackMap.put(image, list);
            }
            
            // Runs even when the uid is already pending; putUrl skips the duplicate, but another
            // task is still submitted.
            doGetImage(image);
        }
        
        //如果不存在默认
        if(bitmap==null){
        	bitmap = HeadImageCache.mDefaultUserShowBitmap;
        }
        return bitmap;
    }
    
    /**
     * Drops a pending request and its callbacks; if a task already polled it, the handler finds no
     * list and sends nothing.
     */
    public void clear(long uid) {
    	
    	UserShowImage image = new UserShowImage(uid);
    	if(this.mUrlList.contains(image)){
    		this.mUrlList.remove(image);
    	}
    	
    	if(this.mCallbackMap.containsKey(image)){
    		this.mCallbackMap.remove(image);
    	}
    	
    }
    
    /**
     * Looks only in the cache, calling get with false, and never queues a download, so a miss just
     * yields the default bitmap.
     */
    public Bitmap getByCache(long uid ,int unitid, String url,ProfileUserShowImageCacheCallback callback) {
        Bitmap bitmap = null;
        
        UserShowImage image = new UserShowImage(uid);
        //先到缓存中查找
        if(this.mUserShowImageManager.isContains(image)){
        	bitmap = this.mUserShowImageManager.get( image,false);
        }
        
        if (bitmap == null) {
            bitmap = HeadImageCache.mDefaultUserShowBitmap;
        }

        return bitmap;
    }
    
    public void putCache(long uid, Bitmap bitmap) {
    	UserShowImage userShowImage= new UserShowImage(uid);
    	mUserShowImageManager.putCache(userShowImage, bitmap);
    }
    
    public boolean isErrorAvatar(UserShowImage userShowImage) {
        // getUrl fills in the URL from the uid on first use, so an empty result comes from
        // OapImageSupportCom.
        return (userShowImage.getUrl() == null) || (userShowImage.getUrl().equals("")) || (userShowImage.getUid() == 0L) || (errorContain(userShowImage));
    }
    
    public UserShowImageManager getUserShowImageManager(){
    	return this.mUserShowImageManager;
    }
    
    private void putUrl(UserShowImage image
    		) throws InterruptedException {

        // Checks membership first so one uid is queued at most once at a time.
        if (!this.mUrlList.contains(image))
            this.mUrlList.put(image);
    }

    /**
     * Synchronized so enqueueing and task submission from concurrent callers do not interleave.
     */
    private synchronized void doGetImage(UserShowImage image) {

        if (image!=null)
            try {
                putUrl(image);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        this.executorService.submit(new GetImageTask());
    }
    
    private class GetImageTask
    implements Runnable
{
	/**
	 * Milliseconds a worker waits on an empty queue before its run method returns.
	 */
	private static final int TIMEOUT = 500;
	Bitmap bitmap;
    private volatile boolean mTaskTerminated = false;
    UserShowImage userShowImage;

    @Override
	public void run() {
        try {
            while (!mTaskTerminated) {
                // Polls one at a time across workers, each taking a distinct image.
                synchronized (mUrlList) {
                    this.userShowImage = mUrlList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
                }

                if (this.userShowImage == null)
                    return;

                this.bitmap = mUserShowImageManager.safeGet(this.userShowImage);

                // The image (Serializable) and bitmap (Parcelable) travel in the message bundle to
                // the handler.
                Message m = ProfileUserShowImageCacheManager.this.handler.obtainMessage(HANDLER_MESSAGE_ID);
                Bundle bundle = m.getData();
                bundle.putSerializable(EXTRA_IMAGE_URL, this.userShowImage);
                bundle.putParcelable(EXTRA_BITMAP, this.bitmap);
                ProfileUserShowImageCacheManager.this.handler.sendMessage(m);
                this.bitmap = null;
            }
            return;
        } catch (IOException e) {
            return;
        } catch (InterruptedException e){
        	
        } catch (RuntimeException e) {
        	e.printStackTrace();
        	if(this.userShowImage != null){
        		// Marks the uid so isErrorAvatar reports true until clearCacheByUid or
        		// clearErrorData removes it.
        		ProfileUserShowImageCacheManager.this.errorImageSet.add(userShowImage.getUid());
        	}
        	System.gc();
        } finally {
            if (ProfileUserShowImageCacheManager.this.mUrlList.size() <= 0){
            	mTaskTerminated = true;
            }
        }
    }
	
}
    
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this manager.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_MESSAGE_ID:
            	
            	Bundle bundle = msg.getData();
            	UserShowImage imae = (UserShowImage)bundle.getSerializable(EXTRA_IMAGE_URL);
            	Bitmap bitmap = (Bitmap)bundle.get(EXTRA_BITMAP);
                ArrayList<ProfileUserShowImageCacheCallback> list = ProfileUserShowImageCacheManager.this.mCallbackMap
                        .get(imae);
                if ( list != null){
                    for (ProfileUserShowImageCacheCallback callback : list)

                        if (callback != null)
                        {
                            // imae.getUrl() derives the URL from the uid, since only the uid is
                            // set on these keys.
                            callback.refresh(imae.getUrl(), bitmap);
                        }
                }
                
                // Removing the entry means a later miss registers callbacks and queues the uid
                // afresh.
                ProfileUserShowImageCacheManager.this.mCallbackMap.remove(imae);
                break;
            }

        }
    };
    

    /**
     * Uid 0 is ignored; otherwise the error mark and the cached image are dropped so the next get
     * fetches again.
     */
    public void clearCacheByUid(long fid) {
        if (fid != 0) {
        	UserShowImage image = new UserShowImage(fid);

            if (this.errorImageSet.contains(fid)){
            	this.errorImageSet.remove(fid);
            }
            this.mUserShowImageManager.clear(image);
        }
    }

    public boolean hasShowUpdateTime(long uid) {
       return this.mUserShowImageManager.hasShowUpdateTime(uid);
    }

    public boolean errorContain(UserShowImage image) {
        return this.errorImageSet.contains(image.getUid());
    }
    
    public void clearErrorData() {
    	if(this.errorImageSet != null){
    		this.errorImageSet.clear();
    	}
    	
    	if(this.countImageMap != null){
    		this.countImageMap.clear();
    	}
    }
    
    /**
     * Holds a count and a refresh time; instances are keyed by uid in countImageMap.
     */
    class CountTime {
        int count;
        long refreshTime;

        CountTime() {  }
    }

}
