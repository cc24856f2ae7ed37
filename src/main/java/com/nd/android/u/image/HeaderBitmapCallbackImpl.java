/*
 * Routes the chat module's header-image display requests to this package's loaders: a user id or a
 * group key is passed straight through, while an app icon is loaded under the current user's uid
 * with a URL that SynOapApp builds from appid and code.
 */
package com.nd.android.u.image;

import android.widget.ImageView;

import com.nd.android.u.chat.image.HeaderBitmapCallbackInterface;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.data.GlobalVariable;

public class HeaderBitmapCallbackImpl implements HeaderBitmapCallbackInterface {

	@Override
	public void display(ImageView imageView, long fid) {
		SimpleHeadImageLoader.display(imageView, fid);
	}

	@Override
	public void display(ImageView imageView, String groupKeyPre) {
		SimpleGroupHeadImageLoader.displayGroupHeaderImage(imageView, groupKeyPre);
		
	}

	@Override
	public void display(ImageView imgView, int appid, String code) {
		SimpleHeadImageLoader.display(imgView, GlobalVariable.getInstance().getUid(), appid, code, SynOapApp.getMenuIconUrl(appid, code, "f64"));
	}
	
}
