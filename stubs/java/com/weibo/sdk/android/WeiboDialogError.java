// Stand-in for the Sina Weibo Android SDK's sign-in page error (third-party sign-in).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
