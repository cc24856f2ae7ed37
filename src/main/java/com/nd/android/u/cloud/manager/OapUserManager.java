/*
 * Pulls user records from the server into the local user table, the unit-relation table and the
 * user cache. synUpdateUser runs a full fetch for the unit when the version is 0, and otherwise
 * pages through the changes since that version. synUpdateUserDel pages through deletions and
 * removes only department relations. Both paging loops read the total from each reply and stop
 * once the start offset reaches it.
 */
package com.nd.android.u.cloud.manager;

import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类功能描述：用户信息管理类
 */

public class OapUserManager {
	private final static String TAG = "OapUserManager";
	private static OapUserManager instance=new OapUserManager();
	
	/**
	 * 获取 OapUserManager 类的唯一实例对象
	 * @return OapUserManager OapUserManager 类的唯一实例对象
	 * 可能抛出的异常与原因：无
	 */
	public static OapUserManager getInstance(){
 		return instance;
 	}	
		 
	/**
	 * 构造函数
	 */
	private OapUserManager(){}
	
	/**
	 * 拉取用户信息
	 * @param version：用户信息版本号
	 * @param unitid：服务器单位id
	 * @param deptid：部门id
	 * @param uid：用户id
	 * @return boolean：用户信息是否有变化
	 * 可能抛出的异常与原因：HttpException
	 */
	public boolean synUpdateUser(long version,int unitid,int deptid,long uid)throws HttpException{  
		int start=0;
		// Page size; with a total of 120 the requests start at 0, 50 and 100, and the loop ends at
		// 150.
		int size=50;
		int total=1;
		boolean isChange=false;
		
		if(version!=0){
			// 获得用户信息列表
			while(start<total){				 
	 			// 根据版本号分页获取更新的用户信息
	 			JSONObject jsonobject=OapComFactory.getInstance().getOapUnitCom().getSupportUserUpdate(version, -1, start, size);
	 			if(jsonobject!=null){
	 				total=JSONObjecthelper.getInt(jsonobject, "total");
	 				// A positive total marks a change even before any row is stored.
	 				if(total>0&&!isChange){
						isChange=true;
					}
	 				JSONArray jsonarray=JSONObjecthelper.getJSONArray(jsonobject, "users");
	 				if(jsonarray!=null){
		 				for(int index=0;index<jsonarray.length();index++){
		 					// 把用户信息持久化到数据库
		 					JSONObject jsontemp=JSONObjecthelper.getJSONObject(jsonarray, index);
		 					OapUser user=new OapUser(jsontemp);
		 					user.setUnitid(unitid);
		 					user.setUid(uid);

		 					List<OapUnitRelation> list=user.getOapUnitRelations();
		 					// 往数据库中插入用户信息
		 					DaoFactory.getInstance().getOapUserDao().insertUser(user);
		 					// The user's existing relations in this unit are cleared before the
		 					// new ones are inserted, so only the memberships in the latest record
		 					// remain.
		 					DaoFactory.getInstance().getOapUnitRelationDao().deleteUnitRelation(uid, user.getFid(), unitid);
		 					if(list!=null){
			 					for(OapUnitRelation our:list){
			 						our.setUid(uid);
			 						DaoFactory.getInstance().getOapUnitRelationDao().insertUnitRelation(our);
			 					}
		 					}
			 				// The cache receives the same object that was stored, so later reads
			 				// see the uid and unitid set above.
			 				UserCacheManager.getInstance().putCache(user.getFid(), user);	
		 				}
	 				}
	 				else{
	 					// A reply without a users array ends the sync with false, even if earlier
	 					// pages already stored changes.
	 					return false;
	 				}
	 			}
	 			// The offset advances even when the reply is null, so that page is skipped rather
	 			// than retried.
	 			start+=size;
	 		}
		}
		// 获得用户信息列表
		else{
			List<OapUser> userList=OapComFactory.getInstance().getOapUnitCom().getUsersByUnitid(unitid, uid);
			DaoFactory.getInstance().getOapUserDao().insertUser(userList);
			// The unit's relations are cleared after the users are inserted and before each user's
			// relations are written again.
			DaoFactory.getInstance().getOapUserDao().deleteUnitRelation(GlobalVariable.getInstance().getUid(),unitid);
			if(userList!=null){
				for(OapUser user:userList){
					DaoFactory.getInstance().getOapUnitRelationDao().insertUnitRelation(user.getOapUnitRelations());
				}
			}
			isChange = true;
		}
		
		return isChange;
	}
	
	/**
	 * 拉取被删除的用户信息
	 * @param version：用户信息版本号
	 * @param unitid：服务器单位id
	 * @param deptid：部门id
	 * @param uid：用户id
	 * @return boolean：用户信息是否有变化
	 * 可能抛出的异常与原因：HttpException
	 */
	public boolean synUpdateUserDel(long version,int unitid,int deptid,long uid)throws HttpException{  
		int start=0;
		int size=50;
		int total=1;
		boolean isChange=false;
		// 获得用户信息列表
 		while(start<total){				 
 			// 根据版本号分页获取被删除的用户信息列表
 			JSONObject jsonobject=OapComFactory.getInstance().getOapUnitCom().getSupportUserDel(version, -1, start, size);
 			if(jsonobject!=null){
 				total=JSONObjecthelper.getInt(jsonobject, "total");
 				if(total>0&&!isChange){
					isChange=true;
				}
 				JSONArray jsonarray=JSONObjecthelper.getJSONArray(jsonobject, "users");
 				if(jsonarray!=null){
	 				for(int index=0;index<jsonarray.length();index++){
	 					JSONObject jsontemp=JSONObjecthelper.getJSONObject(jsonarray, index);
	 					// Each entry names one department membership to remove; the user row
	 					// itself stays.
	 					int did=JSONObjecthelper.getInt(jsontemp, "dept_id");
	 					long fid=JSONObjecthelper.getLong(jsontemp, "uid");
	 					// 通过用户id 单位id uid deptid三个属性确定一个用户的一个部门，
	 					DaoFactory.getInstance().getOapUnitRelationDao().deleteUnitRelation(uid, fid, unitid, did);
	 				}
 				}
 				else{
 					// As in synUpdateUser, a missing users array returns false regardless of
 					// earlier pages.
 					return false;
 				}
 				
 			}
 			start+=size;
 		}
		return isChange;
	}
}
