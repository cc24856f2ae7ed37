/*
 * Reads and stores the user count of a Node through the tree-node-number DAO. There is no
 * in-memory copy, so every call reaches the database.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.db.DaoFactory;

/**
 * TreeNode数量读取(数据)
 *
 */
public class TreeNodeNumberCacheManager {
	
	private static TreeNodeNumberCacheManager instance = new TreeNodeNumberCacheManager();
	
	private TreeNodeNumberCacheManager(){		
		
	}
	
	public static TreeNodeNumberCacheManager getInstance(){
		
		return instance;
		
	}
	
	/**
	 * 取得一个TreeNode下用户个数
	 * @param node 一个Node对象
	 * @return 返回此Node中的用户个数
	 */
	public int getUserCount(Node node){
		
		// A null node, or one with no stored row, counts as 0 users.
		int userCount = 0;
		
		if ( node != null )
		{
			Node nodeTemp = DaoFactory.getInstance().getTreeNodeNumberDao().searchTreeNodeNumber(node);
			if (nodeTemp != null)
			{
				userCount = nodeTemp.getUserCount();
			}
		}
		return userCount;
	}

	/**
	 * Static; it writes the count onto the caller's node before inserting it, so the passed node
	 * itself is changed.
	 */
	public static void putCache(Node node,int count){
		if(node != null)
		{
			node.setUserCount(count);
			DaoFactory.getInstance().getTreeNodeNumberDao().inserTreeNodeNumber(node);
		}
	}
}
