// Stand-in for the Sina Weibo Android SDK's app registration (third-party sign-in): keeps the app
// key, redirect URL and scope that SsoHandler is given.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo sInstance;
	public String appKey;
	public String redirectUrl;
	public String scope;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		sInstance.appKey = appKey;
		sInstance.redirectUrl = redirectUrl;
		sInstance.scope = scope;
		return sInstance;
	}
}
