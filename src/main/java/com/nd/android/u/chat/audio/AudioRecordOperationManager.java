/*
 * Turns a press-and-hold on the record button into a sent voice message. The touch listener shows
 * the TalkPopWindow and starts recording on ACTION_DOWN, and calls switchImg as the finger crosses
 * 100 pixels above the button. On release or cancel it hides the window and finishes the
 * recording. audioHandler, passed to TalkPopWindow, receives a Bundle with the recorded file name
 * and calls sendAudioMsg. That method builds an ImsMessage, stores it in the one-to-one or group
 * chat table according to the contact type, updates recent contacts and hands it to
 * AudioUploadManager.
 */
package com.nd.android.u.chat.audio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.ui.widge.TalkPopWindow;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;

public class AudioRecordOperationManager {

    private Button               mRecordButton;
    private Context              mContext;
    private TalkPopWindow        mTalkPopMenuManager; // 短信录音

    private Contact              mContact;

    View.OnTouchListener         listener     = new View.OnTouchListener() {
                                                  // isStart is false when ACTION_DOWN found no SD
                                                  // card, so the following move and release events do
                                                  // nothing. recordStarted keeps audioStart's result
                                                  // so that audioFinish runs only for a recording that
                                                  // began.
                                                  boolean isStart = true;
                                                  boolean recordStarted;

                                                  @Override
                                                  public boolean onTouch(View v, MotionEvent event) {
                                                      switch (event.getAction()) {
                                                      case MotionEvent.ACTION_DOWN: {
                                                          // 对录制音频文件进行预处理
                                                          if (!SdCardUtils.isSdCardExist()) {
                                                              // 没SD卡给用户提示
                                                              ToastUtils.display(mContext, R.string.no_sdcard_for_talking);
                                                              isStart = false;
                                                          } else {
                                                              // 判断是否有语音播放，若有需要先暂停，然后去除动画
                                                              AudioPlayer.getInstance().stopPlay();
                                                              // “按住”显示对话框，“松开”隐藏对话框
                                                              mTalkPopMenuManager.showMenuWindow();
                                                              recordStarted = mTalkPopMenuManager.audioStart();
                                                              mRecordButton.setBackgroundResource(R.drawable.bt_talk_bg_over);
                                                              mRecordButton.setText(mContext.getResources().getString(R.string.release_end));
                                                              isStart = true;
                                                          }
                                                          break;
                                                      }

                                                      case MotionEvent.ACTION_CANCEL:
                                                          // 手势被取消：同松开一样收尾，但录音不发送
                                                          if (isStart && mTalkPopMenuManager.getModle() == 0) {
                                                              // There is no break: after the optional switchImg
                                                              // call, a cancel runs the ACTION_UP code below as
                                                              // well.
                                                              mTalkPopMenuManager.switchImg(event);
                                                          }
                                                      case MotionEvent.ACTION_UP:
                                                          if (isStart) {
                                                              mTalkPopMenuManager.hideMenuWindow();

                                                              if (recordStarted) {
                                                                  mTalkPopMenuManager.audioFinish();
                                                              }
                                                              mRecordButton.setText(R.string.hold_to_say);
                                                              mRecordButton.setBackgroundResource(R.drawable.bt_talk_bg_normal);
                                                          }
                                                          break;
                                                      case MotionEvent.ACTION_MOVE:
                                                          if (isStart) {
                                                              // getY is relative to the button's top edge, so y
                                                              // below -100 means the finger is more than 100
                                                              // pixels above it. switchImg is called only when
                                                              // that position disagrees with getModle(): above
                                                              // while it is 0, or back below while it is 1.
                                                              int y = (int) event.getY();
                                                              if ((y < -100 && mTalkPopMenuManager.getModle() == 0)
                                                                      || (y > -100 && mTalkPopMenuManager.getModle() == 1)) {
                                                                  mTalkPopMenuManager.switchImg(event);
                                                              }
                                                          }
                                                          break;
                                                      }
                                                      // Returning false leaves the event unconsumed, so
                                                      // the Button's own touch handling still runs.
                                                      return false;
                                                  }
                                              };

    /**
     * @param context
     * @param mRecordButton
     * @param contact
     */
    public AudioRecordOperationManager(Context context, Button mRecordButton, Contact contact) {
        this.mContext = context;
        this.mRecordButton = mRecordButton;
        this.mContact = contact;
        // The Context is cast to Activity here, so any other Context throws ClassCastException.
        mTalkPopMenuManager = new TalkPopWindow((Activity) mContext, audioHandler);
        mRecordButton.setOnTouchListener(listener);
    }

