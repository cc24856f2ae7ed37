// Stand-in for the Sina Weibo Android SDK's friendships API (third-party social API).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(long uid, String screen_name, RequestListener listener) {
		request("friendships/create", listener);
	}

	public void destroy(long uid, String screen_name, RequestListener listener) {
		request("friendships/destroy", listener);
	}
}
