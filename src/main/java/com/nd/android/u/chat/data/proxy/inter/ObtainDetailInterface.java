package com.nd.android.u.chat.data.proxy.inter;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.message.ImsMessage;

import java.util.ArrayList;

/**
 * Looks up user, group and app details by id. Group ids are long here, while class and department
 * ids are int.
 */
public interface ObtainDetailInterface {
    String getUserName(long uid);

    String getUserSignature(long uid);

    String getUserComment(long uid);

    String getGroupNameByGid(long gid);

    String getGroupKeyByGid(long gid);

    long getGidByClassid(int classId, int classType);

    String getGroupNameByClassid(int classId, int classType);

    String getGroupNameByDeptid(long deptId);

    String getGroupNotice(long gid);

    int getDeptidByGid(long gid);

    int getClassidByGid(long gid);

    int getClassTypeByGid(long gid);

    boolean hasSendMultiMsgPerm();

    boolean getBackgroundMsg();

    ArrayList<ChatGroup> getUserGroups();

    String getDepartGroupKey(long gid);

    String getAppName(int appid, String appCode);

    boolean hasContactDetail(Contact ct);

    boolean validateContactInfo(Contact ct);

    /**
     * Each starts a load when the user or group is not held locally (department groups are
     * skipped) and returns at once; a broadcast tells the views when the load has arrived.
     */
    void loadUserInfoIfMissing(long uid, ImsMessage msg);

    void loadGroupInfoIfMissing(long gid, int groupType, ImsMessage msg);
}
