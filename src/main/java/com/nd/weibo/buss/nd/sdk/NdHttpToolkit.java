package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.NdType.ErrorMsg;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the microblog api.php: values go as a UTF-8 form, a file as the multipart part
 * "image". Status and body are read through getRetCode and getResponse.
 */
public class NdHttpToolkit extends HttpToolkit {

	public NdHttpToolkit(Context context, String strUrl) {
		super(context, strUrl);
	}

	/** The whole body of a 200 answer; a 400 answer or any other status throws. */
	public static JSONObject request(Context context, String url, ArrayList<NameValuePair> values)
			throws UnsupportedEncodingException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, url);
		int temp = httpToolkit.httpPost(values);
		String response = httpToolkit.getResponse();
		if (temp == HttpToolkit.HTTP_SUCCESS) {
			return new JSONObject(response);
		} else if (temp == HttpToolkit.HTTP_ERROR) {
			ErrorMsg errorMsg = new ErrorMsgParser().parse(new JSONObject(response));
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1) + errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}

	public int httpPost() throws UnsupportedEncodingException {
		return httpPost(new ArrayList<NameValuePair>());
	}

	public int httpPost(ArrayList<NameValuePair> values) throws UnsupportedEncodingException {
		return DoPost(new UrlEncodedFormEntity(values, HTTP.UTF_8));
	}

	public int httpUploadFile(Context context, File file) {
		return DoPost(MultipartEntityBuilder.create().addBinaryBody("image", file).build());
	}
}
