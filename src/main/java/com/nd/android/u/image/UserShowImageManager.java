/*
 * Keeps large user-show pictures in three tiers: a soft-reference memory map keyed by
 * UserShowImage, image files under Configuration.PATH + "/show" on the SD card or in the app's
 * files directory, and HTTP downloads sent with the current session id. safeGet drives the usual
 * path. It gets a per-uid update time from the server and records it in the head-image database.
 * It then compares that time with the one saved in default SharedPreferences for the file already
 * on disk, and either reads the local file or downloads, writes and caches a fresh copy. A second
 * map, filled from the database or a batch server query, answers whether a user has set a picture
 * at all. get and contains read memory and optionally disk, while the put methods write disk first
 * and then memory.
 */
package com.nd.android.u.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.image.ImageManagerSupport;
import com.nd.android.u.chat.utils.FileUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.HeaderImage;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Bitmaphelper;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpClient;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大头像
 *
 */
public class UserShowImageManager extends ImageManagerSupport implements HeadImageCache {
    /**
     * Bounding size handed to Bitmaphelper.resizeBitmap when a picture is imported from a local
     * file.
     */
    public final static int MAX_HEIGHT = 596;
    public final static int MAX_WIDTH = 596;
    /**
     * Quality passed to writeFile for every download that safeGet saves.
     */
    public final static int DEFAULT_COMPRESS_QUALITY = 100;
    private final static String TAG = "UserShowImageManager";
    
    /**
     * Replaced by a new client on every fetchImage call; only the latest one is kept.
     */
    protected HttpClient mClient;
    /**
     * Maps a uid to the update time the server returned in safeGet. Once a uid is here, safeGet no
     * longer asks the server for it, and no shown method removes entries.
     */
    private Map<Long, Long> mUpdateCache = new HashMap<Long, Long>();
    /**
     * Maps a uid to an update time taken from the database or from getShowUpdateTime's batch
     * reply; a value above 0 means the user has set a picture.
     */
    private Map<Long, Long> mHasUpdateCache = new HashMap<Long, Long>();
    /**
     * Soft references let the garbage collector drop bitmaps under memory pressure, so a present
     * key may still yield a null bitmap.
     */
    private Map<UserShowImage, SoftReference<Bitmap>> mCache = new HashMap<UserShowImage, SoftReference<Bitmap>>();
    
    /**
     * Suffix of the per-uid SharedPreferences key; for example, uid 42 gives
     * "42USERSHOWUPDATETIME".
     */
    private final String USERSHOWUPDATETIME = "USERSHOWUPDATETIME";

    public UserShowImageManager(Context context){
        super(context);
    }

    /**
     * Drops the memory entry and then the file on disk; a null img does nothing.
     */
    public synchronized void clear(UserShowImage img) {
        if (img != null && mCache.containsKey(img)) {
            mCache.remove(img);
        }
        if (img != null) {
            deleteFile(img.getFileName());
        }
    }
    
