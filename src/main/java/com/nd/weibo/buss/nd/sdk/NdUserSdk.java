/*
 * Client calls for one remote user API. Each method that talks to the server builds a fresh
 * NdHttpToolkit bound to one endpoint, posts a list of form name-value pairs, and reads the
 * response body. It then turns that body into model objects, a boolean, or a WeiBoException. All
 * of them handle the return code the same way: HttpToolkit.HTTP_SUCCESS leads to reading the body,
 * HTTP_ERROR leads to parsing the whole body with ErrorMsgParser and throwing, and any other code
 * throws with only the code and raw body. No state is kept between calls; the only shared inputs
 * are the Context passed in and the current user id from GlobalSetting.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.http.HttpToolkit;
import com.nd.weibo.buss.nd.parser.json.ErrorMsgParser;
import com.nd.weibo.buss.nd.parser.json.SignResultParser;
import com.nd.weibo.buss.nd.parser.json.UserParser;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.CommonFriendInfo;
import com.nd.weibo.buss.type.NdType.ConstDefine;
import com.nd.weibo.buss.type.NdType.ErrorMsg;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.PersonThirdInfo;
import com.nd.weibo.buss.type.RecommendPersonInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, and each method creates its own NdHttpToolkit, so one instance can be reused and
 * calls never share request state.
 */
public class NdUserSdk {

