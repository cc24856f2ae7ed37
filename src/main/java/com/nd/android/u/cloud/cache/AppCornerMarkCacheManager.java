package com.nd.android.u.cloud.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.com.OapAppCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.http.HttpException;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Fetches per-app corner-mark counts on one background thread, caches them, and reports each
 * result through a Handler. Results are handled on the looper of the thread that first loads this
 * class.
 */
public class AppCornerMarkCacheManager
{
	
	public static final String EXTRA_CORNERMARK_MSG = "extra_appmenu_msg";
	public static final String EXTRA_CornerMark = "extra_appmenu";

	/**
	 * Static maps outlive the instance. clear() empties both maps but leaves pending requests in
	 * place.
	 */
	private static HashMap<CornerMark, Integer> mCache = new HashMap<CornerMark, Integer>();
	private static HashMap<CornerMark, String> mUrlCache = new HashMap<CornerMark, String>();
	private static AppCornerMarkCacheManager instance = new AppCornerMarkCacheManager();
	/**
	 * Holds at most 50 pending keys. put() blocks the caller once it is full.
	 */
	private BlockingQueue<CornerMark> mCornerMarkList = new ArrayBlockingQueue<CornerMark>(50);
	/**
	 * A key present here means a fetch is in flight. The handler removes it, which lets the same
	 * key be requested again.
	 */
	private HashMap<CornerMark, ProfileAppMenuCacheCallback> mCallbackMap = new HashMap<CornerMark, ProfileAppMenuCacheCallback>();
	private GetCornerMarkTask mTask = new GetCornerMarkTask();
	private boolean isRefresh = false;

	private AppCornerMarkCacheManager()
	{
	}

	public static AppCornerMarkCacheManager getInstance()
	{
		return instance;
	}

	public void setRefresh(boolean b)
	{
		this.isRefresh = b;
	}

	/**
	 * Returns 0 for a key that was never fetched. It never starts a fetch.
	 */
	public int getCornerMarkByCache(int appid, String code)
	{
		CornerMark cm = new CornerMark(appid, code);
		int count = 0;
		if (mCache.containsKey(cm))
		{
			count = mCache.get(cm);
		}

		return count;
	}

	/**
	 * Returns the cached count, or 0 at once while a fetch is queued. Only the first caller's
	 * callback is kept for a key already in flight.
	 */
	public int getCornerMarkByService(int appid, String code, ProfileAppMenuCacheCallback callback)
	{
		CornerMark cm = new CornerMark(appid, code);
		int count = 0;
		if (mCache.containsKey(cm))
		{
			count = mCache.get(cm);
		}
		else
		{
			if (!mCallbackMap.containsKey(cm))
			{
				mCallbackMap.put(cm, callback);
				// An empty queue may mean the worker has exited, so this path also restarts the
				// thread.
				if (mCornerMarkList.size() == 0)
				{
					doGetAppMenuMsg(cm);
				}
				else
				{
					try
					{
						putAppMenu(cm);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return count;
	}

	/**
	 * Uncached apps add 0 to the sum; their counts arrive later through the callback. Callbacks
	 * are suppressed only for results handled while refresh is false.
	 */
	public int getAppTypeCornerMarkByService(String typecode, ProfileAppMenuCacheCallback callback)
	{
		int count = 0;
		Vector<OapApp> list = DaoFactory.getInstance().getOapAppDao()
				.searchOapApps(GlobalVariable.getInstance().getUid(), typecode);
		AppCornerMarkCacheManager.getInstance().setRefresh(false);
		if (list != null && list.size() > 0)
		{
			for (OapApp app : list)
			{
				int total = AppCornerMarkCacheManager.getInstance().getCornerMarkByService(app.appid, app.code, callback);
				count = count + total;
			}
		}
		AppCornerMarkCacheManager.getInstance().setRefresh(true);
		return count;
	}

	/**
	 * Same queueing as getCornerMarkByService, but with no callback. appid 0 or a null code is
	 * ignored.
	 */
	public void updateCornerMarkByService(int appid, String code)
	{
		if (appid != 0 && code != null)
		{
			CornerMark cm = new CornerMark(appid, code);

			if (!mCallbackMap.containsKey(cm))
			{
				mCallbackMap.put(cm, null);
				if (mCornerMarkList.size() == 0)
				{
					doGetAppMenuMsg(cm);
				}
				else
				{
					try
					{
						putAppMenu(cm);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void clear()
	{
		if (mCache != null)
		{
			mCache.clear();
		}

		if (mUrlCache != null)
		{
			mUrlCache.clear();
		}
	}

	private void putAppMenu(CornerMark cm) throws InterruptedException
	{
		if (mCornerMarkList != null && !mCornerMarkList.contains(cm))
		{
			mCornerMarkList.put(cm);
		}
	}

	/**
	 * A thread can be started only once, so a TERMINATED worker is replaced by a new one. A
	 * running worker just picks the key up from the queue.
	 */
	private void doGetAppMenuMsg(CornerMark cm)
	{
		if (cm != null)
		{
			try
			{
				putAppMenu(cm);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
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
				mTask = new GetCornerMarkTask();
				mTask.start();
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		}
	}

	private class GetCornerMarkTask extends Thread
	{

		private static final int TIMEOUT = 50;
		private volatile boolean mTaskTerminated = false;

		CornerMark cm = null;
		int count = 0;
		String url = "";

		@Override
		public void run()
		{
			while (!mTaskTerminated)
			{
				// Reset on each pass so a failed lookup reports 0.
				count = 0;
				try
				{
					cm = mCornerMarkList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					if (cm == null)
					{
						// continue still passes through the finally block, which posts a message
						// and may end the loop.
						continue;
					}
					if (mUrlCache.containsKey(cm))
					{
						url = mUrlCache.get(cm);
					}
					else if (cm.appid == 15&&"1011".equals(cm.code))
					{
						url = "http://desk.oa.example/notice/unread_num?sid={SID}&uid={UID}";
					}
					else
					{
						try
						{
							OapAppCom oapAppCom = new OapAppCom();
							url = oapAppCom.getAppMsgUrl(cm.appid, cm.code);
						}
						catch (HttpException e)
						{
							e.printStackTrace();
						}
					}
					if (url != null && !"".equals(url))
					{
						count = new OapAppCom().getAppMsgCount(url, cm.appid, cm.code);
					}
					else
					{
						count = 0;
					}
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
					Message msg = handler.obtainMessage();
					Bundle bundle = msg.getData();
					bundle.putSerializable(EXTRA_CornerMark, cm);
					bundle.putInt(EXTRA_CORNERMARK_MSG, count);
					handler.sendMessage(msg);
					// The worker exits once the queue is empty. A key queued after that relies on
					// doGetAppMenuMsg to start a new thread.
					synchronized (AppCornerMarkCacheManager.this)
					{
						if (mCornerMarkList.size() <= 0)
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
			CornerMark cm = (CornerMark) bundle.getSerializable(EXTRA_CornerMark);
			int count = bundle.getInt(EXTRA_CORNERMARK_MSG);
			// The count is cached before the callback runs, so a refresh reading
			// getCornerMarkByCache sees the new value.
			mCache.put(cm, count);
			ProfileAppMenuCacheCallback callback = mCallbackMap.get(cm);
			mCallbackMap.remove(cm);
			if (callback != null&&isRefresh)
			{
				callback.refresh();
			}
			// The broadcast goes out once, after the last queued result.
			if (mCornerMarkList.size() == 0)
				SendBroadcastMsg.getInstance().sendNotifyMsg();
		}

	};

}
