/*
 * Adding and removing a praise post the same JSON body {ouid, uid, pid} to two paths under the OAP
 * service URL. HttpException propagates to the caller.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片点赞接口
 */
public class PraiseCom extends OapSupportCom {

	private static final String FACEPRAISEADDURL	= "/praise/add";
	private static final String FACEPRAISEDELURL	= "/praise/del";

	/**
	 * 给照片点赞
	 * @param ouid 照片的主人
	 * @param uid 当前用户
	 * @param pid 照片id
	 */
	public boolean facepraiseadd(long ouid, long uid, long pid) throws HttpException {
		oapApi.post(OapConfiguration.getOAPServiceUrl() + FACEPRAISEADDURL, getJson(ouid, uid, pid));
		// The response is ignored, so true only means the post did not throw.
		return true;
	}

	/**
	 * 取消点赞
	 */
	public boolean facepraisedel(long ouid, long uid, long pid) throws HttpException {
		oapApi.post(OapConfiguration.getOAPServiceUrl() + FACEPRAISEDELURL, getJson(ouid, uid, pid));
		return true;
	}

	/**
	 * Builds the body shared by add and delete. If put throws, the error is printed and the partly
	 * filled object is still returned.
	 */
	private JSONObject getJson(long ouid, long uid, long pid) {
		JSONObject json = new JSONObject();
		try {
			json.put("ouid", ouid);
			json.put("uid", uid);
			json.put("pid", pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
