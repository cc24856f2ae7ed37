/*
 * Background service that posts a new tweet, or reposts an existing one, from values passed as
 * intent extras and reports progress in the status bar. onStartCommand reads the extras and calls
 * postOrReTweet. That method shows an in-progress notification and hands the work to the Manager
 * singleton. The listener callbacks then swap the notification for a success or failure message
 * and stop the service.
 */
package com.nd.android.u.weibo.buss;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.weibo.sdk.android.api.WeiboAPI;

public class PostTweetService extends Service {
	
	protected static final String TAG = "PostTweetService";
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may deliver a null intent when it restarts the service; then no work is done,
		// and the super call still picks the restart mode.
		if (intent != null)
		{
			// Missing ids default to 0, which postOrReTweet reads as meaning there is nothing to
			// repost.
			long retweet_id = intent.getLongExtra("retweet_id", 0);
			long retweet_sina_id = intent.getLongExtra("retweet_sina_id", 0);
			String content      = intent.getStringExtra("content");
			String file_path    = intent.getStringExtra("file_path");			
			boolean isOnlySina  = intent.getBooleanExtra("is_only_sina", false);
			postOrReTweet(retweet_id, retweet_sina_id, content, file_path, isOnlySina);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void postOrReTweet(long retweet_id, long retweet_sina_id,
			String content, final String file_path, boolean isOnlySina)
	{			
		Manager manager = Manager.getInstance(this);
		
		// Both ids zero means a fresh post. If either is set, for example retweet_id 0 and
		// retweet_sina_id 42, the repost branch runs.
		if (retweet_id == 0 && retweet_sina_id == 0) //发微博
		{
			NotificationMng.showNotifyOnBar(this, getResources().getString(R.string.send_weibo), null);		
			manager.postTweet(content, file_path, null, null, isOnlySina, new NdWeiboListener(){
				@Override
				public void onComplete(int BusinessID, Object Content) {		
					// Clearing and then notifying on the same id replaces the spinner notification
					// with the result text, which auto-cancels when tapped.
					NotificationMng.clearNotify(PostTweetService.this);
					NotificationMng.showNotifyOnBar(PostTweetService.this, getResources().getString(R.string.send_weibo_success), null);		
					// The service is stopped only from a callback, so it stays alive until the
					// request finishes, whether it succeeds or fails.
					stopSelf();
				}
	
				@Override
				public void onError(int BusinessID, NdWeiboException e) {
					NotificationMng.clearNotify(PostTweetService.this);
					NotificationMng.showNotifyOnBar(PostTweetService.this, getResources().getString(R.string.send_weibo_fail), null);
					Log.e(TAG, e.getMessage());
					stopSelf();
				}
			});
		}
		else//转发
		{
			NotificationMng.showNotifyOnBar(this, getResources().getString(R.string.transpond_weibo), null);
			// A repost sends no image path and asks for no comment to be made along with it.
			manager.repostTweet(retweet_id, retweet_sina_id, content, WeiboAPI.COMMENTS_TYPE.NONE, new NdWeiboListener(){
				@Override
				public void onComplete(int BusinessID, Object Content) {		
					NotificationMng.clearNotify(PostTweetService.this);
					NotificationMng.showNotifyOnBar(PostTweetService.this, getResources().getString(R.string.transpond_weibo_success), null);
					stopSelf();
				}
	
				@Override
				public void onError(int BusinessID, NdWeiboException e) {
					NotificationMng.clearNotify(PostTweetService.this);
					NotificationMng.showNotifyOnBar(PostTweetService.this, getResources().getString(R.string.transpond_weibo_fail), null);						
					Log.e(TAG, e.getMessage());
					stopSelf();
				}
			});	
		}			
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is start-only; binding returns no interface.
		return null;
	}
}
