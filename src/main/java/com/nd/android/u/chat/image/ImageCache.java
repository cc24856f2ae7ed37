/*
 * Defines a contract for storing a bitmap under a URL or file path. It also holds three shared
 * bitmaps decoded from drawables when the interface is first initialized, so
 * ChatConfiguration.mContext must be set before then.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;

import com.nd.android.u.chat.R;

public abstract interface ImageCache
{
  public static final Bitmap mDefaultUploadBitmap = ImageManager.drawableToBitmap(R.drawable.start);
  public static final Bitmap mFailDefaultUploadBitmap = ImageManager.drawableToBitmap(R.drawable.failed);
  public static final Bitmap mDefaultBitmap = ImageManager.drawableToBitmap(R.drawable.face);

  public abstract void put(String urlOrPath, Bitmap data);
}
