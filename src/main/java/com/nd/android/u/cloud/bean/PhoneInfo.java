/*
 * Holds one phone record as a plain serializable bean: a numeric id, two user ids (uid and
 * selfuid), a telephone number, a type code, and a start and end time, each read and written only
 * through its getter and setter. The start time is a Date while the end time is a raw long, so
 * callers must convert between the two themselves.
 */
package com.nd.android.u.cloud.bean;

import java.io.Serializable;
import java.util.Date;

public class PhoneInfo implements Serializable {
	private int id;

	private long uid;

	private long selfuid;

	private String telephonenum;

	private Date begintime;
	private long endtime;

	private int type;

	public PhoneInfo() {

	}

	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();

		return strbuf.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getTelephonenum() {
		return telephonenum;
	}

	public void setTelephonenum(String telephonenum) {
		this.telephonenum = telephonenum;
	}

	public Date getBegintime() {
		return this.begintime;
	}

	public void setBegintime(Date begintime) {
		this.begintime = begintime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSelfuid() {
		return selfuid;
	}

	public void setSelfuid(long selfuid) {
		this.selfuid = selfuid;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

}
