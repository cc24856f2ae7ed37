/*
 * Builds OAP service URLs for user avatars and user-show images, and sends the related requests
 * through the inherited oapApi. The static methods only assemble image URLs and make no network
 * call. The instance methods post JSON bodies to change or delete images, or fetch avatar info as
 * a JSON array. Both update-time lookups reuse getSupportAvatarUrl for a single uid and read a
 * field from the first array element.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oap头像与用户秀接口
 *
 */
public class OapImageSupportCom extends OapSupportCom{
	private static final String FACEURL = "/face";
	
	private final String FACEVALIDATEURL = "/face/url";
	private final String FACEMODIURL = "/face/modi";
	private final String FACEDELURL = "/face/del";
	
	//用户秀
	private static final String SHOWURL = "/show";
	private final String SHOWMODIURL = "/show/modi";
	private final String UPDATETIME = "show/update";
	
	//头像规格：f100 f40 f1
	private static final String IMAGESIZE = "f100";
	/**
	 * Sent as the size parameter on every getUpdateTime request, so callers cannot change the page
	 * size.
	 */
	private final int SIZE = 200;

	/**
	 * 获取用户头像地址链接
	 * @param uid
	 * @return
	 */
	public static String getFaceurl(long uid) {
		// Only assembles a string and always asks for the f100 size; uid 123 gives the service URL
		// plus "/face?uid=123&size=f100".
		String url = OapConfiguration.getOAPServiceUrl()
				+ FACEURL + "?uid=" + uid + "&size=" + IMAGESIZE;
		
		return url;
	}
	
	/**
	 * 获取用户秀路径
	 * @param uid
	 * @return
	 */
	public static String getFaceUserShowUrl(long uid) {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append(OapConfiguration.getOAPServiceUrl());
		strBuf.append(SHOWURL);
		strBuf.append("?uid="+uid);
		// The show URL always requests the f1 size, unlike the f100 used for avatars.
		strBuf.append("&size=f1");
		
		return strBuf.toString();
	}
	
	
	/**
	 * 修改头像
	 * @param f_40
	 * @param f_100
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException 
	 */
	public boolean modifyImage(String f_40,String f_100) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		String url  = OapConfiguration.getOAPServiceUrl() + FACEMODIURL;
		
		JSONObject json = new  JSONObject();
		
		json.put("f40", f_40);
		json.put("f100", f_100);
		
		// The response is discarded, and true is returned only when post completes without
		// throwing; failures reach the caller as HttpException subtypes.
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 修改用户秀
	 * @param f0
	 * @param f1
	 * @return
	 * @throws HttpException 
	 */
	public boolean modifyShow(String f0,String f1) throws HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + SHOWMODIURL;
		
		JSONObject json = new JSONObject();
		
		try {
			// A JSONException here is only printed, so the post still goes out with whatever
			// fields were stored.
			json.put("f0", f0);
			json.put("f1", f1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		oapApi.post(url, json);
		
		return true;
	}
	
	
	/**
	 * 删除用户头像
	 * 
	 * 注：没有传参数
	 * @return
	 * @throws HttpAuthException
	 * @throws HttpServerException 
	 * @throws HttpException 
	 */
	public boolean delImage() throws HttpAuthException, HttpServerException, HttpException{
		String url = OapConfiguration.getOAPServiceUrl() + FACEDELURL;
		
		// The null body means the delete request carries no parameters.
		oapApi.post(url, null);
		
		return true;
	}
	
	/**
	 * 获取头像信息
	 * @param uids
	 * @return
	 * @throws HttpException 
	 */
	public JSONArray getSupportAvatarUrl(String uids) throws HttpException{
		// uids goes into the query verbatim, without encodeParam, so the caller must pass it
		// already formatted.
		String url = OapConfiguration.getOAPServiceUrl() + FACEVALIDATEURL
				   + "?uids=" + uids + "&size=" + IMAGESIZE;
		
		return oapApi.get(url).asJSONArray();
	}
	
	/**
	 * 获取用户头像地址信息
	 * @param uid
	 * @return
	 * @throws HttpException 
	 */
	public JSONArray getUserAvatarUrl(long uid) throws HttpException{
		// Converts the single uid to a string, so the request lists exactly one id.
		return getSupportAvatarUrl(uid+"");
	}
	
	/**
	 * 取得用户头像的更新时间
	 * @param uid
	 * @return
	 * @throws HttpException 
	 */
	public long getUserAvatarUpdateTime(long uid) throws HttpException{
		JSONArray jsonarray = getSupportAvatarUrl(uid+"");
		
		long updatetime = 0;
		
		// If the response array is null, 0 is returned; otherwise the updatetime field of element
		// 0 is read.
		if(jsonarray != null){
			updatetime = JSONObjecthelper.getLong(JSONObjecthelper.getJSONObject(jsonarray, 0), "updatetime");
		}
		
		return updatetime;
	}
	
	/**
	 * 取得用户秀的更新时间
	 * @param uid
	 * @return
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException 
	 */
	public long getUserShowUpdateTime(long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		JSONArray jsonarray = getSupportAvatarUrl(uid+"");
		
		long updatetime = 0;
		
		if(jsonarray != null){
			// Sends the same avatar request as getUserAvatarUpdateTime but reads updatetime1,
			// which this method treats as the show's update time.
			updatetime = JSONObjecthelper.getLong(JSONObjecthelper.getJSONObject(jsonarray, 0), "updatetime1");
		}
		
		return updatetime;
	}
	
	/**
	 * 查询需要的更新列表
	 * @param updatetime1
	 * @param pos
	 * @return 
	 * @throws HttpException 
	 */
	public JSONObject getUpdateTime(long updatetime1,int pos) throws HttpException{
		StringBuffer urlBuf = new StringBuffer();
		
		urlBuf.append(OapConfiguration.getOAPServiceUrl()
				+ UPDATETIME + "?updatetime1=" + updatetime1);
		// pos is passed through unchanged, and the page size comes from the fixed SIZE field.
		urlBuf.append("&pos=" + pos);
		urlBuf.append("&size="+SIZE);
		
		return oapApi.get(urlBuf.toString()).asJSONObject();
	}
}
