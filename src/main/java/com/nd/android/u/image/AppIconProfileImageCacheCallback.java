package com.nd.android.u.image;

import android.graphics.Bitmap;

/**
 * 刷新图像
 */
public interface AppIconProfileImageCacheCallback {
	/**
	 * 刷新图像
	 * 
	 * @param key
	 *            图像标识
	 * 
	 * @param bitmap
	 *            图像
	 */
	public abstract void refresh(String key,Bitmap bitmap);

}
