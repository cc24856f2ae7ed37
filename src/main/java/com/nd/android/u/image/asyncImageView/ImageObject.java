/*
 * Immutable pair of a loaded bitmap and the URL it came from, passed to ImageRequest callbacks.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;

/**
 * 下载完成的图片及其URL
 */
public class ImageObject {
	private Bitmap mBitmap;
	private String mUrl;

	public ImageObject(Bitmap bitmap, String url) {
		mBitmap = bitmap;
		mUrl = url;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public String getUrl() {
		return mUrl;
	}
}
