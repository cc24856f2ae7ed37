/*
 * Extends UserInfo with a tag flag and with helpers that refresh a user from another BindUser or
 * from JSON, then persist it through the DAO. updateUser copies identity and contact fields from
 * another instance. setJsonObject fills profile details from one JSON object, and
 * setJsonUpdatetime fills timestamps from another. save writes only when both uid and unitid are
 * non-zero.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class BindUser extends UserInfo implements Serializable{
    /**
     * 是否在结构里面出现
     */
    private boolean tag;
    public BindUser() {
        super();
    }
    public BindUser(JSONObject obj) {
        super(obj);
    }
    
    /**
     * Copies field by field from bind onto this object; fields not listed here, such as blood,
     * site, fax or friend_updatetime, keep their current values.
     */
    public void updateUser(BindUser bind){
    	this.uid			= bind.getUid();
    	this.uap_uid		= bind.getUap_uid();
    	this.nickname		= bind.getNickname();
    	this.joindate		= bind.getJoindate();
    	this.gender			= bind.gender;
    	this.telephone		= bind.getTelephone();
    	this.signature		= bind.getSignature();
        this.updatetime		= bind.getUpdatetime();
        this.isactive		= bind.getIsactive();
        this.sysavatar		= bind.getSysavatar();
        this.username		= bind.getUsername();
    	this.type			= bind.getType();
    	this.workid			= bind.getWorkid();
    	this.duty			= bind.getDuty();
    	this.mobilephone	= bind.getMobilephone();
    	this.birthday		= bind.getBirthday();
    	this.email			= bind.getEmail();
    	this.unitid			= bind.getUnitid();
        // this.type was just taken from bind, so the check uses the incoming type: a PARENT user
        // keeps its existing unitname.
        if(this.type!=UserInfo.PARENT)
    		this.unitname		= bind.getUnitname();
    	this.studentid		= bind.getStudentid();
    }

    public void setJsonObject(JSONObject jobj) {
        gender = JSONObjecthelper.getString(jobj, "gender");
        birthday = JSONObjecthelper.getString(jobj, "birthday");
        blood = JSONObjecthelper.getString(jobj, "blood");
        site = JSONObjecthelper.getString(jobj, "site");
        description = JSONObjecthelper.getString(jobj, "description");
        
        fax = JSONObjecthelper.getString(jobj, "fax");
        addr = JSONObjecthelper.getString(jobj, "addr");
        postcode = JSONObjecthelper.getString(jobj, "postcode");
        
    }
    
    public void setJsonUpdatetime(JSONObject updatetime) {
        // Both timestamps are read from the same JSON object.
        this.updatetime = JSONObjecthelper.getLong(updatetime, "updatetime");
        this.friend_updatetime = JSONObjecthelper.getLong(updatetime, "friend_updatetime");
    }


    /**
     * 是否在结构里面出现
     * @return
     */
    public boolean isTag() {
        return tag;
    }
    /**
     *
     * @param tag
     */
    public void setTag(boolean tag) {
        this.tag = tag;
    }
    public void save(){
		// If either id is 0 the method returns without writing and without reporting that nothing
		// was saved.
		if (uid != 0 && unitid != 0) {
			DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(this);
		}
	}
}
