package com.nd.android.u.chat.image;

import android.widget.ImageView;

/**
 * Each overload sets an avatar on the view from a user id, a group key prefix, or an app id and code.
 */
public interface HeaderBitmapCallbackInterface {
	public void display(ImageView imgView, long userId);
	
	public void display(ImageView imgView, String groupKeyPre);
	
	public void display(ImageView imgView, int appid, String code);
	
}
