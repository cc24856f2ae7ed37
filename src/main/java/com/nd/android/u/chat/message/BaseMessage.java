/*
 * Serializable data holder for one message, shared by single and group chat. The type and
 * sender/receiver fields serve single chats, the group fields serve group chats, and isGroupMsg
 * says which set applies. AnalyMessageHelper uses isGroupMsg the same way to choose between type
 * and groupMsgType. Apart from isChatType, the class has only getters and setters.
 */
package com.nd.android.u.chat.message;

import java.io.Serializable;

/**
 * 消息的公共字段：单聊用 type/fromUid/toUid，群聊用 groupKey/groupType/groupMsgType
 */
public class BaseMessage implements Serializable {
	/**
	 * A fixed serial version keeps serialized messages readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	protected int type;
	/**
	 * fromUid, toUid and isGroupMsg are public as well as having accessors, so code can bypass the
	 * setters. Both routes change the same field.
	 */
	public long fromUid;
	public long toUid;
	/** 发送时间，单位秒 */
	private int time;
	protected String data;
	protected String groupKey;
	protected int groupType;
	protected int groupMsgType;
	/** 0 单聊，1 群聊 */
	public int isGroupMsg;
	/** 0 未读，1 已读 */
	private int isRead;
	private int appid;
	/**
	 * Starts as an empty string rather than null, so getCode returns "" until it is set.
	 */
	private String code = "";
	private int bussid;
	private long mulptid;
	private long ackid;
	private int approvalType;
	private int approvalResult;
	private String approvalStr;
	/** 视频邀请状态：0 请求，1 挂断 */
	private int videoMsgSataus;

	/**
	 * 聊天窗口显示的单聊消息：文本、语音、文件
	 */
	public boolean isChatType() {
		// Checks only type, not groupMsgType, so for a group message it reflects whatever type
		// holds. 0, 20480 and 20481 are the text, voice and file types that AnalyMessageHelper
		// summarises.
		return type == 0 || type == 20480 || type == 20481;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getGroupMsgType() {
		return groupMsgType;
	}

	public void setGroupMsgType(int groupMsgType) {
		this.groupMsgType = groupMsgType;
	}

	public int getIsGroupMsg() {
		return isGroupMsg;
	}

	public void setIsGroupMsg(int isGroupMsg) {
		this.isGroupMsg = isGroupMsg;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getBussid() {
		return bussid;
	}

	public void setBussid(int bussid) {
		this.bussid = bussid;
	}

	public long getMulptid() {
		return mulptid;
	}

	public void setMulptid(long mulptid) {
		this.mulptid = mulptid;
	}

	public long getAckid() {
		return ackid;
	}

	public void setAckid(long ackid) {
		this.ackid = ackid;
	}

	public int getApprovalType() {
		return approvalType;
	}

	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

	public int getApprovalResult() {
		return approvalResult;
	}

	public void setApprovalResult(int approvalResult) {
		this.approvalResult = approvalResult;
	}

	public String getApprovalStr() {
		return approvalStr;
	}

	public void setApprovalStr(String approvalStr) {
		this.approvalStr = approvalStr;
	}

	public int getVideoMsgSataus() {
		return videoMsgSataus;
	}

	public void setVideoMsgSataus(int videoMsgSataus) {
		this.videoMsgSataus = videoMsgSataus;
	}
}
