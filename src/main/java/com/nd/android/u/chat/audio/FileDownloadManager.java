/*
 * Downloads file attachments of messages into the offline file directory on one worker thread and
 * reports each outcome to a caller-supplied handler. Callers add a message keyed by its data URL.
 * The worker polls URLs and fetches each with up to four tries. On success it sends
 * DOWNLOADSUCCESS and acknowledges the message to the platform; on failure it sends DOWNLOADFAIL
 * carrying the URL. Local names come from getGeneName and must stay inside the offline directory.
 * The worker ends when the queue is empty, and the next request starts a new one.
 */
package com.nd.android.u.chat.audio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.com.impl.CallPlatformIImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 类名: FileDownloadManager <br/>
 * 功能: 下载管理器. <br/>
 */
public class FileDownloadManager {
    /**
     * Download results use 1 for success and 0 for failure, the reverse of the upload result
     * codes.
     */
    public static final int DOWNLOADSUCCESS = 1;
    public static final int DOWNLOADFAIL = 0;
    
    /**
     * 定义返回的KEY值<br>
     */
    protected final static String AUDIO_RETURN_RESULT = "result";
    protected final static String AUDIO_RETURN_FKEY = "fkey";
    protected final static String AUDIO_RETURN_ERRORINFO = "errorinfo";
    
    private static FileDownloadManager instance = new FileDownloadManager();

    /**
     * 待下载地址队列
     */
    private  BlockingQueue<String> mMessageList = new ArrayBlockingQueue<String>(30);
    /**
     * 任务
     */
    private DownloadFileTask mTask = new DownloadFileTask();
    /**
     * Holds the URL the worker is processing; only the worker writes it, and it is cleared after
     * each item.
     */
    private String mFileDownloadUrl;
    /**
     * One handler serves all downloads. Each doDownloadFile call replaces it, so results for items
     * still queued go to the latest handler.
     */
    private Handler mFileHandler = null;
    private static final String TAG = "FileDownloadManager";
    /**
     * Maps URL to message under its own lock, because callers and the worker use it from different
     * threads.
     */
    private HashMap<String, ImsMessage> map = new HashMap<String, ImsMessage>();
    
    private FileDownloadManager(){
        
    }
	public static FileDownloadManager getInstance(){
        return instance;
    }
    
