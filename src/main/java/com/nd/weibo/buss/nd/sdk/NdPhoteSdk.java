/*
 * Wraps four photo calls to the server: adding a comment to a photo, listing a photo's comments,
 * deleting a photo, and fetching details for several photos in one request. Each method builds an
 * NdHttpToolkit for one fixed endpoint, posts name-value pairs, then branches on the returned
 * code. The success code leads to parsing the "result" object of the JSON response. The error code
 * parses an ErrorMsg from the body and throws WeiBoException with the localized service_error
 * text; any other code throws with the localized system_error text. The methods share no state, so
 * they can be called in any order.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//和相册有关的提交和获取
public class NdPhoteSdk {

	//添加相册评论
	public static PicCommentInfo  addPhotoComment(Context context,			
			String pid,
			String comment
			) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{
		// The mod and code query parameters of the URL select the action; the request body carries
		// only the pairs added below.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=alumnus_info&code=addphotocomment");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("pid", pid));
		pairs.add(new BasicNameValuePair("comment", comment));
		// httpPost returns a status code and keeps the body for getResponse, which is read before
		// the branch because both the success and error paths parse it.
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			
			PicCommentInfo info = new PicCommentInfo();
			// getJSONObject throws JSONException if "result" is absent, so a success reply without
			// it becomes an exception rather than an empty PicCommentInfo.
			info.LoadFromJson(obj.getJSONObject("result"));
			
			return info;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);			
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			// The server's ErrorMsg travels inside the exception so callers can inspect the
			// server's reason while the message text stays localized.
			throw new WeiBoException(retCode, context.getResources().getString(R.string.service_error), errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, context.getResources().getString(R.string.system_error));

	}
	
	//获取相册评论
	public static ArrayList<PicCommentInfo> getPhotoComment(
			Context context,
			String pid,
			int count,
			int page,
			String id_min,
			String id_max) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{
		
		ArrayList<PicCommentInfo> list = new ArrayList<PicCommentInfo>();
		
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=alumnus_info&code=getphotocomment");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("pid", pid));
		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		// id_min and id_max must not be null, since equals is called on them; an empty string
		// leaves that bound out of the request entirely, so only count and page are sent.
		if (!id_min.equals(""))
		pairs.add(new BasicNameValuePair("id_min", id_min));
		if (!id_max.equals(""))
		pairs.add(new BasicNameValuePair("id_max", id_max));
		
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			
			JSONObject subjson = obj.getJSONObject("result");
			// A success reply without a "comment" array yields an empty list rather than an error.
			if (subjson.has("comment")) {
				JSONArray array = subjson.getJSONArray("comment");
				for (int i = 0; i < array.length(); i++)
				{
					PicCommentInfo commentInfo = new PicCommentInfo();
					commentInfo.LoadFromJson(array.getJSONObject(i));
					list.add(commentInfo);
				}
					
			}
			
			return list;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, context.getResources().getString(R.string.service_error), errorMsg);
			
		}else
		
		throw new WeiBoException(retCode, context.getResources().getString(R.string.system_error));


	}
	
	//删除相册
	public static boolean delPhoto(
			Context context,
			String pid		
			)
			throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{
		
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=alumnus_info&code=delphoto");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("pid", pid));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			// Returns true on success and throws otherwise, so the result is never false; the
			// success body is not parsed.
			return true;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, context.getResources().getString(R.string.service_error), errorMsg);
			
		}else
		
		throw new WeiBoException(retCode, context.getResources().getString(R.string.system_error));

		
	}
	
	//根据pid,获取相册信息
	public static ArrayList<PicMoreInfo> getPhotoInfo(
			Context context,
			ArrayList<String> pidlist
			)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{
		ArrayList<PicMoreInfo> list = new ArrayList<PicMoreInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=alumnus_info&code=getphotoinfo");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// Joins the pids by prefixing each with a comma and dropping the first character: ["7",
		// "9"] builds ",7,9" and substring(1) gives "7,9". An empty pidlist leaves pids empty and
		// substring(1) throws StringIndexOutOfBoundsException before any request, so at least one
		// pid is required.
		String pids="";
		for (int i=0; i<pidlist.size(); i++)
		{
			pids +=",";
			pids += pidlist.get(i);
		}
		pids = pids.substring(1);
		pairs.add(new BasicNameValuePair("pid", pids));
		
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			
			JSONObject result = obj.getJSONObject("result");
			
			// Items are added in array order; a missing "items" key gives an empty list.
			if (result.has("items")) {
				JSONArray array = result.getJSONArray("items");
				for (int i = 0; i < array.length(); i++)
				{
					PicMoreInfo info = new PicMoreInfo();
					info.LoadFromJson(array.getJSONObject(i));
					list.add(info);
				}
			}
			
			return list;
		} else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, context.getResources().getString(R.string.service_error), errorMsg);
			
		}else
		
		throw new WeiBoException(retCode, context.getResources().getString(R.string.system_error));

	}


}
