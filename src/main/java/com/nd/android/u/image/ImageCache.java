/*
 * Declares a cache that stores bitmaps by URL, plus two shared bitmaps built from drawables once,
 * when the interface is first initialized.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.oap.sass.R;

public interface ImageCache {
	Bitmap mDefaultUploadBitmap = ImageManager.drawableToBitmap(R.drawable.start);
	Bitmap mFailDefaultUploadBitmap = ImageManager.drawableToBitmap(R.drawable.failed);
	
	void put(String Url, Bitmap bitmap);
	
}
