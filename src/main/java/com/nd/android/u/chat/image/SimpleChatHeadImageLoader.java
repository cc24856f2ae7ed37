/*
 * Sets a face image for a user, group or app. It delegates to the static mHeaderBitampCallback
 * when one is set and otherwise falls back to a bundled default drawable.
 */
package com.nd.android.u.chat.image;

import android.widget.ImageView;

import com.nd.android.u.chat.R;

public class SimpleChatHeadImageLoader {
	
	/**
	 * Set from outside; while it is null, every display method shows the default image.
	 */
	public static HeaderBitmapCallbackInterface mHeaderBitampCallback;
	
	public static void displayByUser(ImageView imgView, long friendId){
		if(null!=mHeaderBitampCallback){
			mHeaderBitampCallback.display(imgView, friendId);
		}else{
			imgView.setImageResource(R.drawable.face);//用户默认头像
		}
	}
	
	public static void displayByGroup(ImageView imgView, String groupKeyPre){
		if(null!=mHeaderBitampCallback){
			mHeaderBitampCallback.display(imgView, groupKeyPre);
		}else{
			imgView.setImageResource(R.drawable.group_face);//群默认头像
		}
	}
	
	public static void displayByApp(ImageView imgView, int appid, String code){
		if(null!=mHeaderBitampCallback){
			mHeaderBitampCallback.display(imgView, appid, code);
		}else{
			imgView.setImageResource(R.drawable.app_91pp);//应用默认图像
		}
	}
}
