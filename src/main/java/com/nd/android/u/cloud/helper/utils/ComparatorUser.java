/*
 * Orders user ids for display: every non-offline status, looked up in StatusCacheManager at each
 * comparison, sorts before offline, and ties fall back to ascending id value. The single shared
 * instance comes from getInstance.
 */
package com.nd.android.u.cloud.helper.utils;

import com.nd.android.u.cloud.cache.StatusCacheManager;

import java.util.Comparator;

public class ComparatorUser implements Comparator<Long>
{
    private static final String TAG = "ComparatorUser";
    private static ComparatorUser instance = new ComparatorUser();

    public static ComparatorUser getInstance()
    {
        return instance;
    }

    private ComparatorUser()
    {
    }

    @Override
    public int compare(Long source, Long target)
    {
        int result = 1;

        int srcSatus = StatusCacheManager.getInstance().getUserStatus(source);
        int desSatus = StatusCacheManager.getInstance().getUserStatus(target);
        if (srcSatus != desSatus)
        {
            // status 0 sorts after any other status
            if (srcSatus == StatusUtils.STATUS_OFFLINE && desSatus != StatusUtils.STATUS_OFFLINE)
            {
                result = 1;
                return result;
            }
            if (srcSatus != StatusUtils.STATUS_OFFLINE && desSatus == StatusUtils.STATUS_OFFLINE)
            {
                result = -1;
                return result;
            }
        }

        // Compares longValue results because == on two Long objects would test identity rather
        // than value.
        result = source.longValue() < target.longValue() ? -1 : (source.longValue() == target.longValue() ? 0 : 1);
        return result;
    }

}
