package com.nd.rj.common.microblogging.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 分享服务器的http请求：返回http状态码，网络异常返回-5；会话以cookie sharesid带上
 */
public class HttpTool {
	private static final int TIMEOUT = 30000;

	public HttpTool(Context context) {
	}

	public int DoPost(String url, JSONObject json, StringBuffer receive, String sessionid) {
		return request("POST", url, json == null ? "" : json.toString(), receive, sessionid);
	}

	public int DoGet(String url, StringBuffer receive, String sessionid) {
		return request("GET", url, null, receive, sessionid);
	}

	/** 当前连接的网络名称(如WIFI、MOBILE)，没有网络时为null */
	public static String getActiveNetWorkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getTypeName() : null;
	}

	private int request(String method, String url, String body, StringBuffer receive, String sessionid) {
		receive.setLength(0);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (sessionid != null && sessionid.length() > 0) {
				conn.setRequestProperty("Cookie", "sharesid=" + sessionid);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				receive.append(buf.toString("UTF-8"));
			}
			return code;
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
