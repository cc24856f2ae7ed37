package com.nd.android.u.chat.image;

import android.widget.ImageView;

/**
 * Each overload sets an avatar on the view from a user id, group key prefix, or group id.
 */
public interface HeaderBitmapCallbackInterface {
	public void display(ImageView imgView, long userId);
	
	public void display(ImageView imgView, String groupKeyPre);
	
	public void display(ImageView imgView, int groupId, String name);
	
}
