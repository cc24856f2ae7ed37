/*
 * Uploads image bytes to an album through AlbumCom. A personal upload opens an upload session,
 * sends the bytes in 100 KB pieces and then closes the session. A group upload sends everything in
 * one call.
 */
package com.nd.android.u.cloud.helper;

import android.util.Log;

import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @功能描述：上传图片帮助类
 * 
 */
public class PhotoUpload {

	private static final String TAG = "PhotoUpload";

	public static JSONObject upoadPhotoByte(String file_dna, byte[] bytes, String album_id,
			String upload_file_name) throws JSONException, HttpException {
		JSONObject retjson = null;
		int file_size = bytes.length;
		// 0.请求上传
		JSONObject jRet = AlbumCom.getInstance().requestUpload(file_dna, album_id, upload_file_name,
				file_size);
		if (jRet != null) {
			boolean upload_flag = jRet.getBoolean("upload_flag");
			// When the server refuses the upload, its reply is returned as is and no bytes are
			// sent; a null reply from requestUpload gives null.
			if (!upload_flag) {
				return jRet;
			}
			String mUploadID = jRet.getString("upload_id");
			// 1.上传图片
			uploadProcess(0, mUploadID, file_size, bytes);

			Log.i(TAG, "step 2:");
			// 2.结束上传
			retjson = AlbumCom.getInstance().sendUploadEnd(mUploadID, 0, 0);
			Log.i(TAG, "step 3:");

		}
		return retjson;
	}
	
	public static JSONObject upoadGPhotoByte(String file_dna, byte[] bytes, String album_id,
			String upload_file_name,String gid) throws JSONException, HttpException {
		int file_size = bytes.length;
		JSONObject retjson = AlbumCom.getInstance().uploadGImage(file_dna, album_id, upload_file_name, "group album", file_size, gid, bytes);
		return retjson;
	}

	private static void uploadProcess(long offset, String mUploadID, int file_size, byte[] bytes)
			throws JSONException, HttpException {
		// offset 当前位置
		// file_size 文件总长度
		// mUploadID 本次需要上传的文件id
		// 按照每次100kb上传
		long len = 100 * 1024;
		// The last piece is cut to what remains: 256000 bytes go as 102400, 102400 and 51200 at
		// offsets 0, 102400 and 204800. Each piece recurses once, and empty input sends nothing.
		if (offset + len > file_size) {
			len = file_size - offset;
		}
		if (len > 0) {
			byte[] tmp = new byte[(int) len];
			for (long i = offset; i < offset + len; i++) {
				tmp[(int) (i - offset)] = bytes[(int) i];
			}
			Log.i(TAG, "upload_id=" + mUploadID + "&flen=" + len + "&offset=" + offset);
			AlbumCom.getInstance().uploadImage(mUploadID, offset, len, tmp);
			uploadProcess(offset + len, mUploadID, file_size, bytes);
		}
	}
}
