/*
 * Saves received voice messages to the one-to-one or group chat tables and downloads their audio
 * files on a single background thread. Each audio URL goes into a queue bounded at 100 entries and
 * into a URL-keyed callback map. doDownloadAudio then starts the DownloadAudioTask thread, or
 * replaces it once it has stopped. The thread polls the queue, fetches each URL into the Audio
 * directory under an MD5-based name, and posts the outcome to handler, which sends the notify
 * broadcast and drops the URL's map entry. The thread ends itself whenever it finds the queue
 * empty.
 */
package com.nd.android.u.chat.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.chat.utils.SdCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import org.apache.http.params.HttpParams;

public class AudioDownloadManager {

    private static final int     SOCKET_TIMEOUT_MS     = 10000;
    private static final int     CONNECTION_TIMEOUT_MS = 10000;
    private static final String  TAG                   = "AudioDownloadManager";

    protected static final String AUDIO_RETURN_FKEY      = "fkey";
    protected static final String AUDIO_RETURN_RESULT    = "result";
    protected static final String AUDIO_RETURN_ERRORINFO = "errorinfo";

    private static AudioDownloadManager instance  = new AudioDownloadManager(); // 单件

    /** 待下载的语音地址队列 */
    private BlockingQueue<String>         mMessageList;

    private DownloadAudioTask               mTask;                                // 下载语音的线程

    /** 正在下载的语音地址 */
    private String                        mFileDownloadUrl;                     // 标记当前正在处理的信息

    /** 下载文件的客户端 */
    private HttpClient                    mClient;

    /** 消息下载完成后的回调 */
    private HashMap<String, AudioDownloadCallback> map;

    public static AudioDownloadManager getInstance() {
        return instance;
    }

    /**
     * @return the isContinue
     */
    public boolean isContinue(String audioUrl) {
        // True while the URL is still queued or is the one the download thread is fetching. It
        // turns false once the thread's finally block clears the current URL.
        return mMessageList.contains(audioUrl) || (mFileDownloadUrl != null && mFileDownloadUrl.equals(audioUrl));
    }

    /**
     * 保存语音消息到数据库并进行语音文件下载
     * 
     * @param msg
     * @return
     */
    public boolean doDownloadAudioAndSaveDB(ImsMessage msg) {
        // Returns true whenever the chat record was inserted, even when there is no SD card and
        // the download is skipped. A null message or a failed insert returns false.
        boolean isSaveToDB = false;
        if (msg != null) {
            if (saveToDB(msg)) {
                // 对语音文件进行预处理
                if (!SdCardUtils.isSdCardExist()) {
                    msg.setUploadFault(false);
                } else {
                    doDownloadAudio(msg);
                }
                isSaveToDB = true;
            }
        }
        return isSaveToDB;
    }

    /**
     * 保存语音消息到数据库并进行语音文件下载（群发消息）
     * 
     * @param msg
     * @return
     */
    public boolean doDownloadGroupAudioAndSaveDB(ImsMessage msg) {
        boolean isSaveToDB = false;
        if (msg != null) {
            if (saveGroupAudioToDB(msg)) {
                // 对语音文件进行预处理
                if (!SdCardUtils.isSdCardExist()) {
                    msg.setUploadFault(false);
                } else {
                    doDownloadAudio(msg);
                }
                isSaveToDB = true;
            }
        }
        return isSaveToDB;
    }
    
