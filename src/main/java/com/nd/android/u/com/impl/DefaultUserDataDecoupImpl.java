/*
 * Implements the user handler with no behaviour, behind a lazily created shared instance. Void
 * methods do nothing, the login-stop flag and loginByUap always read false, and the re-verify
 * bytes, blowfish and ticket are null. Installed through setUserDataDecoup, it makes
 * DataDecoupImpl's user-side forwarding return these fixed values.
 */
package com.nd.android.u.com.impl;

import android.os.Bundle;

import com.nd.android.u.com.UserDataDecoup;

public class DefaultUserDataDecoupImpl implements UserDataDecoup {
    private static DefaultUserDataDecoupImpl _instance = null;

    /**
     * Builds the instance on the first call and returns that same object afterwards. There is no
     * locking around the null check.
     */
    public static DefaultUserDataDecoupImpl getInstance(){
        if(null == _instance){
            _instance = new DefaultUserDataDecoupImpl();
        }

        return _instance;
    }

    @Override
    public void loginFailDealMsglist() {

    }

    @Override
    public void clearLoginStopFlag() {
    }

    /**
     * No flag is stored, so this stays false even after clearLoginStopFlag is called.
     */
    @Override
    public boolean getloginStopFlag() {
        return false;
    }

    @Override
    public boolean loginByUap(int msgtype, String userid, String uapsid, int flag) {
        return false;
    }

    @Override
    public byte[] re_verify_checkcode() {
        return null;
    }

    @Override
    public byte[] re_verify_checkcode_cb(){
        return null;
    }

	@Override
	public void dealNoAckMsg(String msglistId) {
		
	}

    @Override
    public void business_31_process(String data, long uinfrom, int time, int type, long ackid, long mulptid) {

    }

    @Override
    public void business_36868_process(String data, long uinfrom, int time, int type) {

    }

    @Override
    public void business_appjsondata(String gid, int type, long msgid, int msgType, int msgTime, String content, boolean issendnotify) {

    }

    /**
     * Parameters bind by position. DataDecoupImpl passes (bundle, time, statuscode, data, msg_id,
     * uidfrom), so time lands in msgtype, statuscode in rst and data in mSessionid.
     */
    @Override
    public void business_119_process(Bundle b, int msgtype, int rst, String mSessionid, long msgid, long sendId) {

    }

    @Override
    public void businessoffline_20481_process(Bundle b, int time, int statuscode, String fileowner, String fkey, long msgid, long sendId) {

    }

    /**
     * DataDecoupImpl's fid and signtxt arrive here as to and msg.
     */
    @Override
    public void business_30010_process(long to, String msg) {

    }

    @Override
    public void business_30011_process(long to, int msg) {

    }

    @Override
    public void changeStatusNotify(int statusId) {

    }

    @Override
    public void loginSucess(String my_multpt_id) {

    }

    @Override
    public void setFriendStatus(Bundle b) {

    }

    /**
     * getBlowfish and getTicket both return null, and DataDecoupImpl passes that null on unchanged
     * to its callers.
     */
    @Override
    public String getBlowfish() {
        return null;
    }

    @Override
    public String getTicket() {
        return null;
    }


}
