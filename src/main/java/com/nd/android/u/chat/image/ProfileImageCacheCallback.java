/*
 * Callback receiving a bitmap along with its string key.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;

public interface ProfileImageCacheCallback {
	public void refresh(final String filed,final Bitmap bm);
}
