package com.nd.android.u.image;

import android.graphics.Bitmap;

/**
 * 头像下载完成后刷新界面
 */
public interface ProfileHeadImageCacheCallback {
	/**
	 * @param key 头像地址
	 * @param isGray 是否灰色（离线）头像
	 * @param bitmap 头像
	 */
	public abstract void refresh(String key, boolean isGray, Bitmap bitmap);
}
