/*
 * Holds one shared map from a Node to the TreeNode built for it, so other code, such as status
 * recounting, can find a tree node from its node. Entries are keyed by each TreeNode's own node.
 * The field-based lookup builds a fresh Node as the key, so it depends on Node's equality over
 * those fields.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.TreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * TreeNode缓存(数据)
 *
 */
public class TreeNodeCacheManager {
	
	private static final String TAG = "TreeNodeCacheManager";
	
	private static TreeNodeCacheManager instance = new TreeNodeCacheManager();
	
	public Map<Node,TreeNode> mCache;
	
	private TreeNodeCacheManager(){
		
		mCache = new HashMap<Node, TreeNode>();
		
	}
	
	public static TreeNodeCacheManager getInstance(){
		
		return instance;
		
	}
	
	public TreeNode getTreeNode(Node node){
		
		TreeNode treeNode = null;
		
		if(mCache.containsKey(node)){
			
			treeNode = mCache.get(node);
			
		}
		
		return treeNode;
		
	}
	//锁住Table,避免并发问题
	public synchronized void putCache(TreeNode treeNode){
		
		// Null tree nodes are ignored rather than stored.
		if ( treeNode != null )
		{
			mCache.put(treeNode.getNode(), treeNode);
		}
		
	}
	
	/**
	 * Answers whether a tree node exists for these seven fields without needing an existing Node
	 * instance.
	 */
	public boolean containsKey(int unitid, int deptid,long fid,int classid, int virtualid, int type, int classType){
		
		Node fromNode = new Node(unitid,deptid,fid,classid, virtualid,type,classType); 
		
		return mCache.containsKey(fromNode);
		
	}
	
	public void clear()
	{
		this.mCache.clear();
	}

}
