/*
 * Calls three flower endpoints of the microblog server. The discount table and a purchase are
 * POSTs through NdHttpToolkit; a gift is a GET through HttpToolkit with query parameters. Every
 * answer passes through check, which unwraps the "result" object of a successful answer and turns
 * any other code into a WeiBoException. An answer that lacks an expected key raises JSONException
 * to the caller.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.BuyFlowerParser;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.DisCountInfo;
import com.nd.weibo.buss.type.NdType.ErrorMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鲜花：折扣、用校友币购买、赠送
 */
public class NdFlowerSdk {

	/** result.items: [{flower_number, price}] */
	public static ArrayList<DisCountInfo> getDisCount(Context context)
			throws IOException, UnsupportedEncodingException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.get_discount);
		// Arguments are evaluated left to right, so the POST is sent before getResponse reads its
		// body.
		JSONObject result = check(context, httpToolkit.httpPost(), httpToolkit.getResponse());
		ArrayList<DisCountInfo> list = new ArrayList<DisCountInfo>();
		JSONArray items = result.optJSONArray("items");
		// A missing items array gives an empty list, not an error.
		for (int i = 0; items != null && i < items.length(); i++) {
			DisCountInfo info = new DisCountInfo();
			info.flower_number = items.getJSONObject(i).getInt("flower_number");
			// price stays as the server's text and is not parsed.
			info.price = items.getJSONObject(i).getString("price");
			list.add(info);
		}
		return list;
	}

	/** flower is the number of flowers bought. */
	public static BuyFlowerResult buyFlower(Context context, int flower)
			throws IOException, UnsupportedEncodingException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context, RequireUrl.buy_flower);
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("flower", String.valueOf(flower)));
		return new BuyFlowerParser().parse(check(context, httpToolkit.httpPost(values), httpToolkit.getResponse()));
	}

	/** Gives number flowers to tuid and returns how many tuid has now (result.f_flower_count). */
	public static int sendFlower(Context context, long tuid, int number)
			throws IOException, URISyntaxException, JSONException, WeiBoException {
		// The parameters are added with "&", so send_flower must already hold a "?". Building a
		// URI only validates the string and throws URISyntaxException when it is malformed.
		URI uri = new URI(RequireUrl.send_flower + "&tuid=" + tuid + "&number=" + number);
		HttpToolkit httpToolkit = new HttpToolkit(context, uri.toString());
		return check(context, httpToolkit.DoGet(), httpToolkit.getResponse()).getInt("f_flower_count");
	}

	private static JSONObject check(Context context, int temp, String response) throws JSONException, WeiBoException {
		// HTTP_SUCCESS unwraps result. HTTP_ERROR parses the body as an ErrorMsg and puts its text
		// after the service_error_1 prefix. Any other code throws system_error with no ErrorMsg
		// attached.
		if (temp == HttpToolkit.HTTP_SUCCESS) {
			return new JSONObject(response).getJSONObject("result");
		} else if (temp == HttpToolkit.HTTP_ERROR) {
			ErrorMsg errorMsg = new ErrorMsgParser().parse(new JSONObject(response));
			throw new WeiBoException(temp, context.getResources().getString(R.string.service_error_1) + errorMsg.getResult(), errorMsg);
		}
		throw new WeiBoException(temp, context.getResources().getString(R.string.system_error));
	}
}
