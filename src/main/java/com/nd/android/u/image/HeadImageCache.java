/*
 * Default bitmaps are decoded from drawables once, when the interface is initialized. The gray
 * default is derived from the default face. Implementers such as HeadImageManager inherit them as
 * constants.
 */
package com.nd.android.u.image;

import android.graphics.Bitmap;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.oap.sass.R;

public interface HeadImageCache {
	/**默认个人头像*/
	public static  Bitmap mDefaultBitmap = ImageManager.drawableToBitmap(R.drawable.face1);
	/**默认个人头像  灰色头像*/
	public static  Bitmap mDefaultGrayBitmap = ToGrayImageUtils.toGrayImage(mDefaultBitmap);
	/**默认应用icon*/
	public static  Bitmap mDefaultAppIcon =  ImageManager.drawableToBitmap(R.drawable.app_91pp);
	/**默认企言头像*/
	public static  Bitmap mDefaultUserShowBitmap =  ImageManager.drawableToBitmap(R.drawable.default_usershow_head);
	/**默认云相册  云相册封面*/
	public static  Bitmap mDefaultAlbummap =  ImageManager.drawableToBitmap(R.drawable.card_album_default);
}
