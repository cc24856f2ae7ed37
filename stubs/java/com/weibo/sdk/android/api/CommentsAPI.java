// Stand-in for the Sina Weibo Android SDK's comments API (third-party social API).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Arguments other than the listener are ignored, whereas the Sina SDK sends them as request
 * parameters.
 */
public class CommentsAPI extends WeiboAPI {
	public CommentsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long id, long since_id, long max_id, int count, int page,
			WeiboAPI.AUTHOR_FILTER filter_by_author, RequestListener listener) {
		request("comments/show", listener);
	}

	public void create(String comment, long id, boolean comment_ori, RequestListener listener) {
		request("comments/create", listener);
	}

	public void destroy(long cid, RequestListener listener) {
		request("comments/destroy", listener);
	}

	public void reply(long cid, long id, String comment, boolean without_mention,
			boolean comment_ori, RequestListener listener) {
		request("comments/reply", listener);
	}
}
