package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录微博：the session id of the last login goes with every request (HttpToolkit), so logging in
 * here opens the microblog session for it.
 */
public class NdLoginSdk {

	/**
	 * return_version receives result.version, the guide version the server keeps for the user;
	 * "0" means the first login.
	 */
	public static boolean loginSid(Context context, StringBuilder return_version)
			throws UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		JSONObject result = NdHttpToolkit.request(context, RequireUrl.login_sid, new ArrayList<NameValuePair>()).getJSONObject("result");
		return_version.append(result.getString("version"));
		return true;
	}

	public static boolean setVersion(Context context, String alumnusVersion)
			throws UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("version", alumnusVersion));
		NdHttpToolkit.request(context, RequireUrl.set_version, values);
		return true;
	}

	public static boolean setVersionMessage(Context context, String msg)
			throws UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("msg", msg));
		NdHttpToolkit.request(context, RequireUrl.set_version_error, values);
		return true;
	}
}
