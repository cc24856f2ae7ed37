/*
 * Calls the server's circle endpoints: listing circles by rank, listing a circle's members,
 * creating a circle, adding and removing members, transferring it, quitting it, and uploading its
 * face image. Every method creates an NdHttpToolkit bound to one endpoint URL, posts its arguments
 * as name-value pairs, and branches on the returned code. The success code parses the "result"
 * object of the JSON reply; the error code parses an ErrorMsg and throws WeiBoException; any other
 * code throws WeiBoException without one. Here each exception carries the raw response text as its
 * message, not a localized string. Methods returning boolean return true or throw, never false,
 * and nothing is shared between calls.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.SocietiesInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取圈子相关
public class NdSocietiesSdk {

	//获取所有的圈子
	public static ArrayList<SocietiesInfo> getAllSocieties(Context context,
			int count,
			int page,int type
			)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{
		ArrayList<SocietiesInfo> list = new ArrayList<SocietiesInfo>();
		
		// Numbers go out as decimal strings via String.valueOf; count and page select the slice of
		// the ranking, and type is forwarded unchanged.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=rank");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		pairs.add(new BasicNameValuePair("type", String.valueOf(type)));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			
			JSONObject subjson = obj.getJSONObject("result");
			// Each element of "items" is loaded into its own SocietiesInfo in array order; without
			// "items" the list is empty, but a missing "result" object throws JSONException.
			if (subjson.has("items")) {
				JSONArray array = subjson.getJSONArray("items");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					SocietiesInfo socInfo = new SocietiesInfo();
					socInfo.LoadFromJson(array.getJSONObject(i));
					list.add(socInfo);
				}				
			}			

			return list;

		}  else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			// The message is the raw response body rather than a resource string, with the parsed
			// ErrorMsg attached for detail.
			throw new WeiBoException(retCode, response, errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, response);

	}
	
	//用户退出某个圈子
	public static boolean quitSocieties(Context context,
			long suid)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{	
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=quit");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// suid is sent as a decimal string, so 1024 becomes "1024"; the success body is not read.
		pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;

		}  else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response, errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, response);
	}
	
	//向圈子中添加成员
	public static boolean addMemberToSocieties(Context context,
			long suid,ArrayList<Long>uidlist)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{	
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=memberadd");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		// Builds a comma-separated uid list: [3, 15] gives ",3,15" and substring(1) leaves "3,15".
		// An empty uidlist makes substring(1) throw StringIndexOutOfBoundsException before any
		// request is sent, so at least one uid is required.
		String uids="";
		for (int i=0;i<uidlist.size();i++)
		{
			uids +=",";
			uids +=uidlist.get(i);
		}
		uids =uids.substring(1);
		pairs.add(new BasicNameValuePair("uid", uids));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;

		}  else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response, errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, response);
	}
	

	//获取圈子成员
	public static ArrayList<MemberInfo> getSocietyMembers(Context context,
			int count,
			int page,long suid)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{
		ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
		
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=members");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("count", String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			
			JSONObject subjson = obj.getJSONObject("result");
			// Members are parsed the same way as circles in getAllSocieties; a missing "items" key
			// returns an empty list.
			if (subjson.has("items")) {
				JSONArray array = subjson.getJSONArray("items");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					MemberInfo mInfo = new MemberInfo();
					mInfo.LoadFromJson(array.getJSONObject(i));
					list.add(mInfo);
				}				
			}
			

			return list;

		}  else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response, errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, response);
	}
	
	//圈主转让圈子
	public static boolean transferSociety(Context context,
			long suid,long uid)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{	
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=transfer");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// Both ids go in one request; no response data is needed, and success is reported only by
		// returning true.
		pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;

		}  else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response, errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, response);
	}
	

	//从圈子中踢人
	public static boolean delMembersFromSocieties(Context context,
			long suid,
			ArrayList<Long>uidlist)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
	{	
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=members");
		
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
		// Joins uids as in addMemberToSocieties: [8] becomes ",8" and then "8"; an empty list
		// throws at substring(1).
		String uids = "";
		for (int i = 0; i < uidlist.size(); i++) {
			uids +=",";
			uids +=uidlist.get(i);
			
		}
		uids =uids.substring(1);
		pairs.add(new BasicNameValuePair("uid", uids));

		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {

			return true;

		}  else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response, errorMsg);
			
		}else
			
		throw new WeiBoException(retCode, response);
	}


	//编辑圈子头像
	public static String uploadSocieFace(Context context,
			long suid,
			String pic
			)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
		  {
				
				NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=user&code=uploadface");
				
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair("suid", String.valueOf(suid)));
				// pic is sent as a plain string form value alongside suid.
				pairs.add(new BasicNameValuePair("pic",pic));

				int retCode = httpToolkit.httpPost(pairs);
				String response = httpToolkit.getResponse();
				if (retCode == HttpToolkit.HTTP_SUCCESS) {
					JSONObject obj = new JSONObject(response);

					// Returns only the face_url string from "result"; getString throws
					// JSONException if the key is missing.
					return obj.getJSONObject("result").getString("face_url");

				}  else if (retCode == HttpToolkit.HTTP_ERROR) {
					JSONObject obj = new JSONObject(response);
					ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
					
					throw new WeiBoException(retCode, response, errorMsg);

				}else

				throw new WeiBoException(retCode, response);				

		  }

	
	//新建某个圈子
	public static SocietiesInfo createSociety(Context context,
			long qid,
			long uid,
			String qname
			)throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException
		  {
				
				NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.weibo.example/api.php?mod=societies&code=new");
				
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

				// The reply's "result" object is loaded into a new SocietiesInfo, the same type
				// getAllSocieties fills per item, so the created circle can be handled like a
				// listed one.
				pairs.add(new BasicNameValuePair("qid", String.valueOf(qid)));
				pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
				pairs.add(new BasicNameValuePair("qname", qname));
								
				int retCode = httpToolkit.httpPost(pairs);
				String response = httpToolkit.getResponse();
				if (retCode == HttpToolkit.HTTP_SUCCESS) {
					JSONObject obj = new JSONObject(response);
					
					SocietiesInfo info = new SocietiesInfo();
					info.LoadFromJson(obj.getJSONObject("result"));
					
					return info;
				} else if (retCode == HttpToolkit.HTTP_ERROR) {
					JSONObject obj = new JSONObject(response);
					ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
					throw new WeiBoException(retCode, response, errorMsg);
					
				}else
				
				throw new WeiBoException(retCode, response);				

		  }

}
