// Stand-in for the Sina Weibo Android SDK's app registration (third-party sign-in): the one
// instance SsoHandler is given.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo sInstance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}
}
