/*
 * Connects group and message events from the IM protocol layer to the app's group, chat-storage
 * and notification code, and sends the protocol acknowledgements back. Each event method does one
 * of three things: it forwards to the OapGroupPro singleton, it builds an ImsMessage for
 * MessageReceiveHandler, or it stores or handles an incoming message and then acks it through
 * CallPlatformIImpl. The class keeps no state of its own. The state it shares lives in singletons:
 * the feedback list and wsq map in IMSGlobalVariable, and the logged-in uid and multipoint id in
 * GlobalVariable. An incoming message is acked only after it is stored or handled with success, so
 * a failed save leaves it unacknowledged.
 */
package com.nd.android.u.utils.impl;

import android.os.Bundle;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.com.GroupDataDecoup;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.ParseIMSGroupCmdImpl;

import java.util.Calendar;
import java.util.List;

/**
 * Stateless, so any instance behaves the same; every call reaches the shared singletons directly.
 */
public class GroupDataDecoupImpl implements GroupDataDecoup {
    private static final String TAG = "GroupDataDecoupImpl";

    @Override
    public void send_group_alive_check(String gid, int type) {
        CallPlatformIImpl.getInstance().send_group_alive_check(gid, type);
    }

    @Override
    public void groupChangeInfo(String gid, int type, String modifyStr) {
        // Removes the pending feedback entry before the change is applied. Its key is the gid and
        // type joined by a comma, e.g. gid "123" with type 0 gives "123,0", and it must match the
        // format used when the entry was added.
        IMSGlobalVariable.getInstance().getFackBackList().remove(gid + "," + type);
        OapGroupPro.getInstance().groupInfoChange(gid, modifyStr);
    }

    @Override
    public void groupAuthUpdate(String gid, long uid, int role) {
        OapGroupPro.getInstance().groupAuthUpdate(gid, uid, role);
    }

    @Override
    public void groupUpdateMember(String gid, long optUid, long uid, int optType, int grouptype) {
        // A zero uid is replaced by the logged-in user's uid, so the business layer always
        // receives a real member id.
        if (uid == 0) {
            uid = GlobalVariable.getInstance().getUid();
        }

        // Discussion groups are re-joined with code 0 whatever optType is. For other group types,
        // optType 0 adds the member and any other value deletes it.
        if (grouptype == ChatGroup.getDiscussionGroupType()) {// 讨论组事件处理
            OapGroupPro.getInstance().joinDiscussion(gid, grouptype, 0);
        } else if (optType == 0) {
            // Same comma-joined feedback key as in groupChangeInfo, built here from grouptype.
            IMSGlobalVariable.getInstance().getFackBackList().remove(gid + "," + grouptype);
            OapGroupPro.getInstance().groupAddMember(gid, optUid, uid);
        } else {
            OapGroupPro.getInstance().groupDeleteMember(gid, optUid, uid);
        }
    }

    @Override
    public void D_CMD_65360(String gid, long fid, int msgType, int approvalType, int approvalResult, long uid,
            String approvalStr) {
        // The message is built before the switch, so any msgType other than the two cases does
        // nothing. The request case forces approval result 0 and carries no approval text. The
        // handled case passes both the result and the text through.
        ImsMessage message = new ImsMessage();
        switch (msgType) {
            case 10007:// 加群请求
                message.setGroupKey(gid);
                message.setIsGroupMsg(1);
                message.setFromUid(fid);
                message.setGroupMsgType(msgType);
                message.setApprovalType(approvalType);
                message.setApprovalResult(0);
                MessageReceiveHandler.groupMsgHandler(message);
                break;
            case 10008:// 处理了加群请求
                message.setGroupKey(gid);
                message.setIsGroupMsg(1);
                message.setGroupMsgType(msgType);
                message.setFromUid(fid);
                message.setApprovalStr(approvalStr);
                message.setApprovalType(approvalType);
                message.setApprovalResult(approvalResult);
                MessageReceiveHandler.groupMsgHandler(message);
                break;
        }
    }

