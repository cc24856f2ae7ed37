/*
 * Holds the user's message and display preferences as int values, with getters and setters and no
 * logic of its own. New-message notification, popup reminder and background receiving default to
 * 1. Silent and light reminder default to 0, as do landscape mode and touch vibrate. The start and
 * end hours default to 8 and 23, with both minute values at 0, giving 8:00 and 23:00.
 */
package com.nd.android.u.cloud.bean;

public class CommonSettingConfig {
	//新消息提醒，默认是接收新消息；声音提醒，默认是不启用启用
	private int newmsg_notification = 1;
	private int silent = 0;
	//弹出提醒, 界面提示 在新通知来时优先弹出气泡信息;
	private int popup_reminder = 1;
	//在后台接收消息
	private int recmsg_background = 1;
	// 横竖屏模式
	private int landscape_mode;
	// 自动版本检查
	private int auto_version_ck = 1;
	// Message Not Receive Time 非接收时间段设置
	private int receivestart_hour = 8;
	/**
	 * Has no initializer, so it starts at 0; together with the hour above the default start is
	 * 8:00.
	 */
	private int receivestart_minute;
	private int receiveend_hour = 23;
	/**
	 * Also starts at 0, so the default end time is 23:00.
	 */
	private int receiveedn_minute;
	// 震动反馈
	private int touchVibrate;
	@SuppressWarnings("unused")
	private static final String TAG = "CommonSettingConfig";
	/**
	 * 熄屏提醒
	 */
	private int mLightReminder = 0;
	
	public int getReceivestart_hour() {
		return receivestart_hour;
	}
	/**
	 * Stores any int as given; hours and minutes are not range-checked in this class.
	 */
	public void setReceivestart_hour(int receivestart_hour) {
		this.receivestart_hour = receivestart_hour;
	}
	public int getReceivestart_minute() {
		return receivestart_minute;
	}
	public void setReceivestart_minute(int receivestart_minute) {
		this.receivestart_minute = receivestart_minute;
	}
	public int getReceiveend_hour() {
		return receiveend_hour;
	}
	public void setReceiveend_hour(int receiveend_hour) {
		this.receiveend_hour = receiveend_hour;
	}
	public int getReceiveedn_minute() {
		return receiveedn_minute;
	}
	public void setReceiveedn_minute(int receiveedn_minute) {
		this.receiveedn_minute = receiveedn_minute;
	}
	public int getSilent() {
		return silent;
	}
	public void setSilent(int silent) {
		this.silent = silent;
	}
	public int getTouchVibrate() {
		return touchVibrate;
	}
	public void setTouchVibrate(int touchVibrate) {
		this.touchVibrate = touchVibrate;
	}
	// 横竖屏模式
	public int getLandscape_mode() {
		return landscape_mode;
	}
	// 界面提示 在新通知来时优先弹出气泡信息;
	public int getPopup_reminder() {
		return popup_reminder;
	}
	public void setPopup_reminder(int popup_reminder) {
		this.popup_reminder = popup_reminder;
	}
	//在后台接收消息
	public int getRecmsg_background() {
		return recmsg_background;
	}
	public void setRecmsg_background(int recmsg_background) {
		this.recmsg_background = recmsg_background;
	}
	public void setLandscape_mode(int landscape_mode) {
		this.landscape_mode = landscape_mode;
	}
	public int getNewmsg_notification() {
		return newmsg_notification;
	}

	public void setNewmsg_notification(int newmsg_notification) {
		this.newmsg_notification = newmsg_notification;
	}
	
	/**
	 * 设置屏幕提醒
	 */
	public void setLightReminder(int remind) {
		// The value is stored unchecked; the getter's 0/1 meaning is not enforced.
		mLightReminder = remind;
	}
	
	/**
	 * 获取屏幕提醒的参数
	 * @return 0不提醒，1提醒
	 */
	public int getLightReminder() {
		return mLightReminder;
	}
}
