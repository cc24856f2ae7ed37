/*
 * Holds one user's profile as a serializable bean, filled either by the JSON constructor or by
 * initUserBybindlistJson on an empty instance, then read and changed through plain accessors. The
 * two JSON paths read different key sets, so which fields are set depends on which path built the
 * object. getUnitid is the only accessor with logic: it fills a zero unit id from the global
 * system configuration and keeps it. getAge derives an age from the stored birthday string, and
 * toString dumps most fields for logging.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable
{   
   
	/**
	 * Codes for the three user kinds named in the comments beside them; no method in this class
	 * compares type against them.
	 */
	public static final int STAFF    = 1; // 员工
    public static final int STUDENT  = 2; // 学生
    public static final int PARENT   = 3; // 家长

	protected long uid;
	protected int uap_uid;
	protected String username;
	protected int type;
	protected String workid; // 工号/教师统计号
	protected String studentid; // 学号
	protected String duty; // 职务
	protected String mobilephone;
	protected String email;
	protected String unitcode;
	
	protected String unitname;
	protected String unitshortname;
	
	protected String nickname;
	protected String joindate;
	protected String telephone; // 公司电话
	protected String signature;
	protected int sysavatar;
	protected int isadmin;
	protected long updatetime;
	protected int unitid;
	protected int isactive;  
    
    /**
     * Starts at 1 rather than 0 and neither JSON path sets it, so an object built here accepts
     * group messages until setReceivegroupmsg changes it.
     */
    protected int receivegroupmsg = 1;//是否接受群信息，默认接受
    
	/**
	 * These empty-string defaults survive only with the no-argument constructor or
	 * initUserBybindlistJson; the JSON constructor overwrites both with whatever JSONObjecthelper
	 * returns.
	 */
	protected String gender="";
	protected String birthday="";
	protected String blood;   // 血型
	protected String site; // 个人主页
	protected int    isgetall;
	protected int    unittype;
	
	protected String description;
	protected String fax; // 传真
	protected String addr; // 住址
	protected String postcode; // 邮编
	
	/**
	 * Set only through its setter; neither JSON path reads it.
	 */
	protected long friend_updatetime;
	
	protected int   isgetextinfo;
	protected int deporcassid;
	
	/**
	 * Leaves every field at its default so the object can be filled by setters or by
	 * initUserBybindlistJson.
	 */
	public UserInfo()
	{
		
	}
	
	/**
	 * Reads identity, contact, unit and profile keys from a JSON object; unittype, isadmin,
	 * unitcode and the extended fields such as blood, site, fax, addr and postcode are not read
	 * and stay at their Java defaults.
	 */
	public UserInfo(JSONObject json)
	{   
		uid        = JSONObjecthelper.getLong(json, "uid");
        uap_uid     = JSONObjecthelper.getInt(json, "uap_uid");
        nickname    = JSONObjecthelper.getString(json, "nickname");
        joindate    = JSONObjecthelper.getString(json, "joindate");
        telephone   = JSONObjecthelper.getString(json, "telephone");
        // Only signature goes through getFilterString; every other string key in this constructor
        // uses getString.
        signature   = JSONObjecthelper.getFilterString(json, "signature");
        updatetime  = JSONObjecthelper.getLong(json, "updatetime");
        isactive    = JSONObjecthelper.getInt(json, "isactive");
        sysavatar   = JSONObjecthelper.getInt(json, "sysavatar");
        username    = JSONObjecthelper.getString(json, "username");
        
        type        = JSONObjecthelper.getInt(json, "type");
        workid      = JSONObjecthelper.getString(json, "workid");
        duty        = JSONObjecthelper.getString(json, "duty");
        mobilephone = JSONObjecthelper.getString(json, "mobilephone");
        email       = JSONObjecthelper.getString(json, "email");
        unitid      = JSONObjecthelper.getInt(json, "unitid");
        unitname    = JSONObjecthelper.getString(json, "unitname");
        unitshortname = JSONObjecthelper.getString(json, "unitshortname");
        
        studentid   = JSONObjecthelper.getString(json, "studentid");
        
        gender   = JSONObjecthelper.getString(json, "gender");
        birthday   = JSONObjecthelper.getString(json, "birthday");
	}
	
	/**
	 * Overwrites only the keys listed, so on an instance that already holds data the old nickname,
	 * signature, birthday and the rest are kept; unlike the constructor it reads unittype but not
	 * uap_uid, nickname or updatetime.
	 */
	public void initUserBybindlistJson(JSONObject json)
	{   
		uid         = JSONObjecthelper.getLong(json, "uid"); //当前搜索的用户
        username    = JSONObjecthelper.getString(json, "username");
        
        type        = JSONObjecthelper.getInt(json, "type");
        workid      = JSONObjecthelper.getString(json, "workid");
        studentid   = JSONObjecthelper.getString(json, "studentid");
        duty        = JSONObjecthelper.getString(json, "duty");
        mobilephone = JSONObjecthelper.getString(json, "mobilephone");
        email       = JSONObjecthelper.getString(json, "email");
        
        sysavatar   = JSONObjecthelper.getInt(json, "sysavatar");
        unitid      = JSONObjecthelper.getInt(json, "unitid");
        unitname    = JSONObjecthelper.getString(json, "unitname");
        unittype    = JSONObjecthelper.getInt(json, "unittype");
        
	}
	
	

	/**
	 * Builds a key=value dump where each pair carries a leading space, so the result starts with a
	 * blank and null strings print as null; unitcode, unitshortname, isadmin, receivegroupmsg and
	 * deporcassid are left out.
	 */
	@Override
	public String toString()
	{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(" uid=" + uid);
		strbuf.append(" uap_uid=" + uap_uid);
		strbuf.append(" nickname="    + nickname);
		strbuf.append(" joindate=" + joindate);
		strbuf.append(" telephone=" + telephone);
		strbuf.append(" signature=" + signature);
		strbuf.append(" updatetime=" + updatetime);
		strbuf.append(" isactive=" + isactive);
		strbuf.append(" sysavatar=" + sysavatar);
		strbuf.append(" username=" + username);
		
		strbuf.append(" type=" + type);
		strbuf.append(" workid=" + workid);
		strbuf.append(" duty=" + duty);
		strbuf.append(" mobilephone=" + mobilephone);
		strbuf.append(" email=" + email);
		// Prints the raw field, so before any getUnitid call a zero unit id shows as 0 even when
		// the configuration would supply one.
		strbuf.append(" unitid=" + unitid);
		strbuf.append(" unitname=" + unitname);
		strbuf.append(" studentid=" + studentid);
		
		strbuf.append(" gender=" + gender);
		strbuf.append(" birthday=" + birthday);
		
		strbuf.append(" blood=" + blood);
		strbuf.append(" site=" + site);
		strbuf.append(" description=" + description);
		strbuf.append(" fax=" + fax);
		strbuf.append(" addr=" + addr);
		strbuf.append(" postcode=" + postcode);
		
		strbuf.append(" friend_updatetime=" + friend_updatetime);
		
		strbuf.append(" unittype=" + unittype);
		strbuf.append(" isgetall=" + isgetall);
		strbuf.append(" isgetextinfo=" + isgetextinfo);
		
		return strbuf.toString();
	}
	
	

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getWorkid()
	{
		return workid;
	}

	public void setWorkid(String workid)
	{
		this.workid = workid;
	}

	public String getStudentid()
	{
		return studentid;
	}


	public void setStudentid(String studentid)
	{
		this.studentid = studentid;
	}


	public String getDuty()
	{
		return duty;
	}

	public void setDuty(String duty)
	{
		this.duty = duty;
	}

	public String getMobilephone()
	{
		return mobilephone;
	}

	public String getUnitshortname() {
		return unitshortname;
	}

	public void setUnitshortname(String unitshortname) {
		this.unitshortname = unitshortname;
	}
	
	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public void setMobilephone(String mobilephone)
	{
		this.mobilephone = mobilephone;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public int getUap_uid() {
		return uap_uid;
	}

	public void setUap_uid(int uap_uid) {
		this.uap_uid = uap_uid;
	}

	public String getNickname()
	{
		return nickname;
	}


	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}




	public String getJoindate()
	{
		return joindate;
	}

	
	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public String getSite() {
		return site;
	}
	
	public int  getIsgetall()
	{
		return isgetall;
	}

	public void setIsgetall(int isgetall)
	{
		this.isgetall = isgetall;
	}

	public int getUnittype()
	{
		return unittype;
	}

	public void setUnittype(int unittype)
	{
		this.unittype = unittype;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPostcode() {
		return postcode;
	}


	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}


	public void setJoindate(String joindate)
	{
		this.joindate = joindate;
	}

	public String getTelephone()
	{
		return telephone;
	}

	public void setTelephone(String telephone)
	{
		this.telephone = telephone;
	}

	public String getSignature()
	{
		return signature;
	}


	public void setSignature(String signature)
	{
		this.signature = signature;
	}


	public long getUpdatetime()
	{
		return updatetime;
	}

	public void setUpdatetime(long updatetime)
	{
		this.updatetime = updatetime;
	}

	public int getIsactive()
	{
		return isactive;
	}

	public void setIsactive(int isactive)
	{
		this.isactive = isactive;
	}



	public int getSysavatar()
	{
		return sysavatar;
	}

	public void setSysavatar(int sysavatar)
	{
		this.sysavatar = sysavatar;
	}
	
	/**
	 * Lazily fills a zero unit id: when unitid is 0 and the global system configuration exists,
	 * the configured unit id is stored into the field and returned. Example: unitid 0 with a
	 * configured id of 5 returns 5, and later calls return 5 straight from the field; a nonzero id
	 * such as 8 is returned unchanged. If the configured id is itself 0, every call checks the
	 * configuration again.
	 */
	public int getUnitid()
	{ 
		if(unitid ==0 && GlobalVariable.getInstance().getSysconfiguration() != null)
		    unitid = GlobalVariable.getInstance().getSysconfiguration().getOapUnitId();
		return unitid;
	}

	public void setUnitid(int unitid)
	{
		this.unitid = unitid;
	}

	public String getUnitname()
	{
		return unitname;
	}

	public void setUnitname(String unitname)
	{
		this.unitname = unitname;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getFriend_updatetime() {
		return friend_updatetime;
	}

	public void setFriend_updatetime(long friendUpdatetime) {
		friend_updatetime = friendUpdatetime;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}


	public int getIsgetextinfo() {
		return isgetextinfo;
	}
	
	
	
	public void setIsgetextinfo(int isgetextinfo) {
		this.isgetextinfo = isgetextinfo;
	}
	
	public int getReceivegroupmsg()
	{
		return receivegroupmsg;
	}
	public void setReceivegroupmsg(int receivegroupmsg)
	{
		this.receivegroupmsg = receivegroupmsg;
	}

	public int getDeporcassid()
	{
		return deporcassid;
	}

	public void setDeporcassid(int deporcassid)
	{
		this.deporcassid = deporcassid;
	}
    
	/**
	 * 根据生日计算年龄
	 */
	public String getAge() {
		// Passes the raw birthday string to Utils.getAgeByBirthday; it is the empty string unless
		// a JSON path or setBirthday replaced it.
		return Utils.getAgeByBirthday(birthday);
	}
}
