/*
 * Shows a URL's image in an ImageView. The URL becomes the view's tag, and the download callback
 * sets the bitmap only while the tag still matches, so a reused view now showing another URL is
 * not overwritten.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.u.chat.ChatConfiguration;

/**
 * 在 ImageView 中显示网络图片，下载完成后再设置
 */
public class SimpleImageLoader {

	public static void display(final ImageView imageView, final String url) {
		imageView.setTag(url);
		Bitmap bitmap = ChatConfiguration.getmProfileImageCacheManager().get(url, new ProfileImageCacheCallback() {
			public void refresh(String field, Bitmap bm) {
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bm);
				}
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
