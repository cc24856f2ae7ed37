/*
 * Loads normal groups by id in the background and hands each result to a callback registered for
 * that id. loadGroup records the callback, queues the id and makes sure a worker thread is
 * running. The worker fetches and saves each group, then posts it to the Handler, which removes
 * the callback and calls it. The worker ends once the queue is empty, and the next request starts
 * a new thread.
 */
package com.nd.android.u.cloud.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInfoLoadManager
{
	
	private static final String TAG = "GroupInfoLoadManager";
	public static final String EXTRA_GROUP = "extra_user";
	public static final String EXTRA_USER_GID = "extra_user_fid";

	private static GroupInfoLoadManager instance = new GroupInfoLoadManager();
	/**
	 * Holds up to 50 pending ids. put() blocks the caller while the queue is full.
	 */
	private BlockingQueue<Long> mGroupList = new ArrayBlockingQueue<Long>(50);
	/**
	 * An entry here means a load is in flight. A repeat load for the same gid is ignored, along
	 * with its callback.
	 */
	private HashMap<Long, ProfileGroupCallback> mCallbackMap = new HashMap<Long, ProfileGroupCallback>();
	private GetGroupTask mTask = new GetGroupTask();

	private GroupInfoLoadManager()
	{
	}

	public static GroupInfoLoadManager getInstance()
	{
		return instance;
	}

	public void loadGroup(long gid, ProfileGroupCallback callback)
	{
		if (!mCallbackMap.containsKey(gid))
		{
			mCallbackMap.put(gid, callback);
			doGetGroup(gid);
		}
	}

	private void putGId(long gid) throws InterruptedException
	{
		if (mGroupList != null && !mGroupList.contains(gid))
		{
			mGroupList.put(gid);
		}
	}

	private void doGetGroup(long gid)
	{
		// A gid of -1 is never queued, but the worker is still checked and started.
		if (gid != -1)
		{
			try
			{
				putGId(gid);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// This shares the lock with the worker's termination check, so the flag and the queue size
		// are read consistently.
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
		private static final int TIMEOUT = 5;
		private volatile boolean mTaskTerminated = false;

		long gid;
		OapGroup group = null;

		@Override
		public void run()
		{
			while (!mTaskTerminated)
			{
				try
				{
					group = null;
					// On a timeout poll returns null, and unboxing it into gid throws a
					// NullPointerException. That exception lands in the RuntimeException handler,
					// and the finally block then ends the loop if the queue is empty.
					gid = mGroupList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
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
					// This is posted even with a null group, so the Handler still clears the
					// callback entry for gid.
					Message msg = handler.obtainMessage();
					Bundle bundle = msg.getData();
					bundle.putLong(EXTRA_USER_GID, gid);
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
					synchronized (GroupInfoLoadManager.this)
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

	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			long gid = bundle.getLong(EXTRA_USER_GID);
			OapGroup group = (OapGroup) bundle.getSerializable(EXTRA_GROUP);
			// remove() both fetches and clears the entry, which allows a new load of the same gid.
			ProfileGroupCallback callback = mCallbackMap.remove(gid);
			if (group != null)
			{
				// The callback is called only when a group arrived.
				if (callback != null)
				{
					callback.refresh(group);
				}
			}
		}

	};
}
