/*
 * Acts as a single entry point that the protocol layer calls for connection, user and group
 * events, and routes each call to one of three pluggable handlers. getInstance lazily creates one
 * shared object, which is actually an IMSDataDecoupImpl subclass. The comm, user and group
 * handlers start null and are installed through the three setters. Every forwarding method
 * dereferences its handler without a check, so the matching setter must run before that method is
 * first called. Keep-alive, heartbeat and login-flow hooks have fixed no-op bodies here and never
 * touch the handlers.
 */
package com.nd.android.u.com.impl;

import android.os.Bundle;

import com.nd.android.u.com.CommDataDecoup;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.com.GroupDataDecoup;
import com.nd.android.u.com.UserDataDecoup;

public class DataDecoupImpl implements DataDecoup{
    /**
     * The shared object that getInstance returns. It is protected, so subclasses in the package
     * can read it or replace it. Its declared type is DataDecoupImpl, but getInstance stores the
     * IMS subclass in it.
     */
    protected static DataDecoupImpl _instance = null;

    /**
     * Receives the reconnect checks, the network UI updates and the status notifications. It stays
     * null until setCommDataDecoup is called.
     */
    private CommDataDecoup commDataDecoup;
    /**
     * Receives login, ticket, one-to-one message and friend-status calls. Note that
     * audioMsgReceiveProcess goes to the group handler, not this one.
     */
    private UserDataDecoup userDataDecoup;
    /**
     * Receives group messages, group membership changes and group acknowledgements, and also
     * audioMsgReceiveProcess.
     */
    private GroupDataDecoup groupDataDecoup;

    /**
     * The first call builds the object and every later call returns that same object. Because the
     * object built is IMSDataDecoupImpl, callers get that subclass's overrides through this base
     * type. There is no locking around the null check.
     */
    public static DataDecoupImpl getInstance(){
        if(null == _instance){
            _instance = new IMSDataDecoupImpl();
        }

        return _instance;
    }

    /**
     * Replaces the group handler. Passing null is accepted, but the next forwarded group call
     * would then throw a NullPointerException.
     */
    public void setGroupDataDecoup(GroupDataDecoup groupDataDecoup) {
        this.groupDataDecoup = groupDataDecoup;
    }

    public void setUserDataDecoup(UserDataDecoup userDataDecoup) {
        this.userDataDecoup = userDataDecoup;
    }

    public void setCommDataDecoup(CommDataDecoup commDataDecoup) {
        this.commDataDecoup = commDataDecoup;
    }

    /**
     * Ignores the flag and always reports true, so callers that test the return value always take
     * their success branch.
     */
    @Override
    public boolean setLogginingFlag(boolean flag) {
        return true;
    }

    /**
     * This body and the other void protocol hooks down to stopKeepAlives are empty at this level.
     * Calling them has no effect unless the runtime subclass overrides them.
     */
    @Override
    public void sendOrderProcess() {
    }

    @Override
    public void setLostheartReplyCount() {
    }

    @Override
    public void setStatusId(int statusId, boolean flag) {
    }

    @Override
    public void loseLineReLogin() {
    }

    @Override
    public void notifyLogout() {
    }

    @Override
    public void notifyException() {
    }

    /**
     * lbs_cb, logoff_cb and heartbeat_cb all return null here, so any caller that writes these
     * bytes to a socket must handle null.
     */
    @Override
    public byte[] lbs_cb() {
        return null;
    }

    @Override
    public byte[] logoff_cb() {
        return null;
    }

    @Override
    public void savePreStatus(int sattusId, boolean flag) {
    }

    @Override
    public void business_36864_process(String my_multpt_id) {
    }

    @Override
    public void business_117_process(boolean issuccess) {
    }

    @Override
    public byte[] heartbeat_cb() {
        return null;
    }

    /**
     * Always reports success, so a check that relies on this result never sees a failed message.
     */
    @Override
    public boolean checkmsgsuccess() {
        return true;
    }

    @Override
    public void checkmsglogout() {
    }

    @Override
    public void netWorkUnAvailable() {
    }

    @Override
    public void netWorkAvailable() {
    }

