// Stand-in for the Sina Weibo Android SDK's account API (third-party social API).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void rateLimitStatus(RequestListener listener) {
		request("account/rate_limit_status", listener);
	}
}
