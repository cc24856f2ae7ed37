// Stand-in for the Sina Weibo Android SDK's API base (third-party social API). No Sina server is
// reachable here, so every request ends in the listener's onIOException.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public abstract class WeiboAPI {
	public enum AUTHOR_FILTER { ALL }

	public enum COMMENTS_TYPE { NONE }

	public enum FEATURE { ALL }

	protected Oauth2AccessToken mAccessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	protected void request(String path, RequestListener listener) {
		listener.onIOException(new IOException("Sina API not reachable: " + path));
	}
}
