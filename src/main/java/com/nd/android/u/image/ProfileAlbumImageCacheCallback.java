/*
 * Receives a loaded album bitmap along with its image URL.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

public interface ProfileAlbumImageCacheCallback {
	void refresh(String urlId, Bitmap bitmap);
}