    @Override
    public void screenonCheckConnet() {
    }

    /**
     * Returns 0 whatever imscount is. For example, sendUAPheart(5) gives 0. This differs from
     * sendUAPheartUI, which does consult the comm handler.
     */
    @Override
    public int sendUAPheart(int imscount) {
        return 0;
    }

    @Override
    public void sendIMSheart() {
    }

    /**
     * getlogintype and getLoseLinetype both return 0, which is the same value for every login and
     * every disconnect.
     */
    @Override
    public int getlogintype() {
        return 0;
    }

    @Override
    public int getLoseLinetype() {
        return 0;
    }

    @Override
    public void business_32_process(int wseq, boolean issuccess) {
    }

    @Override
    public void business_65088_process(int wseq, boolean issuccess) {
    }

    @Override
    public void startKeepAlives() {
    }

    @Override
    public void stopKeepAlives() {
    }

    /**
     * From here on, each method forwards to a handler and returns that handler's result. With the
     * default comm handler, both reconnect checks give false.
     */
    @Override
    public boolean isReconetBynetNormal() {
        return commDataDecoup.isReconetBynetNormal();
    }

    @Override
    public boolean isReconetByLoseLine() {
        return commDataDecoup.isReconetByLoseLine();
    }

    public void netWorkAvailableUI() {
        commDataDecoup.netWorkAvailableUI();
    }

    public void netWorkUnAvailableUI() {
        commDataDecoup.netWorkUnAvailableUI();
    }

    public int sendUAPheartUI(int imscount) {
        return commDataDecoup.sendUAPheartUI(imscount);
    }

    @Override
    public void recoveryService() {
        commDataDecoup.recoveryService();
    }

    @Override
    public void sendNotifyStatus() {
        commDataDecoup.sendNotifyStatus();
    }

    @Override
    public void sendNotifyNetworkError() {
        // Network, write-to-server and wait-timeout errors each have their own notifier on the
        // comm handler. cancelNotify clears these notices through the same handler.
        commDataDecoup.sendNotifyNetworkError();

    }

    @Override
    public void sendNotifyWrite2ServerError() {
        commDataDecoup.sendNotifyWrite2ServerError();
    }

    @Override
    public void sendNotifyWaitOutTimeError() {
        commDataDecoup.sendNotifyWaitOutTimeError();
    }


    @Override
    public void cancelNotify() {
        commDataDecoup.cancelNotify();
    }


    @Override
    public void setSFSFromLBS(String sfs) {
        commDataDecoup.setSFSFromLBS(sfs);
    }

    /**
     * The re-verify bytes come straight from the user handler. The default user handler returns
     * null for both.
     */
    @Override
    public byte[] re_verify_checkcode() {
        return userDataDecoup.re_verify_checkcode();
    }

    @Override
    public byte[] re_verify_checkcode_cb() {
        return userDataDecoup.re_verify_checkcode_cb();
    }

    public void dealNoAckMsg(String value) {
        userDataDecoup.dealNoAckMsg(value);
    }

    @Override
    public void business_31_process(String data, long uinfrom, int time, int type, long ackid, long mulptid) {
        userDataDecoup.business_31_process(data , uinfrom , time , type , ackid , mulptid);
    }

    @Override
    public void business_36868_process(String data, long uinfrom, int time, int type) {
        userDataDecoup.business_36868_process(data , uinfrom , time , type);
    }

    @Override
    public void business_appjsondata(String gid, int type, long msgid, int msg_type, int msg_time, String content, boolean issendnotify) {
        userDataDecoup.business_appjsondata(gid , type , msgid , msg_type , msg_time , content , issendnotify);
    }

    /**
     * Audio receipt is handled by the group handler even though its parameters describe a single
     * sender, so replacing the group handler also changes how audio messages are handled.
     */
    @Override
    public void audioMsgReceiveProcess(int fileType, long fromUid, long fromMultptid, long msgid, String uapSid, String fkey, int time, String filename, long filesize) {
        groupDataDecoup.audioMsgReceiveProcess(fileType , fromUid , fromMultptid , msgid , uapSid , fkey , time , filename , filesize);
    }

