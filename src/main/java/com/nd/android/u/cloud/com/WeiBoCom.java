/*
 * Each method builds a URL from the OAP service base, a fixed path and numeric query parameters.
 * It sends a GET, or a POST for floweradd, and returns the raw JSONObject or one int field from
 * it. HttpException always reaches the caller. Recording a visit is handed to a new
 * HomeInterviewCom.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送花（鲜花）接口：送花、收/送花记录、剩余花数、按花数排行；来访记录转HomeInterviewCom
 */
public class WeiBoCom extends OapSupportCom {

	private static final String FLOWERADDURL		= "/flower/add";
	private static final String FLOWERINFOURL		= "/flower/info";
	private static final String FLOWERLEFTURL		= "/flower/left";
	private static final String FLOWERCOUNTURL		= "/flower/count";
	private static final String FLOWERFRIENDDESCURL	= "/flower/frienddesc";
	private static final String FLOWERUSERDESCURL	= "/flower/userdesc";

	/**
	 * 送一朵花
	 * @param fid 收花人
	 * @param uid 送花人（当前用户）
	 * @return {"code":200|407(今天已送过)|411(花不够),"msg":...}
	 */
	public JSONObject floweradd(long fid, long uid) throws HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + FLOWERADDURL;
		JSONObject json = new JSONObject();
		try {
			// The parameter order is (fid, uid), but the body maps uid to "fuid" (sender) and fid
			// to "tuid" (receiver), so swapping the arguments sends the flower the wrong way.
			json.put("fuid", uid);
			json.put("tuid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The caller must check the response code, because a refusal such as 407 or 411 comes back
		// as data, not as an exception.
		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 收花/送花记录
	 * @param type 0收到的花，1送出的花
	 * @param pos 起始位置
	 * @return {"code":200,"data":{"number":总数,"data":[{fuid,tuid,dateline,count}]}}
	 */
	public JSONObject flowerinfo(long uid, int type, int pos) throws HttpException {
		// Values are joined into the query without encoding, which works because every parameter
		// here is numeric.
		String url = OapConfiguration.getOAPServiceUrl() + FLOWERINFOURL + "?uid=" + uid + "&type=" + type + "&pos=" + pos;
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 剩余可送的花数
	 */
	public int flowerleft(long uid) throws HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + FLOWERLEFTURL + "?uid=" + uid;
		// Returns the "count" field as read by JSONObjecthelper.getInt.
		return JSONObjecthelper.getInt(oapApi.get(url).asJSONObject(), "count");
	}

	/**
	 * 用户收到的花数
	 * @param uid 当前用户
	 * @param fid 要查的用户
	 */
	public int receiveFlowerCount(long uid, long fid) throws HttpException {
		// Only fid goes into the query, under the name uid; the uid argument is not sent.
		String url = OapConfiguration.getOAPServiceUrl() + FLOWERCOUNTURL + "?uid=" + fid;
		return JSONObjecthelper.getInt(oapApi.get(url).asJSONObject(), "count");
	}

	/**
	 * 好友按收花数排行
	 * @param gender 0不限，1男，2女
	 * @return {"result":[{"uid":...}]}
	 */
	public JSONObject searchFlowerFriendDesc(int start, int gender, int count) throws HttpException {
		// start and count select the page of the ranking.
		String url = OapConfiguration.getOAPServiceUrl() + FLOWERFRIENDDESCURL + "?start=" + start + "&gender=" + gender + "&count=" + count;
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 部门（0为本单位）成员按收花数排行
	 * @return {"result":[{"uid":...}]}
	 */
	public JSONObject searchFlowerUserDesc(int deptid, int start, int gender, int count) throws HttpException {
		// Same paging as the friend ranking, narrowed to deptid, where 0 means the user's own
		// unit.
		String url = OapConfiguration.getOAPServiceUrl() + FLOWERUSERDESCURL + "?deptid=" + deptid + "&start=" + start + "&gender=" + gender + "&count=" + count;
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 记一次来访
	 * @param uid 来访的用户（当前用户）
	 * @param fid 被访问的用户
	 */
	public void interViewAdd(long uid, long fid) throws HttpException {
		// Builds a new HomeInterviewCom on every call and passes uid and fid through in the same
		// order.
		new HomeInterviewCom().interViewAdd(uid, fid);
	}
}
