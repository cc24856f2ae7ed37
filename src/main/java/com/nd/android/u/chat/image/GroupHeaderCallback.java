/*
 * Declares a display method that takes an image view and a group key prefix.
 */
package com.nd.android.u.chat.image;

import android.widget.ImageView;

public class GroupHeaderCallback {
	
	public void display(ImageView imgView,String groupKeyPre) {
	}
	
}
