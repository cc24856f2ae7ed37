/*
 * Callback invoked with the local file name once a voice download completes.
 */
package com.nd.android.u.chat.audio;

/**
 * 语音下载完成的回调，参数为本地文件名
 */
public interface AudioDownloadCallback {

	void callback(String fileName);

}