    /**
     * 执行文件下载的逻辑.<br/>
     * @param message
     * @param handler
     */
    public void doDownloadFile(ImsMessage message, Handler handler) {

        mFileHandler = handler;
        if (message != null) {
            try {
                putMessage(message);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 如果已经开启线程。就不需要在开线程去下载文件.
        synchronized (this) {
        // This is the same start-or-replace check as the upload manager, because a Thread cannot
        // be restarted.
        Thread.State state = mTask.getState();
        if (Thread.State.NEW == state) {
            mTask.start();
        }
        else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated) {
            mTask = new DownloadFileTask();
            mTask.start();
        }
        }

    }

    /**
     * 加入下载队列.
     * 
     * @param msg
     * @throws InterruptedException
     */
    private void putMessage(ImsMessage msg) throws InterruptedException {

       // Messages without data are dropped, and a URL still queued is not added twice. The map
       // entry is written before the URL is queued, so it is in place when the worker polls that
       // URL.
       if(msg.getData()!=null&&!mMessageList.contains(msg.getData())){
            synchronized (map) {
                map.put(msg.getData(), msg);
            }
            mMessageList.put(msg.getData());
        }

    }
    
    /**
     * HttpClient客户端
     */
    private HttpClient mClient = new DefaultHttpClient();
    
    /**
     * 连接超时时间/毫秒.
     */
    private static final int CONNECTION_TIMEOUT_MS = 10000;
    /**
     * 连接的会话的超时时间/毫秒.
     */
    private static final int SOCKET_TIMEOUT_MS = 10000;

    /**
     * 通过Http协议从Url中获得数据并保存为离线文件.<br/>
     * 
     * @param url
     * @param filename
     * @return File
     * @throws IOException
     */
    public File fetchFile(String url, final String filename) throws IOException {
    	HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        // Both timeouts are 10 s and are set per request on the GET's parameters.
        HttpConnectionParams.setConnectionTimeout(get.getParams(), CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(get.getParams(), SOCKET_TIMEOUT_MS);
        try {
        	
            response = mClient.execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new IOException("Invalid client protocol.");
        }
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            // Any status other than 200 is a failure, and the worker retries it; the connection is given back first.
            get.abort();
            throw new IOException("Non OK response: " + status);
        }
        HttpEntity entity = response.getEntity();
        FileOutputStream fileOutput = null;
        // A null file (no offline directory, an empty name, or a name resolving outside the
        // directory) is returned as null without reading the body.
        File file = getOfflineFile(filename, url);
        if (file == null) {
            file = null;
        }
        else{
	        InputStream inStream = entity.getContent();
	        boolean done = false;
	        try {
	        // An existing file is returned as is without downloading again. done is still set, so
	        // that file is not deleted.
	        if(!file.exists()){
                fileOutput = new FileOutputStream(file);
		        byte[] buffer = new byte[4096];
		        int number = 0;
		        // 读取网络数据，并写入本地文件   
                while ((number = inStream.read(buffer)) != -1) {
                    Log.d(TAG, "buffer:" + buffer.toString());
                    fileOutput.write(buffer, 0, number);
                }
                fileOutput.flush();
	        }
	        done = true;
	        } finally {
	        try {
            if (inStream != null)
            {
                inStream.close();
            }
	        } finally {
            if (fileOutput != null)
            {
                try {
                    fileOutput.close();
                } finally {
                    // A partly written file is deleted when reading or writing threw, so a failed
                    // try leaves no stub that the exists check above would later accept.
                    if (!done) {
                        file.delete();
                    }
                }
            }
	        }
	        }
        }
		return file;
	}
    
    /**
     * Inserts '_' and the first eight characters of the URL's MD5 before the last extension. For
     * example, 'talk.amr' gives 'talk_' plus those eight characters plus '.amr'. With no dot, or
     * with a dot as the last character, both parts stay empty and the name is just '_' plus the
     * eight characters. filename must not be null.
     */
    public static String getGeneName(String filename, String url){
		String prefilename = "";
		String suffilename = "";
		if(filename.length() > 0){
		    int i = filename.lastIndexOf('.');
		    if(i>-1 && i<filename.length()-1){
		    	prefilename = filename.substring(0, i);
		    	suffilename = filename.substring(i);
		    }
		}
		String md5 = MD5Arithmetic.getMd5(url);
		if(md5.length() > 8){
		    md5 = md5.substring(0, 8);
		}
		String genename = prefilename + "_" + md5 + suffilename;
		return genename;
	}
    
    public static File getOfflineFile(final String filename, String url) throws IOException
    {
        File file;
        
        File filePath = FileHelper.getBasePath(OFFLINEFILEDIR);
        // TextHelper.isNull decides whether the name counts as empty.
        if (filePath == null || !filePath.exists() || TextHelper.isNull(filename))
        {
            file = null;
        }
        else
        {
            String geneName = getGeneName(filename, url);
            file = new File(filePath, geneName);
            // A name such as '../x' resolves outside the directory and yields null.
            if (!isInsideDir(filePath, file))
            {
                file = null;
            }
        }
        return file;
    }
    
    private static boolean isInsideDir(File dir, File file) throws IOException
    {
        // Canonical paths resolve '..' first. The separator appended to dirPath stops a sibling
        // such as 'ofile2' from matching 'ofile'.
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
        {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
    
    /**
     * 判断离线文件是否存在
     * @param filename
     * @param url
     * @return
     * @throws IOException
     */
    public static boolean isOfflineFileExists(final String filename, String url) throws IOException{
        // True only when the resolved name is valid and the file is already on disk.
        boolean bRet = false;
        
        File file = getOfflineFile(filename, url);
        if(file==null)
        {
            bRet = false;
        }
        else
        if (file != null && file.exists())
        {
            bRet = true;
        }
        else
        {
            bRet = false;
        }
        
        return bRet;
    }
    
	public static final String OFFLINEFILEDIR = "ofile";
    
    /**
     * 下载文件的线程.
     */
    private class DownloadFileTask extends Thread {

        private static final int TIMEOUT = 100;
        private volatile boolean mTaskTerminated = false;
        /**
         * The retry loop runs i from 0 to times inclusive, so there are up to four fetches.
         */
        int times = 3;
        File file;

        @Override
        public void run() {
            
            while (!mTaskTerminated) {
                try {
                  mFileDownloadUrl = mMessageList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
                  if (mFileDownloadUrl == null) {
                      continue;
                  }
                  ImsMessage msg;
                  synchronized (map) {
                      msg = map.get(mFileDownloadUrl);
                  }
                  String filename = msg.getFileName();
                  file = null;
                  for(int i = 0;i<=times ;i++){
                      try {
                          
                          // A null return (no usable local name) also breaks out of the loop and
                          // is reported as a failure below.
                          file = fetchFile(mFileDownloadUrl, filename);
                          break;
                      } catch (IOException e) {
                          e.printStackTrace();
                          if(file!=null)
                          {
                              file.delete();
                          }
                          continue;
                      }
                  }
                  // Without a handler, nothing is reported and no acknowledgement is sent.
                  if(mFileHandler!=null){
                      if(file !=null && file.exists()){
                          mFileHandler.sendEmptyMessage(DOWNLOADSUCCESS);
                          long mulptid = msg.getMulptid();
                          long msgid = msg.getMsgid();
                          long fromUid = msg.getFromUid();
                          // mulptid -1 acknowledges an offline message by its msgid. Any other
                          // non-zero value acknowledges a multipoint message with sender, mulptid
                          // and msgid, and 0 sends no acknowledgement.
                          if(mulptid == -1){
                              CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msg.getMsgid());
                          }else if(mulptid != 0l){
                              CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(fromUid, mulptid, msgid);
                          }
                      }else{
                          Message message = mFileHandler.obtainMessage();
                          // The URL travels in obj so the handler can tell which download failed.
                          message.obj = mFileDownloadUrl;
                          message.what = DOWNLOADFAIL;
                          mFileHandler.sendMessage(message);
                      }
                  }
                  synchronized (map) {
                      // The entry is removed after reporting, so the same URL can be requested
                      // again.
                      map.remove(mFileDownloadUrl);
                  }
              }
              catch (InterruptedException e) {
                  e.printStackTrace();
                  mTaskTerminated = true;
              }
              catch(Exception e){
                  // Other exceptions are logged, and the loop goes on to the next URL.
                  e.printStackTrace();
              }
              finally {
                  mFileDownloadUrl = null;
                  synchronized (FileDownloadManager.this) {
                  // This is the same empty-queue exit as the upload worker, under the manager lock
                  // that doDownloadFile takes after enqueueing.
                  if (mMessageList.size() <= 0) { //全部下载后,退出此线程
                      mTaskTerminated = true;
                  }
                  }
              }
              
            }
        }
    }
    
}
