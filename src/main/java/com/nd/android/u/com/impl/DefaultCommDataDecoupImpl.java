/*
 * Implements the comm handler with no behaviour, and can be installed through
 * DataDecoupImpl.setCommDataDecoup so that its forwarding never meets a null handler. Both
 * reconnect checks report false, sendUAPheartUI reports 0, and the notification and UI methods do
 * nothing.
 */
package com.nd.android.u.com.impl;

import com.nd.android.u.com.CommDataDecoup;

public class DefaultCommDataDecoupImpl implements CommDataDecoup{

    @Override
    public boolean isReconetBynetNormal() {
        return false;
    }

    @Override
    public boolean isReconetByLoseLine() {
        return false;
    }

    @Override
    public void netWorkAvailableUI() {
    }

    @Override
    public void netWorkUnAvailableUI() {
    }

    /**
     * Returns 0 for any imscount.
     */
    @Override
    public int sendUAPheartUI(int imscount) {
        return 0;
    }

    @Override
    public void recoveryService() {
    }

    @Override
    public void sendNotifyStatus() {
    }

    @Override
    public void sendNotifyNetworkError() {
    }

    @Override
    public void sendNotifyWrite2ServerError() {
    }

    @Override
    public void sendNotifyWaitOutTimeError() {
    }


    @Override
    public void cancelNotify() {
    }


    @Override
    public void setSFSFromLBS(String sfs) {
    }
}
