/*
 * Receives the outcome of one image request: started, downloaded, already present, failed or
 * cancelled.
 */
package com.nd.android.u.image.asyncImageView;

/**
 * 图片请求各阶段的事件
 */
public interface ImageRequest {
	public void onImageDownStart();

	public void onImageDownSucc(ImageObject object);

	public void onImageExist(ImageObject object);

	public void onImageDownFail();

	public void onImageDownCancel();
}