    /**
     * With an SD card, an absent SD copy makes the method return before the phone copy is checked,
     * and an existing SD copy leads to both copies being deleted. Without an SD card only the
     * phone path is tried.
     */
    public void deleteFile(String path) {
        if (path != null) {

            String nameFile;

            // The result is unused, but the call still creates the show directory and its nomedia
            // file.
            getSdCardFile(path);
            if (SdCardUtils.isSdCardExist()) {
                nameFile = getSdCardFile(path);
                File file = new File(nameFile);
                if (!file.exists()) {
                    return;
                } else
                    file.delete();
            }
            nameFile = getPhoneFile(path);
            File file = new File(nameFile);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Returns null for a null or empty url without any network call; HTTP failures propagate as
     * the declared exceptions.
     */
    public Bitmap fetchImage(String url) throws IOException,HttpAuthException, HttpServerException, HttpException {
        if (url == null || "".equals(url)) {
            return null;
        }

        Bitmap bitmap = null;
        mClient = new HttpClient();
        // The session id is attached only when a system configuration is loaded; otherwise the
        // request goes without it.
        if(GlobalVariable.getInstance().getSysconfiguration() != null)
        {   
            mClient.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }       
        
        // Passes no parameters, files or headers, and decodes the response body straight into a
        // Bitmap.
        bitmap = mClient.httpRequest(url, null, "GET", null, null, null).asBitmap();
        return bitmap;
    }

    /**
     * Reads only one location: the SD path when a card is present, else the phone path, so a phone
     * copy is ignored while a card is mounted. A missing or undecodable file yields null.
     */
    public Bitmap lookupFile(String fileName) {

        Bitmap bitmap = null;        

        String path;
        
        getSdCardFile(fileName);
        if (SdCardUtils.isSdCardExist()) {
            path = getSdCardFile(fileName);
            File file = new File(path);
            if(file.exists()){
                bitmap = BitmapFactory.decodeFile(path);
            }
        } else {
            path = getPhoneFile(fileName);
            File file = new File(path);
            if(file.exists()){
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        return bitmap;
    }
    
    /**
     * 根据图片名称图片的rid
     * 
     * @param rid
     */
    public int getBitmapRid(Context context,String rid) {
        // getIdentifier returns 0 when no drawable of that name exists in the app's package.
        ApplicationInfo appInfo=context.getApplicationInfo();
        int resID=context.getResources().getIdentifier(rid, "drawable", appInfo.packageName);
        return resID;
    }
    
    /**
     * Downloads img's url and saves it, unless isForce is false and the picture is already on disk
     * or in memory. A null download is logged and nothing is stored.
     */
    public void put(UserShowImage img, int compress, boolean isForce) throws IOException,
            HttpAuthException, HttpServerException, HttpException {
        // contains also loads a disk copy into memory as a side effect.
        if (!isForce && contains(img)) {
            return;
        }
        Bitmap bitmap = fetchImage(img.getUrl());
        if (bitmap == null) {
            Log.w(TAG, "Retrieved bitmap is null.");
            return;
        }
        put(img, bitmap, compress);
    }

    /**
     * Imports a local image file as img's picture, shrunk within MAX_WIDTH by MAX_HEIGHT. A
     * missing file is logged and skipped, as is an existing picture when isForce is false.
     */
    public void put(File file, UserShowImage img, int compress, boolean isForce) throws IOException {
        if (!file.exists()) {
            Log.w(TAG, new StringBuilder().append(file.getName()).append(" is not exists.").toString());
            return;
        }
        if (!isForce && contains(img)) {
            Log.d(TAG, new StringBuilder().append(file.getName()).append(" is exists").toString());
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A null result here, including when the file would not decode, stops the import before
        // anything is written.
        bitmap = Bitmaphelper.resizeBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
        if (bitmap == null) {
            Log.w(TAG, "Retrieved bitmap is null.");
            return;
        }
        put(img, bitmap, compress);
    }

    /**
     * Writes the file first, outside the lock, and only then publishes the bitmap to memory. The
     * same bitmap is returned so callers can assign it in one step.
     */
    public Bitmap put(UserShowImage img, Bitmap bitmap, int compress) {
        writeFile(img.getFileName (), bitmap,compress);
        synchronized (this) {
            mCache.put(img, new SoftReference<Bitmap>(bitmap));
            return bitmap;
            
        }
    }

    /**
     * Memory only; unlike put, nothing is written to disk.
     */
    public void putCache(UserShowImage img, Bitmap bitmap){
        synchronized (this) {
        mCache.put(img, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Each call makes sure the show directory exists and holds a nomedia file, so callers that
     * ignore the returned path still get these side effects.
     */
    @Override
    protected String getSdCardFile(String fileName) {
        StringBuffer filePath = new StringBuffer();

        // Without an SD card, the path is built under the app's files directory instead. Example
        // result: "<sd>/" + Configuration.PATH + "/show/a.jpg".
        if(SdCardUtils.isSdCardExist())
        {
            filePath.append(SdCardUtils.getSdCardPath());
        }
        else
        {
            filePath.append(mContext.getFilesDir().getPath());
        }
        filePath.append("/" + Configuration.PATH+"/show");

        //如果file存在防止nomedia文件
        File file = new File(filePath.toString());

        if (!file.isDirectory()) {
            file.mkdirs();
        }
        
        FileUtils.createNomedia(filePath.toString());
        filePath.append("/" + fileName);
        
        return filePath.toString();
    }

    /**
     * Always uses the app's internal files directory, and unlike getSdCardFile creates no nomedia
     * file.
     */
    @Override
    protected String getPhoneFile(String fileName) {
        StringBuffer filePath = new StringBuffer();

        filePath.append(mContext.getFilesDir().getPath() + "/" + Configuration.PATH+"/show");

        File file = new File(filePath.toString());

        if (!file.isDirectory()) {
            file.mkdirs();
        }

        filePath.append("/" + fileName);

        return filePath.toString();
    }

    /**
     * Checks the memory map only, without the lock, and returns true even if the soft reference
     * has been cleared.
     */
    public boolean isContains(UserShowImage img) {
        return mCache.containsKey(img);
    }

    /**
     * 根据缓存数据判断是否存在更新时间 
     */
    public boolean hasUpdateTimeByCache(long uid){
        
        // Only a positive database time is cached here. An entry already put by getShowUpdateTime
        // counts as true only when its value is above 0.
        if(!mHasUpdateCache.containsKey(uid)){
            //判断本地库是否存在
            HeaderImage headerImage = DaoFactory.getInstance().getHeadImageDao().findHeaderImage(uid);
            if (headerImage != null && headerImage.getShowupdatetime() > 0) {
                mHasUpdateCache.put(uid, headerImage.getShowupdatetime());
            }else{
                 return false;
            }
        }
        
        // A value of 0 or below stored by getShowUpdateTime returns false here without consulting
        // the database.
        return mHasUpdateCache.get(uid) > 0;
    }
    
    /**
     * Asks the server for the update times of all given uids in one request and overwrites
     * mHasUpdateCache with each returned pair; null or empty input does nothing.
     */
    public void getShowUpdateTime(ArrayList<Long> uids) {
        if (uids == null || uids.size() == 0) {
            return;
        }
        StringBuffer strBuf = new StringBuffer();
        // Joins the ids with commas, so [5, 7, 9] becomes "5,7,9".
        int index = 0;
        for (Long uid : uids) {
            if (index == 0) {
                strBuf.append(uid);
                index++;
                continue;
            }
            strBuf.append("," + uid);
        }
        try {
            JSONArray jsonarray = OapComFactory.getInstance().getOapImageSupportCom()
                    .getSupportAvatarUrl(strBuf.toString());
            if (jsonarray != null) {
                int length = jsonarray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = JSONObjecthelper.getJSONObject(jsonarray, i);
                    if (json != null) {
                        long updatetime = JSONObjecthelper.getLong(json, "updatetime1");
                        long uid = JSONObjecthelper.getLong(json, "uid");
                        mHasUpdateCache.put(uid, updatetime);
                    }
                }
            }
        } catch (HttpException e) {
            // A network failure is only printed; entries from earlier calls remain.
            e.printStackTrace();
        }
    }
    
    /**
     * 根据用户ID判断，有没有设置用户头像
     * 
     * @param uid
     * @return
     */
    public boolean hasShowUpdateTime(long uid) {
        // A cached positive time answers true without a database read. Otherwise the database
        // record decides, and its time is cached even when it is 0. No record means false, and
        // nothing is cached.
        if (!mHasUpdateCache.containsKey(uid) || mHasUpdateCache.get(uid) <= 0) {
            HeaderImage headerImage = DaoFactory.getInstance().getHeadImageDao().findHeaderImage(uid);
            if (headerImage != null) {
                mHasUpdateCache.put(uid, headerImage.getShowupdatetime());
                return headerImage.getShowupdatetime() > 0;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    /**
     * Returns the picture for img, or the default picture when the user has set none and nothing
     * local or remote is found. Returns null when an HTTP error occurs or a changed picture cannot
     * be downloaded; IOException propagates.
     */
    public Bitmap safeGet(UserShowImage img) throws IOException {
        try {
            
            long updatetime = 0;
            //判断是否在缓存中
            if(!mUpdateCache.containsKey(img.getUid())){
                // If this lookup throws HttpException, updatetime stays 0 and nothing is cached.
                // This call then takes the no-picture branch, and the next call asks the server
                // again.
                try {
                    updatetime = OapComFactory.getInstance().getOapImageSupportCom()
                            .getUserShowUpdateTime(img.getUid());
                    //获取缓存
                    HeaderImage headerImage = DaoFactory.getInstance().getHeadImageDao().findHeaderImage(img.getUid());
                    // The database record is updated, or created when absent, with the server
                    // time, then stored through insertHeadImage.
                    if(headerImage != null){
                        headerImage.setShowupdatetime(updatetime);
                    }else{
                        headerImage = new HeaderImage();
                        headerImage.setUid(img.getUid());
                        headerImage.setShowupdatetime(updatetime);
                    }
                    //更新到本地环境
                    DaoFactory.getInstance().getHeadImageDao().insertHeadImage(headerImage);
                    //放到缓存中
                    mUpdateCache.put(img.getUid(), updatetime);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }else{
                updatetime = mUpdateCache.get(img.getUid());
            }
            
            
            Bitmap bitmap = null;
            
            // A time of 0 means no picture is set: try the local file, then a download, then the
            // default bitmap.
            if(updatetime == 0){//判断有没有设置
                
                //判断有否存在本地
                bitmap = lookupFile(img.getFileName());
                if(bitmap != null){
                  // 放到内存
                    synchronized (this) {
                      mCache.put(img, new SoftReference<Bitmap>(bitmap));
                    }
                }else{
                    // 从服务器获取
                    bitmap = fetchImage(img.getUrl());
                    if(bitmap != null){
                        bitmap = put(img, bitmap, DEFAULT_COMPRESS_QUALITY);
                    }
                }
                if(bitmap == null){
                        //处理默认显示图
                  bitmap = mDefaultUserShowBitmap;
                }
            }else{
                //本地更新时间
                long showUpdatetime = getUserShowUpdateTime(img.getUid());
                //更新了
                if(showUpdatetime != updatetime){
                    // 从服务器获取
                    String url = img.getUrl();
                    // Example: server time 1700 and saved time 1500 differ, so the picture is
                    // downloaded and 1700 is saved; the next call finds 1700 in both places and
                    // reads the local file. If this download returns null, null is returned with
                    // no fallback to disk or the default.
                    bitmap = fetchImage(url);
                    if(bitmap != null){
                        bitmap = put(img, bitmap, DEFAULT_COMPRESS_QUALITY);
                        // The saved time advances only after the new file is written, so a failed
                        // download still counts as changed on the next call.
                        saveUserShowUpdateTime(img.getUid(), updatetime);
                    }
                }else{
                  //判断有否存在本地
                    bitmap = lookupFile(img.getFileName());
                    // The time matches the saved one, so the disk copy is current; if the file is
                    // missing it is downloaded again and the time re-saved.
                    if(bitmap != null){
                        // 放到内存
                        synchronized (this) {
                            mCache.put(img, new SoftReference<Bitmap>(bitmap));
                        }
                    }else{
                        // 从服务器获取
                        String url = img.getUrl();
                        bitmap = fetchImage(url);
                        if(bitmap != null){
                            bitmap = put(img, bitmap, DEFAULT_COMPRESS_QUALITY);
                            saveUserShowUpdateTime(img.getUid(), updatetime);
                        }
                    }
                }
            }
            return bitmap;

        } catch (HttpException e) {
            e.printStackTrace();
        }
        // Reached only when fetchImage threw HttpException.
        return null;
    }

    /**
     * Memory only; disk is not consulted.
     */
    public Bitmap get(UserShowImage img) {
        return get(img, false);
    }
    
    /**
     * With checkSdcard, a missing or cleared memory entry falls back to lookupFile, and a found
     * bitmap is cached. A null return means neither tier had the picture.
     */
    public Bitmap get(UserShowImage img, boolean checkSdcard) {
        SoftReference<Bitmap> reference;
        Bitmap bitmap = null;
        synchronized (this) {
            reference = mCache.get(img);
        }

        if (reference != null) {
            bitmap = reference.get();
            if (bitmap != null) {
                synchronized (this) {
                    mCache.put(img, reference);
                }
                return bitmap;
            }
        }
        if (checkSdcard) {
            bitmap = lookupFile(img.getFileName());
            if (bitmap != null) {
                synchronized (this) {
                    mCache.put(img, new SoftReference<Bitmap>(bitmap));
                    return bitmap;
                }
            }
        }
        return null;
    }

    public boolean contains(UserShowImage img) {
        Bitmap bitmap = get(img, true);
        // Identity comparison: only the shared default bitmap object itself is excluded from
        // counting as a stored picture.
        return bitmap != null && bitmap != mDefaultUserShowBitmap;
    }

    /**
     * Clears memory only; files and both update-time maps stay.
     */
    public void clear() {
        synchronized (this) {
            mCache.clear();
        }
    }

    /**
     * Deletes every entry of the app's top-level internal file list whose name is not exactly in
     * keepers. An empty set deletes all entries that Context.deleteFile can remove.
     */
    public void cleanup(HashSet<String> keepers) {
        String files[] = mContext.fileList();
        HashSet<String> hashedUrls = new HashSet<String>();
        for (String imageUrl : keepers) {
            hashedUrls.add(imageUrl);
        }
        for (String file : files) {
            if (!hashedUrls.contains(file)) {
                mContext.deleteFile(file);
            }
        }
    }
    
    /**
     * 获取用户的头像更新时间
     * @param uid
     * @return
     */
    private long getUserShowUpdateTime(long uid){
        // Returns 0 when no time was saved for the uid, so any positive server time then counts as
        // changed in safeGet.
        return PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).getLong(new StringBuilder().append(uid).append(USERSHOWUPDATETIME).toString(),0);
    }
    
    /**
     * 保存用户的头像更新时间
     * @param uid
     */
    private void saveUserShowUpdateTime(long uid,long updateTime){
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(OapApplication.getContext()).edit();
        edit.putLong(new StringBuilder().append(uid).append(USERSHOWUPDATETIME).toString(), updateTime);
        // commit writes synchronously before returning, so the next getUserShowUpdateTime sees the
        // new value.
        edit.commit();
    }
    
}