    /**
     * The Bundle and the status code are passed on unchanged. This class neither reads nor copies
     * the Bundle.
     */
    @Override
    public void business_119_process(Bundle bundle, int time, int statuscode, String data, long msg_id, long uidfrom) {
        userDataDecoup.business_119_process(bundle , time , statuscode , data , msg_id , uidfrom);
    }

    @Override
    public void businessoffline_20481_process(Bundle bundle, int time, int statuscode, String fileowner, String fkey, long msg_id, long uidfrom) {
        userDataDecoup.businessoffline_20481_process(bundle , time , statuscode , fileowner , fkey , msg_id , uidfrom);
    }

    @Override
    public void business_30010_process(long fid, String signtxt) {
        userDataDecoup.business_30010_process(fid , signtxt);
    }

    @Override
    public void business_30011_process(long uid, int sysavatar) {
        userDataDecoup.business_30011_process(uid , sysavatar);
    }

    /**
     * The group message, file and headline handlers take the same leading group, message and
     * sender fields. They are forwarded in the same order, so a reordered handler signature would
     * silently swap values of the same type.
     */
    @Override
    public void business_65344_process(String gid, int groupType, long msgid, int msg_type, int msg_time, long sender_ptid, long mult_id, String content, boolean issendnotify) {
        groupDataDecoup.business_65344_process(gid , groupType , msgid , msg_type , msg_time , sender_ptid , mult_id , content , issendnotify);
    }

    @Override
    public void business_65348_process(String gid, int groupType, long msgid, int msg_type, int msg_time, long sender_ptid, long mult_id, String fileOwner, String fkey, boolean issendnotify, int cmd) {
        groupDataDecoup.business_65348_process(gid , groupType , msgid , msg_type , msg_time , sender_ptid , mult_id , fileOwner , fkey , issendnotify , cmd);
    }

    @Override
    public void headlineMsgprocess(String gid, int groupType, long msgid, int msg_type, int msg_time, long sender_ptid, long mult_id, String content, boolean issendnotify) {
        groupDataDecoup.headlineMsgprocess(gid , groupType , msgid , msg_type , msg_time , sender_ptid , mult_id , content , issendnotify);
    }

    @Override
    public void groupShareFileProcess(String gid, int groupType, long msgid, int msg_type, int msg_time, long sender_ptid, String filename, long filesize, String filekey, int uploadtime, boolean issendnotify) {
        groupDataDecoup.groupShareFileProcess(gid , groupType , msgid , msg_type , msg_time , sender_ptid , filename , filesize , filekey , uploadtime , issendnotify);
    }

    @Override
    public void sendOfflinemsgAck(long msg_id) {
        groupDataDecoup.sendOfflinemsgAck(msg_id);
    }

    @Override
    public void send_group_alive_check(String gid, int type) {
        groupDataDecoup.send_group_alive_check(gid ,type);
    }

    @Override
    public void sendgroupcmdn2cousidermsgAck(String gid, int type, long uinfrom, long mulptid, long ackid) {
        groupDataDecoup.sendgroupcmdn2cousidermsgAck(gid ,type ,uinfrom ,mulptid ,ackid);
    }

    @Override
    public void groupChangeInfo(String gid, int type, String modifyStr) {
        groupDataDecoup.groupChangeInfo(gid ,type ,modifyStr);
    }

    @Override
    public void groupAuthUpdate(String gid, long uid, int role) {
        groupDataDecoup.groupAuthUpdate(gid ,uid ,role);
    }

    @Override
    public void groupUpdateMember(String gid, long optUid, long uid, int optType, int groupType) {
        // Arguments bind by position. The default group handler names the fifth parameter type, so
        // groupType arrives there under that name.
        groupDataDecoup.groupUpdateMember(gid ,optUid ,uid ,optType , groupType);
    }

    @Override
    public void D_CMD_65360(String gid, long fid, int msgType, int approvalType, int approveResult, long uid, String approvalStr) {
        groupDataDecoup.D_CMD_65360(gid ,fid ,msgType ,approvalType ,approveResult ,uid , approvalStr);
    }

