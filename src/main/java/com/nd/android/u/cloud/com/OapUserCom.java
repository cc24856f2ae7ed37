/*
 * Turns JSON replies from the inherited user support calls into BindUser and OapUser beans.
 * Several methods read the same unit user list ("bind_users"), but differ in what they build: bind
 * users, plain users, or only the first entry's unit name. Lookup methods return null when there
 * is no reply. The search overloads all end in one request and pass null for the criteria they
 * don't use.
 */
package com.nd.android.u.cloud.com;

import android.util.Log;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapUserSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapUserCom extends OapUserSupportCom {
	private static final String TAG = "OapUserCom";
	
	/**
	 * 通过UnitID获取用户信息
	 * */
	public ArrayList<BindUser> getBindUserList(int unitid) throws HttpException, JSONException {
		// Null is returned when the reply or "bind_users" is missing. A malformed entry throws
		// JSONException.
		ArrayList<BindUser> userList = null;

		JSONArray jsonarray;
		JSONObject json = getSupportUserList(unitid);
		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "bind_users");
			if (jsonarray != null) {
				userList = new ArrayList<BindUser>();
				for (int i = 0; i < jsonarray.length(); ++i) {
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					if (jsontemp != null) {
						BindUser user = new BindUser();
						user.initUserBybindlistJson(jsontemp);
						userList.add(user);
					}
				}
			}
		}

		return userList;
	}
	
	public String getUnitNameByBindUserList(int unitid) throws HttpException, JSONException {
		// Returns an empty string when the list is missing or empty. The unit name comes only from
		// the first entry.
		String sUnitName = "";

		JSONArray jsonarray;
		JSONObject json = getSupportUserList(unitid);
		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "bind_users");
			if (jsonarray != null && jsonarray.length() > 0) {
				JSONObject jsontemp = jsonarray.getJSONObject(0);
				if (jsontemp != null) {
					sUnitName = JSONObjecthelper.getString(jsontemp, "unitname");
				}
			}
		}

		return sUnitName;
	}
	
	public List<OapUser> getUserList(int unitid) throws HttpException, JSONException {
		List<OapUser> userList = null;

		JSONArray jsonarray;
		JSONObject json = getSupportUserList(unitid);

		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "bind_users");
			if (jsonarray != null) {
				userList = new ArrayList<OapUser>();
				for (int i = 0; i < jsonarray.length(); ++i) {
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					if (jsontemp != null) {
						OapUser user = new OapUser(jsontemp);
						userList.add(user);
					}
				}
			}
		}

		return userList;
	}
	
	public List<OapUser> getUserListInfo(String uids) throws HttpException,
			JSONException {
		List<OapUser> userList = null;

		JSONArray jsonarray;
		JSONObject json = getSupportUserListInfo(uids);
		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "users");
			if (jsonarray != null) {
				userList = new ArrayList<OapUser>();
				for (int i = 0; i < jsonarray.length(); ++i) {
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					if (jsontemp != null) {
						OapUser user = new OapUser(jsontemp);
						userList.add(user);
					}
				}

			}
		}

		return userList;
	}

	
	public BindUser getBindUserInfo(long uid) throws HttpException {
		JSONObject json = getSupportUserInfo(uid);
		BindUser bindJson = null;
		if (json != null) {
			bindJson = new BindUser(json);
		}
		return bindJson;
	}

	public BindUser getUserInfoExt(long uid, BindUser user) throws HttpException,
			JSONException {
		// Only the first array element is used. It is loaded into the given user, or into a new
		// BindUser when none is passed. An empty or null array returns the argument unchanged.
		JSONArray jsonarray = getSupportUserInfoExt(uid);
		if (jsonarray != null) {
			int nLen = jsonarray.length();
			if (nLen > 0) {
				if (user != null) {
					user.setJsonObject((JSONObject) jsonarray.get(0));
				} else {
					user = new BindUser((JSONObject) jsonarray.get(0));
				}
			}
		}
		return user;
	}

	public OapUser getUserInfo(long fid, long uid) throws HttpException {
		// The request is made for fid, and uid is recorded on the result as the current user.
		JSONObject json = getSupportUserInfo(fid);
		OapUser user = null;
		if (json != null) {
			user = new OapUser(json);
			user.setUid(uid);
		}
		return user;
	}
	
	public BindUser getUserInfoupdate(BindUser user) throws HttpException {
		JSONObject json = getUserInfoUpdate();
		if (json != null) {
			// A BindUser is created only when the server replies. With no reply and a null
			// argument, null is returned.
			if( user == null){
				Log.v(TAG, "BindUser is null");
				user = new BindUser();
			}
			user.setJsonUpdatetime(json);

		}

		return user;
	}

	public List<OapUser> searchUser(String username, String workid, String studentid, String mobilephone, String email) throws HttpException {
		JSONObject json = searchSupportUser(username, workid, studentid, mobilephone, email);
		JSONArray jsonarray;
		List<OapUser> list = null;
		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "users");
			if (jsonarray != null) {
				list = new ArrayList<OapUser>();
				JSONObject jsontemp = null;
				for (int i = 0; i < jsonarray.length(); ++i) {
					try {
						// A failed entry sets jsontemp to null, so it is skipped rather than
						// reusing the previous entry.
						jsontemp = jsonarray.getJSONObject(i);
					} catch (JSONException e) {
						jsontemp = null;
						e.printStackTrace();
					}
					if (jsontemp != null) {
						OapUser user = new OapUser(jsontemp);
						list.add(user);
					}
				}
			}
		}

		return list;
	}

	public List<OapUser> searchUser(String workid, String studentid) throws JSONException, HttpException{
		// Only work id and student id are sent; the other criteria are null.
		return searchUser(null, workid, studentid, null, null);
	}
	
	public List<OapUser> searchUserByUsername(String username) throws HttpException{
		return searchUser(username, null, null, null, null);
	}
}
