/*
 * Keeps the local class tables for user uid in step with the server: the class rows, plus the
 * student, guardian and teacher relation rows for each class. initOapClassInfo picks the path. If
 * local classes exist, synUpdateClass pulls paged change records since the newest local update
 * time. It deletes removed classes and passes added or changed ids to updateClassList, which
 * fetches them and then reloads members for every class. Otherwise loadOapClass rebuilds
 * everything from the full class list. Each remote fetch is retried up to COUNT times, and local
 * rows are only replaced once a fetch succeeds.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapClass;
import com.nd.android.u.cloud.bean.OapClassRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynOapClassPro {
	private static final String TAG = "OapClassManager";
	private static SynOapClassPro instance = new SynOapClassPro();
	
	public static SynOapClassPro getInstance(){			
		return instance;
	}
	
	/**
	 * Returns true only when the full reload ran, either because no local classes existed or
	 * because the incremental sync failed with status 415. The incremental path always returns
	 * false, since synUpdateClass's result is dropped.
	 */
	public boolean initOapClassInfo(int unitid,long uid){ 		
		boolean isChange = false;
		try {
			if (GlobalVariable.getInstance().getCurrentUser() == null) {
				return false;
			}
			List<OapClass> classList = DaoFactory.getInstance().getOapClassDao().searchOapClasss(uid);
			if (classList != null && classList.size() != 0) {
				getInstance().synUpdateClass(classList, unitid, uid);
			} else {
				getInstance().loadOapClass(uid);
				isChange = true;
			}
		} catch (HttpException e) {
			e.printStackTrace();
			switch (e.getStatusCode()) {
			case 415:
				//服务器端有少部分用户班级信息没有创建 重新创建
				getInstance().loadOapClass(uid);
				isChange = true;
				break;
			default:
				break;
			}
		}
		return isChange;
	}
	
	/**
	 * Number of attempts each remote fetch in this class gets; the first success breaks out of the
	 * retry loop.
	 */
	private static final int COUNT = 3;
	
	public  void loadOapClass(long uid) {
		List<OapClass> classList= null;
		// A full load needs a current user with a non-zero unitid, because that unit id selects
		// the class list on the server.
		if (GlobalVariable.getInstance().getCurrentUser() == null
				|| GlobalVariable.getInstance().getCurrentUser().getUnitid() == 0) {
			return ;
		}
		int i = 0;
		while (i < COUNT) {
			try {
				classList = OapComFactory.getInstance()
						.getOapClassCom().getOapClasses(GlobalVariable
								.getInstance().getCurrentUser().getUnitid(), -1, uid);
				// Deleting only after a successful fetch means three failed attempts leave
				// classList null and the existing local rows untouched.
				DaoFactory.getInstance().getOapClassDao().deleteOapClass(uid);
				DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid);
				DaoFactory.getInstance().getOapClassDao().insertOapClass(classList);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
			i++;
		}
			
		if(classList != null){
			for (OapClass cls : classList) {
				loadOapClassStudend(cls.getClassid(), uid);
				loadOapClassGuardian(cls.getClassid(), uid);
				loadOapClassMasters(cls.getClassid(), uid);
			}
		}
	}
	
	public  boolean synUpdateClass(List<OapClass> classList, 
			int unitid, long uid) throws HttpException {
		boolean isChange = false;
		List<Integer> classIdList = new ArrayList<Integer>();
		// total starts at 1 so the first page is always requested. Example: with a server total of
		// 25 and pages of 10, start goes 0, 10, 20, 25 and the loop stops.
		int total = 1;
		int start = 0;
		boolean exitFlag = true;
		try {
			// The newest local update time is the cursor, so only changes after it are returned.
			int updatetime = DaoFactory.getInstance()
					.getOapClassDao().getMaxUpdatetime(uid);
			while (start < total && exitFlag) {
				JSONObject json = OapComFactory.getInstance().getOapClassCom()
						.getClassListUpdate(unitid, updatetime, start, -1);
				if (json != null) {
					// Any non-null page counts as a change, even one with no entries.
					if (!isChange) {
						isChange = true;
					}
					total = JSONObjecthelper.getInt(json, "total");
					JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,
							"classes");
					if (jsonarray != null) {
						for (int index = 0; index < jsonarray.length(); index++) {
							JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, index);
							if (jsontemp != null) {
								// "type": 0.新增 1.删除
								int type = JSONObjecthelper.getInt(jsontemp,
										"type");
								int id = JSONObjecthelper.getInt(jsontemp, "id");
								// Type 1 removes the class at once. Any other type queues the id
								// so updateClassList can fetch its full record later.
								if (type == 1) {
									deleteClass(classList, id);
								} else {
									classIdList.add(JSONObjecthelper.getInt(jsontemp, "id"));
								}
							}
						}
						start += jsonarray.length();
					}
					// An empty or missing page stops the loop even when start is still below
					// total, so a total that is too high cannot cause an endless loop.
					if (jsonarray == null || jsonarray.length() == 0) {
						exitFlag = false;
					}
				} else {
					exitFlag = false;
					break;
				}

			}
		} catch (HttpException e) {
			switch (e.getStatusCode()) {
			// Status 405 is passed to the caller. Any other failure is printed and the ids
			// gathered so far are still applied below.
			case 405:
				throw e;
			default:
			
				e.printStackTrace();
				break;	
			}
		}
		updateClassList(classList, classIdList, uid);
		return isChange;
	}
	
	private static void deleteClass(List<OapClass> list, int classid) {
		if (list == null) {
			return;
		}
		for (OapClass oapclass : list) {
			// The loop stops at the first match, so the list is changed only once while it is
			// being iterated.
			if (oapclass.getClassid() == classid) {
				list.remove(oapclass);
				DaoFactory.getInstance().getOapClassDao()
				.deleteOapClass(oapclass.getUid(),oapclass.getClassid());
				break;
			}
		}
	}
	
	private void updateClassList(List<OapClass> classList,
			List<Integer> updateList, long uid) {
		// With no queued ids this returns before the member reload, so an update with nothing
		// added or changed leaves relation rows as they are.
		if (classList == null || updateList == null || updateList.size() == 0) {
			return;
		}
		for (Integer classid : updateList) {
			try {
				OapClass oapclass = OapComFactory.getInstance()
						.getOapClassCom().getOapClass(classid);
				// The fetched record is stamped with uid so the update or insert lands under this
				// user.
				oapclass.setUid(uid);
				boolean found = false;
				for (int index = 0; index < classList.size(); index++) {
					OapClass classtemp = classList.get(index);
					if (classtemp.getClassid() == oapclass.getClassid()) {
						// A changed class replaces the entry at the same index, which keeps list
						// order; an unknown id is appended and inserted as a new row.
						classList.remove(index);
						classList.add(index, oapclass);
						DaoFactory.getInstance().getOapClassDao().updateOapClass(oapclass);
						found = true;
						break;
					}
				}
				if (!found) {
					classList.add(oapclass);
					List<OapClass> newList = new ArrayList<OapClass>();
					newList.add(oapclass);
					DaoFactory.getInstance().getOapClassDao().insertOapClass(newList);
				}
			} catch (HttpException e) {
				switch (e.getStatusCode()) {
				case 403:
				case 404:
					// A 403 or 404 skips that id, and any other HTTP error is printed; in both
					// cases the loop goes on with the next id.
					continue;
				default:
					e.printStackTrace();
					break;	
				}
			}
		}

		// Members are reloaded for every class in the list, not only the changed ones.
		for (OapClass cls : classList) {
			
				loadOapClassStudend(cls.getClassid(), uid);
				loadOapClassGuardian(cls.getClassid(), uid);
				loadOapClassMasters(cls.getClassid(), uid);
		}
	}
	
	
	public  List<OapUser>  loadOapClassStudend(int clssid, long uid) 
	{
		List<OapUser> userList= null;
		List<OapUser> listTemp = new ArrayList<OapUser>();
		int i = 0;
		while (i < COUNT) {
			 try {
				 userList = OapComFactory.getInstance()
						.getOapClassCom().getOapClassMembers(clssid, uid);
				 break;
				} catch (HttpException e) {
					e.printStackTrace();
				}
			i++;
		}
		// If all attempts fail, the stored relations stay as they are.
		if (userList == null) {
			return listTemp;
		}
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, clssid, OapClassRelation.STUDENT);
		// Guardian rows are also cleared here, so loadOapClassGuardian has to run after this
		// method to restore them; both load paths call it right after.
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, clssid, OapClassRelation.GUARDIAN);
		// A single relation object is reused and only fid and type change per row, so
		// insertClassRelation must take the values at call time.
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);	
		cm.setClassid(clssid);
		if(userList != null){
			for (OapUser user : userList) {
				DaoFactory.getInstance().getOapUserDao().insertFriend(user);
				cm.setFid(user.getFid());
				cm.setType(OapClassRelation.STUDENT);
				DaoFactory.getInstance().getOapClassRelationDao().insertClassRelation(cm);
			}
		}
		return listTemp;
	}
	
	
	/**
	 * Stores teachers as relation type 2, with course id and name. Old rows are kept when every
	 * fetch failed.
	 */
	public void loadOapClassMasters(int classid, long uid) {
		List<OapUser> userList = null;
		int i = 0;
		while (i < COUNT) {
			try {
				userList = OapComFactory.getInstance()
							.getOapClassCom().getClassSource(classid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
			i++;
		}
			
		if (userList == null) {
			return;
		}
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, classid, OapClassRelation.MASTER);	
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(classid);
		if (userList != null) {
			for (OapUser user : userList) {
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

	public void loadOapClassGuardian(int classid, long uid) {
		List<OapUser> userList = null;
		int i = 0;
		while (i < COUNT) {
			try {
				userList = OapComFactory.getInstance()
						.getOapClassCom().getGuardian(classid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
			i++;
		}
		
		if (userList == null) {
			return;
		}
		DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid, classid, OapClassRelation.GUARDIAN);
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(classid);
		if (userList != null) {
			for (OapUser user : userList) {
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

	public String getClassCourse(long fid){
		// Builds "class-course<teacher2 text>;" for each class the current user shares with fid.
		// Example: one relation in class A with course Math gives "A-Math" plus the teacher2
		// resource text plus ";".
		StringBuffer classCourseStr = new StringBuffer();
		List<OapClassRelation> list= DaoFactory.getInstance().getOapClassRelationDao().searchClassRelation(
				GlobalVariable.getInstance().getUid(), fid);
		if (list!=null&&list.size() > 0) {
			for (OapClassRelation oapClassRelation : list) {
				OapClass cls=DaoFactory.getInstance().getOapClassDao().searchOapClasss(GlobalVariable.getInstance().getUid(), oapClassRelation.getClassid()) ;
				// Relations with no class row, or whose course name is empty or the literal text
				// "null", add nothing, so the result can be empty even when relations exist.
				if (cls != null && cls.getClassname() != null && oapClassRelation.getCourse_name() != null 
						&& !"".equals(oapClassRelation.getCourse_name()) && !"null".equals(oapClassRelation.getCourse_name())) {
					classCourseStr.append(cls.getClassname());
					classCourseStr.append("-" + oapClassRelation.getCourse_name() +OapApplication.getContext().getResources().getString(R.string.teacher2));
					classCourseStr.append(";");
				}
			}
		}else{
			return "";
		}
		return classCourseStr.toString();
	}
}
