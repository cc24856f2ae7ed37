/*
 * Loads one URL's image on a worker thread, either from a local file that decodes or by an HTTP
 * download into a .bak file that is then renamed to the final path. Progress and outcome go two
 * ways: a code message to the handler, carrying an ImageObject where needed, and a call on the
 * optional MsgNotify. getBitmap decodes or custom-processes the file and adds each non-null result
 * to ImageLoaderCache. The volatile bCancel flag, set from another thread, ends a download between
 * reads. doFileGet returns 0 for success, -1 for a cancel or a missing sid, and other values for
 * failure.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.helper.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownImageTask implements Runnable
{
    private static final String TAG = "DownImageTask";
	/*
	 * 下载取消标志（由stopLoading设置）
	 */
	public volatile boolean bCancel = false;
	
	/*
	 * URL地址
	 */
	private String mUrl;
	
	/*
	 * 完成通知（可空）
	 */
	private MsgNotify mNotify;
	
	/*
	 * 消息处理对象
	 */
	private Handler mHandler;
	
	private AsyncImageView.ImageProcessor mImageProcessor;
	/**
	 * Message codes read by AsyncImageView.ImageHandler; ON_EXIST and ON_END put an ImageObject in
	 * obj.
	 */
	public static final int ON_START = 0x100;
	public static final int ON_FAIL = 0x101;
	public static final int ON_END = 0x102;
	public static final int ON_CANCEL = 0x103;
	public static final int ON_EXIST = 0x104;
	
	private String imagePath;
	
	private ImageObject mImageObject;
	private String sid;
	private boolean m_bCheckTempPath = false;
	public DownImageTask(String url, MsgNotify msgNotify, Handler handler,  AsyncImageView.ImageProcessor imageProcessor,String sid,boolean bCheckTempPath)
	{
		mUrl = url;
		mNotify = msgNotify;
		mHandler = handler;
		mImageProcessor = imageProcessor;	
		this.sid = sid;
		m_bCheckTempPath= bCheckTempPath;
	}
		
	public void run()
	{	
	    // The path depends on the URL and the check flag; if a file is there and decodes, the task
	    // reports ON_EXIST and stops without any network call.
	    imagePath = DownUtils.getImagePathByURL(mUrl, m_bCheckTempPath);
	     
		File file = new File(imagePath);
		if (file.exists())
		{
			Bitmap bitmaptemp = getBitmap(file, mImageProcessor,mUrl);
			if (bitmaptemp != null)
			{
				mImageObject = new ImageObject(bitmaptemp, mUrl);
				mHandler.sendMessage(Message.obtain(mHandler, ON_EXIST, mImageObject));
				if(mNotify != null)
				{
					mNotify.notifySucc();
				}
				return ;
			}
		}
		// A file that is missing or does not decode falls through to a download.
		mHandler.sendMessage(Message.obtain(mHandler, ON_START));

		// Downloading into a side file keeps a partial file away from the final path; an existing
		// .bak is kept so doFileGet can resume from its length.
		File temp = new File(file.getPath()+".bak");

		if(!temp.exists())
		{
			try
			{
				temp.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				mHandler.sendMessage(Message.obtain(mHandler, ON_FAIL));;
				if(mNotify != null)
				{
					mNotify.notifyFail();
				}
				return;
			}
		}

		// A result of 0 is renamed and decoded, -1 is reported as a cancel, and any other value,
		// such as -100 after an exception, as a failure.
		int ret = doFileGet(mUrl, temp);
		if(ret == 0)
		{
			temp.renameTo(file);

			// ON_END is sent even if decoding returns null; onImageDownSucc then only logs it.
			mImageObject = new ImageObject(getBitmap(file, mImageProcessor, mUrl), mUrl);
			mHandler.sendMessage(Message.obtain(mHandler, ON_END, mImageObject));
			if(mNotify != null)
			{
				mNotify.notifySucc();
			}
		}
		else if(ret == -1)
		{
			mHandler.sendMessage(Message.obtain(mHandler, ON_CANCEL));
			if(mNotify != null)
			{
				mNotify.notifyCancel();
			}
		}
		else
		{
			mHandler.sendMessage(Message.obtain(mHandler, ON_FAIL));
			if(mNotify != null)
			{
				mNotify.notifyFail();
			}
		}
	}
	
	public static Bitmap getBitmap(File file, AsyncImageView.ImageProcessor mImageProcessor,  String mUrl)
	{
		Bitmap bm = null;
		// The processor receives the path built with the check flag true, not the given file's
		// path; the file only has to be non-null.
		String imagePath = DownUtils.getImagePathByURL(mUrl, true);
		if(mImageProcessor != null && file != null)
		{
			try
			{
				Bitmap processedBitmap = mImageProcessor.processImage(imagePath);
				if(processedBitmap != null)
				{
					bm = processedBitmap;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}else
		{
			// Without a processor the file is decoded as is; a missing file leaves bm null.
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file.getPath());
				bm = BitmapFactory.decodeStream(fis, null, null);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						Log.e(TAG, e.toString());
					}
				}
			}
		}
		
		// Each decoded bitmap is cached under its URL before return, whichever branch produced it.
		if(bm != null)
		{
			ImageLoaderCache.getInstance().addImageCache(mUrl, bm);
		}
		else
		{
			Log.e(TAG, "getBitmap null url =" + mUrl);
		}
		return bm;
	}
	
	private String appendSid2Url(String url) {
		// Returns null when there is no sid or URL, which doFileGet reports as -1. Otherwise the
		// fixed query is joined with ? or &, depending on whether the URL already has a query, and
		// the sid follows.
		if (sid == null || "".equals(sid) || url == null) {
			return null ;
		}
		String urltemp = url;
		if (urltemp.contains("?")) {
			urltemp += "&NullPic=1&app=fjoap&sid=";
		}else {
			urltemp += "?NullPic=1&app=fjoap&sid=";
		}
		urltemp += sid ;
		return urltemp ;
	}
	
	/**
	 * 工具类将文件从URL获取下载到本地
	 * 
	 * @param httpUrl String 将要被下载的文件路径
	 * @param file File 建立下载后文件实名
	 * @return int 0表示成功，其他值表示取消或失败
	 */
	public int doFileGet(String httpUrl, File file)
	{
		int failCount = 0;
		long lOffset, lTotal;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection conn = null;
		byte[] buffer = new byte[1024*4];
		int nRet = -100;
		while (true)
		{
			// The loop repeats only when the server gives no length: attempts one and two
			// continue, and the third returns -1. Every other path reaches the return at the end
			// of the first pass.
			failCount++;
			try
			{
				// The request resumes from the bytes already in the file: with 1000 bytes stored
				// it asks for bytes=1000-.
				lOffset = file.length();			
				String imageurl = appendSid2Url(httpUrl) ;
				if (imageurl == null){
					return -1 ;
				}
				URL fileURL = new URL(imageurl);
				Log.v("doFileGet","lOffset:" + lOffset +" httpUrl:" + httpUrl);
				conn = (HttpURLConnection)fileURL.openConnection();				
				conn.setRequestProperty("Range", "bytes=" + lOffset +"-");
				conn.setConnectTimeout(10*1000);
				conn.setReadTimeout(20*1000);
				lTotal = conn.getContentLength();
				if(lTotal < 0)
				{
					Log.w("doFileGet", "lTotal < 0 failCount:"+failCount );	
					// 获取不到长度时重试，最多3次
					conn.disconnect();
					if(failCount >= 3)
					{
						return -1;
					}
					continue;
				}
				// Appends only on a 206 partial reply; any other status rewrites the file from the
				// start.
				fileOutputStream = new FileOutputStream(file, conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
				inputStream = conn.getInputStream();
				
				String contentEncoding = conn.getContentEncoding();
				// Gzip bodies are unwrapped before writing, so the file holds the decoded bytes.
				if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
				{
					inputStream = new GZIPInputStream(inputStream);
				}
				
				while (true)
				{
					int byteread = inputStream.read(buffer);
					if (byteread == -1)
					{
						// lOffset began at the stored file length, so this matches lTotal only
						// when stored plus read bytes equal the reported length, e.g. 0 stored and
						// 5000 read against 5000; only then is delCfgFile called.
						if(lOffset == lTotal)
						{
							
							DownUtils.delCfgFile(file);
						}							
						nRet = 0;
						break;
					}
					// Checked after each read and before writing, so a cancel leaves the bytes
					// already written in the .bak file.
					if(bCancel)
					{
						Log.e("downCancel", "url=" + httpUrl);
						return -1;
					}
					fileOutputStream.write(buffer, 0, byteread);
					lOffset += byteread;
					if(mNotify != null)
					{
						mNotify.notify((int)lTotal, (int)lOffset);
					}
				}
			}
			catch (Exception e)
			{
				// When out of space, the two portrait directories under Configuration.PATH are
				// emptied; the method still returns -100, so the run reports a failure, as it does
				// for any other exception.
				if(e != null && e.getMessage() != null && e.getMessage().equals("No space left on device"))
				{
					Log.e(TAG, e.toString());
					try {
						FileUtils.cleanDirectory(FileUtils.creatFileByPath(Configuration.PATH+"/portrait/160"));
						FileUtils.cleanDirectory(FileUtils.creatFileByPath(Configuration.PATH+"/portrait/480"));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			finally
			{
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						Log.e(TAG, e.toString());
					}
				}
				
				if(fileOutputStream != null)
				{
					try
					{
						fileOutputStream.close();
					}
					catch (IOException e)
					{
						Log.e(TAG, e.toString());
					}
				}
			}
			
			// nRet stays -100 unless the read loop reached the end of the stream.
			return nRet;
		}
	}
}
