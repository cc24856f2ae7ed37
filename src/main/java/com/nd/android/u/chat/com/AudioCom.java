/*
 * Uploads a voice file to the file-share service through HttpComExt and returns the key the server
 * assigns. The URL is built from the current Configuration file-share base, so it follows any
 * address set by setSFSLBS.
 */
package com.nd.android.u.chat.com;

import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.Response;

import org.json.JSONObject;

import java.io.File;

/**
 * 语音文件上传到文件共享服务
 */
public class AudioCom {

	private static final String TAG = "AudioCom";
	private HttpComExt mHttpApi;

	public AudioCom(String sid) {
		mHttpApi = new HttpComExt(sid);
	}

	/**
	 * 上传成功返回文件 key，失败返回 null
	 */
	public String uploadFile(String filePath, String sid) {
		String url = String.format("%sofs/upload_rest.php?s=%s", Configuration.getShareFileServiceUrl(), sid);
		try {
			Response res = mHttpApi.post(url, new File(filePath), null);
			JSONObject json = res.asJSONObject();
			// A null body or a missing or JSON-null "fkey" returns null, the same result as an
			// HTTP failure.
			return json == null || json.isNull("fkey") ? null : json.optString("fkey");
		} catch (HttpException e) {
			Log.e(TAG, "upload " + filePath + " fail: " + e.getMessage());
			return null;
		}
	}
}
