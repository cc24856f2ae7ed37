/*
 * Contract for a callback that receives an int id and a data string through refresh.
 */
package com.nd.android.u.chat.image;

public interface ImageUploadCallback {
	public void refresh(int id, String data);
}
