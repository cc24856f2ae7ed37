package com.nd.android.u.cloud.com.base;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * oap组织机构类
 *
 */
public class OapOrganizationSpportCom extends OapSupportCom {
	
	private static final String ORGLISTURL = "/org/list";
	private static final String ORGINFOURL = "/org/info";
	
	private static final String USERBINDURL = "/org/userbind";
	private static final String USERBINDAPPLYURL = "/org/userbindapply";
	private static final String USERBINDCANCELURL = "/org/userbindcancel";
	
	/**
	 * 用户激活码绑定功能
	 * 参数是激活码
	 *   
	 * @param authcode
	 * @param query 为0或-1时不传
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException 
	 */
	public JSONObject doSupportUserBind(String authcode,int query) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + USERBINDURL;
		
		JSONObject json = new JSONObject();

		json.put("authcode", authcode);
		// Both 0 and -1 mean "no query". Any other value, including other negatives, is sent.
		if(query != 0 && query != -1){
			json.put("query", query);
		}
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 用户申请学校域绑定功能
	 * @param unitid
	 * @param classid
	 * @param username
	 * @param mobilephone
	 * @param applydesc
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException 
	 */
	public boolean doUserBindApply(int unitid,int classid,String username,String mobilephone,String applydesc) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + USERBINDAPPLYURL;
		
		JSONObject json = new JSONObject();
		
		json.put("unitid", unitid);
		// A classid of 0 or -1 is left out, while unitid is always sent.
		if(classid != 0 && classid != -1){
			json.put("classid", classid);
		}
		json.put("username", username);
		json.put("mobilephone", mobilephone);
		// applydesc is left out when null or empty. username and mobilephone are always put, but
		// with org.json a null value removes the key instead of sending null.
		if(applydesc != null && !"".equals(applydesc))
			json.put("applydesc", applydesc);
		
		// The response is not read, and true is returned whenever post does not throw.
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 用户解绑功能
	 * @param unitid
	 * @param uid
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException 
	 */
	public JSONObject doUserBindCancel(int unitid,long uid) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + USERBINDCANCELURL;
		
		JSONObject json = new JSONObject();

		// Both ids are always sent, and the parsed response is returned to the caller.
		json.put("unitid", unitid);
		json.put("uid", uid);
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 查询组织机构列表
	 * 
	 * @return
	 * @throws HttpServerException 
	 * @throws ResponseException 
	 * @throws HttpAuthException 
	 * @throws HttpException 
	 */
	public JSONObject getSupportOrgList() throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + ORGLISTURL;
		
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 查询组织机构信息
	 * 
	 * @param orgid
	 * @return
	 * @throws HttpServerException 
	 * @throws ResponseException 
	 * @throws HttpAuthException 
	 * @throws HttpException 
	 */
	public JSONObject getSupportOrgInfo(int orgid) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		
		String url = OapConfiguration.getOAPServiceUrl() + ORGINFOURL
				   + "/?orgid=" + orgid;
		
		return oapApi.get(url).asJSONObject();
	}
}
