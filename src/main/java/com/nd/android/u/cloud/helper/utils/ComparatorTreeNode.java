/*
 * Orders tree nodes for display: nodes group by ascending type, nodes of the same non-user type
 * compare equal so a stable sort keeps their order, and user nodes put every non-offline status
 * before offline, then ascending fid. A stateless singleton from getInstance reads
 * StatusCacheManager at each comparison, so a status change during a sort can break the consistent
 * ordering Comparator requires.
 */
package com.nd.android.u.cloud.helper.utils;

import com.nd.android.u.cloud.bean.TreeNode;
import com.nd.android.u.cloud.cache.StatusCacheManager;

import java.util.Comparator;

public class ComparatorTreeNode implements Comparator<TreeNode>
{
    private static final String TAG = "ComparatorUser";
    private static ComparatorTreeNode instance = new ComparatorTreeNode();

    public static ComparatorTreeNode getInstance()
    {
        return instance;
    }

    private ComparatorTreeNode()
    {
    }

    @Override
    public int compare(TreeNode source, TreeNode target)
    {
        int result = 1;
        
        // nodes group by type; only user nodes (type 2) are ordered within their group
        if (source.getType() != target.getType())
        {
            return source.getType() < target.getType() ? -1 : 1;
        }
        if (source.getType() != TreeNode.OAPUSERNODETYPE)
        {
            return 0;
        }
        
        int srcSatus = StatusCacheManager.getInstance().getUserStatus(source.getFid());
        int desSatus = StatusCacheManager.getInstance().getUserStatus(target.getFid());
        // Two different non-offline statuses fall through to the fid comparison and are not
        // ordered against each other.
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

        result = source.getFid() < target.getFid() ? -1 : (source.getFid() == target.getFid() ? 0 : 1);
        return result;
    }
}
