package com.nd.android.u.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * HTTP应答，内容读入内存
 */
public class Response {

	private HttpResponse mResponse;
	private byte[] mBody;

	public Response(HttpResponse response) throws IOException {
		mResponse = response;
		mBody = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
		response.setEntity(new ByteArrayEntity(mBody));
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}

	public int getStatusCode() {
		return mResponse.getStatusLine().getStatusCode();
	}

	public String asString() {
		try {
			return new String(mBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(mBody);
		}
	}

	public JSONObject asJSONObject() throws ResponseException {
		try {
			return new JSONObject(asString());
		} catch (JSONException e) {
			throw new ResponseException(e.getMessage() + ": " + asString(), getStatusCode());
		}
	}

	public JSONArray asJSONArray() throws ResponseException {
		try {
			return new JSONArray(asString());
		} catch (JSONException e) {
			throw new ResponseException(e.getMessage() + ": " + asString(), getStatusCode());
		}
	}

	public Bitmap asBitmap() {
		return BitmapFactory.decodeByteArray(mBody, 0, mBody.length);
	}
}
