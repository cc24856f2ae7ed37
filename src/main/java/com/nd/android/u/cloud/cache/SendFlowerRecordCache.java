/*
 * Remembers when the current user sent a flower to another uid, keyed by both uids. contains
 * reports whether that record is younger than 24 hours. Keys carry the current uid, so each
 * signed-in user gets separate entries.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.data.GlobalVariable;

import java.util.HashMap;

public class SendFlowerRecordCache
{
	private static SendFlowerRecordCache instance=new SendFlowerRecordCache();
	private HashMap<Flower, Long> mCache;
	
	private SendFlowerRecordCache()
	{
		mCache=new HashMap<SendFlowerRecordCache.Flower, Long>();
	}
	public void clear()
	{
		mCache.clear();
	}
	public void   sendFlower(long toUid)
	{
		Flower flower=new Flower(GlobalVariable.getInstance().getUid(), toUid);
		// An existing pair keeps its first time, even one older than 24 hours, so contains stays
		// false for that pair until clear().
		if(!mCache.containsKey(flower))
		{
			mCache.put(flower, System.currentTimeMillis());
		}
	}
	public void   sendFlower(long toUid,long time)
	{
		Flower flower=new Flower(GlobalVariable.getInstance().getUid(), toUid);
		if(!mCache.containsKey(flower))
		{
			mCache.put(flower, time);
		}
	}
	public boolean contains(long toUid)
	{
		boolean contains=false;
		Flower flower=new Flower(GlobalVariable.getInstance().getUid(), toUid);
		if(mCache.containsKey(flower))
		{
			long oldTime=mCache.get(flower);
			long currentTime =System.currentTimeMillis();
			// 24*60*60*1000 is 86,400,000 ms. An entry exactly that old still counts as present,
			// because the test is strictly greater.
			if((currentTime-oldTime)>(24*60*60*1000))
			{
				contains=false;
			}
			else
				contains=true;
		}
		return contains;
	}
	public static SendFlowerRecordCache getInstance()
	{
		return instance;
	}
	
	class Flower
	{
		long fromUid,toUid;
		public Flower(long fromUid,long toUid)
		{
			this.fromUid=fromUid;
			this.toUid=toUid;
		}
		@Override
		public boolean equals(Object o)
		{
			if(o instanceof Flower)
			{
				Flower flower=(Flower)o;
				return (this.fromUid==flower.fromUid&&this.toUid==flower.toUid);
			}
			else
				return false;
		}
		@Override
		public int hashCode()
		{
			// Every Flower returns the same hash and shares one bucket, so equals on both uids
			// decides each match.
			int hashCode=0;
			return hashCode;			
		}
	}
}