    @Override
    public void groupAddMember(String gidStr, long uid, int msgType) {
        // Only msgType 10008 produces a message, with uid as the sender; every other type is
        // ignored.
        switch (msgType) {
            case 10008:
                ImsMessage message = new ImsMessage();
                message.setGroupKey(gidStr);
                message.setIsGroupMsg(1);
                message.setGroupMsgType(msgType);
                message.setFromUid(uid);
                message.setGroupKey(gidStr);
                MessageReceiveHandler.groupMsgHandler(message);
                break;
        }
    }

    @Override
    public void groupDismissed(String gid, int msgType) {
        // Only the dismissal type is handled. The group is removed from the business layer before
        // the message handler sees the notice, and Long.valueOf throws if gid is not a decimal
        // number.
        switch (msgType) {
            case 10001:// 群解散了
                ImsMessage message = new ImsMessage();
                message.setGroupKey(gid + "");
                message.setIsGroupMsg(1);
                message.setGroupMsgType(msgType);
                OapGroupPro.getInstance().groupDismessed(Long.valueOf(gid));
                MessageReceiveHandler.groupMsgHandler(message);
                break;
        }
    }

    @Override
    public void groupMsgQuit(String gidStr, long uid, int type) {
        // A null gid is ignored. The normal group type goes to the group quit path, and every
        // other type goes to the discussion quit path.
        if (gidStr != null) {
            long gid = Long.valueOf(gidStr).longValue();
            if (type == ChatGroup.getNormalGroupType()) {
                OapGroupPro.getInstance().groupUserQuit(gid, uid);
            } else {
                OapGroupPro.getInstance().discussionUserQuit(gid, uid);
            }
        }

    }

    @Override
    public void groupMemberRefreshStatus(Bundle bundle) {
        // The status cache is updated before the broadcast, so receivers of the refresh notice
        // read the new statuses.
        StatusCacheManager.getInstance().setFriendStatus(bundle);
        SendBroadcastMsg.getInstance().sendNotifyGroupMemberRefreshStatus();
    }

    @Override
    public void groupApprovalMember(String gidStr, long uid, int approvalType, int approvalResult,
                                    int notify_type, String approvalReason) {
        // Both notification types build the same message with group type 0; the notify_type is
        // stored as the group message type so the handler can tell them apart.
        switch (notify_type) {
            case 10007:// 加群请求
            case 10008:// 加群请求处理结果
                ImsMessage message = new ImsMessage();
                message.setGroupKey(gidStr);
                message.setIsGroupMsg(1);
                message.setGroupType(0);
                message.setGroupKey(gidStr);
                message.setGroupMsgType(notify_type);
                message.setFromUid(uid);
                message.setApprovalStr(approvalReason);
                message.setApprovalType(approvalType);
                message.setApprovalResult(approvalResult);
                if (gidStr != null) {
                    long gid = Long.valueOf(gidStr).longValue();
                    message.setGroupKey(gidStr);
                }
                MessageReceiveHandler.groupMsgHandler(message);
                break;
        }
    }

    @Override
    public void groupLoginHandler(Bundle bundle, int code) {
        // The bundle must hold both groupKey and groupType, or the event is dropped silently; the
        // bundle handlers below check it the same way.
        if (bundle.containsKey("groupKey") && bundle.containsKey("groupType")) {
            String groupKey = bundle.getString("groupKey");
            int groupType = bundle.getInt("groupType");
            OapGroupPro.getInstance().groupLoginHandler(groupKey, groupType, code);
        }
    }

    @Override
    public void groupReceiveMsgHandler(Bundle bundle, int code) {
        if (bundle.containsKey("groupKey") && bundle.containsKey("groupType")) {
            String groupKey = bundle.getString("groupKey");
            int groupType = bundle.getInt("groupType");
            OapGroupPro.getInstance().groupReceiveMsgHandler(groupKey, groupType, code);
        }
    }

    @Override
    public void groupLogout(Bundle bundle, int statusCode) {
        if (bundle.containsKey("groupKey") && bundle.containsKey("groupType")) {
            String groupKey = bundle.getString("groupKey");
            int groupType = bundle.getInt("groupType");
            OapGroupPro.getInstance().groupLogoutHandler(groupKey, groupType, statusCode);
        }
    }

