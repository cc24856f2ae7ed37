package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.buss.http.HttpToolkit;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.protocol.HTTP;

/**
 * Posts to the microblog api.php: values go as a UTF-8 form, a file as the multipart part
 * "image". Status and body are read through getRetCode and getResponse.
 */
public class NdHttpToolkit extends HttpToolkit {

	public NdHttpToolkit(Context context, String strUrl) {
		super(context, strUrl);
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
