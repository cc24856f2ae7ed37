/*
 * Implements the CommDataDecoup callbacks by routing them to the app's singletons. It runs the
 * session heartbeat and records the result in IMSGlobalVariable, decides whether a reconnect
 * should be tried after the network returns or the link drops, and restores the last user's
 * service and data. Both reconnect checks share one rule: a cleared configuration is reloaded from
 * the last saved user, and a user id of 0 means no reconnect. The remaining methods forward
 * notices to SendBroadcastMsg, NotificationMsg and Configuration.
 */
package com.nd.android.u.utils.impl;

import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.com.CommDataDecoup;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.rj.common.login.entity.UserInfo;

import org.json.JSONException;

public class CommDataDecoupImpl implements CommDataDecoup {
    private static final String TAG = "CommDataDecoupImpl";
    @Override
    public int sendUAPheartUI(int imscount) {
        // Starts at 1, so any path that does not set success reports failure, such as a
        // JSONException from the check.
        int status = 1;
        try {
            if (OapRequestProcessImpl.getInstance().checkSession()){
                IMSGlobalVariable.getInstance().setSidStartValidTime(System.currentTimeMillis());
                IMSGlobalVariable.getInstance().setFailOapHeart(false);
                status = 0;
            }else{
                IMSGlobalVariable.getInstance().setFailOapHeart(true);
                status = 1;
            }
        } catch (HttpException e1) {
            e1.printStackTrace();
            // After an HTTP failure, a successful sid re-init reports 0 but leaves the
            // failed-heartbeat flag as it was. A failed re-init sets that flag.
            if(!CommUtil.reInitSid())
                IMSGlobalVariable.getInstance().setFailOapHeart(true);
            else{
                status = 0;
            }
        } catch (JSONException e) {
            IMSGlobalVariable.getInstance().setFailOapHeart(true);
        }

        return status;

    }
    
    /**
     * 判断网络是否重连
     * @return true：需要重连，false：无需重连
     */
    @Override
    public boolean isReconetBynetNormal() {
        boolean status = false;

        // A reconnect is allowed only if all four tests pass: net-available reconnect is not
        // blocked, no login is in progress, the user is not forced offline, and the network status
        // checks as up.
        if(!GlobalVariable.getInstance().isBlockNetAvailreconnetFlag())
            if(!IMSGlobalVariable.getInstance().isLoginingFlag())
                if(!IMSGlobalVariable.getInstance().isForceOffline())
                    if(CommUtil.JudgeNetWorkStatus()){
                        // If the configuration was cleared, it is reloaded from the last saved
                        // user. When there is no such user, or its uid is 0, the method returns
                        // false.
                        if(GlobalVariable.getInstance().getSysconfiguration() == null){
                            Log.e(TAG, "sysconfig is clear");
                            UserInfo user = OapLoginManager.getInstance().getLastUserSysconfig();
                            if(user == null || user.getOapUid() == 0){
                                return status;
                            }else{
                                GlobalVariable.getInstance().setSysconfiguration(user);
                                
                            }
                        } else if (GlobalVariable.getInstance().getSysconfiguration().getOapUid() == 0) {
                            return status;
                        }
                        status = true;
                    }
        
        return status;
    }
    
    /**
     * 判断掉线后是否重连
     * @return true：需要重连，false：无需重连
     */
    @Override
    public boolean isReconetByLoseLine() {
        boolean status = false;
        
        // Same rule as the network-restored check, but it does not test the logging-in flag. A
        // reconnect can therefore be requested while a login is running.
        if(!GlobalVariable.getInstance().isBlockNetAvailreconnetFlag())
            if(!IMSGlobalVariable.getInstance().isForceOffline())
                if(CommUtil.JudgeNetWorkStatus()){
                    if(GlobalVariable.getInstance().getSysconfiguration() == null){
                        Log.e(TAG, "sysconfig is clear");
                        UserInfo user = OapLoginManager.getInstance().getLastUserSysconfig();
                        if(user == null || user.getOapUid() == 0){
                            return status;
                        }else{
                            GlobalVariable.getInstance().setSysconfiguration(user);
                            
                        }
                    } else if (GlobalVariable.getInstance().getSysconfiguration().getOapUid() == 0) {
                        return status;
                    }
                    status = true;
                }

        return status;
    }
    
    /**
     * 网络可用时的UI处理板块
     */
    @Override
    public void netWorkAvailableUI() {
        SendBroadcastMsg.getInstance().sendnetWorkAvailableBroadcast();//网络连接正常
        // Clears the error records and the head image manager of the profile head image cache each
        // time the network becomes available.
        OapApplication.getmProfileHeadImageCacheManager().clearErrorData();
        OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().clear();
    }
    
    /**
     * 网络连接不可用时的UI处理板块
     */
    @Override
    public void netWorkUnAvailableUI() {
        SendBroadcastMsg.getInstance().sendnetWorkUnAvailableBroadcast();//网络连接错误
    }
    
    /**
     * 判断并恢复服务
     */
    @Override
    public void recoveryService(){
        // Acts only when isSysExists is true; otherwise nothing happens.
        if (GlobalVariable.getInstance().isSysExists()){
            UserInfo lastuser = OapLoginManager.getInstance().getLastUserSysconfig();
            if (lastuser != null){
                // The receive service is started whenever a last user exists, even if reconnect is
                // blocked.
                Intent intent = new Intent(OapApplication.getContext(), ReceiveMessageService.class);
                OapApplication.getContext().startService(intent);
                // The configuration, the current user from the DAO and the friends from the local
                // database are restored only when net-available reconnect is not blocked. An
                // HttpException from the friend load is printed and ignored.
                if(!GlobalVariable.getInstance().isBlockNetAvailreconnetFlag()){
                    GlobalVariable.getInstance().setSysconfiguration(lastuser);
                    GlobalVariable.getInstance().setCurrentUser(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(lastuser.getOapUid()));
                    try {
                        GlobalVariable.getInstance().initFriendValueByDB();//初始化好友信息(本地数据库上的)
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                // Without a saved last user, the service is marked for restart instead.
                GlobalVariable.getInstance().setIsrestartService(true);
            }
        }
        
    }
    @Override
    public void cancelNotify() {
         NotificationMsg.getInstance().cancelNotify();
        
    }

    @Override
    public void sendNotifyWrite2ServerError() {
        SendBroadcastMsg.getInstance().sendNotifyWrite2ServerError();
        
    }

    @Override
    public void sendNotifyWaitOutTimeError() {
        SendBroadcastMsg.getInstance().sendNotifyWaitOutTimeError();
        
    }

    @Override
    public void sendNotifyNetworkError() {
        SendBroadcastMsg.getInstance().sendNotifyNetworkError();
        
    }
    @Override
    public void sendNotifyStatus() {
        SendBroadcastMsg.getInstance().sendNotifyStatus();
        
    }

    @Override
    public void setSFSFromLBS(String sfs) {
        // The sfs string is passed unchanged to Configuration.
        Configuration.setSFSLBS(sfs);
        
    }
}
