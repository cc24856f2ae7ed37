/*
 * Base class for sliding-menu screens that react to pushed message commands while in the
 * foreground. In onResume it registers a BaseMsgBroadCastReceiver for the broadcast id in
 * GlobalVariable and passes this activity as its ReceiveCallback; onPause unregisters it. Most
 * handler_CMD_ methods are empty defaults for subclasses, and many status commands only forward to
 * handler_CMD_MyStatus and handler_CMD_UserStatus, which are empty until overridden. onResume also
 * refreshes status, shows the forced-offline or identity-expired dialog when IMSGlobalVariable
 * sets those flags, and makes sure the message service is running.
 */
package com.nd.android.u.cloud.activity;

import android.content.IntentFilter;
import android.os.Bundle;

import com.nd.android.u.chat.service.BaseMsgBroadCastReceiver;
import com.nd.android.u.chat.service.ReceiveCallback;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseReceiveSlidingMenu extends SlidingFragmentActivity implements ReceiveCallback {
    protected BaseMsgBroadCastReceiver baseMsgBroadCastReceiver=null;
    /**
     * Tracks registration so that unregisterReceiver is never called for a receiver that is not
     * registered, which Android rejects with IllegalArgumentException.
     */
    protected boolean registerBroadCast = false;
    
    public void onResume() {
        super.onResume();
        
        // The receiver is registered on every resume and released on every pause, so commands
        // reach only the foreground screen.
        registerReceiverBroad();
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
        if (IMSGlobalVariable.getInstance().isForceOffline()) {
            PubFunction.dialogForceOffline(this);
        }
        
        if (IMSGlobalVariable.getInstance().isIdentityExpired()) {
            PubFunction.dialogIdentityExpired(this);
        }
        PubFunction.isStartService(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        unRegisterReceiverBroad();
    }

    protected void unRegisterReceiverBroad(){
        if (registerBroadCast){
            unregisterReceiver(baseMsgBroadCastReceiver);
            registerBroadCast = false;
        }
    }

    protected void registerReceiverBroad(){
        if (!registerBroadCast){
            // A fresh receiver is built on each registration, and the filter reads the broadcast
            // id at that moment, so a changed id takes effect on the next resume.
            baseMsgBroadCastReceiver = new BaseMsgBroadCastReceiver(this, this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GlobalVariable.getInstance().getBroadcastId());
            registerReceiver(baseMsgBroadCastReceiver, intentFilter);
            registerBroadCast = true;
        }
    }
    
    public void handler_CMD_RemoveGroup(Bundle data) {
        // Removing a group is handled like command 31, so a subclass that overrides handler_CMD_31
        // also refreshes here.
        handler_CMD_31();
    }
    
    
    public void handler_CMD_65060(Bundle data) {
        // Without a "code" entry nothing is shown. Code 200 means the join request awaits the
        // group manager, 201 means the join succeeded, and any other code shows the failure toast.
        if(data.containsKey("code")){
            int code = data.getInt("code");
            switch(code){
            case 200:
                ToastUtils.display(this, String.format(
                        getResources().getString(R.string.wait_for_manager_check_for_add_group_request)));
                break;
            case 201:
                ToastUtils.display(this, String.format(
                        getResources().getString(R.string.add_to_group_success)));
                break;
            default:
                ToastUtils.display(this, R.string.add_to_group_fail);
                break;
            }
        }
        
    }
    
    public void handler_CMD_12000() {}
    public void handler_CMD_GroupAddMember(Bundle data) {}
    public void handler_CMD_GROUP_MEMBER_REFRESH() {}
    public void handler_CMD_39() {}
    public void handler_CMD_85674() {}
    public void handler_CMD_31() {}
    /**
     * Command 33 shows the same forced-offline dialog that onResume shows when the flag is set.
     */
    public void handler_CMD_33() {
        PubFunction.dialogForceOffline(this);
    }
    public void handler_CMD_65063() {}
    public void handler_CMD_MyStatus(){}
    public void handler_CMD_UserStatus(){}
    /**
     * Commands 404, 403, 402, 505, 9, 16, 119, 49156 and 30010 only refresh both statuses through
     * the two overridable hooks. Command 36864 refreshes only the own status, and commands 51 and
     * 53 refresh only the user status.
     */
    public void handler_CMD_404(){
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    public void handler_CMD_403(){
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    public void handler_CMD_Suggest(){}
    public void handler_CMD_402(Bundle data){
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    public void handler_CMD_401(){}
    public void handler_CMD_507() {}
    public void handler_CMD_505() {        
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    public void handler_CMD_89() {}
    public void handler_CMD_9() {
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    public void handler_CMD_36864() {
        handler_CMD_MyStatus();
    }
    public void handler_CMD_16() {
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    public void handler_CMD_51() {
        handler_CMD_UserStatus();
    }
    public void handler_CMD_53() {
        handler_CMD_UserStatus();
    }
    
    public void handler_CMD_405() {}
    public void handler_CMD_GETAPPINFO(){}
    
    public void handler_CMD_5502() {
        PubFunction.dialogIdentityExpired(this);
    }
    
    public void handler_CMD_119() {
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    
    public void handler_CMD_49156(Bundle data) {
        handler_CMD_UserStatus();
        handler_CMD_MyStatus();
    }
    
    public void handler_CMD_30010() {
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
    }
    
    public void handler_CMD_AvatarChange() {}
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {}
    
    /**
     * Command 30011 refreshes both statuses, then runs the command 31 and avatar-change hooks in
     * that order.
     */
    public void handler_CMD_30011() {
        handler_CMD_MyStatus();
        handler_CMD_UserStatus();
        handler_CMD_31();
        handler_CMD_AvatarChange();
    }

    
    public void handler_CMD_506() {}
    
    public void handler_CMD_631() {}
    public void handler_CMD_630() {}
    public void handler_CMD_635() {}
    
    /**
     * This overload takes a Bundle; it is a separate default from the no-argument form above.
     */
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle data) {}
    
    @Override
    public void handler_CMD_SHOWLEFT() {
        getSlidingMenu().showMenu();
    }
    @Override
    public void handler_CMD_SHOWRIGHT() {
        getSlidingMenu().showSecondaryMenu();
    }   
    
}