    @Override
    public void groupAckPrivsysmsg(String gid, int type, long msgid) {
        CallPlatformIImpl.getInstance().group_cmd_c2n_ack_privsysmsg(gid, type, msgid);
    }

    @Override
    public void joinGroup(Bundle bundle, int code) {
        if (bundle.containsKey("groupKey") && bundle.containsKey("groupType")) {
            String groupKey = bundle.getString("groupKey");
            int groupType = bundle.getInt("groupType");
            // Group types other than normal and discussion pass the key check but are ignored.
            if (groupType == ChatGroup.getNormalGroupType()) {
                OapGroupPro.getInstance().joinGroupHandler(groupKey, groupType, code);
            } else if (groupType == ChatGroup.getDiscussionGroupType()) {
                OapGroupPro.getInstance().joinDiscussion(groupKey, groupType, code);
            }
        }
    }

    @Override
    public void quitGroup(Bundle bundle, int statusCode) {
        if (bundle.containsKey("groupKey") && bundle.containsKey("groupType")) {
            String groupKey = bundle.getString("groupKey");
            int groupType = bundle.getInt("groupType");
            // Only group type 0 reaches quitGroup; a quit result for any other type is dropped.
            if (groupType == 0) {
                OapGroupPro.getInstance().quitGroup(groupKey, statusCode);
            }
        }
    }

    @Override
    public void groupAckSysmsg(String gid, int type, long msgid) {
        CallPlatformIImpl.getInstance().group_cmd_c2n_ack_sysmsg(gid, type, msgid);
    }

    @Override
    public void deleteGroupMemmber(int wsq) {
        // The wsq map holds a "uid,gid" string per request number. The entry is removed once read,
        // so a second call with the same wsq returns at the null check.
        String fgid = IMSGlobalVariable.getInstance().getWsqMap().get(wsq);
        if (fgid == null) {
            return;
        }
        IMSGlobalVariable.getInstance().getWsqMap().remove(wsq);
        // The first field is the member uid and the second is the gid, e.g. "42,1001" gives uid 42
        // and gid 1001.
        String[] strbreak = CommUtil.strBreak(fgid, ",");
        long uid = CommUtil.parseLong(strbreak[0]);
        long gid = CommUtil.parseLong(strbreak[1]);
        List<OapGroup> list = OapGroupPro.getInstance().getNormalGroupList();
        // Nothing is removed when the member is the current user, or when no normal group list is
        // loaded.
        if (uid == GlobalVariable.getInstance().getUid() || list == null) {
            return;
        }
        for (OapGroup group : list) {
            if (group.getGid() == gid) {
                // The relation has the current user as owner, the removed member as fid and type
                // 0. Removing it from the member list relies on OapGroupRelation's equality
                // matching an entry built this way.
                OapGroupRelation ogr = new OapGroupRelation();
                ogr.setUid(GlobalVariable.getInstance().getUid());
                ogr.setGid(gid);
                ogr.setFid(uid);
                ogr.setType(0);
                UserCacheManager.getInstance().getUser(uid);
                if (group.getGroupMemberList() != null) {
                    group.getGroupMemberList().remove(ogr);
                }
                // The database row is deleted and the broadcast is sent once for each group in the
                // list whose gid matches.
                DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelation(GlobalVariable.getInstance().getUid(), uid, gid);
                SendBroadcastMsg.getInstance().sendNotifyDeleteGroupMember();
            }
        }
    }

    @Override
    public void audioMsgReceiveProcess(int fileType, long fromUid, long fromMultptid, long msgid, String fileOwner,
            String fkey, int time, String filename, long filesize) {
        if (fileType == 3) {// 语音
            // A blacklisted sender's voice message is acked without being stored, so it is
            // consumed and never shown. Otherwise the ack is sent only when addAudioMsg reports
            // success.
            if (WeiBoModuler.checkUidIsBlackList(fromUid) == true) {
                CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(fromUid, fromMultptid, msgid);
            } else {
                if (MessageReceiveHandler.addAudioMsg(fromUid, msgid, fileOwner, fkey, time) == true) {
                    CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(fromUid, fromMultptid, msgid);
                }
            }
        } else {// 文件，加入本地库
            // File messages get no ack in this method.
            MessageReceiveHandler.addFileMsg(fromUid, fromMultptid, msgid, fileOwner, fkey, time, filename, filesize);
        }
    }

