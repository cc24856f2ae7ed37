/*
 * Wraps the hidden-love module. Each public call passes a code to request, which adds it to the
 * URL and posts the form through NdHttpToolkit.request; that returns the parsed body or throws
 * WeiBoException. The two list calls unwrap "result", while add and del send the target uid and
 * discard the body.
 */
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
 * 暗恋：api.php?mod=hidden_love with code mylist, melist, add or del.
 */
public class NdHiddenLoveSdk {

	/** result: {info: [{uid, nickname, begintime, begintime2, endtime, mutual}]} */
	public static JSONObject getMyHiddenLoveInfos(Context context)
			throws IOException, UnsupportedEncodingException, JSONException, WeiBoException {
		// An empty form is still posted. A 200 answer without result throws JSONException.
		return request(context, "mylist", new ArrayList<NameValuePair>()).getJSONObject("result");
	}

	/** result: {total: 暗恋我的人数} */
	public static JSONObject getHiddenLoveMeInfos(Context context)
			throws IOException, UnsupportedEncodingException, JSONException, WeiBoException {
		return request(context, "melist", new ArrayList<NameValuePair>()).getJSONObject("result");
	}

	public static boolean addHiddenLove(Context context, long uid)
			throws IOException, UnsupportedEncodingException, JSONException, WeiBoException {
		request(context, "add", uidValue(uid));
		// true is returned whenever request returns, because a failure surfaces as an exception
		// and never as false.
		return true;
	}

	public static boolean delHiddenLove(Context context, long uid)
			throws IOException, UnsupportedEncodingException, JSONException, WeiBoException {
		request(context, "del", uidValue(uid));
		return true;
	}

	private static ArrayList<NameValuePair> uidValue(long uid) {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		// The uid is sent as its decimal text.
		values.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		return values;
	}

	private static JSONObject request(Context context, String code, ArrayList<NameValuePair> values)
			throws UnsupportedEncodingException, JSONException, WeiBoException {
		// HIDDEN_LOVE must carry no query string of its own, since "?mod=" is added here.
		return NdHttpToolkit.request(context, RequireUrl.HIDDEN_LOVE + "?mod=hidden_love&code=" + code, values);
	}
}
