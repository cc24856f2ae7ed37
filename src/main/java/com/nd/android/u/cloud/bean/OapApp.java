/*
 * Holds one application entry filled from two JSON sources: initValueByMenuJson sets the menu
 * fields and unpacks the cfg string, and initValueByVerJson sets the version and download fields.
 * The two initializers write disjoint fields, so they can run in either order, or only one of
 * them. Most fields are public as well as having getters and setters, so callers may write them
 * directly. isLocal becomes 1 only through initValueByMenuJson; res, hasnewver, typename and
 * displayType change only through setters or direct access.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.JSONObjecthelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OapApp 
{
	private long uid;			//uid
	/**
	 * 标识是否本地应用
	 */
	public int isLocal=0;
	public int appid;			//应用编号
	
	public int res = 0;
	
	public String code;			//应用代码(业务代码)
	public String name;			//应用名称
	public String menutype;		//跳转类型
	public String open_url;		//跳转url
	public String buss_url;		//后台api根目录
	public String packet_name;	//顶级包名
	public String product_code;	//产品代码
	public String target;	//跳转模式
	
	/**
	 * Raw config text as received; it is parsed inside initValueByMenuJson and only its "30"
	 * member is used.
	 */
	private String cfg;			//应用配置项
	/**
	 * Holds the parsed cfg object, then the member under key "30"; it stays a field between calls.
	 */
	private JSONObject temp = null;
	public int display;
	//apk
	public int ver;				//版本编号(版本号)
	public String vername;		//版本名称
	public String down_url;		//升级资源更新url
	public String md5;			//md5
	public String notes;		//升级日志
	
	private boolean hasnewver;
	
	public String typename;//类型名称

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	/**
	 * Writes the public displayType field declared just below, which starts false.
	 */
	public void setDisplayType(boolean type)
	{
		displayType = type;
	}
	public boolean displayType = false;
	
	/**
	 * uid is taken from GlobalVariable's instance at call time, not from the JSON. Key "url" feeds
	 * open_url and "bussurl" feeds buss_url; packet_name and product_code are set only when cfg
	 * holds a usable value.
	 */
	public void initValueByMenuJson(JSONObject jsonObject)
	{
		uid = GlobalVariable.getInstance().getUid();
		appid 		= JSONObjecthelper.getInt(jsonObject, "appid");
		code 		= JSONObjecthelper.getString(jsonObject, "code");
		name 		= JSONObjecthelper.getString(jsonObject, "name");
		menutype 	= JSONObjecthelper.getString(jsonObject, "menutype");
		open_url 	= JSONObjecthelper.getString(jsonObject, "url");
		buss_url 	= JSONObjecthelper.getString(jsonObject, "bussurl");
		cfg			= JSONObjecthelper.getString(jsonObject, "cfg");
		// cfg is parsed only when it is non-null, non-empty and not the literal text "null";
		// otherwise packet_name and product_code keep whatever they held before.
		if(cfg != null && !"".equals(cfg) && !cfg.equals("null"))
		{
			// A JSONException from parsing is printed and swallowed, so a malformed cfg does not
			// stop the method and target, display and isLocal are still filled.
			try {
				temp = new JSONObject(cfg);
				temp = JSONObjecthelper.getJSONObject(temp, "30");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The two package fields are read only when temp is non-null after the "30" lookup.
			if(temp!=null)
			{
				packet_name = JSONObjecthelper.getString(temp, "packet_name");
				product_code = JSONObjecthelper.getString(temp, "product_code");
			}
		}
		target 		= JSONObjecthelper.getString(jsonObject, "target");
		display 	= JSONObjecthelper.getInt(jsonObject,"display");
		// Marks the entry as local once menu data has been loaded; the field starts at 0.
		isLocal		= 1;
	}
	
	public int getDisplay()
	{
		return display;
	}
	
	public void setDisplay(int display)
	{
		this.display = display;
	}
	
	/**
	 * Key "url" here fills down_url, whereas in the menu JSON the same key fills open_url; uid and
	 * isLocal are left unchanged.
	 */
	public void initValueByVerJson(JSONObject jsonObject){
		ver 		= JSONObjecthelper.getInt(jsonObject, "ver");
		vername 	= JSONObjecthelper.getString(jsonObject, "vername");
		down_url 	= JSONObjecthelper.getString(jsonObject, "url");
		md5 		= JSONObjecthelper.getString(jsonObject, "md5");
		notes 		= JSONObjecthelper.getString(jsonObject, "notes");
	}
	

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}
	public int getRes() {
		return res;
	}
	
	public void setRes(int res)
	{
		this.res = res;
	}
	

	public int getIsLocal() {
		return isLocal;
	}
	
	public void setIsLocal(int isLocal)
	{
		this.isLocal = isLocal;
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public String getOpen_url() {
		return open_url;
	}

	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}

	public String getBuss_url() {
		return buss_url;
	}

	public void setBuss_url(String buss_url) {
		this.buss_url = buss_url;
	}

	public String getPacket_name() {
		return packet_name;
	}

	public void setPacket_name(String packet_name) {
		this.packet_name = packet_name;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getVername() {
		return vername;
	}

	public void setVername(String vername) {
		this.vername = vername;
	}

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public boolean isHasnewver() {
		return hasnewver;
	}

	public void setHasnewver(boolean hasnewver) {
		this.hasnewver = hasnewver;
	}

	/**
	 * Leaves out isLocal, res, display, typename, cfg and hasnewver.
	 */
	@Override
	public String toString() {
		return "OapApp [uid=" + uid + ", appid=" + appid + ", code=" + code + ", name=" + name + ", menutype="
				+ menutype + ", open_url=" + open_url + ", buss_url=" + buss_url + ", packet_name=" + packet_name
				+ ", product_code=" + product_code + ", target=" + target + ", ver=" + ver + ", vername=" + vername
				+ ", down_url=" + down_url + ", md5=" + md5 + ", notes=" + notes + "]";
	}
}
