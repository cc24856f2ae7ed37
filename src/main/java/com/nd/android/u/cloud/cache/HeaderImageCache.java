/*
 * Records, for the whole process, an update time per uid. contacit reports whether a uid has been
 * recorded, and the stored time is not read back anywhere in this class.
 */
package com.nd.android.u.cloud.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 头像缓存Map
 */
public class HeaderImageCache
{
	private Map<Long, Long>	cacheMap;
	private static HeaderImageCache instance=new HeaderImageCache();
	private HeaderImageCache()
	{
		cacheMap=new HashMap<Long, Long>();
	}
	public static HeaderImageCache getInstance()
	{
		return instance;
	}
	public void put(long uid,long updatetime)
	{
		cacheMap.put(uid, updatetime);
	}
	public boolean contacit(long uid)
	{
		return cacheMap.containsKey(uid);
	}
}
