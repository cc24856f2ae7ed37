/*
 * Three tag calls under the OAP service URL: read a user's tags, save a comma-separated tag id
 * list, and page through the users holding a tag. Reading propagates HTTP and JSON errors. The
 * search catches HTTP errors and returns 0.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.cloud.com.base.OapSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人标签接口
 */
public class TagCom extends OapSupportCom {

	private static final String TAGUSERLISTURL	= "/tag/userlist";
	private static final String TAGMODIFYURL	= "/tag/modi";
	private static final String TAGSEARCHURL	= "/tag/searchuser";

	/**
	 * 用户的标签
	 * @param uid 标签所属的用户
	 * @param oapUid 当前用户
	 */
	public ArrayList<TagInfo> getTagUserlist(long uid, long oapUid) throws HttpException, JSONException {
		String url = OapConfiguration.getOAPServiceUrl() + TAGUSERLISTURL + "?uid=" + uid;
		JSONObject json = oapApi.get(url).asJSONObject();
		// A null response gives null rather than an empty list.
		if (json == null) {
			return null;
		}
		ArrayList<TagInfo> list = new ArrayList<TagInfo>();
		// getJSONArray throws JSONException when "data" is missing, and that exception reaches the
		// caller.
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			TagInfo tag = new TagInfo();
			tag.setJsonObject(data.getJSONObject(i));
			// Each tag is stamped with the uid that was queried.
			tag.setUid(uid);
			list.add(tag);
		}
		return list;
	}

	/**
	 * 保存用户的标签
	 * @param tagids 逗号分隔的标签id，如"3,7,12"
	 */
	public void tagChange(long uid, String tagids) throws HttpException {
		String url = OapConfiguration.getOAPServiceUrl() + TAGMODIFYURL;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("tagids", tagids);
		} catch (JSONException e) {
			// If building the body fails, the error is only printed and the post below still runs.
			e.printStackTrace();
		}
		// This sits outside the try, so HttpException from the post reaches the caller.
		oapApi.post(url, json);
	}

	/**
	 * 有某标签的用户，从pos起的一页uid加到list
	 * @return 有该标签的用户总数，失败时0
	 */
	public int searchTagUserCount(int tid, int pos, ArrayList<Long> list) {
		// pos is the paging offset passed straight to the server.
		String url = OapConfiguration.getOAPServiceUrl() + TAGSEARCHURL + "?tagid=" + tid + "&pos=" + pos;
		int total = 0;
		try {
			JSONObject json = oapApi.get(url).asJSONObject();
			if (json != null) {
				// total is the server's full count, not the number added. For example, total 23
				// can come with a page that adds only 10 uids.
				total = JSONObjecthelper.getInt(json, "total");
				JSONArray data = JSONObjecthelper.getJSONArray(json, "data");
				// With a null list only the total is read; the page of uids is dropped.
				if (data != null && list != null) {
					for (int i = 0; i < data.length(); i++) {
						long uid = JSONObjecthelper.getLong(JSONObjecthelper.getJSONObject(data, i), "uid");
						// Entries whose uid reads as 0 are skipped.
						if (uid != 0) {
							list.add(uid);
						}
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return total;
	}
}
