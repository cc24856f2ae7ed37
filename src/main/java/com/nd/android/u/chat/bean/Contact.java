/*
 * Represents one contact, either a friend or one of several group-like kinds picked by the type
 * constants, along with the ids each kind needs (uid, fid, gid, deptid, classid, classType, appid,
 * code). getGroupKey turns the type and ids into a string key, and getGroupKeyPre prefixes that
 * key with the current ChatConfiguration.mUid. equals compares the identity fields and leaves out
 * _id, time and isDown.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.chat.ChatConfiguration;

import java.io.Serializable;
import java.util.Date;

/*
 * 本地联系人数据，包括好友和群对象数据。
 */
public class Contact implements Serializable {

    /*
     * 好友联系人类型标记
     */
    static public final int FRIENDTYPE = 0;
    /*
     * 普通群联系人类型标记
     */
    static public final int GROUPTYPE = 1;
    /*
     * 部门群联系人类型标记
     */
    static public final int DEPARTGROUPTYPE = 2;
    /*
     * 班级群联系人类型标记
     */
    static public final int CLASSGROUPTYPE = 3;
    /*
     * 讨论组联系人类型标记
     */
    static public final int DISCUSSIONTYPE = 4;
    /*
     * 单位群联系人类型标记
     */
    static public final int UNITGROUPTYPE = 5;

    /*
     * 应用联系人类型标记
     */
    static public final int APPTYPE = 100;

    /*
     * 系统消息联系人类型标记
     */
    static public final int SYSTEMMSGTYPE = -1;

    private int _id;

    private long gid;

    private long uid;

    private Date time;

    private int type;

    private long fid;

    private int deptid;

    private int classid;

    private int classType;

    private int appid;

    /**
     * Public and mutable, and not read by equals, toString or any other method here.
     */
    public boolean isDown = false;

    private String code;

    public int getDeptid() {
        return deptid;
    }

    public void setDeptid(int deptid) {
        this.deptid = deptid;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * getId and get_id read the same _id field, and setId and set_id both write it.
     */
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    /*
     * 获取群的key，好友联系人返回空串
     */
    public String getGroupKey() {
        String gidstr = "";
        if (type == FRIENDTYPE) {
            // Friends get an empty key; every other type, including APPTYPE and SYSTEMMSGTYPE,
            // falls into the switch, where the default case uses gid.
            gidstr = "";
        } else {
            switch (type) {
                case DEPARTGROUPTYPE:
                    gidstr = String.valueOf(gid);
                    break;
                case GROUPTYPE:
                case DISCUSSIONTYPE:
                    gidstr = String.valueOf(gid);
                    break;
                case UNITGROUPTYPE:
                    // Ignores gid, so every unit group key is the configured unit id plus "-u";
                    // for example, mUnitid 3 gives "3-u".
                    gidstr = String.valueOf(ChatConfiguration.mUnitid) + "-u";
                    break;
                case CLASSGROUPTYPE:
                    // With classid 7 and mUnitid 3, classType 0 gives "7-c-3-s" and classType 2
                    // gives "2-mt-7-c-3-s".
                    if (classType == 0) {
                        gidstr = String.format("%s-c-%s-s", classid, ChatConfiguration.mUnitid);
                    } else {
                        gidstr = String.format("%s-mt-%s-c-%s-s", classType,
                            classid, ChatConfiguration.mUnitid);
                    }
                    break;
                default:
                    gidstr = String.valueOf(gid);
                    break;
            }
        }
        return gidstr;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof Contact) {
            Contact r = (Contact) o;
            // getCode never returns null because it substitutes an empty string, so the final
            // comparison cannot throw, and a null code equals an empty one.
            ret = (r.getUid() == this.getUid() && r.getFid() == this.getFid()
                    && r.getGid() == this.getGid() && r.getClassid() == this.getClassid()
                    && r.getClassType() == this.getClassType() && r.getDeptid() == this.getDeptid()
                    && r.getType() == this.getType() && r.getAppid() == this.getAppid() && r
                    .getCode().equals(this.getCode()));
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // The constant keeps hashCode consistent with equals, because equal contacts always share
        // it, and every Contact hashes to the same value.
        return 0;
    }

    public int getClassid() {
        return classid;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    @Override
    public String toString() {
        return String.format(
            "mUid=%s,mFid =%s,mGid=%s,type=%s,mDeptid=%s,mClassid=%s" + ",mClassType=%s,mcode=%s"
                    + ",mappid=%s", uid, fid, gid, type, deptid, classid, classType, code, appid);
    }

    public String getGroupKeyPre() {
        // For a friend getGroupKey is empty, so the result is only mUid followed by "-", for
        // example "100-".
        return new StringBuilder().append(ChatConfiguration.mUid).append("-")
                .append(getGroupKey()).toString();
    }

    public boolean isGroupType() {
        boolean ret = false;
        // Any type other than FRIENDTYPE counts as a group here, including APPTYPE and
        // SYSTEMMSGTYPE.
        if (type != FRIENDTYPE) {
            ret = true;
        }
        return ret;
    }

    public String getCode() {
        // Writes the empty string into the field itself on first read; toString reads the field
        // directly, so it shows null until this getter has run.
        if (code == null) {
            code = "";
        }
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }
}
