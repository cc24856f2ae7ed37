/*
 * Shows two swipeable lists of relationships (following, then followers) for the user id in the
 * intent extra "uid", with a title indicator and a back button. One ImageFetcher for avatars is
 * built here and tied to the activity lifecycle: background tasks are allowed on resume, told to
 * exit early and flushed on pause, and the cache is closed on destroy. Each page is a
 * RelationshipFragment made by the inner adapter, and the intent extra "pos" picks the starting
 * page. Leaving by the back button or the back key sets RESULT_OK before finishing.
 */
package com.nd.android.u.weibo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.nd.android.u.chat.R;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.viewpagerindicator.TitlePageIndicatorExl;
import com.viewpagerindicator.TitleProvider;

public class RelationshipActivity extends FragmentActivity
		implements View.OnClickListener {

	private final static String IMAGE_CACHE_DIR = "thumbs";
	
	private long mUid;
	private ImageFetcher mAvatarFetcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0 and closes the activity, but finish() does not return, so the
		// setup below still runs.
		mUid = getIntent().getLongExtra("uid", 0);
		if (mUid == 0) {
			this.finish();
		}
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f); 

    	// Decoded avatars are sized to the FaceImgtSize dimension.
    	mAvatarFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.FaceImgtSize));
    	mAvatarFetcher.addImageCache(getSupportFragmentManager(), cacheParams); 
    	
		mAvatarFetcher.setImageFadeIn(false);
		
		setContentView(com.nd.android.u.oap.sass.R.layout.relationship);
		
		ViewPager vp = (ViewPager) findViewById(com.nd.android.u.oap.sass.R.id.relationship_pager);
		vp.setAdapter( new RelationshipFragmentPagerAdapter(getSupportFragmentManager()) );
		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(com.nd.android.u.oap.sass.R.id.relationship_indicator);
        indicator.setViewPager(vp);
        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
        
        findViewById(R.id.back).setOnClickListener(this);
        
        // Page 0 is following and page 1 is followers, so a missing "pos" opens the following
        // list.
        int pos = getIntent().getIntExtra("pos", 0);
        vp.setCurrentItem(pos);
	}
	
	/**
	 * Gives hosted fragments access to this activity's single avatar fetcher and its cache.
	 */
	public ImageFetcher getAvatarImageFetcher() {
		return mAvatarFetcher;
	}

	@Override
    protected void onResume() {
        super.onResume();
        mAvatarFetcher.setExitTasksEarly(false);
    }

	@Override
    protected void onPause() {
        super.onPause();
        mAvatarFetcher.setExitTasksEarly(true);
        mAvatarFetcher.flushCache();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAvatarFetcher.closeCache();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			doBack();
			break;
		default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = false;
		// Only the first down event of a back press calls doBack and is consumed; key repeats and
		// other keys go to the default handling.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			doBack();
			handler = true;
		}else {
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}
	
	private void doBack(){
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Maps pager position 0 to fragment type 1 (following) and position 1 to type 2 (followers),
	 * with titles in the same order.
	 */
	private class RelationshipFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider{
		public RelationshipFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return RelationshipFragment.newInstance(mUid, position+1);
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		public String getTitle(int position){
			return position == 0 ? getResources().getString(com.nd.android.u.oap.sass.R.string.following) : getResources().getString(com.nd.android.u.oap.sass.R.string.follower);
		}
	}
}
