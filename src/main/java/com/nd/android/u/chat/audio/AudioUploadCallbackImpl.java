/*
 * Finishes one queued voice message after its upload attempt. The upload manager's handler calls
 * it with result 1 for failure and 0 for success. On failure it flags the message and rewrites its
 * stored record. On success it points the message at the download URL and at the local copy the
 * uploader made, rewrites the record, and sends the audio over IMS to a group or a single user.
 * isGroupMsg picks both the record table and the kind of send. Each handled result ends with a
 * notify broadcast; any other result value does nothing.
 */
package com.nd.android.u.chat.audio;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;

import java.io.File;
import java.io.IOException;

/**
 * 类名: AudioUploadCallbackImpl <br/>
 * 功能: 录音上传回调. <br/>
 */
class AudioUploadCallbackImpl implements AudioUploadCallback {

    /**
     * The message being sent is changed in place and then converted into a stored record, so the
     * setters must run before each conversion.
     */
    private ImsMessage message;
    
    public AudioUploadCallbackImpl(ImsMessage message){
        this.message = message;
    }
    
    @Override
    public void callback(int result, String fileName, long fileSize, String fkey, String url) {
        if (result == 1) {
            // 显示上传失败
            message.setUploadFault(true);
            // Extraflag -1 marks the failed state in the record; the success branch resets it to
            // 0.
            message.setExtraflag(-1);
            // Group messages are written to the group record table, all others to the single chat
            // table.
            if (message.isGroupMsg == 1) {
                ChatGroupRecord groupcr = MessageHelper.messageTOChatGroupRecord(message);
                ChatDaoFactory.getInstance().getChatGroupRecordDao().updateChatRecordByMsgSeq(groupcr);
            }
            else {
                ChatRecord cr = MessageHelper.messageTOChatRecord(message);
                ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
            }
            SendBroadcastMsg.getInstance().sendNotifyMsg();
        }
        else if (result == 0) {
            // The download URL becomes the message data, and the local file name below is derived
            // from it.
            message.setData(url);
            try {
                File filePath = FileHelper.getBasePath("Audio");
                // This is the same name the upload worker gives the copied file: 'androidVoice'
                // plus the MD5 of the URL plus '.amr', in the Audio base directory. The message
                // then points at that copy rather than at the recording the worker deleted.
                String filename = "androidVoice" + MD5Arithmetic.getMd5(message.getData())
                        + ".amr";
                File file = new File(filePath, filename);
                message.setAudioFileName(file.getPath());
            }
            catch (IOException e) {
                // If the Audio directory cannot be resolved, the old file name is kept and sending
                // still goes ahead.
                e.printStackTrace();
            }
            message.setType(20480);
            message.setExtraflag(0);
            if (message.isGroupMsg == 1) {
                ChatGroupRecord groupcr = MessageHelper.messageTOChatGroupRecord(message);
                ChatDaoFactory.getInstance().getChatGroupRecordDao().updateChatRecordByMsgSeq(groupcr);
                // 发送语音消息
                int duration = message.getDurationMsel();
                // Either the contact type, when a contact is set, or the message's group type can
                // select the kind. Normal, discussion and department groups are tried in that
                // order, and a message matching none is stored but not sent.
                if ((message.getContact() != null && message.getContact().getType() == Contact.GROUPTYPE)
                        || (message.getIsGroupMsg() == 1 && message.getGroupType() == ChatGroup
                                .getNormalGroupType())) {
                    // Arguments are the group key, the group kind, a fixed 1, the file name, size
                    // and fkey from the upload, the sender's uid and the value from
                    // getDurationMsel.
                    ImsSendGroupCommand.getInstance().sendGroupAudioMsg(
                            message.getGroupKey(),
                            ChatGroup.getNormalGroupType(),
                            1,
                            fileName,
                            fileSize,
                            fkey,
                            ChatConfiguration.mUapUid,
                            duration);
                }
                else if ((message.getContact() != null && message.getContact().getType() == Contact.DISCUSSIONTYPE)
                        || (message.getIsGroupMsg() == 1 && message.getGroupType() == ChatGroup
                                .getDiscussionGroupType())) {
                    ImsSendGroupCommand.getInstance().sendGroupAudioMsg(
                            message.getGroupKey(),
                            ChatGroup.getDiscussionGroupType(),
                            1,
                            fileName,
                            fileSize,
                            fkey,
                            ChatConfiguration.mUapUid,
                            duration);
                }
                else if ((message.getContact() != null && message.getContact().getType() == Contact.DEPARTGROUPTYPE)
                        || (message.getIsGroupMsg() == 1 && message.getGroupType() == ChatGroup.getDepartGroupType())) {
                    ImsSendGroupCommand.getInstance().sendGroupAudioMsg(
                            message.getGroupKey(),
                            ChatGroup.getDepartGroupType(),
                            1,
                            fileName,
                            fileSize,
                            fkey,
                            ChatConfiguration.mUapUid,
                            duration);
                }
            }
            else {
                ChatRecord cr = MessageHelper.messageTOChatRecord(message);
                ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
                // Only single chats refresh the recent-contacts entry here; the group branch does
                // not.
                RecentContacts.getInstance().updateRecentContactByUser(message.getToUid(), message);
                // 发送语音消息
                int duration = message.getDurationMsel();
                ImsSendCommand.getInstance().sendAudioMsg(message.getToUid(), fileName, fileSize, fkey, duration);
            }
            // Sent after both branches so the changed record is picked up.
            SendBroadcastMsg.getInstance().sendNotifyMsg();
        }
    }

}
