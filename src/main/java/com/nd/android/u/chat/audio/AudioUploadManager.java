/*
 * Queues recorded voice files for upload and runs them one at a time on a worker thread, handing
 * each result back to a per-file callback on the handler's thread. Callers enqueue a file path and
 * register its callback in mMap under that path. The worker polls the queue, uploads with retries,
 * copies a successful upload to a URL-derived name and posts the outcome to the handler. The
 * handler looks up the callback by path, runs it and drops the map entry. The worker stops once
 * the queue is empty, and the next enqueue starts a fresh one.
 */
package com.nd.android.u.chat.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.com.AudioCom;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.FileUtils;
import com.nd.android.u.chat.utils.MD5Arithmetic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 类名: AudioUploadManager <br/>
 * 功能: 录音上传管理器. <br/>
 */
public class AudioUploadManager {

    /**
     * 定义返回的KEY值<br>
     */
    protected final static String AUDIO_RETURN_RESULT = "result";
    protected final static String AUDIO_RETURN_FKEY = "fkey";
    protected final static String AUDIO_RETURN_ERRORINFO = "errorinfo";
    
    /**
     * This is an eager singleton, so the handler below is created on whichever thread first loads
     * this class.
     */
    private static AudioUploadManager instance = new AudioUploadManager();

    /**
     * 待上传文件队列
     */
    private  BlockingQueue<String> mMessageList = new ArrayBlockingQueue<String>(100);
    /**
     * 任务
     */
    private  UpLoadAudioTask mTask = new UpLoadAudioTask();
    /**
     * 文件路径与上传回调的对应关系
     */
    private HashMap<String, AudioUploadCallback> mMap = new HashMap<String, AudioUploadCallback>();
    
    private AudioUploadManager(){
        
    }
    
    public static AudioUploadManager getInstance(){
        return instance;
    }
    
