/*
 * Holds one quick-reply text with its display order, its owning user id and a UUID string. The
 * no-argument constructor takes the uid from ChatConfiguration.mUid and generates a random UUID,
 * while the uid constructor leaves the UUID null until setUUID is called.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.chat.ChatConfiguration;

import java.util.UUID;

public class QuickReply {

    private int mOrder;

    private long mUid;

    private String mUUID;

    private String mText;

    public QuickReply() {
        mUid = ChatConfiguration.mUid;
        mUUID = UUID.randomUUID().toString();
    }

    public QuickReply(long uid) {
        mUid = uid;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public long getUid() {
        return mUid;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getText() {
        return mText;
    }

    public String getUUID() {
        return mUUID;
    }

}
