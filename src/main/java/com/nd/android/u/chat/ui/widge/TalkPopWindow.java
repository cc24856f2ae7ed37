/*
 * A hold-to-talk recorder with a hint popup. The caller shows the popup with showMenuWindow and
 * starts recording with audioStart. As the finger moves, switchImg toggles between the record and
 * cancel hints, and audioFinish ends the recording. audioFinish deletes the file when mModle is 1,
 * when stopping the recorder fails, or when the recording is shorter than MIN_TIME. Otherwise it
 * sends the file path to the handler under "fileName".
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话：录音时显示的提示窗。手指上移(模式 1)松开则取消，否则录音不短于 1 秒时
 * 以 "fileName" 把录音文件交给 handler
 */
public class TalkPopWindow {

	/**
	 * The shortest recording kept, in milliseconds.
	 */
	private static final long MIN_TIME = 1000;

	private Activity mActivity;
	private Handler mHandler;
	private PopupWindow mPopupWindow;
	private ImageView mImage;
	private MediaRecorder mRecorder;
	private File mFile;
	private long mStartTime;
	/** 0 录音，1 松开取消 */
	private int mModle;

	public TalkPopWindow(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
		mImage = new ImageView(activity);
		mImage.setImageResource(R.drawable.voice_rcd_hint);
		mPopupWindow = new PopupWindow(mImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showMenuWindow() {
		// Each new popup starts in record mode with the record hint.
		mModle = 0;
		mImage.setImageResource(R.drawable.voice_rcd_hint);
		mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void hideMenuWindow() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public int getModle() {
		return mModle;
	}

	/**
	 * 切换录音/取消的提示
	 */
	public void switchImg(MotionEvent event) {
		// Flips the mode on every call, so the caller must call it once each time the finger
		// crosses into or out of the cancel area.
		mModle = mModle == 0 ? 1 : 0;
		mImage.setImageResource(mModle == 0 ? R.drawable.voice_rcd_hint : R.drawable.rcd_cancel_icon);
	}

	/**
	 * 开始录音，失败时返回 false
	 */
	public boolean audioStart() {
		try {
			// Writes an AMR file named after the current time into the user's Audio folder.
			// getBasePath throws IOException when there is no SD card or the folder cannot be
			// created, and that ends in the catch below.
			mFile = new File(FileHelper.getBasePath("Audio"), "record" + System.currentTimeMillis() + ".amr");
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFile.getPath());
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = System.currentTimeMillis();
			return true;
		} catch (IOException e) {
			// On any failure the recorder is freed and set to null, so a later audioFinish returns
			// at once.
			release();
		} catch (RuntimeException e) {
			release();
		}
		ToastUtils.display(mActivity, R.string.error_on_recording);
		return false;
	}

	public void audioFinish() {
		// Nothing is recording, for example after a failed audioStart or a second audioFinish.
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// If stop throws, cancel mode is forced so the file is deleted below.
			mModle = 1;
		}
		release();
		if (mModle == 1) {
			mFile.delete();
		} else if (System.currentTimeMillis() - mStartTime < MIN_TIME) {
			// Example: a release 800 ms after the start deletes the file and shows the too-short
			// toast.
			mFile.delete();
			ToastUtils.display(mActivity, R.string.recording_too_short);
		} else {
			// The path travels in the message's data Bundle under "fileName".
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("fileName", mFile.getPath());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
