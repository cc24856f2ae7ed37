/*
 * Maps contacts to groups from local sources, and loads groups or discussions from the network in
 * the background. loadGroup and loadDiscussion register a callback under a (gid, type) key, queue
 * that key and make sure a worker thread is running. The worker takes keys off the queue, fetches
 * the data over HTTP, stores it through the DAOs and posts a message to the Handler. The Handler
 * removes the callback and calls it. The worker flags itself finished once the queue is empty, and
 * the next request starts a new thread.
 */
package com.nd.android.u.cloud.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.com.OapDiscussionCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCacheManager
{
	
	private static final String TAG = "GroupInfoLoadManager";
	public static final String EXTRA_GROUP = "extra_user";
	public static final String EXTRA_USER_GID = "extra_user_fid";

	private static final String EXTRA_GROUPTYPE = "extra_grouptype";
	/**
	 * Static memo for getGroup. A null result is stored as well, and because containsKey is true
	 * for it, later calls return null without looking again.
	 */
	private static Map<Contact, OapGroup> mCache = new HashMap<Contact, OapGroup>();

	private static GroupCacheManager instance = new GroupCacheManager();
	/**
	 * Bounded to 50 pending items. put() blocks the calling thread while the queue is full.
	 */
	private BlockingQueue<GroupItem> mGroupList = new ArrayBlockingQueue<GroupItem>(50);
	/**
	 * An entry marks a request in flight. A second load for the same gid and type, and its
	 * callback, is ignored until the Handler removes the entry.
	 */
	private HashMap<GroupItem, ProfileGroupCallback> mCallbackMap = new HashMap<GroupItem, ProfileGroupCallback>();
	private GetGroupTask mTask = new GetGroupTask();

	private GroupCacheManager()
	{
	}

	public static GroupCacheManager getInstance()
	{
		return instance;
	}

	public OapGroup getGroup(Contact contact)
	{
		OapGroup group = null;

		// A null contact returns null without touching the cache.
		if (contact == null)
			return group;
		{
			if (mCache.containsKey(contact))
			{
				group = mCache.get(contact);
			}
			else
			{
				// The type selects the source. Type 1 is a temp group from the DAO by gid, 2 is by
				// dept id, and 3 is by class id and class type. Any other type leaves the group
				// null, which is still cached.
				if (contact.getType() == 1)
				{
					group = DaoFactory.getInstance().getOapGroupDao().findTempGroup(contact.getGid());
				}
				if (contact.getType() == 2)
				{
					group = GlobalVariable.getInstance().findGroupByDeptid(contact.getDeptid());
				}
				if (contact.getType() == 3)
				{
					group = GlobalVariable.getInstance().findGroupByClassGroup(contact.getClassid(),
							contact.getClassType());
				}

				mCache.put(contact, group);
			}
		}
		return group;
	}

	public void loadGroup(long gid, ProfileGroupCallback callback)
	{
		GroupItem group = new GroupItem(gid,OapGroup.NORMALGROUP);
		if (!mCallbackMap.containsKey(group))
		{
			mCallbackMap.put(group, callback);
			doGetGroup(group);
		}
	}
	public void loadDiscussion(long gid, ProfileGroupCallback callback)
	{
		GroupItem group = new GroupItem(gid,OapGroup.DISCUSSIONGROUP);
		if (!mCallbackMap.containsKey(group))
		{
			mCallbackMap.put(group, callback);
			doGetGroup(group);
		}
	}
	private void putGroup(GroupItem g) throws InterruptedException
	{
		// Duplicates are skipped, matched through GroupItem.equals on gid and type.
		if (mGroupList != null && !mGroupList.contains(g))
		{
			mGroupList.put(g);
		}
	}

	private void doGetGroup(GroupItem group)
	{
		if (group != null)
		{
			try
			{
				putGroup(group);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// This takes the same lock the worker holds when it sets mTaskTerminated on an empty
		// queue. The item is queued before the lock, so either the worker still sees it or this
		// check sees the flag.
		synchronized (this)
		{
			Thread.State state = mTask.getState();

			try
			{
				if (Thread.State.NEW == state)
				{
					mTask.start();
				}
				else if (Thread.State.TERMINATED == state || mTask.mTaskTerminated)
				{
					mTask = new GetGroupTask();
					mTask.start();
				}
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}

	private class GetGroupTask extends Thread
	{
		/**
		 * This is in milliseconds. An empty poll of 5 ms falls through to the finally block, which
		 * ends the loop if the queue is still empty.
		 */
		private static final int TIMEOUT = 5;
		private volatile boolean mTaskTerminated = false;

		/**
		 * These per-item fields are overwritten on each pass, and group is reset to null before
		 * each fetch.
		 */
		GroupItem groupItem = null;
		long gid;
		OapGroup group = null;

		@Override
		public void run()
		{
			while (!mTaskTerminated)
			{
				try
				{
					groupItem = mGroupList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					if(groupItem==null)
						continue;
					gid = groupItem.gid;
					group = null;
					// A normal group is fetched by id. On HttpAuthException it falls back to a
					// search on the gid text and takes the first entry of "groups". Either way the
					// uid is set to -1 and the group is saved.
					if (groupItem.type == OapGroup.NORMALGROUP)
					{
						try
						{
							JSONObject json = OapComFactory.getInstance().getOapGroupCom().getSupportGroupInfo(gid);
							group = new OapGroup(json);
							group.setUid(-1);
							DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
						}
						catch (HttpAuthException e1)
						{
							try
							{
								JSONObject searchJson = OapComFactory.getInstance().getOapGroupCom()
										.search(gid + "", 0, null, 0, 1);
								if (searchJson != null)
								{
									JSONArray jsonarray = JSONObjecthelper.getJSONArray(searchJson, "groups");
									if (jsonarray != null && jsonarray.length() > 0)
									{
										JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonarray, 0);
										group = new OapGroup(jsonTemp);
										group.setUid(-1);
										DaoFactory.getInstance().getOapGroupDao().insertGroup(group);
									}
								}
							}
							catch (HttpException e)
							{
								e.printStackTrace();
							}
						}
						catch (HttpException e2)
						{
							e2.printStackTrace();
						}
					}
					else
					{
						// A discussion is fetched with its member list, and each member relation
						// is saved.
						try
						{
							OapDiscussionCom oapDiscussionCom = new OapDiscussionCom();
							group = oapDiscussionCom.getDiscussionInfo(gid);
							ArrayList<OapGroupRelation> list = oapDiscussionCom.getDiscussionMemberList(gid);
							group.setGroupMemberList(list);
							if (list != null)
							{
								for (OapGroupRelation ogr : list)
								{
									DaoFactory.getInstance().getOapGroupRelationDao().insertGroupRelation(ogr);
								}
							}
						}
						catch (HttpException e)
						{
							e.printStackTrace();
						}
					}
					// This is sent even when group is null. It carries gid and type so the Handler
					// can rebuild the GroupItem key.
					Message msg = handler.obtainMessage();
					Bundle bundle = msg.getData();
					bundle.putLong(EXTRA_USER_GID, gid);
					bundle.putInt(EXTRA_GROUPTYPE, groupItem.type);
					bundle.putSerializable(EXTRA_GROUP, group);
					handler.sendMessage(msg);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
				finally
				{
					synchronized (GroupCacheManager.this)
					{
						if (mGroupList.size() <= 0)
						{
							mTaskTerminated = true;
						}
					}
				}

			}
		}

	}

	/**
	 * The key for the queue and the callback map. Two items are equal when both gid and type
	 * match.
	 */
	class GroupItem
	{
		long gid;
		int type;

		public GroupItem(long gid, int type)
		{
			this.gid = gid;
			this.type = type;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof GroupItem)
			{
				GroupItem gn = (GroupItem) o;
				if (gn.gid == this.gid && gn.type == this.type)
					return true;
				else
					return false;
			}
			else
			{
				return super.equals(o);
			}
		}

		@Override
		public int hashCode()
		{
			// The hash uses only the type, so every item of one type shares a bucket. Equal items
			// still hash alike because equality requires the same type.
			return this.type;
		}
	}

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that creates the manager.
	 * handleMessage, the removal from the callback map and the callback therefore run on that
	 * thread.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			long gid = bundle.getLong(EXTRA_USER_GID);
			int grouptype = bundle.getInt(EXTRA_GROUPTYPE);
			OapGroup group = (OapGroup) bundle.getSerializable(EXTRA_GROUP);
			// The callback is consumed on every result but called only when a group arrived.
			GroupItem groupItem = new GroupItem(gid, grouptype);
			ProfileGroupCallback callback = mCallbackMap.get(groupItem);
			mCallbackMap.remove(groupItem);
			if (group != null)
			{
				if (callback != null)
				{
					callback.refresh(group);
				}
			}
		}

	};
}
