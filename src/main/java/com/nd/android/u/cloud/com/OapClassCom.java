/*
 * Turns paged JSON answers from the inherited OapClassSupportCom requests into lists of OapClass,
 * OapUser and OapGrade objects for classes, their "mates", "guardians", course teachers and
 * grades. Most list methods share one paging loop. The offset starts at 0 and each request asks
 * for up to 50 rows. The "total" in every response replaces the loop bound, and the offset grows
 * by the number of rows received. The loop ends when the offset reaches total, when a response is
 * null, or when its array is missing or empty. Each built object is stamped with the caller's uid,
 * and classes also get the unitid, before being added. Several methods return null rather than an
 * empty list when nothing was parsed.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapClassSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapClassCom extends OapClassSupportCom {
	private final static String TAG = "OapClassCom";
    /**
	 * 搜索该公司下所有班级
	 * @param unitid
	 * @return
     */
    public List<OapClass> searchOapClass(int unitid,long uid) throws HttpException 
    {
       // Delegates with year -1, which is forwarded unchanged to searchSupportClass on every page
       // request.
       return searchOapClass(unitid,-1,-1,uid);
    }
    
    /**
     * 根据班级Id获取班级具体信息
     * @param classid
     * @return
     */
    public OapClass getOapClass(int classid) throws HttpException{
    	OapClass oapclass = null;
    	// Returns null when the support call yields no JSON; otherwise the whole response object
    	// is parsed as one class.
    	JSONObject json = getSupportOapClass(classid);
    	if(json != null){
			oapclass = new OapClass(json);
    	}
    	return oapclass;
    }
	
	/**
	 * 搜索该公司下所有班级
	 * @param unitid
	 * @return
     */
    public List<OapClass> searchOapClass(int unitid,int year,int pos,long uid) throws HttpException 
    {
    	// Stays null until the first class row parses, so callers get null, not an empty list,
    	// when no page held a usable row.
    	List<OapClass> classList = null;
    	JSONObject json;
		int pageIndex = 0;
		int pagesize = 50;
		// Starting total at 1 forces the first request; each response then replaces it with the
		// server's "total".
		int total = 1;
		while(pageIndex < total){
			json = searchSupportClass(unitid,year,pageIndex,pagesize);
			if(json == null){
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"classes");
		   // A missing or empty "classes" array ends paging and keeps whatever was collected so far.
		   if(jsonarray == null || jsonarray.length() == 0){
			   break;
		   }
			   for(int index =0;index < jsonarray.length();index++){
				   try {
					   JSONObject jsontemp = jsonarray.getJSONObject(index);
					   if(classList == null){
						   classList = new ArrayList<OapClass>();
					   }
					   OapClass oapclass =new OapClass(jsontemp);
					   oapclass.setUid(uid);
					   oapclass.setUnitid(unitid);
					   classList.add(oapclass);
				   } catch (JSONException e) {
					   // A row that is not a JSON object is logged and skipped, yet it still
					   // counts toward the offset advance below.
					   e.printStackTrace();
				   }
			   }
			   // The offset moves by rows received, not by pagesize: with total 120, offsets go 0,
			   // 50, 100, and then 120 ends the loop.
			   pageIndex+= jsonarray.length();
		}
        return classList;
    }

	/**
	 * （多）按学生所属学校、班级、年级类型 获取班级列表。
	 * @param unitid
	 * @param typeid
	 * @return
     */
	public List<OapClass> getOapClasses(int unitid,int typeid,long uid) throws HttpException
	{
		// Unlike searchOapClass, this starts as an empty list, so callers receive an empty list
		// rather than null when nothing comes back.
		List<OapClass> classList = new ArrayList<>();

		int pageIndex = 0;
		int pageSize = 50;
		int total = 1;
		while(pageIndex < total){
			JSONObject json = getSupportOapClasses(unitid,typeid,pageIndex,pageSize);
			if(json == null){
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
			if(jsonarray == null || jsonarray.length() == 0){
				break;
			}
			int length = jsonarray.length();
			for(int index =0;index < length;index++){
				// Rows are read through the helper instead of getJSONObject, so there is no
				// per-row JSONException catch as in the other loops.
				JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray,index);
				OapClass oapClass =new OapClass(jsontemp);
				oapClass.setUid(uid);
				oapClass.setUnitid(unitid);
				classList.add(oapClass);
			}
			pageIndex+=length;
		}
		return classList;
	}
	
	/**
	 * 判断是否有班级
	 * @param unitid
	 * @param typeid
	 * @return
	 */
	public boolean getHasOapClasses(int unitid,int typeid,long uid) throws HttpException
	{
		boolean result = false;
		int pos = 0;
		// Only the count matters, so one row from offset 0 is requested and "total" decides: 1 or
		// more gives true, and a null response gives false.
		int pagesize = 1;
		JSONObject json = getSupportOapClasses(unitid,typeid,pos,pagesize);
		if(json != null){
			int total = JSONObjecthelper.getInt(json, "total");
			if(total >= 1)
				result = true;
		}
		return result;
	}
    
    /**
     * 搜索班级下的同学
     * @param classid
     * @return
     */
    public List<OapUser> getOapClassMembers(int classid,long uid) throws HttpException 
    {
    	List<OapUser> classMembersList = null;
    	JSONObject json;
		int pageIndex = 0;
		int pagesize = 50;
		int total = 1;
		while(pageIndex < total){
			// The four trailing arguments are all passed as -1; only the offset changes between
			// requests.
			json = getSupportOapClassMembers(classid,pageIndex,pagesize,-1, -1,-1,-1);
			if(json == null){
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"mates");
		   if(jsonarray == null || jsonarray.length() == 0){
			   break;
		   }
			   for(int index =0;index < jsonarray.length();index++){
				   try {
					   JSONObject jsontemp = jsonarray.getJSONObject(index);
					 
					   if(classMembersList == null){
						   classMembersList = new ArrayList<OapUser>();
					   }
					   OapUser oapuser = new OapUser(jsontemp);
					   // Each student row feeds both the constructor and initValueByStudent before
					   // the uid is set.
					   oapuser.initValueByStudent(jsontemp);
					   oapuser.setUid(uid);
					   classMembersList.add(oapuser);
				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			   }
			   pageIndex+= jsonarray.length();
		}
        return classMembersList;
    }
    
    /**
     * 搜索班级课程及老师
     * @param classid
     * @return
     */
    public List<OapUser> getClassSource(int classid,long uid) throws HttpException 
    {
		List<OapUser> classMastersList = null;
    	JSONObject json;
		int pageIndex = 0;
		int total = 1;
		while(pageIndex < total){
			// getClasscourse takes only the class id, so no offset or page size is sent, and the
			// break after the first batch means one request is made whatever total says.
			json = getClasscourse(classid);
			if(json == null){
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"courses");
		   // Unlike the other loops, an empty "courses" array does not stop here; it simply adds
		   // no rows, and the list stays null.
		   if(jsonarray == null){
			   break;
		   }
			   for(int index =0;index < jsonarray.length();index++){
				   try {
					   JSONObject jsontemp = jsonarray.getJSONObject(index);
					   if(classMastersList == null){
						   classMastersList = new ArrayList<OapUser>();
					   }
						String  course_name= JSONObjecthelper.getString(jsontemp, "course_name");
						int  courseid= JSONObjecthelper.getInt(jsontemp, "course_id");
						// The user is built from the nested "teacher" object and then tagged with
						// the course name and id from the enclosing row, so each entry pairs one
						// teacher with one course.
						OapUser oapuser = new OapUser(JSONObjecthelper.getJSONObject(jsontemp, "teacher"));
					   oapuser.setCourse_name(course_name);
					   oapuser.setCourseid(courseid);
					   oapuser.setUid(uid);
					   classMastersList.add(oapuser);
				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			   }
			   pageIndex+= jsonarray.length();
			   break;
		}
        return classMastersList;
    }
    
    /**
     * 根据年份，取得年级列表
     * @param year
     * @return
     */
    public List<OapGrade>getClassGrades(int year) throws HttpException
    {
    	// Grades come from a single unpaged request; the result is null when the response or its
    	// "classgrades" array is missing.
    	List<OapGrade> list = null;
    	JSONObject json = getClassGradesJson(year);
    	if(json != null){
    		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classgrades");
    		if(jsonarray != null){
	    		for(int index = 0;index < jsonarray.length(); index++){
	    			// Each grade is built empty and filled by initJSONValue; the list is created
	    			// on the first row, so an empty array also yields null.
	    			OapGrade grade = new OapGrade();
	    			grade.initJSONValue(JSONObjecthelper.getJSONObject(jsonarray,index));
	    			if(list == null){
	    				list = new ArrayList<OapGrade>();
	    			}
	    			list.add(grade);
	    		}
    		}
    	}
    	return list;
    }

	/**
	 * 搜索班级下的家长
	 * @param classid
	 * @return
	 * @throws HttpException
	 */
	public List<OapUser> getGuardian(int classid,long uid) throws HttpException
	{
		List<OapUser> classMembersList = null;
		JSONObject json;
		int pageIndex = 0;
		int pagesize = 50;
		int total = 1;
		while(pageIndex < total){
			// Uses the same offset-by-rows-received paging as getOapClassMembers, but each
			// guardian row goes only through the OapUser constructor.
			json = getSupportGuardian(classid, pageIndex,pagesize);
			if(json == null){
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"guardians");
			if(jsonarray == null || jsonarray.length() == 0){
				break;
			}
			for(int index =0;index < jsonarray.length();index++){
				try {
					JSONObject jsontemp = jsonarray.getJSONObject(index);
					if(classMembersList == null){
						classMembersList = new ArrayList<OapUser>();
					}
					OapUser oapuser = new OapUser(jsontemp);
					oapuser.setUid(uid);
					classMembersList.add(oapuser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			pageIndex+= jsonarray.length();
		}
		return classMembersList;
	}
}
