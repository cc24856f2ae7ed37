/*
 * Holds the message whose audio was queued for download. callback asks that message for its
 * duration, ignoring AudioFileNotFoundException when the file is missing, then sends the notify
 * broadcast.
 */
package com.nd.android.u.chat.audio;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.service.SendBroadcastMsg;

class AudioDownloadCallbackImpl implements AudioDownloadCallback {

    private ImsMessage message;

    /**
     * @param message 消息
     */
    public AudioDownloadCallbackImpl(ImsMessage message) {
        this.message = message;
    }

    @Override
    public void callback(String fileName) {
        try {
            message.getDuration();
        } catch (AudioFileNotFoundException e) {
            // duration is not set
        }
        SendBroadcastMsg.getInstance().sendNotifyMsg();
    }

}
