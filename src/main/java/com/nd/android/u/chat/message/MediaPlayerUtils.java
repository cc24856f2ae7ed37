/*
 * Reads an audio file's duration in milliseconds by preparing a throwaway MediaPlayer, and
 * releases it in finally even when setDataSource or prepare throws.
 */
package com.nd.android.u.chat.message;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerUtils {

	/**
	 * 音频文件时长，单位毫秒；读不出时为 -1
	 */
	public static int getAudioDuration(String fileName) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(fileName);
			player.prepare();
			return player.getDuration();
		} finally {
			player.release();
		}
	}
}
