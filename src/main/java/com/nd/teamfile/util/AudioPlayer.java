/*
 * Plays one local audio file at a time through a single shared MediaPlayer reached via
 * getInstance. play(String, Handler, Context) checks the file exists, then play(File) stores its
 * Uri and innerPlay releases any earlier player before creating and starting a new one. Each stop,
 * release or error ends in stopPlay, which frees the player, clears the stored file name and sends
 * empty message 0 to the handler. Natural completion also fires the optional finish listener.
 */
package com.nd.teamfile.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	/**
	 * Created eagerly and the constructor is private, so every caller shares this player state.
	 */
	private static AudioPlayer instance = new AudioPlayer();
	private MediaPlayer mPlayer;
	private Uri mUri;
	private Handler mHandler;
	private String mFileName;
	private onPlayFinishListener mPlayFinishListener;
	
	
	public interface onPlayFinishListener{
	    void onFinish();
	}
	
	public static AudioPlayer getInstance(){
	    return instance;
	}
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
	private AudioPlayer(){}
	
	public void play(File uri, Context context) throws IllegalArgumentException,
            IllegalStateException, IOException {
        Uri url = Uri.fromFile(uri);
        mUri = url;
        innerPlay(context);
    }
	/**
	 * A missing file never touches the current player; it only clears the name and sends message 0
	 * to the handler passed in.
	 */
	public void play(String filename, Handler handler, Context context) throws 
	IllegalStateException, IOException{
        mFileName = filename;
        File file = new File(filename);
        if (file == null || !file.exists()) {
            Log.d("debug", "file \u201c"+mFileName+"\u201d not exists");
            mFileName = "";
            handler.sendEmptyMessage(0);
            return;
        }
        play(file, context);
        // The handler is stored only after play, so the message 0 that innerPlay sends when
        // releasing an earlier player goes to the previous handler.
        mHandler = handler;
	}
	
    private void innerPlay(Context context)
            throws IllegalArgumentException,
            IllegalStateException, IOException {
        Uri url = mUri;

        if (mPlayer != null ) {
            mPlayer.release();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }
        
        mPlayer = null;
        // MediaPlayer.create prepares synchronously and returns null on failure, which is routed
        // to stopPlay so the handler still gets message 0.
        mPlayer = MediaPlayer.create(context, url);
        if (mPlayer == null) {
            stopPlay();
            return;
        }

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);

        mPlayer.start();
    }
	
	/** Called when MediaPlayer has finished playing the current song. */
    @Override
    public void onCompletion(MediaPlayer player) {
        stopPlay();
        if (mPlayFinishListener != null) {
            mPlayFinishListener.onFinish();
        }
    }
	/**
	 * Sends message 0 even when nothing was playing, so listeners can treat it as a general stop
	 * signal.
	 */
	public void stopPlay(){

        if (mPlayer != null) {
              mPlayer.stop();
              mPlayer.reset();
              
              mPlayer.release();
              mPlayer = null;
              mFileName = "";
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
	}
	
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlay();
        return false;
    }
    public String getFileName() {
        return mFileName;
    }
    public void setOnPlayFinishListener(onPlayFinishListener playFinishListener) {
        this.mPlayFinishListener = playFinishListener;
    }
}
