/*
 * Keeps one shared map from a (uid, classid) key to a course-name string. get() reads through to
 * the class relation DAO on a miss, and put() appends names for a key that is already stored.
 * clear() empties the map for every caller.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;

import java.util.HashMap;
import java.util.Map;

public class ClassRelationCache
{
	private static Map<Node, String>	mCache		= new HashMap<Node, String>();
	private static ClassRelationCache	instance	= new ClassRelationCache();

	private ClassRelationCache()
	{
	}

	public static ClassRelationCache getInstance()
	{
		return instance;
	}

	public void put(long uid, int classid, String courseName)
	{
		Node node = new Node(uid, classid);
		String oldCourseName = mCache.get(node);
		String newCourseName = courseName;
		if (oldCourseName != null && !"".equals(oldCourseName))
		{
			//如果说已经有课程名，则追加课程名称
			newCourseName = oldCourseName + "," + courseName;
		}
		// A null or empty stored value is replaced, not appended to. For example, putting "Math"
		// and then "Art" stores "Math,Art", but an empty entry followed by "Art" stores "Art".
		mCache.put(node, newCourseName);
	}

	public String get(long uid, int classid)
	{
		Node node = new Node(uid, classid);
		String courseName = null;
		if (mCache.containsKey(node))
		{
			courseName = mCache.get(node);
		}
		else
		{
			// On a miss the DAO is asked with three values: the current user's uid, then the
			// requested uid and classid.
			courseName = DaoFactory.getInstance().getOapClassRelationDao()
					.getClassRelationCourseName(GlobalVariable.getInstance().getUid(),uid,classid);
			// Only a non-empty name is cached. An empty string is returned as null and left out of
			// the map, so the next get for that key queries the DAO again.
			if(courseName!=null&&!"".equals(courseName))
				mCache.put(new Node(uid, classid), courseName);
			else
				courseName = null;
		}
		return courseName;
	}
	
	public void clear()
	{
		mCache.clear();
	}
}
