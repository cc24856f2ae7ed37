/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports stops to a
 * caller-supplied Handler with message 0. play(String, ...) checks that the file exists,
 * play(File, ...) records its Uri, and innerPlay releases any previous player before creating and
 * starting a new one. Completion and errors both end in stopPlay. Completion then calls the finish
 * listener that AudioQuenePlayManager registers.
 */
package com.nd.android.u.chat.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    private onPlayFinishListener mPlayFinishListener;

    /**
     * 获得 Handler
     * 
     * @return
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 设置自定义 Handler
     * 
     * @param mHandler
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private Handler mHandler;

    /**
     * 播放对象
     */
    private MediaPlayer mPlayer;

    /**
     * 当前播放
     */
    private Uri mUri;

    /**
     * 当前播放的文件的名称
     */
    private String mFileName;

    private AudioPlayer() {
    }

    /**
     * 播放文件
     * 
     * @param file 要播放的文件
     * @throws IOException
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    public void play(File file, Context context) throws IllegalArgumentException, IllegalStateException, IOException {
        Uri uri = Uri.fromFile(file);
        mUri = uri;
        innerPlay(context);
    }

    /**
     * 根据文件名播放
     * 
     * @param fileName
     * @param handler
     * @param context
     * @throws IOException
     * @throws IllegalStateException
     */
    public void play(String fileName, Handler handler, Context context) throws IllegalStateException, IOException {
        mFileName = fileName;
        File f = new File(mFileName);
        // new File never returns null. For a missing file the handler gets 0 and nothing is played.
        if (f == null || !f.exists()) {
            Log.d("debug", "file “" + mFileName + "” not exists");
            // Clearing the name keeps getFileName from reporting a file that never played. Only
            // the passed handler is told; the stored one is left unchanged.
            mFileName = "";
            handler.sendEmptyMessage(0);
            return;
        }

        play(f, context);
        // Stored after play returns, so the 0 that innerPlay sends when replacing an earlier
        // player goes to the previous caller's handler.
        mHandler = handler;
    }

    private void innerPlay(Context context) throws IllegalArgumentException, IllegalStateException, IOException {
        Uri uri = mUri;
        if (mPlayer != null) {
            mPlayer.release();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }

        mPlayer = null;
        // MediaPlayer.create returns an already prepared player, or null when the Uri cannot be
        // opened. Null leads to stopPlay, which then only notifies the handler.
        mPlayer = MediaPlayer.create(context, uri);
        if (mPlayer == null) {
            stopPlay();
        } else {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlay();
        // The listener runs after stopPlay, so the player is already released when the next clip
        // is started.
        if (mPlayFinishListener != null) {
            mPlayFinishListener.onFinish();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            // The name is cleared only when a player was active, but the handler is notified in
            // both cases.
            mFileName = "";
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 播放失败，停止播放
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlay();
        return false;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setOnPlayFinishListener(onPlayFinishListener listener) {
        mPlayFinishListener = listener;
    }

    public interface onPlayFinishListener {
        void onFinish();
    }

}
