/*
 * Sends GET requests, and POST requests whose JSONObject doPost turns into URL-encoded key=value
 * pairs. Both public entry points end in request, which sets 30-second connect and read timeouts,
 * hands sending to HttpRequest.send and decodes the reply as UTF-8 into the caller's builder.
 */
package com.nd.weibo.buss.http;

import android.content.Context;

import com.nd.rj.common.util.http.HttpRequest;
import com.nd.weibo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Requests to the Sina API. Returns 0 when Sina answers 200; otherwise the HTTP status, or
 * R.string.error_unable_to_connect_server_99 when no answer came. The body, or the error body, is
 * appended to receive.
 */
public class SinaHttpRequest {
	private static final int TIMEOUT = 30000;

	/**
	 * The context is accepted but not stored.
	 */
	public SinaHttpRequest(Context context) {
	}

	public int doGet(String url, StringBuilder receive) {
		return request("GET", url, null, null, receive);
	}

	public int doPost(String url, JSONObject json, StringBuilder receive) {
		return doPost(url, json, "application/x-www-form-urlencoded", receive);
	}

	/** The object's fields are sent as form fields. */
	public int doPost(String url, JSONObject json, String contentType, StringBuilder receive) {
		StringBuilder body = new StringBuilder();
		if (json != null) {
			try {
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					// A separator goes before every pair except the first, so {a:1, b:"x y"} gives
					// "a=1&b=x+y", in the order that JSONObject.keys() yields.
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(json.optString(key), "UTF-8"));
				}
			} catch (IOException e) {
				// UTF-8 is always available, so this branch is not expected to run; it reuses the
				// no-connection code.
				return R.string.error_unable_to_connect_server_99;
			}
		}
		return request("POST", url, body.toString(), contentType, receive);
	}

	private int request(String method, String url, String body, String contentType, StringBuilder receive) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// A null body, as from doGet, is passed on as null rather than as empty bytes.
			int status = HttpRequest.send(conn, body == null ? null : body.getBytes("UTF-8"), contentType, buf);
			receive.append(buf.toString("UTF-8"));
			// The body is appended before the status is judged. Any status but 200 is returned
			// unchanged, including other 2xx codes.
			return status == HttpURLConnection.HTTP_OK ? 0 : status;
		} catch (IOException e) {
			return R.string.error_unable_to_connect_server_99;
		} finally {
			// Runs on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}
	}
}
