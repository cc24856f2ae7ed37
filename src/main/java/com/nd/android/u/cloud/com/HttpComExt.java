/*
 * Wraps the inherited httpclient so that each GET, POST, PUT, DELETE, multipart upload and form
 * post is retried once after a 401 response. On a 401 it asks HttpExceptionHandlerProxy for a
 * fresh session id, stores it on httpclient, for some methods rewrites the sid parameter in the
 * URL, and repeats the request. Any other status, or a null or empty new sid, rethrows the
 * original exception. The stored sid comes from GlobalVariable's system configuration at
 * construction or through setHttpHeader, or from setSid.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpCom;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpExceptionHandlerProxy;
import com.nd.android.u.http.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpComExt extends HttpCom {
	
	private final static String TAG = "HttpComExt";
	
	public HttpComExt() {
		super();
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			// The session id is converted to text; with no configuration the client keeps whatever
			// sid the superclass set up.
			httpclient.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId()+"");
		}
	}
	
	/**
	 * 设置sid
	 */
	public void setSid(String sid){
		// A null or empty sid is ignored, so the previous sid stays in effect.
		if(sid!=null&&!"".equals(sid)){
			httpclient.setSid(sid);
		}
	}
	
	/**
	 * 重置sid
	 */
	public void setHttpHeader(){
		// Re-reads the session id from the global configuration; does nothing when that
		// configuration is null.
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			httpclient.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId()+"");
		}
	}
	
	/**
	 * Only this status triggers the re-login and retry path.
	 */
	private final int AUTHSTATUSCODE = 401;

	/**
	 * 替换url中的sid
	 */
	private String replaceSid(String url, String sid) {
		if(url!=null){
			int index = url.indexOf("?sid=");
			if(index==-1){
				index = url.indexOf("&sid=");
			}
			if(index!=-1){
				int end = url.indexOf("&", index+1);
				if(end!=-1){
					return url.substring(0, index+5) + sid + url.substring(end);
				}
				return url.substring(0, index+5)+sid;
			}
		}
		return url;
	}
	/**
	 * http请求POST
	 * 
	 * @param url
	 * @param json
	 * @return
	 * @throws HttpException
	 */
	@Override
	public Response post(String url, JSONObject json) throws HttpException {
		try {
			return httpclient.httpRequest(url, json, "POST", null, null, null);
		} catch (HttpException http_e) {
			// Instead of calling replaceSid, this finds the first "sid" and keeps it plus one more
			// character, so "…&sid=old&x=1" becomes "…&sid=new&x=1".
			if (http_e.getStatusCode() == AUTHSTATUSCODE) {
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler();
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					int index = 0;
					int end = 0;
					if(url!=null&&url.contains("sid")){
						index = url.indexOf("sid");
						end = url.indexOf("&", index);
						if(end!=-1){
							url = url.substring(0, index+4) + sid + url.substring(end);
						}else{
							url = url.substring(0, index+4)+sid;
						}
					}
					// A second failure is not caught, so there is at most one retry.
					return httpclient.httpRequest(url, json, "POST", null, null, null);
				}
			}
			// Non-401 errors, and 401s with no usable new sid, reach the caller unchanged.
			throw http_e;
		}

	}

	/**
	 * HTTP_GET请求<br>
	 * 
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	@Override
	public Response get(String url) throws HttpException {
		try {
			return httpclient.httpRequest(url, null, "GET", null, null, null);
		}catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) {//权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler();//单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					url = replaceSid(url, sid);
					return httpclient.httpRequest(url, null, "GET", null, null, null);
				}
			}
			throw http_e;
		}
	}
	
	/**
	 * HTTP_GET请求<br>
	 * 
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	public Response get(String url,CookieStore cookieStore) throws HttpException {
		try {
			// The cookie store goes to both attempts; the URL is not rewritten, so the new sid
			// only reaches the server through httpclient.setSid.
			return httpclient.httpRequest(url, null, "GET", null, null, cookieStore);
		}catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) {//权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler();//单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					return httpclient.httpRequest(url, null, "GET", null, null, cookieStore);
				}
			}
			throw http_e;
		}
	}
	
	
	/**
	 * HTTP_PUT请求<br>
	 * 
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	@Override
	public Response put(String url, JSONObject json) throws HttpException{
		try {
			return httpclient.httpRequest(url, json, "PUT", null, null, null);
		} catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) { // 权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler(); // 单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					url = replaceSid(url, sid);
					return httpclient.httpRequest(url, json, "PUT", null, null, null);
				}
			}
			throw http_e;
		}
	}
	
	/**
	 * HTTP_DELETE请求<br>
	 * 
	 * @param url
	 * @return
	 * @throws HttpException
	 */
	@Override
	public Response delete(String url) throws HttpException{
		try {
			return httpclient.httpRequest(url, null, "DELETE", null, null, null);
		} catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) { // 权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler(); // 单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					url = replaceSid(url, sid);
					return httpclient.httpRequest(url, null, "DELETE", null, null, null);
				}
			}
			throw http_e;
		}
	}
	
	/**
	 * 表单+文件上传<br>
	 */
	public Response post(String url, File uploadfile,
			ArrayList<BasicNameValuePair> params) throws HttpException {
		try {
			// The JSON body is null here; the file and the form fields make up the request.
			return httpclient.httpRequest(url, null, "POST", uploadfile, params, null);
		} catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) { // 权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler(); // 单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					return httpclient.httpRequest(url, null, "POST", uploadfile, params, null);
				}
			}
			throw http_e;
			
		}
	}
	
	/**
	 * 表单+文件上传<br>
	 */
	public Response post(String url, File uploadfile,
			ArrayList<BasicNameValuePair> params,CookieStore cookiestore) throws HttpException {
		try {
			return httpclient.httpRequest(url, null, "POST", uploadfile, params, cookiestore);
		} catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) { // 权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler(); // 单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					// Like the overload above, this keeps the original URL on retry and passes the
					// caller's cookie store to both attempts.
					return httpclient.httpRequest(url, null, "POST", uploadfile, params, cookiestore);
				}
			}
			throw http_e;
			
		}
	}
	
	/**
	 * 提交表单<br>
	 * 
	 * @param url
	 * @param maps
	 * @return
	 * @throws HttpException
	 */
	public Response postByMap(String url, Map<String, String> maps)
			throws HttpException {
		try {
				// Uses the map-based httpRequest overload to send the entries as form fields, and
				// retries without touching the URL.
				return httpclient.httpRequest(url, "POST", maps);
		} catch (HttpException http_e) {
			if (http_e.getStatusCode() == AUTHSTATUSCODE) { // 权限异常
				String sid = HttpExceptionHandlerProxy.getInstance()
						.authExceptionHandler(); // 单点登录
				if (sid!=null&&!"".equals(sid)) {
					httpclient.setSid(sid);
					return httpclient.httpRequest(url, "POST", maps);
				}
			}
			throw http_e;
			
		}
	}

}
