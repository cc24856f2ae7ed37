/*
 * Holds one society application record (applyid, uid, gname, comment) and fills it from a JSON
 * object.
 */
package com.nd.android.u.cloud.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校友会创建信息实体
 */
public class ApplySocietyInfo {

    /**
     * 申请信息的id
     */
    public long applyid = 0;
    
    /**
     * 用户id
     */
    public long uid = 0;

    /**
     * 校友会名
     */
    public String gname = "";
    
    /**
     * 描述
     */
    public String comment = "";
    
    /**
     *从json格式数据读取的信息
     */
    public void LoadFromJson(JSONObject obj) {
        // Keys are read in order, so a missing or mistyped key stops the later reads and leaves
        // those fields unchanged; the error is only printed.
        try {
            applyid=obj.getLong("applyid");
            uid=obj.getLong("uid");
            gname=obj.getString("gname");
            comment=obj.getString("comment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
