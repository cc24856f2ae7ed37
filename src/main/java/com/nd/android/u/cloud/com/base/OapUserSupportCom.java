/*
 * Builds request URLs for the user endpoints of the OAP service and sends them through the
 * inherited oapApi client. Each method joins OapConfiguration.getOAPServiceUrl() with one path
 * constant and optional query parameters, then issues a GET, or a POST for modifications, and
 * returns the parsed JSON. Errors from the HTTP layer are not caught here; they reach the caller
 * as the declared exceptions.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONArray;
import org.json.JSONObject;

public class OapUserSupportCom extends OapSupportCom  {
	
	/**
	 * Paths appended to the service base URL; each one is used by exactly one method below.
	 */
	private static final String USERLISTURL 		   = "/user/list";
	private static final String USERLISTINFOURL		   = "/user/listinfo";
	private static final String USERINFOURL 		   = "/user/info";
	private static final String USERINFOEXTURL	   	   = "/user/infoext";
	private static final String USERMODIFYURL  		   = "/user/modi";
	private static final String USERSEARCH			   = "/user/search";
	private static final String USERINFOUPDATEURL	   = "/user/infoupdate";
	
	public JSONObject getSupportUserList(int unitid) throws HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + USERLISTURL;
		// -1 means no unit filter: unitid 5 gives .../user/list?unitid=5, while -1 leaves the
		// query string off entirely.
		if(unitid!=-1){
			url = url+"?unitid="+unitid;
		}
		JSONObject json =oapApi.get(url).asJSONObject();
		return  json;
	}
	
	public JSONObject getSupportUserListInfo(String uids) throws HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		// uids is appended as given, without encodeParam, so the caller must pass it already in
		// query-ready form.
		String url = OapConfiguration.getOAPServiceUrl() + USERLISTINFOURL+"?uid="+uids;
		JSONObject json =oapApi.get(url).asJSONObject();
		return json;
	}
	
	public JSONObject getSupportUserInfo(long uid) throws HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + USERINFOURL+"?uid="+uid;
		JSONObject json =oapApi.get(url).asJSONObject();
		return  json;
	}

	public JSONArray getSupportUserInfoExt(long uid) throws HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + USERINFOEXTURL+"?uid="+uid;
		// The response is parsed as an array, unlike the other GETs here, which parse an object.
		JSONArray jsonArray =oapApi.get(url).asJSONArray();
		return  jsonArray;
	}
	
	public JSONObject getUserInfoUpdate() throws HttpAuthException,
			ResponseException, HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + USERINFOUPDATEURL;
		JSONObject json =oapApi.get(url).asJSONObject();
		return json;
	}	 
	
	public boolean modifyUser(JSONObject json) throws HttpAuthException,
			 HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + USERMODIFYURL;
		// The response body is not read; true is returned whenever post returns without throwing,
		// so failures show up only as exceptions.
		oapApi.post(url, json);
		return true;
	}
	
	public JSONObject searchSupportUser(String username,String workid,String studentid,String mobilephone,String email) throws HttpAuthException,
		ResponseException, HttpServerException, HttpException {
		StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl() + USERSEARCH);
		// count only goes from 0 to 1 and works as a flag: the first non-empty field opens the
		// query with '?', and every later one is joined with '&'.
		int count = 0;
		// Null and empty strings are both skipped, and fields go in the fixed order username,
		// workid, studentid, mobilephone, email. Setting only username and email gives
		// /user/search?username=...&email=..., and leaving all five blank gives no query string.
		if(username != null && !"".equals(username)){
			if(count == 0){
				strbuf.append("?username=" + encodeParam(username));
				count++;
			}else{
				strbuf.append("&username=" + encodeParam(username));				
			}
		}
		if(workid != null && !"".equals(workid)){
			if(count == 0){
				strbuf.append("?workid=" + encodeParam(workid));
				count++;
			}else{
				strbuf.append("&workid=" + encodeParam(workid));				
			}
		}
		if(studentid != null && !"".equals(studentid)){
			if(count == 0){
				strbuf.append("?studentid=" + encodeParam(studentid));
				count++;
			}else{
				strbuf.append("&studentid=" + encodeParam(studentid));				
			}
		}
		if(mobilephone != null && !"".equals(mobilephone)){
			if(count == 0){
				strbuf.append("?mobilephone=" + encodeParam(mobilephone));
				count++;
			}else{
				strbuf.append("&mobilephone=" + encodeParam(mobilephone));				
			}
		}
		if(email != null && !"".equals(email)){
			if(count == 0){
				strbuf.append("?email=" + encodeParam(email));
				count++;
			}else{
				strbuf.append("&email=" + encodeParam(email));				
			}
		}
		JSONObject json =oapApi.get(strbuf.toString()).asJSONObject();
		return json;
	}
	
}
