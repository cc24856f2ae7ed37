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
	 * @param uid
	 * @param tuid
	 */
	public ArrayList<Flower> searchFlowerByTuid(long uid, long tuid);

	/**
	 * 指定用户查询有关那些人送花的信息
	 * 
	 * @param uid
	 * @param fuid
	 * @return
	 */
	public ArrayList<Flower> searchFlowerByFuid(long uid, long fuid);

	/**
	 * 指定删除个人收到的鲜花消息
	 * 
	 * @param uid
	 * @param tuid
	 */
	public boolean deleteFlowerByTuid(long uid, long tuid);

	/**
	 * 指定删除某人送出的鲜花消息
	 * 
	 * @param uid
	 * @param fuid
	 */
	public boolean deleteFlowerByFuid(long uid, long fuid);
}
