/*
 * Sends HTTP GET and POST requests to one URL fixed at construction. Most calls go through the
 * login platform's AutoLoginHttpRequest, which is given the stored session id when a user is
 * logged in. Each such call stores the status and response text in fields that getRetCode and
 * getResponse return, so those getters reflect only the last call. JSON payloads become a UTF-8
 * application/json entity before posting, while a separate POST overload builds its own HttpClient
 * with a proxy and timeouts and returns its result directly.
 */
package com.nd.weibo.buss.http;

import android.content.Context;
import android.text.TextUtils;

import com.nd.rj.common.login.AutoLoginHttpRequest;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpToolkit {
	public static int HTTP_SUCCESS = 200;
	public static int HTTP_ERROR = 400;
	
	// the output
	private  int mRetCode;
	private  String mResponse;
	
	private String mUrl;
	private String mSid;
	private AutoLoginHttpRequest httpToolkit;
	
	/**
	 * The session id is read and applied only when getLastUserInfo returns a user; otherwise
	 * requests go out without one.
	 */
	public HttpToolkit (Context context, String strUrl) {
    	UserInfo userInfo = NdLoginplatform.getInstance(1).getLastUserInfo(context);
    	httpToolkit = (AutoLoginHttpRequest) AutoLoginHttpRequest.getInstance(context, 1);
    	mUrl = strUrl;
    	if (null != userInfo) {
	    	mSid = GlobalSetting.getSid(context);
	    	setSid();
    	}
	}
	
	public int getRetCode () {
		return mRetCode;
	}
	
	public String getResponse () {
		return mResponse;
	}
	
	/**
	 * The response text is collected in a builder passed to doGet and copied to mResponse; the
	 * return value is also kept in mRetCode.
	 */
	public int DoGet () {
		StringBuilder strResponse = new StringBuilder();
		mRetCode = httpToolkit.doGet(mUrl, strResponse);
		mResponse = strResponse.toString();
		return mRetCode;
	}
	
	public int DoPost (JSONObject json) {
		String strConent = json.toString();
		return DoPost(strConent);
	}
	
	public int DoPost (JSONArray json) {
		String strConent = json.toString();
		return DoPost(strConent);
	}
	
	public int DoPost (HttpEntity entity) {
		StringBuilder strResponse = new StringBuilder();
		mRetCode = httpToolkit.doPost(mUrl, entity, strResponse);
		mResponse = strResponse.toString();
		return mRetCode;
	}
	
	/**
	 * A null string leaves the entity null and passes it on to DoPost(HttpEntity). If the UTF-8
	 * charset is rejected, the method returns 0 without touching mRetCode or mResponse.
	 */
	public int DoPost (String strConent) {
		HttpEntity entity = null;
		if (null != strConent){
			StringEntity s;
			try {
				s = new StringEntity(strConent, HTTP.UTF_8);
				s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
		                "application/json"));
				s.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
                		HTTP.UTF_8));
				entity = s;
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return DoPost(entity);
	}
	
	/**
	 * A null or empty session id is not passed to the request object.
	 */
	private void setSid () {
        if (!TextUtils.isEmpty(mSid)) {
        	httpToolkit.setSid(mSid);
        } 
    }
	
	
	/**
	 * Uses neither the session id nor the mRetCode and mResponse fields; the body is appended to
	 * the caller's buffer. Returns the HTTP status code once a response arrives, otherwise a
	 * string resource id: error_unknowhost for an unknown host, or
	 * error_unable_to_connect_server_99 for any other failure before the response.
	 */
	public int DoPost(JSONObject json, StringBuffer strResponse, int iTimeOut,
                      HttpHost hostProxy) {

        int nRet = HttpStatus.SC_OK;
        int error = R.string.error_unable_to_connect_server_99;
        BufferedReader in = null;
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpPost request = new HttpPost(mUrl);

            String strConent = json.toString();
            StringEntity s = new StringEntity(strConent, HTTP.UTF_8);

            s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            s.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
            		HTTP.UTF_8));

            request.setEntity(s);
            
            if (hostProxy != null) {
                client.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, hostProxy);
            }

            // The same iTimeOut, in milliseconds, bounds both connecting and each socket read;
            // 5000 allows 5 seconds for each.
            client.getParams().setParameter(
                    HttpConnectionParams.CONNECTION_TIMEOUT, iTimeOut);
            client.getParams().setParameter(
                    HttpConnectionParams.SO_TIMEOUT, iTimeOut);  

            HttpResponse response = client.execute(request);
            // Because error is cleared only after execute returns, a failure while reading the
            // body still yields the status code; a 404 reply returns 404 with nothing appended.
            error = 0;
            nRet = response.getStatusLine().getStatusCode();
            // The body is read only for 200 and 201; each line gets the platform line separator
            // appended, so the buffer ends with one.
            if (nRet == HttpStatus.SC_OK || nRet == HttpStatus.SC_CREATED) {
                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                	strResponse.append(line + NL);
                }
                in.close();
            }                        
        } catch (UnknownHostException e) {
            error = R.string.error_unknowhost;
        } catch (Exception e) {
            if (in != null){
                try {
                    in.close();
                } catch (IOException e1) {
                    strResponse.append(e1.getMessage());
                }
            }
        } finally {
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    strResponse.append(e.getMessage());
                }
            }
            // Shutting down the connection manager releases the connections of this one-off
            // client, whichever way the request ended.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        
        if(error == 0){
            return nRet;
        }else{
            return error;
        }
    }

}
