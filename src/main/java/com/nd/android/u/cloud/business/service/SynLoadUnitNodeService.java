/*
 * Runs one background worker thread that loads the children of organization-tree nodes on demand.
 * Callers queue Nodes through obtainService on the singleton. The worker polls the bounded queue,
 * looks up the matching TreeNode in TreeNodeCacheManager, and loads it through LoadUnitPro or the
 * DAO and manager classes, depending on the node type. Results go to the Handler set by
 * setActivityHandler. The worker stops itself when the queue drains or the client is offline, and
 * obtainService starts a new thread when more work arrives. currentNode is shared by both sides so
 * that a node being loaded is not queued again.
 */
package com.nd.android.u.cloud.business.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.cloud.bean.Node;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.business.LoadUnitPro;
import com.nd.android.u.cloud.cache.TreeNodeCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.manager.OapUserManager;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

//加载人员和部门的服务
public class SynLoadUnitNodeService {
	public static final String TAG = "SynLoadUnitNodeService";
	public static final String EXTRA_USER = "extra_user";
	public static final String EXTRA_TYPE = "extra_user_fid";
	private static SynLoadUnitNodeService instance = new SynLoadUnitNodeService();
	private BlockingQueue<Node> mNodeList;
	private GetServiceTask mTask;
	private Node currentNode;//当前是否正在加载的节点，主要防止重复加载的。
	private Handler activityHandler;
	
	private SynLoadUnitNodeService() {
		// Capacity 10: put blocks the calling thread while ten nodes are waiting.
		mNodeList = new ArrayBlockingQueue<Node>(10);
		mTask = new GetServiceTask();
	}
	
	public int getSize(){
		return mNodeList.size();
	}
	
	public static SynLoadUnitNodeService getInstance(){
		return instance;
	}
	
