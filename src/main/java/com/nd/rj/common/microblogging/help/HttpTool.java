package com.nd.rj.common.microblogging.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.rj.common.util.http.HttpRequest;

import java.io.ByteArrayOutputStream;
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
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int code = HttpRequest.send(conn, body == null ? null : body.getBytes("UTF-8"),
					"application/json; charset=UTF-8", buf);
			receive.append(buf.toString("UTF-8"));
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
