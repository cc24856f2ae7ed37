// Stand-in for the Sina Weibo Android SDK's statuses API (third-party social API).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Every argument but the listener is ignored and no status is read or posted, unlike in the Sina
 * SDK.
 */
public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void publicTimeline(int count, int page, boolean base_app, RequestListener listener) {
		request("statuses/public_timeline", listener);
	}

	public void userTimeline(long uid, long since_id, long max_id, int count, int page,
			boolean base_app, WeiboAPI.FEATURE feature, boolean trim_user, RequestListener listener) {
		request("statuses/user_timeline", listener);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		request("statuses/update", listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		request("statuses/upload", listener);
	}

	public void repost(long id, String status, WeiboAPI.COMMENTS_TYPE is_comment,
			RequestListener listener) {
		request("statuses/repost", listener);
	}

	public void destroy(long id, RequestListener listener) {
		request("statuses/destroy", listener);
	}
}
