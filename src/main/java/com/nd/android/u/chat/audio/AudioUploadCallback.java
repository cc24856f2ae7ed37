/*
 * Reports an upload's result code, file name and size, and the key and URL it produced; a result
 * of 1 means failure.
 */
package com.nd.android.u.chat.audio;

/**
 * 语音上传结束的回调，result 为 1 表示失败
 */
public interface AudioUploadCallback {

	void callback(int result, String fileName, long fileSize, String fkey, String url);

}
