/*
 * Loads chat images by URL or local file path through three layers: an in-memory map of soft
 * references, image files on disk named by the MD5 of the URL or path, and an HTTP download.
 * fetchImage writes a download to the disk path, and lookupFile decodes that file with the
 * subsampling chosen by getFitableWH. put, safeGet and get(url, true) combine those steps and
 * store the bitmap in the map. Disk paths come from getSdCardFile and getPhoneFile, which need
 * ChatConfiguration.mUserName and mUid to be set first. The map is guarded by this object's
 * monitor, and the shared MD5 digest by the class monitor.
 */
package com.nd.android.u.chat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.utils.FileUtils;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpServerException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ImageManager 
	extends ImageManagerSupport 
{
	private static final int IO_BUFFER_SIZE = 8 * 1024;
	/**
	 * Decode limits: getFitableWH picks a sample size so the decoded image fits inside them, and
	 * put(File) passes them to Bitmaphelper.resizeBitmap.
	 */
	public static final int    MAX_WIDTH      = 480;
	public static final int    MAX_HEIGHT     = 480;
	private static final String TAG            = "ImageManager";
	/**
	 * JPEG quality used by put(String) and the two-argument writeFile.
	 */
	public static final int    DEFAULT_COMPRESS_QUALITY = 85;
	protected boolean isLogin = false;

	/**
	 * Keyed by URL or file path. Soft references let the collector reclaim bitmaps under memory
	 * pressure, after which get falls back to disk or returns null. Touch it only while holding
	 * this object's monitor.
	 */
	private Map<String, SoftReference<Bitmap>> mCache;
	/**
	 * One MD5 instance shared by all managers; update and digest must run back to back on it,
	 * which getMd5 ensures through the class monitor.
	 */
	private static MessageDigest mDigest;
	 /**
     * 设置获取图片的超时时间，单位为毫秒
     */
    private static final int CONNECTION_TIMEOUT_MS = 10 * 1000;
    /**
     * 设置从主机读取数据的超时时间，单位为毫秒
     */
    private static final int SOCKET_TIMEOUT_MS = 10 * 1000;
	
	/**
	 * Each new manager replaces the shared digest. MD5 is required on every Java platform, so the
	 * RuntimeException only covers a broken runtime.
	 */
	public ImageManager(Context context)
	{
		super(context);
		
		mCache = new HashMap<String, SoftReference<Bitmap>>();
		try {
			synchronized (ImageManager.class) {
				mDigest = MessageDigest.getInstance("MD5");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("No MD5 algorithm.");
		}
	}
	
	/**
	 * digest() finishes the hash and resets the instance for the next update. Each byte becomes
	 * two lowercase hex digits, high nibble first: a byte 0x0F gives "0f", so an MD5 always yields
	 * 32 characters.
	 */
	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		
		for (byte b : digest.digest()) {
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		
		return builder.toString();
	}
	
	/**
	 * A null path is hashed as the empty string, so it maps to the same file name as "". getBytes
	 * uses the platform default charset, so names with non-ASCII characters depend on it.
	 */
	public synchronized static String getMd5(String filePath) {
		String temp = "";
		if(filePath == null){
			temp = "";
		}else {
			temp = filePath;
		}
		if (mDigest == null) {
			try {
				mDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("No MD5 algorithm.");
			}
		}
		mDigest.update(temp.getBytes());
		return getHashString(mDigest);
	}
	
	/**
	 * Decodes the disk copy for a URL or path, trying the SD card first and then internal storage.
	 * Returns null when neither copy exists or decoding fails.
	 */
	private Bitmap lookupFile(String hashedUrl) {
		String filename="";
		getSdCardFile(hashedUrl);
		BitmapFactory.Options op = new BitmapFactory.Options(); 
		op.inJustDecodeBounds = true ;        // 先不解析图片,只读尺寸
		op.inSampleSize = 1;
		if(SdCardUtils.isSdCardExist()){
			filename = getSdCardFile(hashedUrl);
			File f = new File(filename);
			if(!f.exists()){
				return null;
			}
			// 解析，并获取图片的长和宽。这时图片并不占用空间
			BitmapFactory.decodeFile(filename,op);
			// Writes the chosen inSampleSize into op; the returned size is not needed here.
			getFitableWH(op,MAX_WIDTH,MAX_HEIGHT);
			op.inJustDecodeBounds = false ;

			// 内存不足时加大采样率重试
			for(int i=0; i<=5;i++){
				// Up to six attempts are made, and each OutOfMemoryError doubles the sample size,
				// e.g. 2, 4, 8. A null result is not retried: the loop stops and the
				// internal-storage copy is tried.
				try {
			        Bitmap bm = BitmapFactory.decodeFile(filename, op);
			        if (bm != null) {
			            return bm;
			        }
			        break;
			    } catch (OutOfMemoryError e) {
			    	op.inSampleSize = op.inSampleSize * 2;
			    	e.printStackTrace();
			    	System.gc();
			    }
			}
		}
		// 没有 SD 卡或 SD 卡上解码失败时，读取手机存储中的文件
		filename = getPhoneFile(hashedUrl);
		File f = new File(filename);
		if(f.exists()){
			// op keeps the sample size from the SD attempt when one was made. Without an SD card
			// it is still 1, so this decode runs at full resolution.
			op.inJustDecodeBounds = false ;
			try {
				return BitmapFactory.decodeFile(filename,op);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}
		return null;
	}
	
	/**
	 * Checks only one location: the SD path when a card is mounted, otherwise the internal path. A
	 * copy left in internal storage is therefore not seen while a card is present. Without a card,
	 * both path getters build the same path under getFilesDir.
	 */
	private boolean isHasFile(String hashedUrl) {
		String filename="";
		boolean flag = false; 
		getSdCardFile(hashedUrl);
		if(SdCardUtils.isSdCardExist()){
			filename = getSdCardFile(hashedUrl);
			File f = new File(filename);
			if(f.exists()){
				flag = true;
			}
		}
		else{
			 filename = getPhoneFile(hashedUrl);
			 File f = new File(filename);
			 if(f.exists()){
				flag = true;
			 }
		}
		return flag;
	}

	/**
	 * Example: 1920x1080 gives rates 4 and 2.25, so the sample size is 4 and the result is
	 * 480x270. A 400x1000 image gets a sample size of 3 from its height rate.
	 */
	private int[] getFitableWH(BitmapFactory.Options opts,int maxW,int maxH) {  
		float rateW, rateH;  
		int scale = 1;  
		int[] wh = new int[2];  
		wh[1] = opts.outHeight;  
		wh[0] = opts.outWidth;  
		rateH = (float) opts.outHeight / maxH;  
		rateW = (float) opts.outWidth / maxW;  
		// The larger rate decides the scale, rounded up so both sides end at or below the limits.
		// An image already within both limits keeps inSampleSize unchanged.
		if (rateH > rateW) {  
			if (rateH > 1) {  
				scale = (int) Math.ceil(rateH);  
				opts.inSampleSize = scale;  
				wh[0] = opts.outWidth / scale;  
				wh[1] = opts.outHeight / scale;  
			}  
		} else {  
			if (rateH > 1) {  
				scale = (int) Math.ceil(rateW);  
				opts.inSampleSize = scale;  
				wh[0] = opts.outWidth / scale;  
				wh[1] = opts.outHeight / scale;  
			} else if (rateW > 1) {  
				scale = (int) Math.ceil(rateW);  
				opts.inSampleSize = scale;  
				wh[0] = opts.outWidth / scale;  
				wh[1] = opts.outHeight / scale;  
			}  
		}  
		return wh;  
	}  
	
	/**
	 * Unless clear is set, an image already on disk is left as is and nothing is put in memory.
	 * Otherwise it downloads the image over the disk copy, decodes it and stores it in the memory
	 * map.
	 */
	public void put(String url, int podQuality,boolean clear) 
			throws IOException, HttpAuthException, HttpServerException, HttpException {
		if(!clear){
			if(contains(url))
				return;
		}
		fetchImage(url);
		Bitmap bitmap = lookupFile(url);
		if (bitmap == null) {
			Log.w(TAG, "Retrieved bitmap is null.");
		} else {
			putCache(url, bitmap);
		}
	}
	/**
	 * 下载图片
	 * @param imageUrl
	 * @throws IOException
	 * @throws HttpException 
	 */
	public void fetchImage(String imageUrl) throws IOException, HttpException {
		// A null URL is ignored without error.
		if(imageUrl != null){
			HttpGet hg = new HttpGet(imageUrl); 
			
    	    // Both timeouts are ten seconds: one for connecting and one for each wait on incoming
    	    // data.
    	    HttpConnectionParams.setConnectionTimeout(hg.getParams(), CONNECTION_TIMEOUT_MS);  
    	    HttpConnectionParams.setSoTimeout(hg.getParams(), SOCKET_TIMEOUT_MS);
			HttpResponse response = null;
			DefaultHttpClient client = null;
			// Any failure to execute, timeouts included, is rethrown as IOException.
			try {
				client = new DefaultHttpClient();
				response = client.execute(hg);
			} catch (ClientProtocolException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new IOException("Invalid client protocol.");
			}catch(Exception e){
				e.printStackTrace();
				throw new IOException("DefaultHttpClient execute error");
			}
			// The client is shut down here because a non-200 status throws before the finally
			// block below is entered.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				client.getConnectionManager().shutdown();
				throw new IOException("Non OK response: " + response.getStatusLine().getStatusCode());
			}
			
			HttpEntity entity = response.getEntity();
			BufferedInputStream bis = new BufferedInputStream(entity.getContent());
			File tmpFile = null;
			FileLock lock = null;
			try {
				// The download is written to the same path lookupFile reads, not to a separate
				// temporary file.
				String filename = getSdCardFile(imageUrl);
				tmpFile = new File(filename);
				try {
					if(!tmpFile.exists()){
						tmpFile.createNewFile();
					}
				} catch (IOException e) {
					// 创建失败时仍尝试打开输出流，由下面报告错误
				}
				// Opened in append mode so an existing copy is not emptied before the lock is
				// held; the truncate below clears it only after locking.
				FileOutputStream fos = new FileOutputStream(tmpFile.getPath(), true);
				 // 使用文件锁避免同时写同一个文件
				try {
					// tryLock does not wait. OverlappingFileLockException means this JVM already
					// holds a lock on the file, and a null result means another process does.
					lock = fos.getChannel().tryLock();
				} catch (OverlappingFileLockException e) {
					lock = null;
				}
				// If the file is busy, the method returns without error and without downloading,
				// leaving the current writer to finish.
				if(null == lock || !lock.isValid()) {
					fos.close();
					return ;
				}
				fos.getChannel().truncate(0);
				// 下载网络文件到文件
				byte[] buffer = new byte[4096];
				int len1;
				while ((len1 = bis.read(buffer)) > 0) {
					fos.write(buffer, 0, len1);
				}
				lock.release();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				// A partial file is deleted only while this call still holds the lock, so a file
				// another writer owns is not removed.
				if((lock != null)  && lock.isValid()){
					tmpFile.delete();
				}
				throw e;
			}finally{
				// Runs on every path after the status check, including the early return when the
				// lock is busy. It releases the lock, closes the response stream and shuts down
				// the client.
				if((lock != null)  && lock.isValid()){
					try {
						lock.release();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {
					bis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * 载入文件
	 * @param filePath
	 * @throws IOException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public void put(String  filePath)
			throws IOException, HttpAuthException, HttpServerException, HttpException {
		// Uses the default quality and never forces a new download.
		put(filePath,DEFAULT_COMPRESS_QUALITY,false);
	}
	
	/**
	 * 载入文件
	 * @param file
	 * @param podQuality
	 * @param clear
	 * @throws IOException
	 */
	public void put(File file, int podQuality,boolean clear) 
			throws IOException{
		// A missing file is only logged. Unless clear is set, it returns early when a disk copy
		// hashed from the file's path exists; the memory key is the file's own path.
		if(!file.exists()){
			Log.w(TAG, file.getName() + " is not exists.");
			return;
		}
		if(!clear){
			if(contains(file.getPath()))
				return;
		}
		// Unlike lookupFile, this decode has no subsampling and no OutOfMemoryError retry; the
		// result is then scaled by Bitmaphelper.resizeBitmap to the 480 limits.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		bitmap = Bitmaphelper.resizeBitmap(bitmap, MAX_WIDTH, MAX_HEIGHT);
		if (bitmap == null) {
			Log.w(TAG, "Retrieved bitmap is null.");
		} else {
			putCache(file.getPath(), bitmap);
		}
	}
	
	/**
	 * Replaces any previous entry for the id; the bitmap can still be collected later.
	 */
	public void putCache(String id, Bitmap data) {
		synchronized (this) {
			mCache.put(id, new SoftReference<Bitmap>(data));
		}
	}
	/**
	 * 写文件，按指定的压缩比率保存为 JPEG
	 * @param filename
	 * @param bitmap
	 * @param q
	 * @return
	 */
	@Override
	public boolean writeFile(String filename, Bitmap bitmap,int q) {
		boolean success = false;
		if(bitmap == null){
			Log.w(TAG,"Can't write file. Bitmap is null.");
		}
		else{
			BufferedOutputStream os = null;
			try {
				String f = getSdCardFile(filename);
				File file = new File(f);
				if(!file.exists()){
					file.createNewFile();
				}
				
				os = new BufferedOutputStream(new FileOutputStream(file));
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, q, os)) {
					throw new IOException("Could not compress bitmap.");
				}
				success = true;
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			} finally{
				if(os != null){
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
						Log.e(TAG, "Could not close file.");
					}
				}
			}
		}
		return success;
	}

	/**
	 * Copies resFile to the hashed path for filename with FileUtils.copyFile. Returns false on a
	 * null file or an IOException.
	 */
	public boolean writeFile(String filename, File resFile) {
		boolean success = false;
		if(resFile == null){
			Log.w(TAG," file is null.");
		}
		else{
			try {
				String f = getSdCardFile(filename);
				File file = new File(f);
				if(!file.exists()){
					file.createNewFile();
				}
				FileUtils.copyFile(resFile, file);
				success = true;
			} 
			catch (IOException e) 
			{
				success = false;
				Log.e(TAG,e.getMessage());
			}
		}
		
		return success;
	}
	
	/**
	 * 返回文件，此文件String filename=getSdCardFile(hashedUrl);
	 * @param filename
	 * @return
	 */
	public File getFile(String filename) {
		String f = getSdCardFile(filename);
		File file = new File(f);
		return file;
	}
	/**
	 * 写文件，压缩比率为85
	 * @param filename
	 * @param bitmap
	 * @return
	 */
	public boolean writeFile(String filename, Bitmap bitmap) {
		return writeFile(filename, bitmap,DEFAULT_COMPRESS_QUALITY);
	}
	/**
	 * 获取文件
	 * @param hashedUrl
	 * @return
	 */
	@Override
	protected String getSdCardFile(String hashedUrl) {
		// Returns an empty string when mUserName is not set. Otherwise it builds
		// root/Configuration.PATH/user(uid)/image/md5-of-name, where root is the SD card or,
		// without one, the app's files directory. Every call creates the directory if needed and
		// calls FileUtils.createNomedia on it.
		StringBuffer fullName = new StringBuffer();
		if(null == ChatConfiguration.mUserName)
			return "";
		else{
			if(SdCardUtils.isSdCardExist()){
				fullName.append(SdCardUtils.getSdCardPath());
			}else{
				fullName.append(mContext.getFilesDir().getPath());
			}
			fullName.append("/"+Configuration.PATH+"/"+ChatConfiguration.mUserName + "(" + ChatConfiguration.mUid + ")/image");
			
			File file = new File(fullName.toString());
			if(!file.isDirectory()){
				file.mkdirs();
			}
			
			FileUtils.createNomedia(fullName.toString());
			fullName.append("/");
			fullName.append(getMd5(hashedUrl));
			return fullName.toString();
		}
		
	}
	
	@Override
	protected String getPhoneFile(String hashedUrl) {
		// Same layout as getSdCardFile but always under the app's files directory, and without the
		// createNomedia call.
		StringBuffer fullName = new StringBuffer();		
		if(null == ChatConfiguration.mUserName)
			return "";
		else{
			fullName.append(mContext.getFilesDir().getPath()+"/"+Configuration.PATH+"/"+ChatConfiguration.mUserName + "(" + ChatConfiguration.mUid + ")" + "/image");
			File f= new File(fullName.toString());
			if(!f.isDirectory()){
				f.mkdirs();
			}
			fullName.append("/").append(getMd5(hashedUrl));
			return fullName.toString();
		}
	} 
	/**
	 * 从内存缓存获取bitmap，慎用，有可能返回空
	 * @param filePath
	 * @return
	 */
	public Bitmap get(File filePath) {
		// Memory only, keyed by the file's path, so it finds bitmaps stored by put(File, ...).
		return get(filePath.getPath());
	}
	
	/**
	 * Tests only the memory map; an entry whose bitmap was collected still counts.
	 */
	public boolean isContains(String s){
		synchronized (this) {
			return mCache.containsKey(s);
		}
	}
	
	/**
	 * Reads from disk first, then downloads and reads disk again. HttpException is logged and
	 * swallowed, while IOException from the download propagates. A null result is still stored, as
	 * an empty reference that get treats as a miss.
	 */
	public Bitmap safeGet(String url) throws IOException {
		Bitmap result = lookupFile(url);
		if(result != null){
			synchronized (this) {
				mCache.put(url, new SoftReference<Bitmap>(result));
			}
		}else{
			try{
				fetchImage(url);
				result = lookupFile(url);
			}
			catch (HttpException e) {
				e.printStackTrace();
			}
			putCache(url, result);
		}
		
		return result;
	}
	
	public Bitmap get(String url) {
		// Memory only; never touches disk or network.
		return get(url,false);
	}
	/**
	 * 获取bitmap，慎用，有可能返回空
	 * @param url
	 * @param fetchMissing
	 * @return
	 */
	public Bitmap get(String url, boolean fetchMissing) {
		Bitmap result = null;
		SoftReference<Bitmap> ref = null;

		synchronized (this) {
			ref = mCache.get(url);
		}
		
		/*
		 * If we couldn't find a usable image in the cache, try retrieving
		 * it from the filesystem.
		 */
		if (ref != null && (result = ref.get()) != null && !result.isRecycled()) {
			// A cleared or recycled bitmap counts as missing.
			return result;
		}
		
		// fetchMissing reads disk only; it never downloads.
		if (fetchMissing) {
			result = lookupFile(url);
			
			if (result != null) {
				synchronized (this) {
					mCache.put(url, new SoftReference<Bitmap>(result));
				}
				return result;
			} else {				
				Log.w(TAG, "Image is missing: " + url);
			}
		}
		
		return null;
	}

	/**
	 * Checks disk, not the memory map; isHasFile decides which location is checked.
	 */
	public boolean contains(String url) {
		return isHasFile(url);
	}

	/**
	 * Empties the memory map only; files on disk stay.
	 */
	public void clear() {
		synchronized (this) {
			mCache.clear();
		}
	}

	
	/**
	 * Decodes img afresh (clear forces it), resized to the 480 limits, and caches it under the
	 * file's path. It then writes it as JPEG at podQuality to the hashed path in the image
	 * directory and returns that file. If decoding failed, get returns null, writeFile returns
	 * false and the returned file may not exist.
	 */
	public File compressImage(File img, int podQuality) throws IOException {
		put(img, podQuality, true);
		writeFile(img.getPath(), get(img), podQuality);
		
		String hashedUrl = getSdCardFile(img.getPath());
		File tmpFile = new File(hashedUrl);
		
		return tmpFile;
	}

	/**
	 * Deletes every file in the image directory whose name is not the MD5 of a kept
	 * URL.
	 */
	public void cleanup(HashSet<String> keepers) {
		// The hashed path of an empty name lies in the image directory, so its parent is that
		// directory. When no parent can be derived or listing fails, nothing is deleted.
		File dir = new File(getSdCardFile("")).getParentFile();
		String[] files = (dir == null) ? null : dir.list();
		if (files == null) {
			return;
		}
		HashSet<String> hashedUrls = new HashSet<String>();
		
		for (String imageUrl : keepers) {
			hashedUrls.add(getMd5(imageUrl));
		}
		
		for (String file : files) {
			// File names are compared with the MD5 of each kept URL, so every other file in the
			// directory is removed, whatever created it.
			if (!hashedUrls.contains(file)) {
				Log.d(TAG, "Deleting unused file: " + file);
				new File(dir, file).delete();
			}
		}
	}
	
}