    @Override
    public void business_65344_process(String groupKey, int groupType, long msgid, int msg_type, int msg_time,
            long sender_ptid, long mult_id, String content, boolean issendnotify) {
        // A message that echoes back from this same device, with a matching multipoint id and the
        // sender being the current user, is only acked and never stored again. The stored
        // multipoint id is parsed as a decimal long.
        if (GlobalVariable.getInstance().getMultptid() != null
                && mult_id == Long.valueOf(GlobalVariable.getInstance().getMultptid()).longValue()
                && GlobalVariable.getInstance().getUid() == sender_ptid) {
            CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(groupKey, groupType, msgid);
        } else {
            // A group key of "0" is skipped with no ack. A duplicate or a failed save returns
            // false, which also skips the ack. Otherwise the ack is sent only if the handler
            // returns true.
            if (!"0".equals(groupKey) && saveGroupMsgToDB(groupKey, groupType, msgid, msg_type, msg_time, sender_ptid, content) == true) {
                ImsMessage message = MessageHelper.getMessageByGroup(groupType, groupKey, sender_ptid, msg_type, msg_time, content);
                boolean isAck = MessageReceiveHandler.groupMsgHandler(message, issendnotify);
                if (isAck) {
                    CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(groupKey, groupType, msgid);
                }
            }
        }
    }

    @Override
    public void business_65348_process(String gid, int groupType, long msgid, int msg_type, int msgTime,
            long senderPtid, long multId, String fileOwner, String fkey, boolean issendnotify, int cmd) {
        if (GlobalVariable.getInstance().getMultptid() != null
                && multId == Long.valueOf(GlobalVariable.getInstance().getMultptid()).longValue()
                && GlobalVariable.getInstance().getUid() == senderPtid) {
            // Command 65348 uses the private-message ack, and any other cmd uses the normal group
            // ack. The stored-message branch below picks its ack the same way.
            if (cmd == 65348) {
                CallPlatformIImpl.getInstance().group_cmd_c2n_ack_privmsg(gid, groupType, msgid);
            } else {
                CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(gid, groupType, msgid);
            }
        } else {
            // The ack follows only a true result from addGroupAudioMsg; a false result leaves the
            // message unacknowledged.
            if (!"0".equals(gid) && MessageReceiveHandler.addGroupAudioMsg(gid, groupType, msgid, msg_type, msgTime,
                    senderPtid, fileOwner, fkey, issendnotify) == true) {
                if (cmd == 65348) {
                    CallPlatformIImpl.getInstance().group_cmd_c2n_ack_privmsg(gid, groupType, msgid);
                } else {
                    CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(gid, groupType, msgid);
                }
            }
        }
    }

    @Override
    public void headlineMsgprocess(String gid, int groupType, long msgid, int msg_type, int msg_time,
            long sender_ptid, long mult_id, String content, boolean issendnotify) {
        // Unlike the other message paths, there is no self-echo check here; the ack depends only
        // on addHeadLineMsg succeeding and on gid not being "0".
        if (!"0".equals(gid) && MessageReceiveHandler.addHeadLineMsg(gid, groupType, msgid, msg_type, msg_time,
                sender_ptid, mult_id, content, issendnotify) == true) {
            CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(gid, groupType, msgid);
        }
    }

    @Override
    public void groupShareFileProcess(String gid, int groupType, long msgid, int msg_type, int msg_time,
            long sender_ptid, String filename, long filesize, String filekey, int uploadtime, boolean issendnotify) {
        // No ack is sent here, whatever the add call does.
        if (!"0".equals(gid)) {
            MessageReceiveHandler.addGroupShareFileMsg(gid, groupType, msgid, msg_type, msg_time, sender_ptid,
                    filename, filesize, filekey, uploadtime, issendnotify);
        }
    }

