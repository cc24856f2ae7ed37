package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import org.json.JSONObject;

/**
 * Holds login credentials and the session values the server returns. The credentials constructor
 * leaves the session fields unset. The JSON constructor leaves account, password and blowfish
 * null.
 */
public class Passport {
	private  String account;
	private  String password;
    private String blowfish;
    private String ticket;
    private int unitid;
    private long uid;
    private int uap_uid;
    private String uap_sid;
    public Passport(){
    }
	public Passport(String account,String password){
		this.account = account;
		this.password = password;		
	}
	public Passport(JSONObject json){
		this.setLoginJson(json);
	}
    /**
     * Overwrites only the five server fields. account, password and blowfish keep their values, so
     * this can be applied to a passport built from credentials.
     */
    public void setLoginJson(JSONObject json){
    	uap_uid = JSONObjecthelper.getInt(json,"uap_uid");
    	uap_sid = JSONObjecthelper.getString(json,"uap_sid");
    	unitid = JSONObjecthelper.getInt(json,"unitid");
    	uid = JSONObjecthelper.getLong(json,"uid");
    	ticket = JSONObjecthelper.getString(json,"ticket");
    }
    /**
     * password and unitid are not printed; account, blowfish, ticket and the session ids are.
     */
    public String toString(){
    	StringBuffer strbuf = new StringBuffer();
    	strbuf.append(" account="+account);
    	strbuf.append(" blowfish="+blowfish);
    	strbuf.append(" ticket="+ticket);
    	strbuf.append(" uid="+uid);
    	strbuf.append(" uap_uid="+uap_uid);
    	strbuf.append(" uap_sid="+uap_sid);
    	return strbuf.toString();
    }
	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}
	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return the blowfish
	 */
	public String getBlowfish() {
		return blowfish;
	}
	/**
	 * @param blowfish the blowfish to set
	 */
	public void setBlowfish(String blowfish) {
		this.blowfish = blowfish;
	}
	/**
	 * @return the ticket
	 */
	public String getTicket() {
		return ticket;
	}
	/**
	 * @param ticket the ticket to set
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	/**
	 * @return the unitid
	 */
	public int getUnitid() {
		return unitid;
	}
	/**
	 * @param unitid the unitid to set
	 */
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}
	/**
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * @return the uap_uid
	 */
	public int getUap_uid() {
		return uap_uid;
	}
	/**
	 * @param uap_uid the uap_uid to set
	 */
	public void setUap_uid(int uap_uid) {
		this.uap_uid = uap_uid;
	}
	/**
	 * @return the uap_sid
	 */
	public String getUap_sid() {
		return uap_sid;
	}
	/**
	 * @param uap_sid the uap_sid to set
	 */
	public void setUap_sid(String uap_sid) {
		this.uap_sid = uap_sid;
	}
	
}
