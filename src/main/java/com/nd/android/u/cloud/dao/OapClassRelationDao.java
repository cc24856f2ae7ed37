package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.OapClassRelation;

import java.util.List;

/**
 * 课程群关联
 * 
 */
public interface OapClassRelationDao {

	/**
	 * 插入
	 * 
	 * @param classRelation
	 * @return
	 */
	public long insertClassRelation(OapClassRelation classRelation);

	/**
	 * 批量插入
	 * 
	 * @param classRelations
	 * @return
	 */
	public long insertClassRelation(List<OapClassRelation> classRelations);

	/**
	 * 指定删除某用户所有课程群信息
	 * 
	 * @param userId
	 */
	public boolean deleteClassRelation(long userId);

	/**
	 * 删除某课程群信息
	 * 
	 * @param userId
	 * @param classId
	 */
	public boolean deleteClassRelation(long userId, int classId);

	/**
	 * 删除某课程群信息的某课程
	 * 
	 * @param uid
	 * @param classid
	 * @param type
	 * @return
	 */
	public boolean deleteClassRelation(long uid, int classid, int type);

	/**
	 * 获取某课程群下的某类型(老师，学生)成员数量
	 * 
	 * @param uid
	 * @param classid
	 * @param type
	 * @return
	 */
	public int getCountClassRelationByType(long uid, int classid,
			int type);

	/**
	 * 查询某课程群特定关联(老师或学生)
	 * 
	 * @param userId
	 * @param classId
	 * @param relation
	 * @return
	 */
	public List<OapClassRelation> searchClassRelation(long userId, int classId,
			int relation);

	/**
	 * 查询某课程群的所有老师信息
	 * 
	 * @param userId
	 * @param classId
	 * @return
	 */
	public List<OapClassRelation> searchClassRelation(long userId, int classId);

	/**
	 * 查询用户所拥有孩子的班级的老师
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public List<OapClassRelation> searchClassRelation(long uid, long fid);

	/**
	 * 查询某用户的所有课程群关联
	 * 
	 * @param userId
	 * @return
	 */
	public List<OapClassRelation> searchClassRelation(long userId);

	/**
	 * 查询当前用户的某一个课程群
	 * 
	 * @param uid
	 * @param fid
	 * @param classid
	 * @param courseid
	 * @return
	 */
	public OapClassRelation searchClassRelation(long uid, long fid,
			int classid, int courseid);

	/**
	 * 更新
	 * 
	 * @param classRelation
	 */
	public void updateClassRelation(OapClassRelation classRelation);

	/**
	 * 查询课程群关联是否存在
	 * 
	 * @param uid
	 * @param classid
	 * @param fid
	 * @param type
	 * @param courseid
	 * @return
	 */
	public boolean isExists(long uid, int classid, long fid,
			int type, int courseid);

	/**
	 * 获取课程群关联的课程名称
	 * 
	 * @param uid
	 * @param fid
	 * @param classid
	 * @return
	 */
	public String getClassRelationCourseName(long uid, long fid,
			int classid);
}
