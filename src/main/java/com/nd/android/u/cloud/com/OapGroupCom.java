/*
 * Turns JSON replies from the inherited group support calls into group, member and application
 * beans. The list methods page through the server: each request starts at an offset, the reply's
 * "total" replaces the loop bound, and the offset grows by the number of items in the page. Paging
 * stops when the offset reaches the total, or when a reply or its data array is null or empty. The
 * application methods wrap inherited calls, catch HttpException, and report success as a boolean.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.ApplySocietyInfo;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.com.base.OapGroupSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapGroupCom extends OapGroupSupportCom {
	private static final String TAG = "OapGroupCom";
	/***
	 * 获取用户群组列表
	 */
	public List<OapGroup> getGroupList() throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        // Results collect across all pages; an empty list comes back when the first reply has no
        // data.
        List<OapGroup> groupList = new ArrayList<OapGroup>();
        int start = 0;
        // A total of 1 makes the loop run once, and the first reply then sets the real total.
        // Example: with total 45 and pages of 20, 20 and 5 items, start goes 0, 20, 40, 45, and
        // the loop ends.
        int total = 1;
        
        while (start < total) {
        	JSONObject json = getSupportGroupList(-1, start, -1);
        	if (json != null) {
        		total = JSONObjecthelper.getInt(json, "total");
        		
        		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
        		if (jsonarray != null && jsonarray.length() > 0) {
        			for (int i = 0; i < jsonarray.length(); ++i) {
        				JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
        				// Groups with no members are dropped here, but they still count toward the
        				// offset below, because it advances by the full page length.
        				if (JSONObjecthelper.getInt(jsontemp, "membernum") > 0) {
        					OapGroup group = new OapGroup(jsontemp);
            				groupList.add(group);
        				}
        			}
        			start += jsonarray.length();
        		} else {
        			// Leaving on an empty page keeps the loop from spinning when the reported
        			// total is larger than what the server actually returns.
        			break;
        		}
        	} else {
        		break;
        	}
		}
		return groupList;
	}
	
	/**
	 * Uses the same paging as getGroupList, but keeps every entry with no member-count filter.
	 */
	public List<OapGroup> getSocietyList() throws HttpAuthException, ResponseException, HttpServerException, HttpException {
        List<OapGroup> groupList = new ArrayList<OapGroup>();
        int start = 0;
        int total = 1;

        while (start < total) {
        	JSONObject json = getSupportSocietyList(start, -1);
        	if (json != null) {
        		total = JSONObjecthelper.getInt(json, "total");
        		
        		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
        		if (jsonarray != null && jsonarray.length() > 0) {
        			for (int i = 0; i < jsonarray.length(); ++i) {
        				JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
        				OapGroup group = new OapGroup(jsontemp);
        				groupList.add(group);
        			}
        			start += jsonarray.length();
        		} else {
        			break;
        		}
        	} else {
        		break;
        	}
		}

		return groupList;
	}
	
	/**
	 * Returns null when the server gives no reply for the group id.
	 */
	public OapGroup getGroupInfo(long gid) throws HttpException {
		JSONObject json = getSupportGroupInfo(gid);
		OapGroup group = null;
		if (json != null) {
			group = new OapGroup(json); 
		}
		return group;
	}
	
	public List<OapGroupRelation> getGroupMemberList(long gid, long uid) throws HttpException {
		// Stays null unless at least one member is parsed, so callers must handle null as well as
		// an empty result.
		List<OapGroupRelation> memberList = null;
		int total = 1;
		JSONObject jsontemp = null;

		for (int start = 0; start < total;) {
			JSONObject json = getMembers(gid, start, -1);
			if (json == null) {
				break;
			}
			
			total = JSONObjecthelper.getInt(json, "total");

			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
			if (jsonarray == null || jsonarray.length() == 0) {
				break;
			}

			for (int i = 0; i < jsonarray.length(); ++i) {
				try {
					jsontemp = jsonarray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed entry is skipped, yet the offset still advances by the whole
					// page length.
					continue;
				}
				if (memberList == null) {
					memberList = new ArrayList<OapGroupRelation>();
				}
				OapGroupRelation member = new OapGroupRelation();
				// The caller's uid is stored on each relation before its JSON fields are loaded
				// against the given group id.
				member.setUid(uid);
				member.initValueByJSON(jsontemp, gid);
				memberList.add(member);
			}
			start += jsonarray.length();
		}
		return memberList;
	}
	
	/**
	 * Results are appended to the caller's list. If null is passed, they go into a local list the
	 * caller can't reach, and only the count comes back.
	 */
	public int searchGroup(List<OapGroup> list, String gid, String key, int start, int size) throws HttpException {
		if (list == null) {
			list = new ArrayList<OapGroup>();
		}
		int count = -1;
		
		JSONObject json =  super.search(gid, -1, key, start, size);
		if (json == null) {
			// No reply yields 0. Otherwise the server's "total" is returned, even when the
			// "groups" array is missing.
			count = 0;
			return count;
		}

		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "groups");
		count = JSONObjecthelper.getInt(json, "total");
		if (jsonarray == null) {
			return count;
		}

		if (jsonarray != null) {
			int length = jsonarray.length();

			for (int i = 0; i < length; ++i) {
				try {
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					if (jsontemp != null) {
						OapGroup group = new OapGroup(jsontemp);
						list.add(group);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return count;
	}

	public boolean applyGroupEx(String gname, String comment) {
		boolean bret = false;
		try {
			JSONObject json = super.applyGroup(gname, comment);
			// The request counts as accepted only when the reply carries an "applyid" key; a
			// network failure gives false.
			if (json != null && json.has("applyid"))
				bret = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}
	
	public boolean queryApplyGroupInfoEx(long applyid, ApplySocietyInfo info) {
		boolean bret = false;
		try {
			if (info == null)
				info = new ApplySocietyInfo();
			JSONObject json = super.queryApplyGroupInfo(applyid);
			// Returns true whenever no HttpException was thrown. The reply is handed to
			// LoadFromJson without a null check, and a fresh info object made here is not returned
			// to the caller.
			info.LoadFromJson(json);
			bret = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}

	public boolean applyDoGroupEx(long applyid, int agree, String comment) {
		boolean bret = false;
		try {
			JSONObject json = super.applyDoGroup(applyid, agree, comment);
			// Success means a non-null reply with no "msg" key, so a "msg" key is treated as an
			// error reply.
			if (json != null && !json.has("msg"))
				bret = true;
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return bret;
	}


}
