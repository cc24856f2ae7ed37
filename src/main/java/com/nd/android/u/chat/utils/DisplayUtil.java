/*
 * Converts pixel sizes to dip using a density scale passed in by the caller.
 */
package com.nd.android.u.chat.utils;

/**
 * 像素与dip换算
 */
public class DisplayUtil {
	/** px按屏幕密度scale换算成dip */
	public static int px2dip(int px, float scale) {
		// Adding 0.5 rounds the result: 100 px at scale 1.5 is 66.7, which gives 67.
		return (int) (px / scale + 0.5f);
	}
}
