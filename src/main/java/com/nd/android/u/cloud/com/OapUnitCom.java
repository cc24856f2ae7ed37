/*
 * Builds unit, user and notification results from the inherited unit support calls. getUnitList
 * flattens a nested unit tree into one list, and also links each child to its parent. getUsers
 * pages through users by unit or by department, using an offset that grows by each page's length
 * until the server's "total" is reached. initUnitList parses the "units" array of a reply and is
 * shared by search, getUnitInfos and getUnitPath.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapUnitSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapUnitCom extends OapUnitSupportCom {
	private static final String TAG = "OapUnitCom";

	public List<OapUnit> getUnitList(int issub, long unitid) throws HttpException {
		List<OapUnit> unitList = null;

		JSONArray jsonarray;
		try {
			JSONObject json = getSupportUnitLists(issub, unitid);
			if (json != null) {
				// The reply's single "uid" is stamped on every unit, including nested ones,
				// through the recursion.
				long same_uid = JSONObjecthelper.getLong(json, "uid");
				jsonarray = JSONObjecthelper.getJSONArray(json, "units");
				if (jsonarray != null) {
					unitList = new ArrayList<OapUnit>();
					for (int i = 0; i < jsonarray.length(); ++i) {
						JSONObject jsontemp = jsonarray.getJSONObject(i);
						if (jsontemp != null) {
							// Top-level units get level 1 and parent id 0.
							OapUnit unit = new OapUnit(jsontemp);
							unit.setUid(same_uid);
							unit.setLevel(1);
							unit.setParentId(0);
							unitList.add(unit);
							//解析子单位列表
							initRecursionUnitValue(unitList, jsontemp, unit);
						}
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException stops parsing, and the units gathered so far are still returned.
			e.printStackTrace();
		}

		return unitList;
	}
	
	
	/**
	 * Walks the "units" array nested inside each unit's JSON. Each child adds one to its parent's
	 * level and inherits the parent's uid. The child is both attached to the parent and appended
	 * to the shared flat list.
	 */
	private void initRecursionUnitValue(List<OapUnit> unitList,
			JSONObject jsonObject, OapUnit parentUnit) throws JSONException {
		if(jsonObject != null) {
			JSONArray jsonArray = JSONObjecthelper.getJSONArray(jsonObject, "units");
			if(jsonArray != null) {
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject_ = jsonArray.getJSONObject(i);
					OapUnit subUnit = new OapUnit(jsonObject_);
					subUnit.setUid(parentUnit.getUid());
					subUnit.setLevel(parentUnit.getLevel() + 1);
					subUnit.setParentId(parentUnit.getUnitid());
					if (unitList == null)
						unitList = new ArrayList<OapUnit>();
					parentUnit.addSubUnit(subUnit);
					unitList.add(subUnit);
					initRecursionUnitValue(unitList, jsonObject_, subUnit);
				}
			}
		}
	}



	public HashMap<String, Object> search(String keyword, int unitid, int start,
			int size) throws HttpException {
		JSONObject json = searchSupport(keyword, unitid, start, size);
		HashMap<String, Object> map = null;
		
		// The map holds "total" (an int) and "list" (a List of OapUnit). It stays null when the
		// reply or its "units" array is missing.
		if (json != null) {
			int total = JSONObjecthelper.getInt(json, "total");

			List<OapUnit> unitList = initUnitList(json);
			if (unitList != null) {
				map = new HashMap<String, Object>();
				map.put("total", total);
				map.put("list", unitList);
			}

		}
		return map;
	}

	public List<OapUnit> searchDetail(int unitid) throws HttpException {
		JSONObject json = searchSupport("-1", unitid, -1, -1);
		JSONArray jsonarray;
		List<OapUnit> unitList = null;
		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "units");
			if (jsonarray != null) {
				unitList = new ArrayList<OapUnit>();
				JSONObject jsontemp = null;
				for (int i = 0; i < jsonarray.length(); ++i) {
					try {
						jsontemp = jsonarray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsontemp != null) {
						// Unlike initUnitList, units here are built through the JSON constructor
						// rather than SetJsonValue.
						OapUnit unit = new OapUnit(jsontemp);
						unitList.add(unit);
					}
				}
			}
		}

		return unitList;
	}

	/**
	 * Returns null when the reply or its "units" array is absent. Entries that fail to parse are
	 * skipped.
	 */
	private List<OapUnit> initUnitList(JSONObject json) {
		JSONArray jsonarray;
		List<OapUnit> unitList = null;
		if (json != null) {
			jsonarray = JSONObjecthelper.getJSONArray(json, "units");
			if (jsonarray != null) {
				unitList = new ArrayList<OapUnit>();
				JSONObject jsontemp = null;
				for (int i = 0; i < jsonarray.length(); ++i) {
					try {
						jsontemp = jsonarray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						jsontemp = null;
					}
					if (jsontemp != null) {
						OapUnit unit = new OapUnit();
						unit.SetJsonValue(jsontemp);
						unitList.add(unit);
					}
				}
			}

		}

		return unitList;
	}
	public List<OapUnit> getUnitInfos(String unitids) throws HttpException {
		JSONObject json = getSupportUnitInfo(unitids);
		return initUnitList(json);
	}

	public List<OapUnit> getUnitPath(int unitid) throws HttpException, JSONException {
		JSONObject json = getSupportUnitPath(unitid);
		return initUnitList(json);
	}
	
	/**
	 * get Units Users,
	 * unitid : Unit ID
	 * uid : current User ID
	 */
	public List<OapUser> getUsersByUnitid(int unitid, long uid) throws HttpException {
		// Type 0 selects a lookup by unit; the department id is passed as -1.
		return getUsers(unitid, -1, -1, -1, -1, -1, -1, -1, uid, 0);
	}
	
	public List<OapUser> getUsersByDepartId(int departid, long uid) throws HttpException {
		// Type 1 selects a lookup by department; the unit id is passed as -1.
		return getUsers(-1, departid, -1, -1, -1, -1, -1, -1, uid, 1);
	}
	
	/**
	 * get Units Users Support, there is by UnitID or by DepartID 
	 * 
	 * type: if type == 0, by unitid, else by deptid.
	 * isgender, istel, ismob, isemail: 是否返回性别、固定电话、手机号码、邮箱地址
	 */
	public List<OapUser> getUsers(int unitid, int deptid, int pos, int size, int isgender, int istel, int ismob, int isemail, long uid, int type) throws HttpException {
		List<OapUser> userList = null;
		int total = 1;
		JSONArray jsonarray = null;
		// Example of the paging: total 30 with pages of 25 and 5 gives start values 0, 25, 30,
		// then stop. An empty page or no reply also stops the loop.
		for (int start = 0; start < total; ) {
			JSONObject json = null;
			if(type == 0){
				json =getSupportDeptUsers(unitid, -1, start, isgender, istel,ismob, isemail);
			}else{
				json =getSupportDeptUsers(-1,deptid,start, isgender, istel, ismob, isemail);
			}
			if (json == null)
				break;
			total = JSONObjecthelper.getInt(json, "total");

			jsonarray = JSONObjecthelper.getJSONArray(json, "users");
			if (jsonarray == null || jsonarray.length() == 0)
				break;
			for (int i = 0; i < jsonarray.length(); ++i) {
				JSONObject jsontemp = null;
				try {
					jsontemp = jsonarray.getJSONObject(i);
					if (userList == null)
						userList = new ArrayList<OapUser>();
					OapUser user = new OapUser(jsontemp);
					// Each user gets the unitid argument, which is -1 when this is reached through
					// getUsersByDepartId.
					user.setUnitid(unitid);
					user.setUid(uid);
					userList.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			start += jsonarray.length();
		}
		return userList;
	}
	
	public JSONObject getUnitNewsNotifys(int start, int size) throws HttpException {	
		return getCurrUnitNotifys(start, size);
	}

}
