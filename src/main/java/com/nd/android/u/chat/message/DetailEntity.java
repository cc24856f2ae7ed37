/*
 * Holds one chat row: the ImsMessage, which side sent it, a generated id, a send-failure flag, and
 * three public download flags that callers set directly. getDate reads the date from the held
 * message, so setMsg must come before it; showType has no setter and stays 0.
 */
package com.nd.android.u.chat.message;

import java.util.Date;

/**
 * 聊天列表中的一行：消息、谁说的(0 对方，1 自己)、发送状态及下载状态
 */
public class DetailEntity {

	private ImsMessage msg;
	private int whoSay;
	private String generateId;
	/** false 表示发送失败 */
	private boolean msgState = true;
	/** 行的显示方式，聊天行为 0 */
	private int showType;
	public boolean isDown;
	public boolean isDownloading;
	public boolean isDownloadFail;

	public ImsMessage getMsg() {
		return msg;
	}

	public void setMsg(ImsMessage msg) {
		this.msg = msg;
	}

	public int getWhoSay() {
		return whoSay;
	}

	public void setWhoSay(int whoSay) {
		this.whoSay = whoSay;
	}

	public String getGenerateId() {
		return generateId;
	}

	public void setGenerateId(String generateId) {
		this.generateId = generateId;
	}

	public boolean isMsgState() {
		return msgState;
	}

	public void setMsgState(boolean msgState) {
		this.msgState = msgState;
	}

	public Date getDate() {
		return msg.getMsgDate();
	}

	public int getShowType() {
		return showType;
	}
}
