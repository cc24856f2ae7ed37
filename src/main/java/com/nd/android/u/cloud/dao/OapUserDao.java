package com.nd.android.u.cloud.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户操作Dao接口
 * 
 */
public interface OapUserDao {

	/**
	 * 插入用户
	 * 
	 * @param user
	 * @return
	 */
	public long insertUser(OapUser user);

	/**
	 * 新增好友位于好友表中
	 * */
	public long insertFriend(OapUser user);

	/**
	 * 批量插入用户
	 * 
	 * @param userList
	 * @return
	 */
	public int insertUser(List<OapUser> userList);

	/**
	 * 更新用户
	 * 
	 * @param user
	 */
	public void updateUser(OapUser user);

	/**
	 * 更新好友
	 * 
	 * @param user
	 */
	public void updateFriend(OapUser user);

	/**
	 * 删除单位下的某用户
	 * 
	 * @param uid
	 * @param unitid
	 * @return
	 */
	public boolean deleteUser(long uid, int unitid);

	/**
	 * 删除关系
	 * 
	 * @param uid
	 * @param unitid
	 */
	public void deleteUnitRelation(long uid, int unitid);

	/**
	 * 删除某用户
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteUser(long uid);

	/**
	 * 查询某用户
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public OapUser findOapUser(long uid, long fid);

	/**
	 * 查询单位下某部门所拥有的用户
	 * 
	 * @param uid
	 * @param unitid
	 * @return
	 */
	public List<OapUser> searchUsers(long uid, int unitid);

	/**
	 * 查询单位下所有用户
	 * 
	 * @param uid
	 * @return
	 */
	public List<OapUser> searchUsers(long uid);

	/**
	 * 查询用户
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public boolean isExists(long uid, long fid);

	/**
	 * 根据用户名或学工号或手机号查询用户
	 * 
	 * @param uid
	 * @param pageNo
	 * @param pageSize
	 * @param key
	 * @return
	 */
	public List<OapUser> searchUserByKey(long uid, int pageNo, int pageSize,
			String key);

	/**
	 * This overload is keyed by unitId and has no pageNo/pageSize pair, unlike the four-argument
	 * searchUserByKey.
	 */
	public List<OapUser> searchUserByKey(long uid, int unitId, String key);

	/**
	 * 好友查询
	 * 
	 * @param db
	 * @param unitid
	 * @return
	 */
	public List<OapUser> searchUsers(SQLiteDatabase db, long unitid);

	/**
	 * Returns user ids only, as Long, not OapUser records.
	 */
	public ArrayList<Long> searchUserByUnitid(long uid, int unitId, int gender);

	/**
	 * deptIds is passed as a single String, not as a list.
	 */
	public ArrayList<Long> searchUserByDeptids(long uid, int unitId,
			String deptIds, int gender);

	public ArrayList<Long> searchMemberByKey(long userId, String key, int type);

	/**
	 * Takes the same pageNo and pageSize pair as searchUserByKey.
	 */
	public List<SearchContract> searchContracByKey(long uid, int pageNo,
			int pageSize, String key);

	/**
	 * getSearchContracByKeySize and getsearchContractSize both take (uid, key). Their names differ
	 * only slightly, so check which count is meant.
	 */
	public int getSearchContracByKeySize(long uid, String key);

	public int getsearchContractSize(long uid, String key);

	/**
	 * filters is a list of Long ids. The matching size method takes the same uid, key and filters,
	 * so a count can match this list.
	 */
	public List<SearchContract> searchFilterContracByKey(long uid, int pageNo,
			int pageSize, String key, ArrayList<Long> filters);

	public int getSearchFilterContracByKeySize(long uid, String key,
			ArrayList<Long> filters);

	/**
	 * 获取所有联系人(通生)
	 * 
	 * @param uid
	 * @return
	 */
	public List<SearchContract> searchContract(long uid, int pageNo,
			int pageSize, String key);

	/**
	 * 获取所有联系人总个数(通生)
	 */
	public int getsearchContractSize(long uid);

	/**
	 * 获取所有联系人总个数(通生检索)
	 */
	public int getSearchContracByKeySize(long uid);
}
