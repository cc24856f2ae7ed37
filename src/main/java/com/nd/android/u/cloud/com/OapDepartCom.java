/*
 * Builds OapDepart objects from the inherited OapDepartSupportCom responses: single lookups, a
 * nested department tree, and sync lists of deleted ids and changed departments since an update
 * time. getDepts walks the tree through the recursive initDepartValue, which links each child to
 * its parent and appends every node to the caller's flat list. The two sync methods page with a
 * fixed step of 200. They stop when the offset passes "total", when a response is null, or when a
 * request throws. Only an HttpException with status 415 is passed on to the caller.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.com.base.OapDepartSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapDepartCom extends OapDepartSupportCom {
	private final static String TAG = "OapDepartCom";
	/**
	 * 取得部门信息（组装）
	 * @param deptids 部门Id
	 * @return
	 */
	public List<OapDepart> getDeptsInfo(String deptids){
		// Stays null when the request fails or the response has no "depts" array; the
		// HttpException is caught and dropped, so it never reaches the caller.
		List<OapDepart> departList = null;
		
		try {
			JSONObject json = getSupportDeptsInfo(deptids);
			if (json != null) {
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,
						"depts");
				if (jsonarray != null) {

					departList = new ArrayList<OapDepart>();
					for (int index = 0; index < jsonarray.length(); index++) {
						JSONObject jsontemp = null;
						try {
							jsontemp = jsonarray.getJSONObject(index);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A row that fails to parse is logged and left out, so the list can be
						// shorter than the array.
						if(jsontemp!=null){
							OapDepart depart = new OapDepart(jsontemp);
								departList.add(depart);
						}
					}
				}
			}
		} catch (HttpException e) {
		}
		return departList;
	}
	
	/**
	 * 根据部门Id取得信息
	 * @param deptid
	 * @return
	 */
	public OapDepart getDeptInfo(int deptid) throws HttpException{
		JSONObject json = getSupportDeptInfo(deptid);
		OapDepart depart = null;
		if(json != null){
			depart = new OapDepart(json);
		}
		return depart;
	}
	/**
	 * 通过单位取得部门(组装)
	 * @param departList
	 * @param unitid
	 * @param deptid
	 * @param issub
	 * @param uid
	 * @param type 
	 * 0（部门的上级为部门为0，即直接从unit寻找部门），1（部门的上级不为0，从deptid寻找部门）
	 */
	public void getDepts(List<OapDepart> departList, int unitid, int deptid,int issub,long uid,int type) throws HttpException
	{
		JSONObject json;
		// Type 0 queries by unit with deptid -1; any other value queries under deptid with unitid
		// -1. The type also decides the parent id given to each top-level department below.
		if(type == 0){
			json = getSupportDepts(unitid,-1,issub);
		}else{
			json = getSupportDepts(-1,deptid,issub);
		}
		if(json != null){
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"depts");
			if(jsonarray != null){
				for(int index =0;index < jsonarray.length();index++){
					try {
						JSONObject jsontemp = jsonarray.getJSONObject(index);
						// Descendants are appended to departList inside initDepartValue before
						// this returns, so each department lands after all of its sub-departments:
						// for A with child B with child C, the order is C, B, A.
						OapDepart depart = initDepartValue(departList,jsontemp,unitid,uid);					
						depart.setUnitid(unitid);
						depart.setUid(uid);
						if(type == 0){
							depart.setParentid(0);
						}else{
							depart.setParentid(deptid);
						}
						departList.add(depart);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 组装部门数据
	 * @param jsontemp
	 * @return
	 */
	private OapDepart initDepartValue(List<OapDepart> departList,JSONObject jsontemp,int unitid,long uid) throws JSONException{
		// Returns null for a null row; otherwise it builds the department and recurses into its
		// own nested "depts" array, so nesting depth equals recursion depth.
		OapDepart depart = null;
		if(jsontemp != null){
			depart = new OapDepart(jsontemp);
			depart.setUnitid(unitid);
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(jsontemp, "depts");
			if(jsonarray != null){
				for(int index = 0; index < jsonarray.length();index ++){
					JSONObject jsonobjecttemp = jsonarray.getJSONObject(index);
					OapDepart depart_temp = initDepartValue(departList,jsonobjecttemp,unitid,uid);
					depart_temp.setUnitid(unitid);
					depart_temp.setUid(uid);
					// Child parent ids come from the freshly built parent's deptid, while the top
					// level's parent id is set by getDepts.
					depart_temp.setParentid(depart.getDeptid());
					depart.addSubDepart(depart_temp);
					departList.add(depart_temp);
				}
				
			}
		}
		return depart;
	}
	
	/**
	 * 获取该单位下被删除的部门Id列表
	 * @param updatetime
	 * @return
	 */
	public ArrayList<Integer> getDeptDel(long updatetime) throws HttpException{
		ArrayList<Integer> list = null;
		int total = 1;
		int pos = 0;
		// The offset advances by pagesize, not by rows received: total 450 gives requests at 0,
		// 200 and 400, and then 600 ends the loop.
		int pagesize = 200;
		while(pos < total){
			try {
				JSONObject json = getSupportDeptDel(updatetime,-1,pos,pagesize);
				if(json != null){
					total = JSONObjecthelper.getInt(json, "total");
					JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"depts");
					if(jsonarray != null){
						int length = jsonarray.length();
						for(int index = 0;index < length; index++){
							JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonarray,index);
							if(jsonTemp != null){
								int deptid = JSONObjecthelper.getInt(jsonTemp, "dept_id");
								// Rows whose dept_id reads as 0 are skipped; the list stays null
								// if no id is kept.
								if(deptid != 0){
									if(list == null){ list = new ArrayList<Integer>();}
									list.add(deptid);
								}
								}
						}
					}
					pos+= pagesize;
				}else{
					break;
				}
			} catch (HttpException e) {
				// Zeroing total ends the loop after any HttpException, keeping the ids already
				// gathered; status 415 is the one case rethrown.
				total = 0;
				e.printStackTrace();
				if(e.getStatusCode() == 415){
					throw e;
				}
			}
		}
		return list;
	}
	
	/**
	 * 取得单位下变更（增加或修改）的部门列表
	 * @param updatetime
	 * @param uid
	 * @param unitid
	 * @return
	 */
	public ArrayList<OapDepart> getDeptUpdate(long updatetime,long uid,int unitid) throws HttpException{
		ArrayList<OapDepart> list = null;
		int total = 1;
		int pos = 0;
		int pagesize = 200;
		while(pos < total){
			try {
				// Same paging and error handling as getDeptDel, except that whole department rows
				// are kept and stamped with uid and unitid, and the caught exception is not
				// printed.
				JSONObject json = getSupportDeptUpdate(updatetime,-1,pos,pagesize);
				if(json != null){
					total = JSONObjecthelper.getInt(json, "total");
					JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"depts");
					if(jsonarray != null){
						int length = jsonarray.length();
						for(int index = 0;index < length; index++){
							JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonarray,index);
							if(jsonTemp != null){
								OapDepart depart = new OapDepart(jsonTemp);
								depart.setUid(uid);
								depart.setUnitid(unitid);
								if(list == null){ list = new ArrayList<OapDepart>();}
								list.add(depart);
							}
						}
					}
					pos+= pagesize;
				}else{
					break;
				}
			} catch (HttpException e) {
				total = 0;
				if(e.getStatusCode() == 415){
					throw e;
				}
			}
		}
		return list;
	}
}
