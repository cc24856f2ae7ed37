/*
 * Shows one picture full-screen on a black background, loaded from the "url" extra, and closes
 * when tapped. While it loads, the "thumbnail" extra is looked up in the fetcher's memory cache
 * and shown as the placeholder if found, with default_img used otherwise. The ImageFetcher is
 * sized to the screen width. Its exit-tasks-early flag follows onResume and onPause, and its cache
 * is closed in onDestroy.
 */
package com.nd.android.u.weibo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;

public class TweetSourceImageActivity extends FragmentActivity {
	
	private ImageFetcher mImageFetcher;
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init cache
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Sets the memory cache share to 0.25.
		cacheParams.setMemCacheSizePercent(this, 0.25f);
				
		// get screen width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Passes the screen width in pixels as the size the fetcher works with.
		mImageFetcher = new ImageFetcher(this, dm.widthPixels);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		final ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		imageView.setBackgroundColor(0xFF000000);
		setContentView(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("url");
		String thumbnail = getIntent().getStringExtra("thumbnail");
		// An empty or absent thumbnail sets no loading image, leaving the fetcher's own default.
		if (!TextUtils.isEmpty(thumbnail)) {
			Bitmap bitmap = mImageFetcher.getRawImageFromMemCache(thumbnail);
			if (bitmap != null) {
				mImageFetcher.setLoadingImage(bitmap);
			} else {
				mImageFetcher.setLoadingImage(R.drawable.default_img);
			}
		}
		mImageFetcher.loadImage(url, imageView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag set in onPause so loading continues after the activity returns.
		mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set while paused and cleared again in onResume.
		mImageFetcher.setExitTasksEarly(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy as the last use of the fetcher.
		mImageFetcher.closeCache();
	}

}