	/**
	 * A node is dropped if equals matches one already queued or the one being loaded. The worker
	 * is started or replaced under the same lock the worker holds when it decides to stop on an
	 * empty queue, so a node queued just as the worker ends still gets a running thread.
	 */
	public void obtainService(Node node){
		try {
			if (node != null) {
				if (!mNodeList.contains(node)&&!node.equals(currentNode)) {//如果正在加载的就不需要放到队列中去了
					mNodeList.put(node);	
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized (this) {
			Thread.State mTaskState = mTask.getState();
			// A Thread can be started only once, so a finished or finishing worker is replaced by a new one.
			if (Thread.State.NEW == mTaskState) {
				mTask.start();
			}
			else if (Thread.State.TERMINATED == mTaskState || mTask.mTaskTerminated) {
				mTask = new GetServiceTask();
				mTask.start();
			}
		}
	}
	
	/**
	 * Puts the node and status code into the message's data bundle and sends it with the given
	 * what; nothing is sent before a handler is set. The worker uses what 0 with code 0 for
	 * success, and what 1 with code 1 for an interrupt, -2 for a RuntimeException, or the HTTP
	 * status.
	 */
	public void sendErrorMsg(int what,int statuscode,Node node) {
		if (activityHandler != null) {
			Message msg = activityHandler.obtainMessage(what);
			Bundle bundle = msg.getData();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putSerializable("node", node);
			bundle.putInt("statuscode",statuscode);
			activityHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 清除容器中的数据
	 */
	public void clear()
	{
		mNodeList.clear();
	}
	public void setActivityHandler(Handler activityHandler) {
		this.activityHandler = activityHandler;
	}

	private class GetServiceTask extends Thread{
		List<OapDepart> departList;
		Node node;
		/**
		 * The poll timeout is in milliseconds.
		 */
		private static final int TIMEOUT = 5;
		TreeNode parentTreeNode;
		private volatile boolean mTaskTerminated = false;//为了给线程添加一个终止标志
		List<OapUser> userList;
		
		@Override
		public void run() {
			while (!mTaskTerminated) {
				try {
					node = mNodeList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					// continue still runs the finally block, which ends the loop because the queue
					// is empty, so an idle worker exits after one 5 ms poll.
					if (node == null) {
						continue;
					}
					currentNode = node;
					// A node with no cached TreeNode is skipped and no message is sent.
					parentTreeNode = TreeNodeCacheManager.getInstance().getTreeNode(node);
					if (parentTreeNode != null) {
						departList = new ArrayList();
						switch (parentTreeNode.getType()) {
							case TreeNode.OAPUNITNODETYPE:
								//一般为节点第一次加载
								if (parentTreeNode.isFirstLoader()) {
									try {
										LoadUnitPro.getInstance().loadUnit(parentTreeNode);
									} catch (HttpException e) {
										e.printStackTrace();
										// Rethrown so the outer handler reports the status code
										// and the success message below is skipped.
										throw e;
									}
								}
								//联网然后再刷新
								else {
									// The stored departments are read before the sync and inserted
									// again after it succeeds.
									departList = DaoFactory.getInstance().getOapDepartDao().searchDeparts(GlobalVariable.getInstance().getUid(),node.getUnitid());
									try {
										OapDepartManager.getInstance().synUpdateDepartByUnit(GlobalVariable.getInstance().getUid(), node.getUnitid());
										DaoFactory.getInstance().getOapDepartDao().insertDepart(departList);
									} catch (HttpException e) {
										e.printStackTrace();
									}
									//刷新用户数据
									try {
										userList = DaoFactory.getInstance().getOapUserDao().searchUsers(GlobalVariable.getInstance().getUid(), node.getUnitid());
										// The newest relation update time stored for this
										// department is the version passed to the user sync.
										long version = DaoFactory.getInstance().getOapUnitRelationDao().getMaxUpdatetimeByDepart(GlobalVariable.getInstance().getUid(), node.getUnitid(), node.getDeptid());
										OapUserManager.getInstance().synUpdateUser(version, node.getUnitid(),node.getDeptid(),GlobalVariable.getInstance().getUid());
										DaoFactory.getInstance().getOapUserDao().insertUser(userList);
										if (userList != null) {
											for (OapUser user : userList) {
												DaoFactory.getInstance().getOapUnitRelationDao().insertUnitRelation(user.getOapUnitRelations());
											}
										}
									} catch (HttpException e) {
										e.printStackTrace();
									}
									// Set to 1 even when either sync above failed, because those
									// errors are caught and only printed.
									parentTreeNode.setIsLoadService(1);
								}
								break;
							
							case TreeNode.OAPDEPARTNODETYPE:
								if (parentTreeNode.isFirstLoader()) {
									try {
										LoadUnitPro.getInstance().loadDepart(parentTreeNode);	
									} catch (HttpException e) {
										e.printStackTrace();
										throw e;
									}
								}
								
								break;
							case TreeNode.OAPCLASSTYPE://高校用户的虚拟节点
								LoadUnitPro.getInstance().loadClassVirtualNode(parentTreeNode,parentTreeNode.getClassid());
								parentTreeNode.setIsLoadService(1);
								parentTreeNode.setAlreadyRead(false);
								parentTreeNode.reSetUserCount();
							    break;
							case TreeNode.VIRTUALTYPE:
								// Only virtualid 0 loads anything; other virtual nodes only
								// trigger the success message.
								switch (node.getVirtualid()) {
									case 0:
										//虚拟节点下的一级班级
										LoadUnitPro.getInstance().loadClass(parentTreeNode);
										break;
									default:
										break;
								}
								break;
							default:
								break;
						}
						//通知更新
						sendErrorMsg(0,0,node);
					}	
				} catch (InterruptedException e) {
					e.printStackTrace();
					sendErrorMsg(1, 1, node);
				} catch (HttpException e) {
					e.printStackTrace();
					sendErrorMsg(1,e.getStatusCode(), node);
				} catch (RuntimeException re) {
					re.printStackTrace();
					sendErrorMsg(1, -2, node);
				} finally {
					// Runs after every poll, empty ones included. It clears currentNode so the
					// node can be queued again and resets the loader flag of the last TreeNode
					// looked up. It stops the loop when the queue is empty or the client is
					// offline, and in the offline case it also drops the queued nodes.
					currentNode = null;
					if (parentTreeNode != null) {
						parentTreeNode.setLoaderFlag(false);
					}
					synchronized (SynLoadUnitNodeService.this) {
						if (mNodeList == null || mNodeList.size() == 0) {
							mTaskTerminated = true;	
						}
					}
					
					if(!IMSGlobalVariable.getInstance().isOnline()) {
						mTaskTerminated = true;
						mNodeList.clear();
					}
				}
			}
		}
		
	}
}
