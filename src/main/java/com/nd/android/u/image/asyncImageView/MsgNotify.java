package com.nd.android.u.image.asyncImageView;

/**
 * 图片下载的完成通知（在下载线程中回调）
 */
public interface MsgNotify {
	/**
	 * 下载进度
	 * 
	 * @param total 总长度
	 * @param current 已下载长度
	 */
	public void notify(int total, int current);

	public void notifySucc();

	public void notifyFail();

	public void notifyCancel();
}
