/*
 * Keeps one shared in-memory map from user id to status code and, after a status changes, asks the
 * tree nodes holding that user to recount their online users. Status arrives one user at a time
 * (from ids or a bundle), as a whole map, or as lists in bundles keyed "list_53" and "list_39".
 * Lookups return 0 for unknown ids. The single-user and whole-map paths call GlobalVariable's
 * getFriendGroups before recounting, and the recount finds tree nodes through
 * TreeNodeCacheManager, so counts only change for nodes already cached there.
 */
package com.nd.android.u.cloud.cache;

import android.os.Bundle;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.data.IMSGlobalVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusCacheManager {
	
	private static StatusCacheManager instance = new StatusCacheManager();
	
	/**
	 * Keys are user ids and values are status codes; setStatusMap can replace this with the
	 * caller's own map object.
	 */
	private Map<Long,Integer> statusMap = null;
	
	private StatusCacheManager(){
		
		statusMap = new HashMap<Long, Integer>();
		
	}
	
	public static StatusCacheManager getInstance(){
		
		return instance;		
		
	}
	
	public synchronized void clear(){
		
		if(statusMap != null){
		
			statusMap.clear();
		
		}
		
		// Clearing statuses also clears the online counts held on tree nodes, so both end up empty
		// together.
		GlobalVariable.getInstance().getFriendGroups();
		GlobalVariable.getInstance().clearTreeNodeOnLineCount();
		
	}
	
	public void setFriendStatus(long uid, int status){
		
		if(statusMap == null){
			
			statusMap = new HashMap<Long, Integer>();
			
		}
		
		statusMap.put(uid, status);
		GlobalVariable.getInstance().getFriendGroups();
		countTreeNodeStatus(uid);
		
	}
	
	
	/**
	 * Walks GlobalVariable's node list, takes each node whose unit id equals uid, finds its cached
	 * tree node, and has that tree node's parent reset its online-user count; a null list does
	 * nothing, and nodes with no cached tree node or no parent are skipped.
	 */
	public void countTreeNodeStatus(long uid){
		
		List<com.nd.android.u.cloud.bean.Node> nodeList = GlobalVariable.getInstance().getNodeList();
		
		if(nodeList == null){
			
			return;
			
		}
		
		for(com.nd.android.u.cloud.bean.Node node : nodeList){
			
			if(node.getUnitid() == uid){
				
				TreeNode treeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
				
				if(treeNode == null){
					
					continue;
					
				}
				
				TreeNode parentTreeNode = treeNode.getParent();
				
				if(parentTreeNode == null){
					
					continue;
					
				}
				
				parentTreeNode.reSetCountOnLineUser();
				
			}
			
		}		
		
	}
	
	public void setFriendStatus(Bundle bundle) {
		
		// Missing keys leave both values at 0, so a bundle without "frd_uid" stores its status
		// under id 0.
		long uid = 0;
		int status = 0;
		
		if(bundle != null){
			
			if(bundle.containsKey("frd_uid")){
				
				uid = bundle.getLong("frd_uid");
				
			}
			
			if(bundle.containsKey("frd_status")){
				
				status = bundle.getInt("frd_status");
				
			}
			
			// When the update is for the signed-in user and differs from the status
			// IMSGlobalVariable holds, a change-of-my-status broadcast is sent before the value is
			// stored.
			if(GlobalVariable.getInstance().getCurrentUser() != null
					&& GlobalVariable.getInstance().getCurrentUser().getUid() == uid
					&& IMSGlobalVariable.getInstance().getStatusId() != status){
				
				SendBroadcastMsg.getInstance().sendNotifyChangeMyStatus();
				
			}
			
			setFriendStatus(uid,status);
			
		}
		
	}

	/**
	 * A null map is replaced by an empty one, and any id not present yields 0.
	 */
	public int getUserStatus(long uid){
		
		int status = 0;
		
		if(statusMap == null){
			
			statusMap = new HashMap<Long, Integer>();
		
		}else{
		
			if(statusMap.containsKey(uid)){
			
				status = statusMap.get(uid);
			
			}
			
		}
		
		return status;
		
	}

	public synchronized Map<Long, Integer> getStatusMap() {
		return statusMap;
	}

	/**
	 * A null map behaves like clear(); otherwise every key in the new map gets a tree-node
	 * recount.
	 */
	public synchronized void setStatusMap(Map<Long, Integer> statusMap) {
		
		if(statusMap == null){
			
			this.clear();
			return;
			
		}
		
		this.statusMap = statusMap;
		
		GlobalVariable.getInstance().getFriendGroups();
		
		for(long uid : statusMap.keySet()){
			
			countTreeNodeStatus(uid);
			
		}		
	}
	
	private synchronized void  setStatusList(List<Map> statusList){		
		
		Map<Long,Integer> statusMap = new HashMap<Long,Integer>();
		
		for(Map status : statusList){
			
			// Each entry carries a Long under "frd_uid" and an Integer under "frd_status", the
			// same keys as the single-user bundle.
			long uid = (Long)status.get("frd_uid");
			int stausId =  (Integer)status.get("frd_status");
			
			statusMap.put(uid, stausId);			
			
		}
		
		// Going through setStatusMap replaces all earlier statuses, unlike the "list_39" path,
		// which merges into the current map.
		this.setStatusMap(statusMap);
		
	}
	
	public synchronized void setStatusListByCMD_53(Bundle bundle){
		
		if(bundle == null){
			
			return;
			
		}
		
		if(!bundle.containsKey("list_53")){
			
			return;
			
		}
		
		List<Map> statusList = (List<Map>)bundle.getSerializable("list_53");
		
		this.setStatusList(statusList);
		
	}
	
	public synchronized void setStatusListByCMD_39(Bundle bundle){
		
		if(bundle == null){
			
			return;
			
		}
		
		if(!bundle.containsKey("list_39")){
			
			return;
			
		}
		
		List<String[]> list = (List<String[]>)bundle.getSerializable("list_39");
		
		if(list == null){
			
			return;
			
		}
		
		for(String[] item : list){
			
			// item[0] is parsed as the user id and item[1] as the status, e.g. {"1001","2"} stores
			// 1001 -> 2; no tree-node recount follows.
			long uid = Long.valueOf(item[0]);
			int stausId =  Integer.valueOf(item[1]);
			
			statusMap.put(uid, stausId);			
			
		}
		
	}
	
	
}
