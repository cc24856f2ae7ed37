/*
 * Holds the per-item data for one waterfall cell: a uid, unit id, flow id and item width, plus a
 * department name. The department name is looked up lazily from the uid through OapDepartManager.
 * Every other member is a plain stored value with a getter and setter.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import com.nd.android.u.cloud.manager.OapDepartManager;

public class FlowTag
{
    public final int what = 1;
    
    public long uid;

    public String departName = null;
    
    private int itemWidth;

    private int flowId;

    public int unitid;
    
    /**
     * Looks up the department id for the uid, then its name, and caches the result. If the lookup
     * yields null, the field stays null and the lookup runs again on the next call.
     */
    public String getDepartName()
    {
        if (departName == null)
        {
            int deptid = OapDepartManager.getInstance().getDeptid(uid);
            departName = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);
        }
        return departName;
    }

    public int getFlowId()
    {
        return flowId;
    }

    public void setFlowId(int flowId)
    {
        this.flowId = flowId;
    }

    public int getItemWidth()
    {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth)
    {
        this.itemWidth = itemWidth;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public int getUnitid()
    {
        return unitid;
    }

    public void setUnitid(int unitid)
    {
        this.unitid = unitid;
    }
    
}
