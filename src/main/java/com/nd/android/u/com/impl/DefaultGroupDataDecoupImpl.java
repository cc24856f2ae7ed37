/*
 * Implements the group handler with empty bodies, so every group event forwarded by DataDecoupImpl
 * is accepted and dropped without any state change. This class has no fields and no getInstance,
 * so each new instance behaves the same. It can be installed through setGroupDataDecoup so that
 * the group forwarding methods do not dereference a null handler.
 */
package com.nd.android.u.com.impl;

import android.os.Bundle;

import com.nd.android.u.com.GroupDataDecoup;

public class DefaultGroupDataDecoupImpl implements GroupDataDecoup{
    
    /**
     * Audio receipt is routed here by DataDecoupImpl, so with this handler installed every
     * incoming audio message is discarded.
     */
    @Override
    public void audioMsgReceiveProcess(int fileType, long fromUid,
            long fromMultptid, long msgid, String uapSid, String fkey,
            int time, String filename, long filesize) {
        
    }

    @Override
    public void sendNotifyByGroupMsg() {
        
    }

    @Override
    public void groupDismissed(String gid, int msgType) {
        
    }

    @Override
    public void groupAddMember(String gid, long uid, int notify_type) {
        
    }

    /**
     * The Bundle is never read, so a null Bundle is harmless here.
     */
    @Override
    public void groupMemberRefreshStatus(Bundle b) {
        
    }

    @Override
    public void groupApprovalMember(String gid, long uid, int approveType,
            int approveResult, int notify_type, String approvalReason) {
        
    }

    @Override
    public void groupAckPrivsysmsg(String gid, int type, long msgid) {
        
    }

    @Override
    public void joinGroup(Bundle b, int code) {
        
    }

    @Override
    public void quitGroup(Bundle b, int statusCode) {
        
    }

    @Override
    public void groupLogout(Bundle b, int statusCode) {
        
    }

    @Override
    public void groupAckSysmsg(String gid, int type, long msgid) {
        
    }

    /**
     * The sequence number is ignored, so no member is removed from anything.
     */
    @Override
    public void deleteGroupMemmber(int wsq) {
        
    }

    @Override
    public void groupLoginHandler(Bundle b, int code) {

    }

    @Override
    public void groupReceiveMsgHandler(Bundle b, int statusCode) {

    }

    @Override
    public void groupMsgQuit(String gid, long uid, int type) {

    }

    /**
     * The fifth parameter is named type, but DataDecoupImpl passes its groupType into this
     * position. Java binds by position, so the two names refer to the same value.
     */
    @Override
    public void groupUpdateMember(String gid, long optUid, long uid, int optType, int type) {

    }

    @Override
    public void groupAuthUpdate(String gid, long uid, int role) {

    }

    @Override
    public void groupChangeInfo(String gid, int type, String modifyStr) {

    }

    @Override
    public void sendgroupcmdn2cousidermsgAck(String gid, int type,
                                             long uinfrom, long mulptid, long ackid) {

    }

    @Override
    public void send_group_alive_check(String gid, int type) {

    }

    /**
     * No acknowledgement is sent, so an offline message passed through this handler is never
     * acknowledged from here.
     */
    @Override
    public void sendOfflinemsgAck(long msgId) {
        
    }

    @Override
    public void D_CMD_65360(String gid, long fid, int msgType,
            int approvalType, int approveResult, long uid, String approvalStr) {
        
    }

    /**
     * Parameter names here use camel case, for example msgTime, while DataDecoupImpl passes
     * msg_time in the same position. Only the order matters.
     */
    @Override
    public void business_65344_process(String gid, int groupType, long msgid,
            int msgType, int msgTime, long senderPtid, long multId,
            String content, boolean issendnotify) {
        
    }

    @Override
    public void business_65348_process(String gid, int groupType, long msgid,
            int msg_type, int msgTime, long senderPtid, long multId, String fileOwner,
            String fkey, boolean issendnotify, int cmd) {
        
    }

    /**
     * The file name, size, key and upload time are ignored, so a shared file produces no record.
     */
    @Override
    public void groupShareFileProcess(String gid, int groupType,
            long msgid, int msg_type, int msg_time, long sender_ptid,
            String filename, long filesize, String filekey, int uploadtime,
            boolean issendnotify) {
        
    }

    @Override
    public void headlineMsgprocess(String gid, int groupType, long msgid,
            int msg_type, int msg_time, long sender_ptid, long mult_id,
            String content, boolean issendnotify) {
        
    }

}
