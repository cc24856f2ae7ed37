/*
 * Builds passport requests against the OAP service base URL and sends them through the inherited
 * oapApi client: password or ticket login, logout, session checks, current-user lookup and user
 * switching. Each method puts together a JSON body or a query string, posts or gets it, and most
 * return the reply as a JSON object. getUserInfoByCheck also stores the session id on the shared
 * client before its request, so later calls on the same object carry that sid.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.Configuration;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.Response;
import com.nd.android.u.http.ResponseException;
import com.nd.rj.common.login.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OapPassportSupportCom extends OapSupportCom {
	
	private static final String TAG = "OapPassportSupportCom";
	
	private static final String LOGINURL 		= "/passport/login";
	private static final String lOGINTICKETURL  = "/passport/loginticket";
	private static final String LOGOUTURL 		= "/passport/logout";
	private static final String CURRENTUSER		= "/passport/currentuser";
	private static final String CHANGEUSER     = "/passport/changeuser";
	private static final String CHECKURL 		= "/passport/check";
	/**
	 * Sent unchanged as the platform field by both login overloads.
	 */
	private final int PLATFORM = 30;
	
	/**
	 * 登陆.
	 */
    public JSONObject doLogin(String account,String password,String blowfish,int flag,int unitid,long uid)
    		throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
    	

    	String url = OapConfiguration.getOAPServiceUrl() + LOGINURL;
    	
    	JSONObject json = new JSONObject();
    	
    	json.put("account", account);
    	json.put("password", password);
    	json.put("blowfish", blowfish);
    	
    	// A flag of -1 means no flag; any other value, 0 included, is sent.
    	if (flag != -1)
    		json.put("flag", flag);
    	
    	// unitid and uid are optional: -1 or 0 leaves each out of the body, so a login with unitid
    	// 0 and uid 7 sends only uid 7.
    	if (unitid != -1 && unitid != 0)
    		json.put("unitid", unitid);
    	
    	if (uid	!= -1 && uid != 0)
    		json.put("uid", uid);

    	json.put("appid", Configuration.MYAPPID);
    	json.put("platform", PLATFORM);
    	Response response = oapApi.post(url, json);
    	return response.asJSONObject();
    }
    
    
    /**
     * Ticket login with the same optional-field rules as the password login, but it posts ticket
     * and blowfish instead of account and password, and goes to the loginticket path.
     */
    public JSONObject doLogin(String blowfish,String ticket,int flag,int unitid,long uid)
    		throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
    	String url = OapConfiguration.getOAPServiceUrl() + lOGINTICKETURL;
    	
    	JSONObject json = new JSONObject();
    	
    	json.put("ticket", ticket);
    	json.put("blowfish", blowfish);
    	
    	if (flag != -1)
    		json.put("flag", flag);
    	
    	if (unitid != -1 && unitid	!= 0)
    		json.put("unitid", unitid);
    	
    	if (uid != -1 && uid != 0)
    		json.put("uid", uid);
    	json.put("appid", Configuration.MYAPPID);
    	json.put("platform", PLATFORM);
    	
    	return this.oapApi.post(url, json).asJSONObject();
    }
    
    /**
     * 注销.
     */
	public boolean doLogout() throws HttpAuthException, HttpServerException, HttpException {

		String url =  OapConfiguration.getOAPServiceUrl() +  LOGOUTURL;

		// No body is sent and the reply is not read, so a true result only means no exception was
		// thrown.
		oapApi.post(url, null);

		return true;
	}
	
	public boolean doCheck(String uap_sid) throws JSONException, HttpAuthException, HttpServerException, HttpException {

		String url =  OapConfiguration.getOAPServiceUrl() +  CHECKURL;
		
		JSONObject json = new JSONObject();
		json.put("uap_sid", uap_sid);
		
		// The reply is dropped; a failed check shows up only as one of the declared exceptions,
		// otherwise the method returns true.
		oapApi.post(url, json);

		return true;
	}
	
	public UserInfo getUserInfoByCheck(String uap_sid) throws JSONException, HttpAuthException, HttpServerException, HttpException
	{
		// The sid is set on the shared client first, so this request and any later one from this
		// object carry it.
		oapApi.setSid(uap_sid);
		String url =  OapConfiguration.getOAPServiceUrl() +  CHECKURL;
		JSONObject json = new JSONObject();
		json.put("uap_sid", uap_sid);
		
		JSONObject  returnJson = oapApi.post(url, json).asJSONObject();
		
		UserInfo userInfo = null;
    	// A null body gives a null UserInfo. uid fills OapUid and uap_uid
    	// fills UapUid.
    	if (returnJson != null){
    		userInfo = new UserInfo();
    		userInfo.setOapUid(JSONObjecthelper.getLong(returnJson, "uid"));
    		userInfo.setUapUid(JSONObjecthelper.getLong(returnJson, "uap_uid"));
    		userInfo.setOapUnitId(JSONObjecthelper.getInt(returnJson, "unitid"));
    		// The session id comes from the argument, not from the response.
    		userInfo.setSessionId(uap_sid);
    	}
    	return userInfo;
	}

    /**
     * 获取当前用户信息.
     */
    public JSONObject doQueryCurrentUser() throws HttpAuthException, ResponseException, HttpServerException, HttpException {

	   	String url = OapConfiguration.getOAPServiceUrl() +  CURRENTUSER;
    	// getadmin=1 is always appended, and it is the only query parameter.
    	url = url + "?getadmin=1";
    	return oapApi.get(url).asJSONObject();
    }
    
    /**
     * 切换用户.
     */
    public JSONObject doChangeUser(String unitid,long uid) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
    	 String url =  OapConfiguration.getOAPServiceUrl() +  CHANGEUSER;
 		
 		 JSONObject json = new JSONObject();
 		 json.put("unitid", unitid);
 		 
 		 // Here only 0 leaves uid out, so -1 is sent as is; unitid is always sent, as a string.
 		 if(uid != 0)
 			 json.put("uid", uid);
 		 return oapApi.post(url, json).asJSONObject(); 
    }
   
}
