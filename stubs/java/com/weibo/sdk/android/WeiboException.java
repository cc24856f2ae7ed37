// Stand-in for the Sina Weibo Android SDK's error (third-party social API); the message carries
// the error text.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
