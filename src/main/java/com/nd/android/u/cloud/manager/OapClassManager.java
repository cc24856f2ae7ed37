/*
 * Keeps a user's classes and class members in the local database in step with the server.
 * initOapClassInfo chooses a full reload through loadOapClass when no class is stored; otherwise
 * it runs an incremental sync through synUpdateClass. The sync applies server deletions and then
 * fetches changed or new classes one by one in updateClassList. Both paths end by reloading the
 * students, guardians and teachers of each class as relation rows. getClassCourse later reads
 * those rows back to describe what a teacher teaches.
 */
package com.nd.android.u.cloud.manager;

import android.util.Log;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OapClassManager
{
	private static OapClassManager instance=new OapClassManager();
	public static OapClassManager getInstance()
	{
		return instance;
	}
	//初始化班级信息
	public void initOapClassInfo(int unitid, long uid)
	{
		// Nothing is loaded or synced without a current user.
		try
		{			
			if(GlobalVariable.getInstance().getCurrentUser()!=null)
			{
					List<OapClass> classList =null;
					classList=DaoFactory.getInstance().getOapClassDao().searchOapClasss(uid);
					if(classList==null||classList.size()==0)
					{
							loadOapClass(uid);
					}
					else
					{
						//获取服务器数据进行同步。
						synUpdateClass(classList, unitid, uid);
					}							
			}
		}
		catch(HttpException e)
		{
			e.printStackTrace();
			switch (e.getStatusCode())
			{		
				// synUpdateClass rethrows only a 405, and that status makes this method fall back
				// to a full reload.
				case 405:
					loadOapClass(uid);
				break;
			}	
		}
	}
	
	private static final String TAG = "OapClassManager";
	/**
	 * Number of attempts made for each network call in the load methods.
	 */
	private static final int COUNT = 3;

	/**
	 * 加载班级列表
	 */	
	public void loadOapClass(long uid)
	{
		// classList stays null when there is no current user, the unit id is zero, or all COUNT
		// attempts fail. In that case no local row is deleted and no member is loaded.
		List<OapClass> classList =null;
		if(GlobalVariable.getInstance().getCurrentUser()!=null&&GlobalVariable.getInstance().getCurrentUser().getUnitid()!=0)
		{
			for (int i = 0; i < COUNT; i++)
			{
				try {
					classList = OapComFactory.getInstance().getOapClassCom()
							.getOapClasses(GlobalVariable.getInstance().getCurrentUser().getUnitid(), -1, uid);
					// The local classes and class relations for uid are deleted only after a
					// successful fetch, and then replaced by the fetched list.
					DaoFactory.getInstance().getOapClassDao().deleteOapClass(uid);
					DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid);
					DaoFactory.getInstance().getOapClassDao().insertOapClass(classList);
					break;
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(classList!=null)
		{
			for(OapClass cls:classList)
			{
				// Each class costs three member requests, and students must be loaded before
				// guardians because the student load also clears the guardian rows.
				loadOapClassStudend(cls.getClassid(), uid);
				loadOapClassGuardian(cls.getClassid(), uid);
				loadOapClassMasters(cls.getClassid(), uid);
			}
		}
	}

	//同步班级信息
	public void synUpdateClass(List<OapClass> classList, int unitid, long uid) throws HttpException
	{
		List<Integer> classIdList = new ArrayList<Integer>();
		JSONObject json = null;
		JSONArray jsonarray = null;
		JSONObject jsontemp = null;
		try
		{
			// The newest local update time is sent so that the server returns only the classes
			// changed since then.
			int updatetime = DaoFactory.getInstance().getOapClassDao().getMaxUpdatetime(uid);
			Log.i(TAG, "同步班级列表");
			int start = 0;
			int total = 1;
			boolean exitFlag = true;
			// Pages by offset until start reaches the server's total or a page is missing or
			// empty. For example, a total of 45 returned as pages of 20, 20 and 5 takes three
			// requests and ends with start at 45.
			while (start < total && exitFlag)
			{
				json = OapComFactory.getInstance().getOapClassCom().getClassListUpdate(unitid, updatetime, start, -1);				
				if (json != null)
				{
					total = JSONObjecthelper.getInt(json, "total");
					jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
					if (jsonarray != null)
					{
						for(int index=0;index<jsonarray.length();index++)
						{						
							jsontemp = JSONObjecthelper.getJSONObject(jsonarray, index);						
							if (jsontemp != null)
							{
								int type = JSONObjecthelper.getInt(jsontemp, "type");
								int id=JSONObjecthelper.getInt(jsontemp, "id");
								if(type==1)//删除班级
								{
									deleteClass(classList,id);
								}
								else//修改添加班级
								{
									// Changes and additions are only queued by id here and are
									// fetched afterwards in updateClassList.
									classIdList.add(JSONObjecthelper.getInt(jsontemp, "id"));
								}
							}							
						}
						
						start += jsonarray.length();
					}
					if (jsonarray == null || jsonarray.length() == 0)
					{
						exitFlag = false;
					}
				}
				else
				{
					exitFlag = false;
				}
			}
		}
		catch (HttpException e)
		{
			// Any other HTTP error ends paging, and the changes collected so far are still applied
			// below.
			switch (e.getStatusCode())
			{
				case 405:
					throw e;
				default:
					e.printStackTrace();
			}
		}
		//处理classIdList中的班级
		updateClassList(classList, classIdList, uid);
	}
		
	/**
	 * Breaking right after remove keeps the for-each iterator from throwing
	 * ConcurrentModificationException.
	 */
	private static void deleteClass(List<OapClass> list,int classid)
	{
		if(list!=null)
		{
			for(OapClass oapclass:list)
			{
				if(oapclass.getClassid()==classid)
				{
					list.remove(oapclass);
					//删除本地数据库班级
					DaoFactory.getInstance().getOapClassDao().deleteOapClass(oapclass.getUid(), oapclass.getClassid());
					break;
				}
			}
		}
	}
	//更新classList中的班级信息
	private void updateClassList(List<OapClass> classList,
			List<Integer> updateList, long uid)
	{
		// When no class id was queued, nothing is fetched and no member list is reloaded.
		if(classList!=null&&updateList!=null&&updateList.size()!=0)
		{
			for(Integer classid:updateList)
			{
				
				try {
					// A class already in the list is replaced at the same index and updated in the
					// database; otherwise it is appended and inserted.
					OapClass oapclass=OapComFactory.getInstance().getOapClassCom().getOapClass(classid);
					oapclass.setUid(uid);
					boolean found=false;
					for(int index=0;index<classList.size();index++)
					{
						OapClass classtemp=classList.get(index);
						if(classtemp.getClassid()==oapclass.getClassid())
						{
							classList.remove(index);
							classList.add(index, oapclass);
							//修改班级表数据
							DaoFactory.getInstance().getOapClassDao().updateOapClass(oapclass);
							found=true;
							break;
						}
					}
					if(!found)
					{
						//添加新班级
						classList.add(oapclass);
						List<OapClass> added=new ArrayList<OapClass>();
						added.add(oapclass);
						DaoFactory.getInstance().getOapClassDao().insertOapClass(added);
					}
				} catch (HttpException e) {
					switch (e.getStatusCode())
					{
						// A 403 or 404 skips that id, and the other queued ids are still
						// processed.
						case 403:
						case 404:					//可能班级不存在
							break;
						default:
							e.printStackTrace();
					}
				}
			}
			
			// Members are reloaded for every class in the list, not only for the changed ones.
			for(OapClass cls:classList)
			{
				loadOapClassStudend(cls.getClassid(), uid);
				loadOapClassGuardian(cls.getClassid(), uid);
				loadOapClassMasters(cls.getClassid(), uid);
			}
		}
	}
	
	/**
	 * 加载班级学生列表
	 */		
	public List<OapUser> loadOapClassStudend(int clssid, long uid)
	{
		List<OapUser> userList = null;
		List<OapUser> listTemp=new ArrayList<OapUser>();
		for (int i = 0; i < COUNT; i++)
		{
			try {
				userList = OapComFactory.getInstance().getOapClassCom().getOapClassMembers(clssid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		// Student and guardian rows are deleted even when every fetch failed, so the class is left
		// without them until loadOapClassGuardian runs.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, clssid, OapClassRelation.STUDENT);
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, clssid, OapClassRelation.GUARDIAN);
		//参数3是类型1是学生
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(clssid);
		if (userList!=null)
		{
			for (OapUser user : userList)
			{
				DaoFactory.getInstance().getOapUserDao().insertFriend(user);
				//学生关联
				cm.setFid(user.getFid());
				cm.setType(OapClassRelation.STUDENT);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
			return listTemp;
		}
		else
		{
			return listTemp;
		}
	}
	
	/**
	 * 班级老师列表
	 */	
	public void loadOapClassMasters(int classid, long uid)
	{
		List<OapUser> userList = null;
		for (int i = 0; i < COUNT; i++)
		{
			try {
				userList = OapComFactory.getInstance().getOapClassCom().getClassSource(classid, uid);
				break;
			} catch (HttpException e) { 
				e.printStackTrace();
			}					
		}
		// Existing teacher rows are deleted even if all attempts failed, which leaves the class
		// with no teachers stored.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, classid, OapClassRelation.MASTER);
		//教书关联
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(classid);
		if (userList!=null) {		
			for (OapUser user : userList) {
				// Each teacher is stored under the global current uid rather than the uid
				// parameter.
				user.setUid(GlobalVariable.getInstance().getUid());
				DaoFactory.getInstance().getOapUserDao().insertFriend(user);
				cm.setCourse_name(user.getCourse_name());
				cm.setCourseid(user.getCourseid());
				cm.setCourse_name(user.getCourse_name());
				cm.setFid(user.getFid());
				cm.setCourseid(user.getCourseid());
				
				cm.setType(OapClassRelation.MASTER);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
		}		
	}
	
	/**
	 * 班级监护人列表
	 */	
	public void loadOapClassGuardian(int classid, long uid)
	{
		List<OapUser> userList = null;
		for (int i = 0; i < COUNT; i++)
		{
			try {
				userList = OapComFactory.getInstance().getOapClassCom().getGuardian(classid, uid);
				break;
			} catch (HttpException e) { 
				e.printStackTrace();
			}					
		}
		
		// Guardian rows are cleared here as well as in loadOapClassStudend, so running the two in
		// either order ends with the fetched guardians.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, classid, OapClassRelation.GUARDIAN);
		//家长关联
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(classid);
		if (userList!=null) {		
			for (OapUser user : userList) {
				// Each guardian is stored under the global current uid rather than the uid
				// parameter.
				user.setUid(GlobalVariable.getInstance().getUid());
				DaoFactory.getInstance().getOapUserDao().insertFriend(user);
				cm.setCourse_name(user.getCourse_name());
				cm.setCourseid(user.getCourseid());
				cm.setCourse_name(user.getCourse_name());
				cm.setFid(user.getFid());
				cm.setType(OapClassRelation.GUARDIAN);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
		}		
	}
	/**
	 * 返回老师的授课课程
	 */
	public String getClassCourse(long fid) {
		// For each relation between the current uid and fid whose class is stored locally and
		// whose course name is neither empty nor "null", one entry is appended. Class "A" with
		// course "Math" gives "A-Math" followed by the teacher2 string and ";". The result is an
		// empty string when nothing matches.
		StringBuffer  classCourseStr=new  StringBuffer();
		List<OapClassRelation> list =DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(GlobalVariable.getInstance().getUid(), fid);
		if(list!=null&&list.size()>0){
			for(OapClassRelation oapClassRelation:list){
				OapClass cl=DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid(), oapClassRelation.getClassid());
				if(cl!=null&&cl.getClassname()!=null&&oapClassRelation.getCourse_name()!=null&&!"".equals(oapClassRelation.getCourse_name())&&!"null".equals(oapClassRelation.getCourse_name())){
					classCourseStr.append(cl.getClassname());
					classCourseStr.append("-"+oapClassRelation.getCourse_name()+OapApplication.getContext().getResources().getString(R.string.teacher2));
					classCourseStr.append(";");
				}
			}
		}
		return classCourseStr.toString();
	}
}
