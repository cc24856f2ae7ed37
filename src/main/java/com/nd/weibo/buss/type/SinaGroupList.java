/*
 * Keeps the user's group list and a chosen default group, shared through a lazily created
 * singleton that clearInstance discards so the next getInstance starts empty. hasDefault finds the
 * default by matching GlobalSetting.defaultGroupName against group names, or addDefaultGroup sets
 * it directly. Either way, the group's member count and id are copied into this object at that
 * moment. The member id list is stored separately and backs isMember and hasMenber.
 */
package com.nd.weibo.buss.type;

import android.text.TextUtils;

import com.nd.weibo.GlobalSetting;

import java.util.ArrayList;

/**
 * Sina group list
 * 
 * @see SinaGroup
 * 
 */
public class SinaGroupList implements BaseType
{
    /**
     * isExceeded reports true once the list holds 20 or more groups; 19 gives false.
     */
    private static final int MAX_GROUP = 20;
    private static SinaGroupList INSTANCE = null;

    private long mID;
    private int mMemberCount = 0;
    private ArrayList<SinaGroup> mGroups;
    private ArrayList<Long> mDefaultGroupMemberIds;
    private String mDefaultGroupName = "";
    private SinaGroup mDefaultGroup;

    public static SinaGroupList getInstance()
    {
        // The check and creation are not synchronized, so two threads calling getInstance at once
        // can each create an instance.
        if (INSTANCE == null)
        {
            INSTANCE = new SinaGroupList();
        }
        return INSTANCE;
    }

    public static void clearInstance()
    {
        INSTANCE = null;
    }

    public void setGroups(ArrayList<SinaGroup> groups)
    {
        // A null argument is ignored, and the previous list is kept.
        if (groups == null)
        {
            return;
        }

        mGroups = groups;
    }

    public boolean hasDefault()
    {
        // Once a default is cached, this returns true without checking the current name or groups
        // again.
        if (mDefaultGroup != null)
        {
            return true;
        }

        if (mGroups == null || mGroups.size() == 0)
        {
            return false;
        }

        // The configured name is re-read on each lookup until a match is cached; an empty name
        // means there is no default.
        mDefaultGroupName = GlobalSetting.defaultGroupName;
        if (TextUtils.isEmpty(mDefaultGroupName))
        {
            return false;
        }

        for (SinaGroup group : mGroups)
        {
            if (group.getName().equals(mDefaultGroupName))
            {
                mDefaultGroup = group;
                // Member count and id are copied here, so later changes to the group object are
                // not reflected.
                mMemberCount = mDefaultGroup.getMemberCount();
                mID = mDefaultGroup.getId();
                return true;
            }
        }

        return false;
    }

    public SinaGroup getDefaultGroup()
    {
        return mDefaultGroup;
    }

    public void addDefaultGroup(SinaGroup group)
    {
        if (group != null)
        {
            mDefaultGroup = group;
            mMemberCount = mDefaultGroup.getMemberCount();
            mID = mDefaultGroup.getId();
            if (mGroups == null)
                mGroups = new ArrayList<SinaGroup>();
            // Appends without checking for an existing entry, so adding the same group twice lists
            // it twice.
            mGroups.add(mDefaultGroup);
        }
    }

    public boolean isExceeded()
    {
        // Requires setGroups or addDefaultGroup to have run first; otherwise mGroups is null.
        return mGroups.size() >= MAX_GROUP;
    }

    public void setDefaultGroupMemberIds(ArrayList<Long> ids)
    {
        mDefaultGroupMemberIds = ids;
    }

    public ArrayList<Long> getDefaultGroupMemberIds()
    {
        return mDefaultGroupMemberIds;
    }

    public boolean isMember(long id)
    {
        if (mDefaultGroupMemberIds == null)
        {
            return false;
        }
        // A null id list counts as no members.
        return mDefaultGroupMemberIds.contains(Long.valueOf(id));
    }

    public int getMemberCount()
    {
        return mMemberCount;
    }

    public long getId()
    {
        return mID;
    }

    public boolean hasMenber()
    {
        // Requires setDefaultGroupMemberIds with a non-null list first.
        return mDefaultGroupMemberIds.size() > 0;
    }
}
