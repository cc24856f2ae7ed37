package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One visit record read from JSON.
 */
public class VisitorInfo implements Serializable {

	private long fid;
	private long dateline;
	private long tuid;
	 
	/**
	 * @return the fid
	 */
	public long getFid() {
		return fid;
	}

	/**
	 * @param fid the fid to set
	 */
	public void setFid(long fid) {
		this.fid = fid;
	}

	/**
	 * @return the dateline
	 */
	public long getDateline() {
		return dateline;
	}

	/**
	 * @param dateline the dateline to set
	 */
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	/**
	 * @return the tuid
	 */
	public long getTuid() {
		return tuid;
	}

	/**
	 * @param tuid the tuid to set
	 */
	public void setTuid(long tuid) {
		this.tuid = tuid;
	}

	/**
	 * Overwrites all three fields from the given JSON object.
	 */
	public void setJson(JSONObject json) {
		
		this.tuid = JSONObjecthelper.getLong(json, "tuid");
		// The JSON key is "fuid", while the field is named fid.
		this.fid = JSONObjecthelper.getLong(json, "fuid");
		this.dateline = JSONObjecthelper.getLong(json, "dateline");
	}
}