    /**
     * 接收到服务端消息进行语音文件下载
     * 
     * @param msg
     */
    public void doDownloadAudio(ImsMessage msg) {
        // A null message queues nothing, but the thread check below still runs. An interrupted put
        // is only logged.
        if (msg != null) {
            try {
                putMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Uses the same monitor as the thread's finally block, so the thread cannot judge the
        // queue empty and stop between this check and the restart. Either it sees the URL just
        // put, or its terminated flag is already set here and a new thread is started, since a
        // Thread can be started only once.
        synchronized (this) {
            Thread.State mState = mTask.getState();
            if (Thread.State.NEW == mState) {
                mTask.start();
            } else if (Thread.State.TERMINATED == mState || mTask.mTaskTerminated) {
                mTask = new DownloadAudioTask();
                mTask.start();
            }
        }
    }

    /**
     * 保存语音消息或进行语音文件下载
     * 
     * @param msg
     * @return
     */
    public boolean saveToDB(ImsMessage msg) {
        boolean isSaveToDB = false;
        // 20480 is the same type code that AudioRecordOperationManager sets on sent voice
        // messages.
        msg.setType(20480);
        // The name depends only on the URL and matches the name DownloadAudioTask passes to
        // fetchFile, so the stored record points at the file the download writes.
        String audioFileName = "androidVoice" + MD5Arithmetic.getMd5(msg.getAudioUrl()) + ".amr";
        msg.setAudioFileName(audioFileName);
        ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
        long index = ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
        // The code treats -1 as a failed insert. Only a stored record updates the sender's
        // recent-contact entry and is added to MessageQueue.
        if (index != -1) {
            RecentContacts.getInstance().updateRecentContactByUser(msg.getFromUid(), msg);
            MessageQueue.getInstance().addMessage(msg);
            isSaveToDB = true;
        }
        return isSaveToDB;
    }

    /**
     * 保存语音消息或进行语音文件下载（群发消息）
     * 
     * @param msg
     * @return
     */
    public boolean saveGroupAudioToDB(ImsMessage msg) {
        boolean isSaveToDB = false;
        msg.setGroupMsgType(20480);
        String audioFileName = "androidVoice" + MD5Arithmetic.getMd5(msg.getAudioUrl()) + ".amr";
        msg.setAudioFileName(audioFileName);
        ChatGroupRecord cr = MessageHelper.messageTOChatGroupRecord(msg);
        long index = ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cr);
        if (index != -1) {
            isSaveToDB = true;
        }
        return isSaveToDB;
    }

    /**
     * 将要处理的消息放入消息队列并通知handler
     * 
     * @param msg
     * @throws InterruptedException
     */
    private void putMessage(ImsMessage msg) throws InterruptedException {
        // A null URL, or one already waiting in the queue, is skipped. A URL being fetched right
        // now has left the queue, so it is queued again and its map entry replaced. put blocks
        // while 100 URLs are waiting.
        if (msg.getAudioUrl() != null && !mMessageList.contains(msg.getAudioUrl())) {
            mMessageList.put(msg.getAudioUrl());
            map.put(msg.getAudioUrl(), new AudioDownloadCallbackImpl(msg));
        }
    }

    /**
     * 语音文件下载
     * 
     * @param gameUrl
     * @return
     * @throws IOException
     */
    public File fetchFile(String gameUrl, String fileName) throws IOException {
        // Throws IOException for protocol errors and non-200 replies. Returns null without reading
        // the body when the Audio directory is missing, which the task reports as a failure.
        HttpGet getRequest = new HttpGet(gameUrl);
        HttpParams params = getRequest.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);

        // Get the data stream.
        final HttpResponse response;
        try {
            response = mClient.execute(getRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new IOException("Invalid client protocol.");
        }

        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Non OK response: " + response.getStatusLine().getStatusCode());
        }

        final HttpEntity input = response.getEntity();

        File saveFile = null;
        File dir = FileHelper.getBasePath("Audio");
        if (dir != null && dir.exists()) {
            saveFile = new File(dir, fileName);
            InputStream is = input.getContent();
            OutputStream os = null;
            boolean complete = false;
            try {
                // An existing file with this name is returned as is and not downloaded again, so
                // complete is set on that path too.
                if (!saveFile.exists()) {
                    os = new FileOutputStream(saveFile);
                    byte[] buffer = new byte[4096];
                    int readSize = 0;
                    while ((readSize = is.read(buffer)) != -1) {
                        Log.d(TAG, "buffer:" + buffer.toString());
                        os.write(buffer, 0, readSize);
                    }
                    os.flush();
                    os.close();
                }
                complete = true;
            } finally {
                // On a read or write failure the half-written file is closed and deleted before
                // the exception propagates. The response stream is closed either way.
                if (!complete && os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveFile.delete();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        return saveFile;
    }

    private AudioDownloadManager() {
        // The task is created but not started. Its NEW state lets the first doDownloadAudio call
        // start it.
        mMessageList = new ArrayBlockingQueue<String>(100);
        mTask = new DownloadAudioTask();
        map = new HashMap<String, AudioDownloadCallback>();
        mClient = new DefaultHttpClient();
    }

    /**
     * Only the "filepath" extra, which holds the audio URL, is read here. Success (what 0) and
     * failure (what 1) both send the same broadcast and remove the callback stored by putMessage.
     */
    Handler handler = new Handler() {

        AudioDownloadCallback call;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filepath = msg.getData().getString("filepath");
            SendBroadcastMsg.getInstance().sendNotifyMsg();
            map.remove(filepath);
        }

    };

    /** 
     * 下载线程
     *
     */
    private class DownloadAudioTask extends Thread {

        private volatile boolean mTaskTerminated = false;

        private static final int TIMEOUT         = 100;

        int                      times           = 3;

        File                     file;

        @Override
        public void run() {

            while (!mTaskTerminated) {
                try {
                    // Waits at most 100 ms. A timeout still passes through finally, so an idle
                    // thread stops after one empty poll.
                    mFileDownloadUrl = mMessageList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
                    if (mFileDownloadUrl == null) {
                        continue;
                    }
                    // 不沿用上一次下载的文件
                    file = null;
                    // 下载文件，失败时最多重试times次
                    for (int i = 0; i <= times; i++) {
                        try {
                            // i runs from 0 to times inclusive, giving a URL up to four attempts.
                            // The first call that returns, even with null, ends the loop.
                            file = fetchFile(mFileDownloadUrl,
                                    "androidVoice" + MD5Arithmetic.getMd5(mFileDownloadUrl) + ".amr");
                            break;
                        } catch (IOException e) {
                            // 请求文件失败，重试
                            e.printStackTrace();
                            if (file != null) {
                                file.delete(); // 如果失败说明文件创建不完整，删掉
                            }
                            if (i == times) {
                                break;
                            }
                        }
                    }
                    // 异步更新主线程UI
                    Message msg = handler.obtainMessage();
                    Bundle bd = new Bundle();
                    bd.putString("filepath", mFileDownloadUrl);
                    if (file != null) {
                        bd.putString("filename", file.getPath());
                        bd.putLong("fileSize", file.length());
                    }
                    // what is 0 when a file exists on disk and 1 otherwise. filename and fileSize
                    // are added only when fetchFile returned a file.
                    if (file != null && file.exists()) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                    msg.setData(bd);
                    handler.sendMessage(msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt while polling ends the thread. Any other exception is logged
                    // and the loop goes on.
                    mTaskTerminated = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    mFileDownloadUrl = null;
                    synchronized (AudioDownloadManager.this) {
                        // Checked under the manager's monitor, paired with the restart check in
                        // doDownloadAudio.
                        if (mMessageList.size() <= 0) {
                            mTaskTerminated = true;
                        }
                    }
                }
            }

        }
    }
}
