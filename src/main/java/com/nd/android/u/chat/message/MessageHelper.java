/*
 * Turns raw chat input into ImsMessage objects and converts between those messages and the stored
 * ChatRecord and ChatGroupRecord rows, in both directions and singly or in lists. Incoming
 * one-to-one, group and headline messages are built from their parts, and some kinds have their
 * JSON payload parsed into extra fields. Records loaded from the DAOs go back through the same
 * converters. The two paging queries then wrap each message in a DetailEntity that marks whether
 * the current user sent it. ChatConfiguration.mUid, the current user, is read throughout as shared
 * state.
 */
package com.nd.android.u.chat.message;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.audio.AudioFileNotFoundException;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.helper.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageHelper {

    private static final String TAG = "MessageHelper";

    /**
     * 获取消息.
     *
     * @param msg_type 消息类型
     * @param sender_uid 送件人
     * @param receiver_uid 接件人
     * @param send_time 发送时间
     * @param msg_content 消息内容
     * @return 返回消息
     */
    public static ImsMessage getMessage(int msg_type, long sender_uid, long receiver_uid, int send_time,
            long mulptid, long ackid, String msg_content) {
        ImsMessage message = new ImsMessage();
        message.setType(msg_type);
        // A uid of -1 stands for "the current user", so -1 is swapped for ChatConfiguration.mUid;
        // for example, sender -1 and receiver 42 give from = mUid and to = 42.
        if (sender_uid != -1L) {
            message.setFromUid(sender_uid);
        } else {
            message.setFromUid(ChatConfiguration.mUid);
        }

        if (receiver_uid != -1L) {
            message.setToUid(receiver_uid);
        } else {
            message.setToUid(ChatConfiguration.mUid);
        }
        message.setIsGroupMsg(0);
        message.setTime(send_time);
        message.setMulptid(mulptid);
        message.setAckid(ackid);
        message.setData(msg_content);

        // Only type 100 has its payload parsed. The check uses the original sender_uid, so a
        // sender of -1 takes the app branch even though fromUid was just set to mUid.
        if (msg_type == 100) {
            if (sender_uid > 0) {
                setImsERPByJson(message); // 设置erp消息
            } else {
                setImsMessageByJson(message); // 设置json消息
            }
        }

        return message;
    }

    /**
     * 解析JSON字符串为应用消息.
     */
    private static void setImsMessageByJson(ImsMessage message) {
        // When the payload does not parse, json is null and the message keeps only the raw data,
        // with appid, code, bussid and text left unset.
        JSONObject json = AnalyMessageHelper.analyMessageByJSON(message.getData());
        if (json != null) {
            message.setAppid(JSONObjecthelper.getInt(json, "appid"));
            message.setCode(JSONObjecthelper.getString(json, "permcode"));
            message.setBussid(JSONObjecthelper.getInt(json, "bussid"));
            message.setText(JSONObjecthelper.getString(json, "msgbody"));
        }
    }

    /**
     * 解析JSON字符串为ERP内容消息,并设置文本格式.
     */
    private static void setImsERPByJson(ImsMessage message) {
        // On a successful parse, the raw JSON in data is replaced by its "body" string and the
        // type drops from 100 to 0. On a failed parse, both stay unchanged, so the message keeps
        // type 100.
        JSONObject erpContent = AnalyMessageHelper.analyMessageByJSON(message.getData());
        if (erpContent != null) {
            message.setData(JSONObjecthelper.getString(erpContent, "body"));
            message.setType(0);
        }
    }

    /**
     * 获取群消息.
     *
     * @param type 群类型
     */
    public static ImsMessage getMessageByGroup(int type, String gidStr, long fromUid, int groupMsgType,
            int msgTime, String msgData) {
        // Builds a group message without parsing msgData. The group id travels as the string group
        // key, and toUid is not set.
        ImsMessage message = new ImsMessage();
        message.setGroupKey(gidStr);
        message.setGroupMsgType(groupMsgType);
        message.setFromUid(fromUid);
        message.setGroupType(type);
        message.setTime(msgTime);
        message.setData(msgData);
        message.setIsGroupMsg(1);
        return message;
    }

    /**
     * 转化为单聊记录对象.
     *
     * @param message 消息
     * @return 单聊记录对象
     */
    public static ChatRecord messageTOChatRecord(ImsMessage message) {
        if (message == null) {
            return null;
        }

        // Every stored record is owned by the current user, whichever side of the conversation
        // they were on.
        ChatRecord cr = new ChatRecord();
        cr.setUid(ChatConfiguration.mUid);// 记录UID属于当前用户
        cr.setUidFrom(message.getFromUid());
        cr.setUidTo(message.getToUid());
        cr.setIfRead(message.getIsRead());
        cr.setMessage(message.getData());
        // A non-zero gid marks a group message, whose kind lives in groupMsgType rather than type,
        // so the record's single type column is filled from whichever field applies.
        if (message.getGid() != 0) {
            cr.setType(message.getGroupMsgType());
        } else {
            cr.setType(message.getType());
        }
        cr.setCreatedAt(message.getTime());
        cr.setFilename(message.getFileName());
        cr.setFilesize(message.getFileSize());

        cr.setApprovalResult(message.getApprovalResult());
        cr.setApprovalStr(message.getApprovalStr());
        cr.setApprovalType(message.getApprovalType());

        // The numeric gid is stored as text, so 0 becomes "0"; convertMessage treats "0" as "not a
        // group" when reading it back.
        cr.setGid(message.getGid() + "");
        cr.setGroupType(message.getGroupType());
        cr.setMsgid(message.getMsgid());
        cr.setMsgseq(message.getGenerateId());
        cr.setExtraflag(message.getExtraflag());
        cr.setId(message.getId());
        return cr;
    }

    /**
     * 转化为群聊记录对象.
     *
     * @param message 消息
     * @return 群聊记录对象
     */
    public static ChatGroupRecord messageTOChatGroupRecord(ImsMessage message) {
        if (message == null) {
            return null;
        }
        ChatGroupRecord cgr = new ChatGroupRecord();
        cgr.setUid(ChatConfiguration.mUid);// 记录UID属于当前用户
        cgr.setUidFrom(message.getFromUid());
        cgr.setIfRead(message.getIsRead());
        cgr.setMessage(message.getData());
        if (message.getGid() != 0) {
            cgr.setType(message.getGroupMsgType());
        } else {
            cgr.setType(message.getType());
        }
        cgr.setCreatedAt(message.getTime());

        // The group record's gid comes from the string group key, not the numeric gid. Appending
        // "" turns a null key into the text "null".
        cgr.setGid(message.getGroupKey() + "");
        cgr.setGroupType(message.getGroupType());
        cgr.setMsgid(message.getMsgid());
        cgr.setMsgseq(message.getGenerateId());
        cgr.setExtraflag(message.getExtraflag());
        cgr.setId(message.getId());
        cgr.setFilename(message.getFileName());
        cgr.setFilesize(message.getFileSize());
        return cgr;
    }

    /**
     * 将Chat Record转化为聊天消息.
     *
     * @param chatRecord 单条消息
     * @return 聊天消息
     */
    public static ImsMessage convertMessage(ChatRecord chatRecord) {
        if (chatRecord == null) {
            return null;
        } else {
            ImsMessage message = new ImsMessage();
            message.setFromUid(chatRecord.getUidFrom());
            message.setToUid(chatRecord.getUidTo());
            message.setTime(chatRecord.getCreatedAt());
            message.setData(chatRecord.getMessage());
            message.setIsRead(chatRecord.getIfRead());

            message.setGroupType(chatRecord.getGroupType());
            // A group record is one whose gid is neither null, empty nor "0". For such records the
            // stored type goes into groupMsgType and isGroupMsg becomes 1; for all others it goes
            // into type.
            if (chatRecord.getGid() != null && !"".equals(chatRecord.getGid()) //
                    && !"0".equals(chatRecord.getGid())) {
                message.setGroupMsgType(chatRecord.getType());
                message.setIsGroupMsg(1); // 是群消息
            } else {
                message.setType(chatRecord.getType());
            }
            message.setFileName(chatRecord.getFilename());
            message.setFileSize(chatRecord.getFilesize());
            // The group key is copied even for single-chat records, so it may hold "0" or an empty
            // string.
            message.setGroupKey(chatRecord.getGid());

            // 审批时赋值
            message.setApprovalResult(chatRecord.getApprovalResult());
            message.setApprovalStr(chatRecord.getApprovalStr());
            message.setApprovalType(chatRecord.getApprovalType());
            message.setGenerateId(chatRecord.getMsgseq());
            message.setExtraflag(chatRecord.getExtraflag());
            message.setMsgid(chatRecord.getMsgid());
            // 语音消息读取时长
            if (message.getType() == 20480) {
                try {
                    message.getDuration();
                } catch (AudioFileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return message;
        }
    }

    /**
     * 转换消息，解析json内容.
     *
     * @param chatRecord 消息
     * @return 聊天消息
     */
    public static ImsMessage convertMessageByApp(ChatRecord chatRecord) {
        // Does the same conversion as convertMessage, then parses the data as JSON with the same
        // keys that setImsMessageByJson uses. A null record gives null.
        ImsMessage message = convertMessage(chatRecord);
        if (message == null) {
            return null;
        }
        JSONObject json = AnalyMessageHelper.analyMessageByJSON(message.getData());
        if (json != null) {
            message.setAppid(JSONObjecthelper.getInt(json, "appid"));
            message.setCode(JSONObjecthelper.getString(json, "permcode"));
            message.setBussid(JSONObjecthelper.getInt(json, "bussid"));
            message.setText(JSONObjecthelper.getString(json, "msgbody"));
        }
        return message;
    }

    /**
     * 转化群聊.
     *
     */
    public static ImsMessage convertGroupMessage(ChatGroupRecord chatGroupRecord) {
        if (chatGroupRecord == null) {
            return null;
        } else {
            ImsMessage message = new ImsMessage();
            // Group records are always marked as group messages, and their stored type goes into
            // type here, not into groupMsgType.
            message.setGroupKey(chatGroupRecord.getGid());
            message.setType(chatGroupRecord.getType());
            message.setFromUid(chatGroupRecord.getUidFrom());
            message.setTime(chatGroupRecord.getCreatedAt());
            message.setIsGroupMsg(1);
            message.setGenerateId(chatGroupRecord.getMsgseq());
            message.setExtraflag(chatGroupRecord.getExtraflag());
            message.setMsgid(chatGroupRecord.getMsgid());
            message.setFileName(chatGroupRecord.getFilename());
            message.setFileSize(chatGroupRecord.getFilesize());

            message.setData(chatGroupRecord.getMessage());

            // Only records whose group type equals ChatGroup.getUntidGroupType() have their
            // content parsed as headline JSON.
            if (chatGroupRecord.getGrouptype() == ChatGroup.getUntidGroupType()) {
                parseHeadlineJson(message);
            }
            return message;
        }
    }

    /**
     * 批量倒序转化消息.
     *
     */
    public static List<ImsMessage> convertMessageInverted(List<ChatRecord> chatRecordList) {
        if (chatRecordList == null) {
            return null;
        }
        List<ImsMessage> list = new ArrayList<ImsMessage>();
        // Each record is inserted at index 0, so the result reverses the input: [a, b, c] gives
        // [c, b, a]. A null element yields a null entry, because convertMessage returns null for
        // it.
        for (ChatRecord cr : chatRecordList) {
            ImsMessage msg = convertMessage(cr);
            list.add(0, msg);
        }
        return list;
    }

    /**
     * 批量转化消息.
     */
    public static List<ImsMessage> convertMessage(List<ChatRecord> chatRecordList) {
        if (chatRecordList == null) {
            return null;
        }
        List<ImsMessage> list = new ArrayList<ImsMessage>();
        // Keeps the input order. A null input list gives null, and an empty list gives an empty
        // list.
        for (ChatRecord cr : chatRecordList) {
            ImsMessage msg = convertMessage(cr);
            list.add(msg);
        }
        return list;
    }

    /**
     * 转化应用消息.
     *
     */
    public static List<ImsMessage> convertMessageByAppRecord(List<ChatRecord> chatRecordList) {
        if (chatRecordList == null) {
            return null;
        }
        List<ImsMessage> list = new ArrayList<ImsMessage>();
        // This list is also built in reverse order through add(0), like the Inverted variants, and
        // each entry passes through the app JSON parsing.
        for (ChatRecord cr : chatRecordList) {
            ImsMessage msg = convertMessageByApp(cr);
            list.add(0, msg);
        }
        return list;
    }

    /**
     * 转化群聊信息.
     * 
     */
    public static List<ImsMessage> convertGroupMessage(List<ChatGroupRecord> chatGroupRecordList) {
        if (chatGroupRecordList == null) {
            return null;
        }
        List<ImsMessage> list = new ArrayList<ImsMessage>();
        // Keeps the input order. Null records come back as null entries.
        for (ChatGroupRecord cr : chatGroupRecordList) {
            ImsMessage msg = convertGroupMessage(cr);
            list.add(msg);
        }
        return list;
    }

    /**
     * 批量倒序转化群聊消息.
     *
     */
    public static List<ImsMessage> convertGroupMessageInverted(List<ChatGroupRecord> chatGroupRecordList) {
        if (chatGroupRecordList == null) {
            return null;
        }
        List<ImsMessage> list = new ArrayList<ImsMessage>();
        // Reverses the input order in the same way as convertMessageInverted.
        for (ChatGroupRecord cr : chatGroupRecordList) {
            ImsMessage msg = convertGroupMessage(cr);
            list.add(0, msg);
        }
        return list;
    }

    /**
     * 将图片子消息集合编码为字符串.
     *
     */
    public static String packImageMessage(List<ImageMessage> imageList) {
        // Each image becomes "*type:position:url" between the fixed opening and closing markers.
        // For example, images (1, 0, a.png) and (1, 3, b.png) give the prefix, then
        // *1:0:a.png*1:3:b.png, then the suffix. An empty list gives just the two markers
        // together.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("??&<img>");
        for (ImageMessage imgMsg : imageList) {
            strbuf.append("*" + imgMsg.getType() + ":" + imgMsg.getPosition() + ":" + imgMsg.getImgurl());
        }
        strbuf.append("<img>&");
        return strbuf.toString();
    }

    /**
     * 按页码从近到远查询聊天历史.
     *
     */
    public static List<DetailEntity> findMessageByPage(int start, int pageSize, long fid) {
        // Loads pageSize rows starting at start from the conversation between the current user and
        // fid, in the order the DAO returns them.
        List<ChatRecord> chatHistoryList =
                ChatDaoFactory.getInstance().getChatRecordDao()
                        .findFriendMsg(ChatConfiguration.mUid, fid, start, pageSize);
        List<ImsMessage> msgList = MessageHelper.convertMessage(chatHistoryList);
        List<DetailEntity> list = new ArrayList<DetailEntity>();
        for (ImsMessage msg : msgList) {
            // analyMessage runs before the message is wrapped, so the entity sees the analysed
            // content.
            msg.analyMessage();
            DetailEntity detailEntity = new DetailEntity();
            detailEntity.setMsg(msg);
            // whoSay is 1 when the current user sent the message and 0 when it was received.
            if (msg.getFromUid() == ChatConfiguration.mUid) {
                detailEntity.setWhoSay(1);
            } else {
                detailEntity.setWhoSay(0);
            }

            detailEntity.setGenerateId(msg.getGenerateId());
            // An extraflag of exactly 32768 marks the message state false. Any other value,
            // including 0, marks it true.
            if (msg.getExtraflag() == 32768) {
                detailEntity.setMsgState(false);
            } else {
                detailEntity.setMsgState(true);
            }
            // Inserting at index 0 reverses the page, so the DAO's first row ends up last in the
            // list.
            list.add(0, detailEntity);
        }
        return list;
    }

    /**
     * 按页码从近到远查询群聊历史.
     *
     */
    public static List<DetailEntity> findGroupMessageByPageNo(int start, int pageSize, String groupKey) {
        // Loads one page of group history for the current user and groupKey.
        List<ChatGroupRecord> chatHistoryList =
                ChatDaoFactory.getInstance().getChatGroupRecordDao()
                        .findGroupMsg(ChatConfiguration.mUid, groupKey, start, pageSize);
        ChatDaoFactory.getInstance().getChatGroupRecordDao()
                .getPageNum(pageSize, groupKey, ChatConfiguration.mUid, 0, 20480, 0x5001);
        // A null DAO result is replaced with an empty list, so this method returns an empty list
        // instead of failing when there are no rows.
        if (chatHistoryList == null) {
            chatHistoryList = new ArrayList<ChatGroupRecord>();
        }

        List<ImsMessage> msgList = MessageHelper.convertGroupMessage(chatHistoryList);
        ArrayList<DetailEntity> list = new ArrayList<DetailEntity>();
        for (ImsMessage msg : msgList) {
            msg.analyMessage();
            DetailEntity detailEntity = new DetailEntity();
            detailEntity.setMsg(msg);
            // The same sender test and extraflag rule as findMessageByPage apply here. The page is
            // likewise reversed through add(0).
            if (msg.getFromUid() == ChatConfiguration.mUid) {
                detailEntity.setWhoSay(1);
            } else {
                detailEntity.setWhoSay(0);
            }
            detailEntity.setGenerateId(msg.getGenerateId());
            if (msg.getExtraflag() == 32768) {
                detailEntity.setMsgState(false);
            } else {
                detailEntity.setMsgState(true);
            }
            list.add(0, detailEntity);
        }
        return list;
    }

    /**
     * 获取头条消息.
     *
     * @param gid 群组ID
     * @param groupType 群组类型
     * @param msgid 消息ID
     * @param sender_uid 送件人ID
     * @param msg_time 消息时间
     * @param msg_content 消息内容
     * @return 消息对象
     */
    public static ImsMessage getHeadlineMessage(String gid, int groupType, long msgid, long sender_uid,
            int msg_time, String msg_content) {
        // The msgid argument is stored as the ackid. The receiver is always the current user, and
        // the message is marked as a group message.
        ImsMessage message = new ImsMessage();

        message.setGroupKey(gid);
        message.setGroupType(groupType);

        message.setFromUid(sender_uid);
        message.setToUid(ChatConfiguration.mUid);
        message.setIsGroupMsg(1);
        message.setTime(msg_time);
        message.setAckid(msgid);
        message.setData(msg_content);

        // 设置消息json内容
        parseHeadlineJson(message);
        return message;
    }
    
    /**
     * 解析头条消息JSON.
     *
     * @param message 消息
     */
    private static void parseHeadlineJson(ImsMessage message) {
        // Only the "content" key is read, into text. If the data does not parse, text is left as
        // it was and the raw data is kept.
        JSONObject json = AnalyMessageHelper.analyMessageByJSON(message.getData());
        if (json != null) {
            message.setText(JSONObjecthelper.getString(json, "content"));
        }
    }
}
