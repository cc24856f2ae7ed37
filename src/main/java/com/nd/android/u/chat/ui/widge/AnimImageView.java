/*
 * Animates the speaker icon of a voice message. start posts mNext, which moves to the next of
 * three frames every 300 ms while mRunning is set and reposts itself. stop clears the flag,
 * removes the callback and restores the still image. toggleAnim ties the animation to AudioPlayer:
 * it stops playback when running, and otherwise starts the animation and plays the file with
 * mPlayHandler, which stops the animation when a message arrives.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.oap.sass.R;

import java.io.IOException;

/**
 * 语音消息播放时的动画：按帧轮换喇叭图片，停止时显示静止图
 */
public class AnimImageView extends ImageView {

	private static final int FRAME_TIME = 300;
	private static final int[] MY_FRAMES = { R.drawable.chatto_voice_playing_f1, R.drawable.chatto_voice_playing_f2,
			R.drawable.chatto_voice_playing_f3 };
	private static final int[] HE_FRAMES = { R.drawable.chatfrom_voice_playing_f1, R.drawable.chatfrom_voice_playing_f2,
			R.drawable.chatfrom_voice_playing_f3 };

	private boolean mMyTalk;
	private boolean mRunning;
	private int mFrame;
	private String mFileName;

	private final Runnable mNext = new Runnable() {
		public void run() {
			if (mRunning) {
				// Both frame arrays hold three entries: start sets 0 and the first run moves to 1,
				// so frames show f2, f3, f1 and so on.
				mFrame = (mFrame + 1) % MY_FRAMES.length;
				setImageResource((mMyTalk ? MY_FRAMES : HE_FRAMES)[mFrame]);
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	/** 播放结束或被打断时AudioPlayer发来what 0 */
	private final Handler mPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message stops the animation, whatever its what value.
			stop();
		}
	};

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 该行语音的文件名
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setMyTalk(boolean myTalk) {
		mMyTalk = myTalk;
		// While running only the flag changes; the next frame picks up the new image set.
		if (!mRunning) {
			setImageResource(mMyTalk ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
		}
	}

	public void start() {
		// The guard stops mNext from being posted twice, which would run two frame loops at once.
		if (!mRunning) {
			mRunning = true;
			mFrame = 0;
			post(mNext);
		}
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mNext);
		setImageResource(mMyTalk ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
	}

	public void toggleAnim() {
		if (mRunning) {
			AudioPlayer.getInstance().stopPlay();
			stop();
		} else if (mFileName != null) {
			start();
			try {
				AudioPlayer.getInstance().play(mFileName, mPlayHandler, getContext());
			} catch (IOException e) {
				// If playback fails to start, the animation is reset at once.
				stop();
			}
		}
	}

	public boolean isRunning() {
		return mRunning;
	}
}