    @Override
    public void sendOfflinemsgAck(long msg_id) {
        // Pure pass-throughs to the platform ack calls; the arguments are not checked.
        CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msg_id);
    }

    @Override
    public void sendgroupcmdn2cousidermsgAck(String gid, int type, long uinfrom, long mulptid, long ackid) {
        CallPlatformIImpl.getInstance().group_cmd_c2n_ack_ousider_msg(gid, type, uinfrom, mulptid, ackid);
    }

    /**
     * 保存群消息到数据库，消息重复或保存失败时返回false
     */
    private boolean saveGroupMsgToDB(String groupKey, int groupType, long msgid, int groupMsgType,
                                     int msg_time, long fromUid, String msgData) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msg_time * 1000L);
        // The group chat type goes to the group record table; every other type goes to the chat
        // record table, with its own duplicate check.
        if (groupMsgType == ParseIMSGroupCmdImpl.GROUP_MSG_TYPE_CHAT) {
            // The duplicate check runs only when msgData is non-null, so a message with null
            // content is always inserted.
            if (msgData != null && ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msg_time, msgid,
                    fromUid, msgData)) {
                Log.e(TAG, "Receive duplicate group messages");
                return false;
            }
            ChatGroupRecord cg = new ChatGroupRecord();

            cg.setGid(groupKey);
            cg.setType(groupMsgType);
            cg.setGroupType(groupType);
            cg.setIfRead(0);
            cg.setUid(GlobalVariable.getInstance().getUid());
            // Each record gets a fresh local sequence value, separate from the server msgid that
            // the duplicate check uses.
            cg.setMsgseq(CommUtil.generate());
            cg.setUidFrom(fromUid);
            cg.setMessage(msgData);
            cg.setMsgid(msgid);
            // The creation time is stored in the same seconds unit as received.
            cg.setCreatedAt(msg_time);

            // An insert result of -1 is treated as failure. The existence check is run again: if a
            // matching record is now present, the message counts as a duplicate and false is
            // returned. If not, one retry is made, and its result decides the return value.
            if (ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cg) == -1) {
                if (!ChatDaoFactory.getInstance().getChatGroupRecordDao().isExists(msg_time, msgid, fromUid, msgData)) {
                    Log.e(TAG, "addgroupmsg failure");
                    return ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(cg) != -1;
                } else {
                    return false;
                }
            }
        } else {
            if (msgData != null && ChatDaoFactory.getInstance().getChatRecordDao().isExists(msg_time, msgid, fromUid,
                    msgData)) {
                Log.e(TAG, "Receive duplicate group messages");
                return false;
            }
            ChatRecord cr = new ChatRecord();
            cr.setMsgseq(CommUtil.generate());
            cr.setGid(groupKey);
            cr.setType(groupMsgType);
            cr.setGroupType(groupType);
            cr.setMsgid(msgid);
            cr.setIfRead(0);
            cr.setUid(GlobalVariable.getInstance().getUid());
            cr.setUidFrom(fromUid);
            cr.setMessage(msgData);
            cr.setCreatedAt(msg_time);
            // Same failure handling as the group record branch: a recheck for duplicates, then one
            // retry insert whose success becomes the result.
            if (ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr) == -1) {
                Log.e(TAG, "addgroupmsg failure");
                return (!ChatDaoFactory.getInstance().getChatRecordDao().isExists(msg_time, msgid, fromUid, msgData)) ? ((ChatDaoFactory.getInstance()
                        .getChatRecordDao().insertChatRecord(cr) != -1) ? true : false)
                        : false;
            }
        }
        // Reached only when the first insert into the chosen table succeeded.
        return true;
    }

    @Override
    public void sendNotifyByGroupMsg() {
        // Lets the protocol layer trigger the pending group message notification without calling
        // NotificationMsg itself.
        NotificationMsg.getInstance().notifyMsg();
    }
}
