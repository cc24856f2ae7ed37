package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.Flower;

import java.util.ArrayList;

/**
 * 鲜花操作Dao接口
 * 
 */
public interface FlowerDao {

	/**
	 * 插入鲜花信息
	 * 
	 * @param flower
	 * @return
	 */
	public long inseartFlower(Flower flower);
	
	/**
	 * 批量插入鲜花信息
	 * @param flowerInfos
	 */
	public void insertFlowers(ArrayList<Flower> flowerInfos);

	/**
	 * 指定用户查询个人收到的鲜花信息
	 * 
	 * @param toUid
	 */
	public ArrayList<Flower> searchFlowerByTuid(long toUid, long gid);

	/**
	 * 指定用户查询有关那些人送花的信息
	 * 
	 * @param fromUid
	 * @return
	 */
	public ArrayList<Flower> searchFlowerByFuid(long fromUid, long gid);

	/**
	 * 指定删除个人收到的鲜花消息
	 * 
	 * @param toUid
	 */
	public boolean deleteFlowerByTuid(long toUid, long gid);

	/**
	 * 指定删除某人送出的鲜花消息
	 * 
	 * @param fromUid
	 */
	public boolean deleteFlowerByFuid(long fromUid, long gid);
}