    @Override
    public void groupDismissed(String gid, int msgType) {
        groupDataDecoup.groupDismissed(gid , msgType);
    }

    @Override
    public void groupMsgQuit(String gid, long uid, int type) {
        groupDataDecoup.groupMsgQuit(gid, uid, type);

    }

    /**
     * The login, receive, join, quit and logout group events pass their Bundle and code straight
     * to the group handler.
     */
    @Override
    public void groupLoginHandler(Bundle bundle, int code) {
        groupDataDecoup.groupLoginHandler(bundle , code);
    }

    @Override
    public void groupReceiveMsgHandler(Bundle bundle, int code) {
        groupDataDecoup.groupReceiveMsgHandler(bundle , code);
    }

    @Override
    public void groupAddMember(String gid, long uid, int notify_type) {
        groupDataDecoup.groupAddMember(gid, uid , notify_type);
    }

    @Override
    public void groupMemberRefreshStatus(Bundle bundle) {
        groupDataDecoup.groupMemberRefreshStatus(bundle);
    }

    @Override
    public void groupApprovalMember(String gid, long uid, int approveType, int approveResult, int notify_type, String approvalReason) {
        groupDataDecoup.groupApprovalMember(gid, uid , approveType, approveResult , notify_type , approvalReason);
    }

    @Override
    public void groupAckPrivsysmsg(String gid, int type, long msgid) {
        groupDataDecoup.groupAckPrivsysmsg(gid, type , msgid);
    }

    @Override
    public void joinGroup(Bundle bundle, int code) {
        groupDataDecoup.joinGroup(bundle , code);
    }

    @Override
    public void quitGroup(Bundle bundle, int statusCode) {
        groupDataDecoup.quitGroup(bundle , statusCode);
    }

    @Override
    public void groupLogout(Bundle bundle, int statusCode) {
        groupDataDecoup.groupLogout(bundle , statusCode);
    }

    @Override
    public void groupAckSysmsg(String gid, int type, long msgid) {
        groupDataDecoup.groupAckSysmsg(gid, type , msgid);
    }

    @Override
    public void deleteGroupMemmber(int wsq) {
        groupDataDecoup.deleteGroupMemmber(wsq);
    }

    /**
     * A login success, together with the multi-point id, is reported only to the user handler. The
     * group handler is not told.
     */
    @Override
    public void loginSucess(String my_multpt_id) {
        userDataDecoup.loginSucess(my_multpt_id);
    }

    @Override
    public void loginFailDealMsglist() {
        userDataDecoup.loginFailDealMsglist();
    }

    /**
     * Always answers true without consulting any handler, whatever the code is.
     */
    @Override
    public boolean getOapImformation(int code) {
        return true;
    }

    /**
     * The login-stop flag is owned by the user handler. This class keeps no copy of it, so
     * clearLoginStopFlag followed by getloginStopFlag reflects only that handler's state.
     */
    @Override
    public void clearLoginStopFlag() {
        userDataDecoup.clearLoginStopFlag();
    }

    @Override
    public boolean getloginStopFlag() {
        return userDataDecoup.getloginStopFlag();
    }

    /**
     * Returns whatever the user handler decides. The default user handler returns false for any
     * input.
     */
    @Override
    public boolean loginByUap(int cmd, String firstPramameter, String secondPramameter, int logintype) {
        return userDataDecoup.loginByUap(cmd , firstPramameter , secondPramameter , logintype);
    }

    @Override
    public void sendNotifyByGroupMsg() {
        groupDataDecoup.sendNotifyByGroupMsg();
    }

    @Override
    public void setFriendStatus(Bundle bundle) {
        userDataDecoup.setFriendStatus(bundle);
    }

    @Override
    public void changeStatusNotify(int statusId) {
        userDataDecoup.changeStatusNotify(statusId);
    }

    /**
     * The blowfish and ticket strings are read fresh from the user handler on each call. The
     * default user handler gives null for both.
     */
    @Override
    public String getBlowfish() {
        return userDataDecoup.getBlowfish();
    }

    @Override
    public String getTicket() {
        return userDataDecoup.getTicket();
    }
}
