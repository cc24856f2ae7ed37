/*
 * Holds display and resource-image helpers, plus the callback interface used by the confirmation
 * dialogs in Utils.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageUtil {

	/**
	 * 确认框（Utils.showAlertDialog）的按钮回调
	 */
	public interface DoDialogListener {
		void onPositiveClick(DialogInterface dialog, int which);

		void onNegativeClick(DialogInterface dialog, int which);
	}

	/**
	 * The metrics are those of the context's resources, so a configuration change shows up in
	 * them.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 资源图片，按屏幕密度缩放
	 */
	public static Bitmap getZoomBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