	/**
	 * Posts the uid and returns the User that UserParser builds from the "result" object. If the
	 * success body has no "result" object, getJSONObject throws JSONException rather than
	 * returning null.
	 */
	public User getUser(Context context,long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=show");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		int retCode = httpToolkit.httpPost(pairs);
		
		// The body is read once, before branching, because the success parse and both exception
		// branches need it.
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			return new UserParser().parse(obj.getJSONObject("result"));
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			// An HTTP_ERROR body must itself be JSON; if it is not, the JSONObject constructor
			// throws JSONException and the caller gets that instead of a WeiBoException.
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			// Codes other than the two handled ones produce no parsed ErrorMsg; the exception
			// keeps only the code and the raw body.
			throw new WeiBoException(retCode, response);
		}
	}
	
	/**
	 * Same request as getUser, with the uid taken from GlobalSetting for this Context.
	 */
	public User getMyself(Context context) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException {
		return getUser(context, GlobalSetting.getUid(context));
	}
	
	/**
	 * Returns one page of users, in the order the server lists them, each marked with type 1.
	 * id_min and id_max must be non-null, because equals is called on them. An empty string means
	 * that bound is not sent.
	 */
	public ArrayList<AttentionUserInfo> getFollowingList(Context context,long uid,int count,int page,String id_min,String id_max) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException,WeiBoException{
		ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=follow");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		pairs.add(new BasicNameValuePair("count",String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page",String.valueOf(page)));
		// Example: with id_min "" and id_max "120", the posted pairs are uid, count, page and
		// id_max only.
		if (!id_min.equals(""))
			pairs.add(new BasicNameValuePair("id_min",id_min));
		if (!id_max.equals(""))
			pairs.add(new BasicNameValuePair("id_max",id_max));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.optJSONObject("result");
			// A "result" without a "users" array is not an error; the method returns the empty
			// list created at the start.
			if (result.has("users")){
				JSONArray array = result.getJSONArray("users");
				for(int i=0;i<array.length();i++){
					AttentionUserInfo user = new AttentionUserInfo();
					user.LoadFromJson(array.getJSONObject(i));
					// 1 = following
					user.type =1;
					list.add(user);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return list;
	}
	
	/**
	 * Same request shape and parsing as getFollowingList against a different endpoint. Entries are
	 * marked with type 2 instead of 1, so callers can tell the two lists apart by that field.
	 */
	public ArrayList<AttentionUserInfo> getFollowerList(Context context,long uid,int count,int page,String id_min,String id_max) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException,WeiBoException{
		ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=fans");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		pairs.add(new BasicNameValuePair("count",String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page",String.valueOf(page)));
		if (!id_min.equals(""))
			pairs.add(new BasicNameValuePair("id_min",id_min));
		if (!id_max.equals(""))
			pairs.add(new BasicNameValuePair("id_max",id_max));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.optJSONObject("result");
			if (result.has("users")){
				JSONArray array = result.getJSONArray("users");
				for(int i=0;i<array.length();i++){
					AttentionUserInfo user = new AttentionUserInfo();
					user.LoadFromJson(array.getJSONObject(i));
					// 2 = follower
					user.type=2;
					list.add(user);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return list;
	}
	
	/**
	 * Sends every uid in one request. Users returned under result.users are appended to the
	 * caller's list, which is not cleared first, with type 1. Returns true on success and throws
	 * on any other outcome, so false is never returned. The list must be non-null whenever the
	 * server returns users.
	 */
	public boolean follow(Context context,ArrayList<Long> uidlist,ArrayList<AttentionUserInfo> list ) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException,WeiBoException{
		// The guard is needed because the join below strips a leading comma with substring(1),
		// which would throw StringIndexOutOfBoundsException on an empty string.
		if (uidlist.size() == 0)
			return true;
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=follownew");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// comma-separated uid list
		String uids="";
		for(int i=0;i<uidlist.size();i++)
			uids+=","+uidlist.get(i);
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid",uids));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.getJSONObject("result");
			if (result.has("users")){
				JSONArray array = result.getJSONArray("users");
				for(int i=0;i<array.length();i++){
					AttentionUserInfo user = new AttentionUserInfo();
					user.LoadFromJson(array.getJSONObject(i));
					user.type =1;
					list.add(user);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return true;
	}
	
	/**
	 * Mirrors follow against a different endpoint, with the same comma-joined uid parameter and
	 * the same empty-list guard. Returned users are appended to the caller's list with type 1.
	 */
	public boolean unFollow(Context context,ArrayList<Long> uidlist,ArrayList<AttentionUserInfo> list ) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException,WeiBoException{
		if (uidlist.size() == 0)
			return true;
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=followdel");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The uids are joined as in follow: ",5,7" becomes "5,7".
		String uids="";
		for(int i=0;i<uidlist.size();i++)
			uids+=","+uidlist.get(i);
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid",uids));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.getJSONObject("result");
			if (result.has("users")){
				JSONArray array = result.getJSONArray("users");
				for(int i=0;i<array.length();i++){
					AttentionUserInfo user = new AttentionUserInfo();
					user.LoadFromJson(array.getJSONObject(i));
					user.type =1;
					list.add(user);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return true;
	}
	
	/**
	 * Loads the "result" object of the response into a new PersonMoreInfo through its own
	 * LoadFromJson. A missing "result" throws JSONException.
	 */
	public PersonMoreInfo getPersonMoreInfo(Context context,long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		PersonMoreInfo item = new PersonMoreInfo();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=alumnus_info&code=secondinfo");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.getJSONObject("result");
			item.LoadFromJson(result);
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return item;
	}
	
	/**
	 * Unlike the follow lists, this signature takes id_max before id_min. A suid of 0 means the
	 * parameter is omitted, and an empty id string omits that bound. Both id strings must be
	 * non-null.
	 */
	public ArrayList<BlackListPerson> getBlackListFromNet(Context context,long suid,int count,int page,String id_max, String id_min) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException,WeiBoException{
		ArrayList<BlackListPerson> list = new ArrayList<BlackListPerson>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=blacklist");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (suid!=0){
			pairs.add(new BasicNameValuePair("suid",String.valueOf(suid)));
		}
		pairs.add(new BasicNameValuePair("count",String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page",String.valueOf(page)));
		if(!id_max.equals(""))
			pairs.add(new BasicNameValuePair("id_max",id_max));
		if(!id_min.equals(""))
			pairs.add(new BasicNameValuePair("id_min",id_min));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			
			
			// Here "result" is read with getJSONObject, so its absence throws JSONException.
			// Absence of the "users" array inside it just yields an empty list.
			JSONObject subjson = obj.getJSONObject("result");
			if (subjson.has("users")){
				JSONArray array = subjson.getJSONArray("users");
				int len = array.length();
				for(int i=0;i<len;i++){
					JSONObject json = array.getJSONObject(i);
					BlackListPerson blPerson = new BlackListPerson();
					blPerson.LoadFromJson(json);
					// Each entry is stamped with the current user id from GlobalSetting, so stored
					// entries record whose blacklist they came from.
					blPerson.myoapid = GlobalSetting.getUid(context);
					list.add(blPerson);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return list;
	}
	
	/**
	 * Sends the uid field of each BlackListPerson, comma-joined as in follow. suid is added only
	 * when non-zero. On success, result.id must be an array; each element is read with getInt, so
	 * a non-numeric entry throws JSONException.
	 */
	public boolean addToBlackList(Context context,ArrayList<BlackListPerson> uidlist ,long suid,ArrayList<Integer> idlist) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		if (uidlist.size() == 0)
			return true;
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=blacklistnew");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String uids="";
		for(int i=0;i<uidlist.size();i++)
			uids+=","+uidlist.get(i).uid;
		// Removes the leading comma; the empty-list guard above keeps this substring from
		// throwing.
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid",uids));
		if(suid != 0){
			pairs.add(new BasicNameValuePair("suid",String.valueOf(suid)));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject jsonres = obj.getJSONObject("result");
			
			JSONArray array = jsonres.getJSONArray("id");
			// A non-null idlist passed in is cleared first, so afterwards it holds exactly the ids
			// from this response, in array order.
			if (idlist == null)
				idlist = new ArrayList<Integer>();
			else
				idlist.clear();
			for(int i=0;i<array.length();i++){
				idlist.add(array.getInt(i));
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return true;
	}
	
	/**
	 * Same parameters, guard and id handling as addToBlackList, against a different endpoint.
	 * After success, a non-null idlist holds only the ids returned by this call.
	 */
	public boolean delFromBlackList(Context context,ArrayList<BlackListPerson> uidlist,long suid,ArrayList<Integer> idlist) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		if (uidlist.size() == 0)
			return true;
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=user&code=blacklistdel");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String uids="";
		for(int i=0;i<uidlist.size();i++)
			uids+=","+uidlist.get(i).uid;
		uids = uids.substring(1);
		pairs.add(new BasicNameValuePair("uid",uids));
		if(suid != 0){
			pairs.add(new BasicNameValuePair("suid",String.valueOf(suid)));
		}
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject jsonres = obj.getJSONObject("result");
			
			JSONArray array = jsonres.getJSONArray("id");
			// As in addToBlackList, old contents of a non-null idlist are discarded before the
			// returned ids are added.
			if (idlist == null)
				idlist = new ArrayList<Integer>();
			else
				idlist.clear();
			for(int i=0;i<array.length();i++){
				idlist.add(array.getInt(i));
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return true;
	}
	//签到
	public SignResultInfo sign(Context context) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		// Posts an empty pair list, so the request carries no form fields. The "result" object is
		// turned into a SignResultInfo by SignResultParser.
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=alumnus_money&code=sign");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject json = new JSONObject(response);
			SignResultInfo result = new SignResultParser().parse(json.getJSONObject("result"));
			return result;
			
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}
	
	/**
	 * Loads the "result" object of the response into a new PersonThirdInfo. A missing "result"
	 * throws JSONException.
	 */
	public PersonThirdInfo getPersonThirdInfo(Context context,long uid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		PersonThirdInfo item = new PersonThirdInfo();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=alumnus_info&code=thirdinfo");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("uid",String.valueOf(uid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject subjson = obj.getJSONObject("result");
			item.LoadFromJson(subjson);
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return item;
	}
	
	/**
	 * A null item returns true without any request. Otherwise all eight fields are always sent
	 * under the PersonThirdConst keys, so every field on the server is overwritten with the item's
	 * values. On success the body is not parsed and true is returned.
	 */
	public boolean changePersonThirdInfo(Context context,PersonThirdInfo item) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		if (item == null)
			return true;
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=alumnus_info&code=thirdinfochange");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The contact-open flag and gender are not strings, so String.valueOf converts them before
		// they are posted.
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_CONTACT_OPEN,String.valueOf(item.getContackOpen())));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_PROVINCE,item.getProvince()));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_CITY,item.getCity()));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_BDAY,item.getBirthDay()));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_GENDER,String.valueOf(item.getGender())));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_MOBILEPHONE,item.getMobilephone()));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_EMAIL,item.getEmail()));
		pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_SIGNATURE,item.getSignature()));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}
	
	/**
	 * Partial-update form of the method above: only keys present in json are posted. For example,
	 * a json holding just the city and email keys sends two pairs, and the other fields are left
	 * out of the request.
	 */
	public boolean changePersonThirdInfo(Context context,JSONObject json) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		if (json == null)
			return true;
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=alumnus_info&code=thirdinfochange");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (json.has(ConstDefine.PersonThirdConst.KEY_CONTACT_OPEN))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_CONTACT_OPEN,String.valueOf(json.getInt(ConstDefine.PersonThirdConst.KEY_CONTACT_OPEN))));
		if (json.has(ConstDefine.PersonThirdConst.KEY_PROVINCE))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_PROVINCE,json.getString(ConstDefine.PersonThirdConst.KEY_PROVINCE)));
		if (json.has(ConstDefine.PersonThirdConst.KEY_CITY))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_CITY,json.getString(ConstDefine.PersonThirdConst.KEY_CITY)));
		if (json.has(ConstDefine.PersonThirdConst.KEY_BDAY))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_BDAY,json.getString(ConstDefine.PersonThirdConst.KEY_BDAY)));
		if (json.has(ConstDefine.PersonThirdConst.KEY_GENDER))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_GENDER,String.valueOf(json.getString(ConstDefine.PersonThirdConst.KEY_GENDER))));
		if (json.has(ConstDefine.PersonThirdConst.KEY_MOBILEPHONE))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_MOBILEPHONE,json.getString(ConstDefine.PersonThirdConst.KEY_MOBILEPHONE)));
		if (json.has(ConstDefine.PersonThirdConst.KEY_EMAIL))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_EMAIL,json.getString(ConstDefine.PersonThirdConst.KEY_EMAIL)));
		if (json.has(ConstDefine.PersonThirdConst.KEY_SIGNATURE))
			pairs.add(new BasicNameValuePair(ConstDefine.PersonThirdConst.KEY_SIGNATURE,json.getString(ConstDefine.PersonThirdConst.KEY_SIGNATURE)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}
	
	/**
	 * Uses the no-argument httpPost, so no form fields are sent. Items come from result.items; if
	 * that array is absent, the empty list is returned.
	 */
	public ArrayList<RecommendPersonInfo> getRecommend(Context context) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		ArrayList<RecommendPersonInfo> list = new ArrayList<RecommendPersonInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=friend&code=recommend");
		// This call takes no pair list, unlike the other methods, which pass a list even when it
		// is empty.
		int retCode = httpToolkit.httpPost();
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.getJSONObject("result");
			if (result.has("items")){
				JSONArray array = result.getJSONArray("items");
				int len = array.length();
				for (int i=0;i<len;i++){
					JSONObject json = array.getJSONObject(i);
					RecommendPersonInfo item = new RecommendPersonInfo();
					item.LoadFromJson(json);
					list.add(item);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return list;
	}
	
	/**
	 * The signature takes page before count. Parsing matches getRecommend: each entry of
	 * result.items becomes a CommonFriendInfo, and an absent array gives an empty list.
	 */
	public ArrayList<CommonFriendInfo> getCommonFriend(Context context,int page,int count) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		ArrayList<CommonFriendInfo> list = new ArrayList<CommonFriendInfo>();
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=friend&code=deg2friend");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("count",String.valueOf(count)));
		pairs.add(new BasicNameValuePair("page",String.valueOf(page)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			JSONObject obj = new JSONObject(response);
			JSONObject result = obj.getJSONObject("result");
			if (result.has("items")){
				JSONArray array = result.getJSONArray("items");
				int len = array.length();
				for (int i=0;i<len;i++){
					JSONObject json = array.getJSONObject(i);
					CommonFriendInfo item = new CommonFriendInfo();
					item.LoadFromJson(json);
					list.add(item);
				}
			}
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
		return list;
	}
	
	/**
	 * Sends the given id under the "sinauid" key. On success the body is ignored and true is
	 * returned; every other outcome throws a WeiBoException.
	 */
	public boolean setSinaUid(Context context,long sinaUid) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{
		NdHttpToolkit httpToolkit = new NdHttpToolkit(context,"http://api.example/api.php?mod=alumnus_info&code=setsinauid");
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("sinauid",String.valueOf(sinaUid)));
		int retCode = httpToolkit.httpPost(pairs);
		String response = httpToolkit.getResponse();
		if (retCode == HttpToolkit.HTTP_SUCCESS) {
			return true;
		}else if (retCode == HttpToolkit.HTTP_ERROR) {
			JSONObject obj = new JSONObject(response);
			ErrorMsg errorMsg = new ErrorMsgParser().parse(obj);
			throw new WeiBoException(retCode, response,errorMsg);
		} else {
			throw new WeiBoException(retCode, response);
		}
	}
}
