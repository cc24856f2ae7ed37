// Stand-in for the Sina Weibo Android SDK's single sign-on (third-party sign-in). There is no Sina
// client or sign-in page here, so authorizing reports that sign-in is unavailable.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Sina sign-in is not available"));
	}

	/** No sign-in activity is ever started, so there is no result to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
