/*
 * Records one flower gift: recipient tuid, giver fuid, a timestamp and a count. The JSON
 * constructor fills these fields and stamps uid with the logged-in user from GlobalVariable.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;

import org.json.JSONObject;

public class Flower {
	
	public long 	tuid;	/*被赠送的用户ID,即， 自己  */
	public long	fuid;	/*赠送花的用户ID*/
	public long 	updatetime;/*增加花的时间*/
	public int 	count;	/*增加花的个数*/
	public long 	uid;
	
	public long getTuid() {
		return tuid;
	}
	public void setTuid(long tuid) {
		this.tuid = tuid;
	}
	public long getFuid() {
		return fuid;
	}
	public void setFuid(long fuid) {
		this.fuid = fuid;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public Flower() {
		super();
	}
	
	public Flower(JSONObject obj) {
        super();
        // A null obj leaves every field at 0, uid included.
        if(obj != null) {
        	tuid = JSONObjecthelper.getLong(obj, "tuid");
        	fuid = JSONObjecthelper.getLong(obj, "fuid");
        	// The time is read from the key "dateline", not from "updatetime".
        	updatetime = JSONObjecthelper.getLong(obj, "dateline");
        	count = JSONObjecthelper.getInt(obj, "count");
        	// uid does not come from the JSON; it is the global current user at parse time, which
        	// ties the record to whoever is logged in.
        	uid = GlobalVariable.getInstance().getUid();
        }
	}
}
