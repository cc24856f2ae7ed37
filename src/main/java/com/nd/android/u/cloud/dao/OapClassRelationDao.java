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
	 * @param userId
	 * @param courseId
	 * @param classId
	 * @return
	 */
	public boolean deleteClassRelation(long userId, int courseId, int classId);

	/**
	 * 获取某课程群下的某类型(老师，学生)成员数量
	 * 
	 * @param userId
	 * @param courseId
	 * @param relationType
	 * @return
	 */
	public int getCountClassRelationByType(long userId, int courseId,
			int relationType);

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
	 * @param userId
	 * @param courseId
	 * @return
	 */
	public List<OapClassRelation> searchClassRelation(long userId, long courseId);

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
	 * @param userId
	 * @param studentId
	 * @param classId
	 * @param role
	 * @return
	 */
	public OapClassRelation searchClassRelation(long userId, long studentId,
			int classId, int role);

	/**
	 * 更新
	 * 
	 * @param classRelation
	 */
	public void updateClassRelation(OapClassRelation classRelation);

	/**
	 * 查询课程群关联是否存在
	 * 
	 * @param userId
	 * @param studentId
	 * @param classId
	 * @param courseId
	 * @param relationType
	 * @return
	 */
	public boolean isExists(long userId, int studentId, long classId,
			int courseId, int relationType);

	/**
	 * 获取课程群关联的课程名称
	 * 
	 * @param userId
	 * @param courseId
	 * @param classId
	 * @return
	 */
	public String getClassRelationCourseName(long userId, long courseId,
			int classId);
}
