/*
 * Base for image managers: it keeps the Context used for storage paths and leaves the mapping from
 * a name to an SD card or internal path to subclasses. It also offers a helper that decodes
 * drawable resources and a PNG writer that saves to the subclass's SD path.
 */
package com.nd.android.u.chat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nd.android.u.chat.ChatConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ImageManagerSupport {
	
	private static final String TAG = "ImageManagerSupport";
	protected Context mContext;
	
	public ImageManagerSupport(Context context) {
		this.mContext = context;
	}
	
	protected abstract String getSdCardFile(String filename);
	protected abstract String getPhoneFile(String filename);
	

	
	/**
	 * 从res的drawable目录下获取一张图片
	 * @param resId
	 * @return
	 */
	public static Bitmap drawableToBitmap(int resId){
		// Uses the static ChatConfiguration.mContext rather than mContext, so that field must be
		// set first. On OutOfMemoryError it returns ImageCache.mDefaultBitmap.
		try {
			return BitmapFactory.decodeResource(ChatConfiguration.mContext.getResources(), resId);
		} catch (OutOfMemoryError e) {
			System.gc();
			return ImageCache.mDefaultBitmap;
		}
	}
	
	public void setContext(Context c){
		mContext = c;
	}
	
	public boolean writeFile(String filename, Bitmap bitmap, int quality) {
		boolean success = false;
		if (bitmap == null) {
			Log.w(TAG, "Can't write file. Bitmap is null.");
		} else {
			BufferedOutputStream os = null;
			try {
				String f = getSdCardFile(filename);
				File file = new File(f);
				if(!file.exists()){
					file.createNewFile();
				}

				os = new BufferedOutputStream(new FileOutputStream(file));
				// PNG is lossless, so the encoder ignores quality; success mirrors compress.
				success = bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);

			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				if (os != null) {
					try {
						// The nested try lets close still run when flush fails.
						try {
							os.flush();
						} finally {
							os.close();
						}
					} catch (IOException e) {
						Log.e(TAG, "Could not close file.");
					}
				}
			}
		}

		return success;
	}

	
}
