/*
 * Receives the finished bitmap together with the key it was requested under.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

/**
 * 用户秀图片下载完成后刷新界面
 */
public interface ProfileUserShowImageCacheCallback {
	public abstract void refresh(String key, Bitmap bitmap);
}
