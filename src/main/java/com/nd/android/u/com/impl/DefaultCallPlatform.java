/*
 * Lazily creates a shared helper that exposes login, message send and logout entry points, and
 * forwards each one to the CallPlatformIImpl singleton. Only s_wy_msg does extra work before
 * forwarding: it takes a sequence number and records a generated value under that number in the
 * global map.
 */
package com.nd.android.u.com.impl;

import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

public class DefaultCallPlatform {
    private static DefaultCallPlatform instance = null;

    private DefaultCallPlatform(){

    }

    public static DefaultCallPlatform getInstance(){
        if(null == instance){
            instance = new DefaultCallPlatform();
        }

        return instance;
    }

    public void sendDoLoginCodeByPawssWord(String userCode , String pawss , int status){
        // The password login always passes a fixed trailing 3. The ticket login passes a fixed 1.
        CallPlatformIImpl.getInstance().login_by_username(userCode , pawss , status , 3);
    }

    /**
     * Note the argument order: blowfish comes before the ticket. The trailing 1 is a fixed type.
     */
    public void sendDoLoginCodeByTicket(String blowfish , String ticket , int status){
        CallPlatformIImpl.getInstance().login_by_type(blowfish , ticket , status , 1);
    }

    public void s_wy_msg(int opt , long uid , String msg){
        // The sequence number is put into the global map first, then passed to the send. This way
        // the stored entry and the outgoing message share the same key.
        int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
        IMSGlobalVariable.getInstance().getWsqMap().put(wseq, IMSUtils.generate());
        CallPlatformIImpl.getInstance().s_wy_msg(opt , uid , msg , wseq);
    }

    public void wy_logout_cb(){
        CallPlatformIImpl.getInstance().wy_logout_cb();
    }

    public void force_logout_cb(){
        // The forced-logout callback is routed to notifyExitout and not to wy_logout_cb, so the
        // two logout paths stay separate.
        CallPlatformIImpl.getInstance().notifyExitout();
    }
}
