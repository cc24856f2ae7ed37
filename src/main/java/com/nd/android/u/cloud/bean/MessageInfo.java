/*
 * Holds one group-sent message record: local id, text, sender uid, send time, recipients and
 * delivery tallies, plus a selection flag for the UI. initValueByJson fills only the counts and
 * the reply status from a server response and marks the record read. Every other field is filled
 * through setters.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class MessageInfo implements Serializable{
	private String smsid;
	private int id=0;// 本地数据id
	private String msg;
	private long selfuid;//用户本人uid
	private Date time;// 群发的时间
	private int msgtype = 0;
	private String sendtoname;// 发送给谁
	private int sucnum;// 成功数
	private int failednum;// 失败数
	private int receiveradmit;//看是否是全员信息 1是; 0不是
	private String receiverids;
	private int isRead;
	private int replynum;//0未回复     1部分回复      2全回复
	private int issuccess;//1是成功 2是失败
	/**
	 * Not read from JSON; only setCheck changes it.
	 */
	private boolean isCheck;
	
	/**
	 * Read separately from sucnum and failednum and not derived from them, so the three need not
	 * add up.
	 */
	private int totalnum;// 总数

	/**
	 * Only total, success, failed and status are read; msg, time, ids and recipients keep their
	 * current values. isRead is set to 1 whatever the JSON contains.
	 */
	public void initValueByJson(JSONObject jobject){
		isRead = 1;
		totalnum = JSONObjecthelper.getInt(jobject, "total");
		sucnum = JSONObjecthelper.getInt(jobject, "success");
		failednum = JSONObjecthelper.getInt(jobject, "failed");
		// The "status" value goes into replynum, the 0/1/2 reply state, not into issuccess.
		replynum =  JSONObjecthelper.getInt(jobject, "status");
	}
	
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getSucnum() {
		return sucnum;
	}

	public void setSucnum(int sucnum) {
		this.sucnum = sucnum;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public String getSendtoname() {
		return sendtoname;
	}

	public void setSendtoname(String sendtoname) {
		this.sendtoname = sendtoname;
	}

	public int getReceiveradmit() {
		return receiveradmit;
	}

	public void setReceiveradmit(int receiveradmit) {
		this.receiveradmit = receiveradmit;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSelfuid() {
		return selfuid;
	}

	public void setSelfuid(long selfuid) {
		this.selfuid = selfuid;
	}

	public int getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getReceiver_ids() {
		return receiverids;
	}

	/**
	 * The recipient id string is stored as given; nothing here parses or splits it.
	 */
	public void setReceiver_ids(String receiver_ids) {
		this.receiverids = receiver_ids;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getSmsid() {
		return smsid;
	}

	public void setSmsid(String smsid) {
		this.smsid = smsid;
	}

	public int getFailednum() {
		return failednum;
	}

	public void setFailednum(int failednum) {
		this.failednum = failednum;
	}

	public int getReplynum() {
		return replynum;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	
	
}
