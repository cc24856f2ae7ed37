/*
 * Reports whether external storage is mounted and, only then, its root path.
 */
package com.nd.android.u.chat.utils;

import android.os.Environment;

public class SdCardUtils {
	/** 
	 * 获取SD卡根目录路径，不存在时返回null
	 */ 
	public static String getSdCardPath() { 
	boolean exist = isSdCardExist(); 
		String sdpath = null; 
		if (exist) { 
			sdpath = Environment.getExternalStorageDirectory().toString(); 
		} 
		return sdpath; 
	}

	/** 
	 * 判断SD卡是否存在 
	 */ 
	public static boolean isSdCardExist() { 
		// Any state other than MEDIA_MOUNTED, including read-only, counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