    /**
     * 执行文件上传的逻辑.<br/>
     * @param message
     */
    public void doUploadAudio(ImsMessage message) {

        if (message != null) {
            try {
                // The item is enqueued before the thread check below. A worker that is just
                // finishing either still sees it, or has already marked itself terminated and gets
                // replaced.
                putMessage(message);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 如果已经开启线程。就不需要在开线程去上传文件.
        synchronized (this) {
            // A Thread can be started only once. A NEW task is started, an ended or ending one is
            // replaced by a new task, and a running one is left to pick up the item.
            Thread.State state = mTask.getState();
            if (Thread.State.NEW == state) {
                mTask.start();
            }
            else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated) {
                mTask = new UpLoadAudioTask();
                mTask.start();
            }
        }

    }

    /**
     * 上传语音并发送给多个用户
     */
    public void doUploadAudioToMoreUser(ImsMessage message, ArrayList<Long> list){
        
        if (message != null) {
            try {
                // Same flow as doUploadAudio, but the callback forwards one upload to every uid in
                // list.
                putMessageToMoreUser(message, list);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 如果已经开启线程。就不需要在开线程去上传文件.
        synchronized (this) {
            Thread.State state = mTask.getState();
            if (Thread.State.NEW == state) {
                mTask.start();
            }
            else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated) {
                mTask = new UpLoadAudioTask();
                mTask.start();
            }
        }
    }
    
    private void putMessageToMoreUser(ImsMessage msg, ArrayList<Long> list) throws InterruptedException
    {
        // A path that is still waiting is skipped, so the first caller's callback and recipient
        // list stay in effect.
        if (!mMessageList.contains(msg.getAudioFileName())) {
            mMessageList.put(msg.getAudioFileName());
            mMap.put(msg.getAudioFileName(), new AudioUploadToMoreUserCallbackImpl(msg, list));
        }
    }
    
    /**
     * 上传队列.
     * 
     * @param msg
     * @throws InterruptedException
     */
    private void putMessage(ImsMessage msg) throws InterruptedException {

        // Duplicate paths still in the queue are ignored, keeping the first message's callback.
        if (!mMessageList.contains(msg.getAudioFileName())) {
            mMessageList.put(msg.getAudioFileName());
            mMap.put(msg.getAudioFileName(), new AudioUploadCallbackImpl(msg));
        }

    }

    /**
     * Handle上传录音的返回结果
     */
    Handler handler = new Handler() {
        // Holds the callback for the message being handled; it is reassigned on each message.
        AudioUploadCallback callback;
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filepath = msg.getData().getString("filepath"); 
            String filename = msg.getData().getString("filename");
            String url = msg.getData().getString("url");
            long fileSize = msg.getData().getLong("fileSize");
            // The worker sends back the path it polled, which is the map key.
            callback = mMap.get(filepath);
            String fkey = "";
            // what is 0 for success and 1 for failure, the same codes the callbacks test. Only
            // success carries an fkey, so failures pass an empty string.
            if(msg.what==0)
            {
                if(msg.getData().containsKey("fkey"))
                {
                    fkey = msg.getData().getString("fkey");
                }
            }
            if(callback != null){
                callback.callback(msg.what, filename, fileSize, fkey, url);
            }
            
            // The entry is removed whether or not a callback was found, so the path can be queued
            // again later.
            mMap.remove(filepath);
            
            SendBroadcastMsg.getInstance().sendNotifyUploadImage();
        };
    };
    
    /**
     * 上传文件的线程.
     */
    private class UpLoadAudioTask extends Thread {

        private static final int TIMEOUT = 100;
        /**
         * The loop runs i from 0 to TIMERS inclusive, so there are up to 11 upload attempts.
         */
        private static final int TIMERS = 10;
        /**
         * doUploadAudio reads this under the manager lock to decide whether to start a new task;
         * volatile makes the worker's write visible to it.
         */
        private volatile boolean mTaskTerminated = false;
        private String filepath;
        String fkey;

        private AudioCom audioCom;

        @Override
        public void run() {
            // Each worker builds one AudioCom from the session id held when the thread starts.
            audioCom = new AudioCom(ChatConfiguration.mUapSid);
            while (!mTaskTerminated) {
                try {
                    filepath = mMessageList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
                    if (filepath == null) {
                        // continue still runs the finally block, which ends the thread when the
                        // queue is empty. An idle worker therefore lives about one 100 ms poll.
                        continue;
                    }
                    for (int i = 0; i <= TIMERS; i++) {
                        fkey = audioCom.uploadFile(filepath, ChatConfiguration.mUapSid);
                        // A null or empty fkey counts as a failed attempt.
                        if (null != fkey && !"".equals(fkey)) {
                            break;
                        }
                    }
                    File file = new File(filepath);
                    // The size is read before the copy and delete below. Afterwards the file is
                    // gone and length() would give 0.
                    long fileLength = file.length();
                    // The URL is built even when every attempt failed, using whatever fkey is
                    // left; the handler passes it to the callback either way.
                    String url = String.format("%sofs/down.php?uid=%s&k=%s", Configuration.SHARE_FILE_SERVICE_URL,
                            ChatConfiguration.mUapUid, fkey);

                    if (fkey != null && !"".equals(fkey)) {
                        // The kept copy is named from the MD5 of the URL, the same name the
                        // callbacks store on the message.
                        String fileName = "androidVoice" + MD5Arithmetic.getMd5(url)
                                + ".amr";
                        try {
                            File newFilePath = FileHelper.getBasePath("Audio");
                            File newFile = new File(newFilePath, fileName);
                            FileUtils.copyFile(file, newFile);
                            String filename = file.getAbsolutePath();
                            if (file != null && file.exists()) {
                                // The recording is deleted only after the copy succeeded. A failed
                                // copy keeps it and reports failure by clearing fkey.
                                file.delete();
                            }
                            Log.d("debug", filename + " is deleted,new file created:" + newFile.getAbsolutePath());
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            fkey = null;
                        }
                    }
                    Message msg = handler.obtainMessage();

                    Bundle bundle = new Bundle();
                    bundle.putString("filepath", filepath);
                    // The original recording's name is sent as the file name, not the renamed
                    // copy's.
                    bundle.putString("filename", file.getName());
                    bundle.putLong("fileSize", fileLength);
                    bundle.putString("url", url);

                    if (fkey != null && !"".equals(fkey)) {
                        bundle.putString("fkey", fkey);
                        msg.what = 0;
                    }
                    else {
                        msg.what = 1;
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    mTaskTerminated = true;
                }
                finally {
                    synchronized (AudioUploadManager.this) {
                        // This check runs under the manager lock, the same lock callers take after
                        // enqueueing. A new item is therefore either seen here or triggers a new
                        // task.
                        if (mMessageList.size() <= 0) { // 全部上传后,退出此线程
                            mTaskTerminated = true;
                        }
                    }
                }
            }
        }
    }
}