    /**
     * Empty here. sendAudioMsg calls it after storing the record, so a subclass can override it to
     * display the message.
     */
    protected void showMessage(ImsMessage msg, int contactType) {

    }

    private Handler audioHandler = new Handler() {

                                     public void handleMessage(android.os.Message msg) {
                                         super.handleMessage(msg);
                                         Bundle bundle = msg.getData();
                                         // Only messages whose Bundle holds a non-null "fileName"
                                         // lead to a send; any other message is ignored.
                                         if (bundle != null && bundle.containsKey("fileName")) {
                                             String fileName = bundle.getString("fileName");
                                             if (fileName != null) {
                                                 sendAudioMsg(fileName);
                                             }
                                         }

                                     }

                                 };

    private void sendAudioMsg(String fileName) {
        // 判断当前是否已经登录成功
        if (!IMSGlobalVariable.getInstance().isOnline()) {
            // In this branch the recording is neither stored nor uploaded; only a toast and a new
            // login attempt follow.
            ToastUtils.display(mContext, R.string.send_fail);
            // 重新登录
            CallPlatformIImpl.getInstance().imsLogin();

        } else {
            // 发送信息
            ImsMessage msg = new ImsMessage();
            msg.setAudioFileName(fileName);
            // Time is kept as whole seconds since the epoch, cast to int.
            msg.setTime((int) (System.currentTimeMillis() / 1000)); // 秒
            msg.setGenerateId(CommUtil.generate());// 设置消息唯一标识
            // 20480 is the same type code that AudioDownloadManager.saveToDB sets on received
            // voice messages.
            msg.setType(20480);
            ChatRecord cr;
            ChatGroupRecord groupcr;
            switch (mContact.getType()) {
            case Contact.FRIENDTYPE:// 单聊
                // For one-to-one chats the message goes from the logged-in user,
                // ChatConfiguration.mUid, to the friend's id.
                msg.setToUid(mContact.getFid());
                msg.setFromUid(ChatConfiguration.mUid);
                msg.setIsRead(1);
                msg.setData(msg.getAudioFileName());
                msg.setExtraflag(400);
                cr = MessageHelper.messageTOChatRecord(msg);
                // The record is inserted and recent contacts updated before doUploadAudio is
                // called.
                ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
                // Keyed by the recipient, whereas received messages update recent contacts by the
                // sender.
                RecentContacts.getInstance().updateRecentContactByUser(msg.getToUid(), msg);
                // 在UI上显示自己发送的语音消息
                showMessage(msg, mContact.getType());
                // 上传语音消息
                AudioUploadManager.getInstance().doUploadAudio(msg);
                break;
            case Contact.GROUPTYPE:// 普通群
            case Contact.DEPARTGROUPTYPE:// 部门群
            // Class groups take the group path but match none of the setGroupType branches below.
            case Contact.CLASSGROUPTYPE:
            case Contact.DISCUSSIONTYPE:// 讨论组
                msg.setIsGroupMsg(1);
                msg.setFromUid(ChatConfiguration.mUid);
                msg.setGroupKey(mContact.getGroupKey());
                msg.setIsRead(1);
                msg.setData(msg.getAudioFileName());
                msg.setExtraflag(400);
                msg.setGroupMsgType(20480);
                // 设置群类型
                if (mContact.getType() == Contact.GROUPTYPE) {// 普通群
                    msg.setGroupType(ChatGroup.getNormalGroupType());
                } else if (mContact.getType() == Contact.DEPARTGROUPTYPE) {// 部门群
                    msg.setGroupType(ChatGroup.getDepartGroupType());
                } else if (mContact.getType() == Contact.DISCUSSIONTYPE) {// 讨论组
                    msg.setGroupType(ChatGroup.getDiscussionGroupType());
                }
                groupcr = MessageHelper.messageTOChatGroupRecord(msg);
                ChatDaoFactory.getInstance().getChatGroupRecordDao().insertChatGroupRecord(groupcr);
                RecentContacts.getInstance().updateRecentContact(mContact, msg);
                // 在UI上显示自己发送的语音消息
                showMessage(msg, mContact.getType());
                // 上传语音消息
                AudioUploadManager.getInstance().doUploadAudio(msg);
                break;
            // Any other contact type builds the message but stores and uploads nothing.
            default:
                break;
            }
        }
    }
}
