/*
 * Implements the UserDataDecoup callbacks used by the IMS layer: building re-verify command
 * packets, finishing a successful login, turning offline, multipoint and group app messages into
 * stored chat records with acknowledgements, and running the authentication steps of loginByUap.
 * Shared state sits in the GlobalVariable, ChatGlobalVariable and GroupVariable singletons. The
 * only instance field, offmsglist, collects offline bundles across business_119_process calls
 * until a final batch arrives. Most message handlers drop duplicates, skip app messages of unknown
 * apps, insert a record, then ack when MessageReceiveHandler reports success. loginByUap calls
 * getFriendListInformation, which sets the update flag that loginSucess reads.
 */
package com.nd.android.u.utils.impl;

import android.os.Bundle;

import com.nd.android.u.Configuration;
import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.api.util.Log;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.GroupVariable;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.chat.pro.ReceiveA2AMessagePro;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.business.SynOapApp;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.com.UserDataDecoup;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class UserDataDecoupImpl implements UserDataDecoup {
    /**
     * Created lazily on the first getInstance call and returned unchanged on every later call.
     */
    private static UserDataDecoupImpl _instance = null;
    
    /**
     * Offline-message bundles gathered while replies carry status 206. The list is created on
     * demand in business_119_process, then reversed and drained when a 200 or 0 reply arrives, and
     * loginSucess empties it again.
     */
    protected ArrayList<Bundle> offmsglist;
    
    private final static String TAG = "UserDataDecoupImpl";
    public static UserDataDecoupImpl getInstance() {
        if (_instance == null) {
            _instance = new UserDataDecoupImpl();
            return _instance;
        } else {
            return _instance;
        }
    }

    @Override
    public byte[] re_verify_checkcode() {

        // A null configuration, logged as cleared memory, is restored from the last user's saved
        // configuration before its session id and OAP uid are read.
        if (GlobalVariable.getInstance().getSysconfiguration() == null) {
            Log.e(TAG, "memory is clear");
            GlobalVariable.getInstance().setSysconfiguration(OapLoginManager.getInstance().getLastUserSysconfig());
        }

        // Builds the command 117 packet from the configuration's session id and OAP uid.
        return AssemblyIMSCmdImpl.getInstance().U_CMD_117(
                GlobalVariable.getInstance().getSysconfiguration().getSessionId(),
                GlobalVariable.getInstance().getSysconfiguration().getOapUid());
    }

    @Override
    public byte[] re_verify_checkcode_cb() {

        // The status to announce is the next status id held by IMSGlobalVariable, not a value
        // passed in.
        int statuscode = IMSGlobalVariable.getInstance().getNextStatusId();

        // A next status of offline or logging in is never sent; both are reported as online.
        if (statuscode == IMSUtils.STATUS_OFFLINE || statuscode == IMSUtils.STATUS_LOGINING) {
            statuscode = IMSUtils.STATUS_ONLINE;
        }

        String statusdesc = IMSUtils.getStatusDes(statuscode);
        int multipoint = IMSConfiguration.USEMULTIPOINT;
        String multipointDesc = IMSConfiguration.getMulitdesc();
        // The login OS version and the language code are fixed values that go into the packet
        // unchanged.
        int loginosversion = 6;
        
        // unitid stays 0 when no configuration is loaded, so this packet can still be built after
        // memory was cleared.
        int unitid = 0;
        if( GlobalVariable.getInstance().getSysconfiguration() != null ){
            unitid = GlobalVariable.getInstance().getSysconfiguration().getOapUnitId();
        }

        int language = 1;
        // Packs the status and its description, the multipoint setting, OS version, unit id and
        // language into command 36864.
        return AssemblyIMSCmdImpl.getInstance().U_CMD_36864(statuscode, statusdesc, multipoint, multipointDesc, loginosversion,
                unitid, language);
    }
    
    /**
     * Runs after the server confirms login. It records the multipoint id and login time, discards
     * stale offline bundles and requests offline messages. It then resends queued outgoing
     * messages and logs in to groups again. Finally it refreshes the stored uid and username
     * markers.
     */
    @Override
    public void loginSucess(String my_multpt_id) {
        GlobalVariable.getInstance().setMultptid(my_multpt_id);
        Date now = Calendar.getInstance().getTime();
        GlobalVariable.getInstance().setStartLoginTime(now);

        // Bundles left over from an earlier, unfinished offline fetch are discarded before offline
        // messages are requested again, so business_119_process starts from an empty list.
        if (null != offmsglist) {
            offmsglist.clear();
        }

        CallPlatformIImpl.getInstance().wy_get_offlinemsg_cb();

        // Messages queued while offline are resent according to their classify. Classify 0 goes as
        // a one-to-one message to its target uid, 1 as a group message with type 0, and 2 or 3 as
        // a group message with type 10. Any other classify is not sent and is removed by the clear
        // below.
        for (ImsMessage msg : ChatGlobalVariable.getInstance().getOmsMsgList()) {
            switch (msg.getMsgclassify()) {
                case 0:
                    ImsSendCommand
                            .getInstance()
                            .s_wy_msg(0, msg.getToUid(), msg.toString(), msg.getGenerateId());
                    break;
                case 1:
                    ImsSendGroupCommand.getInstance().sendGroupMsg(msg.getGroupKey(), 0, 0, 0, msg.toString(),
                            msg.getGenerateId());
                    break;
                case 2:
                case 3:
                    ImsSendGroupCommand.getInstance().sendGroupMsg(msg.getGroupKey(), 10, 0, 0, msg.toString(),
                            msg.getGenerateId());
                    break;

                default:
                    break;
            }
        }

        // Clearing the queue after the loop keeps each message from being sent a second time on
        // the next login.
        ChatGlobalVariable.getInstance().getOmsMsgList().clear();
        
        // The uid saved under "uid" (default 0) is compared with the current uid. On a mismatch a
        // 11011 notification is broadcast, the new uid is saved, and isgetappinfo is set to true.
        if (GlobalVariable.getInstance().getUid().longValue() != SharedPreferenceHelper.getInstance(OapApplication
                .getContext()).loadLongKey("uid", 0)) {
            // 说明登录用户已经发生改变
            SendBroadcastMsg.getInstance().sendNotifyProcessComplete(11011);

            SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveLongKey("uid",
                    GlobalVariable.getInstance().getUid());
            SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveBooleanKey("isgetappinfo", true);
        }
        // Group keys from the previous session are cleared before groupsLogin runs.
        GroupVariable.clearGroupKeys();
        ImsSendGroupCommand.getInstance().groupsLogin();
        
        // getFriendListInformation sets this flag during loginByUap, so user info is refreshed
        // only when that step asked for it.
        if( GlobalVariable.getInstance().isGetUpdateInfoFlag() ){
            LoginManager.updateUserInfo();
        }
        
        // When the saved username differs, the bind-user list is reset to null and the new name is
        // stored. The configuration is read here without a null check, so one must already be
        // loaded.
        if( !GlobalVariable.getInstance().getSysconfiguration().getUserName().equals( SharedPreferenceHelper.getInstance(OapApplication
                .getContext()).loadKey("username") ) ){
            GlobalVariable.getInstance().setBind_users_list(null);
            SharedPreferenceHelper.getInstance(OapApplication.getContext()).saveKey("username",
                    GlobalVariable.getInstance().getSysconfiguration().getUserName());
        }
    }

    @Override
    public void businessoffline_20481_process(Bundle bundle, int msgtime, int statuscode, String fileowner, String fkey,
            long msg_id, long uidfrom) {
        // File offline messages are turned into a download URL and then handled like command 119,
        // with the URL as the data. For example, owner 12 and key ab yield SHARE_FILE_SERVICE_URL
        // followed by ofs/down.php?uid=12&k=ab.
        String url = String.format("%sofs/down.php?uid=%s&k=%s", Configuration.SHARE_FILE_SERVICE_URL, fileowner, fkey);
        business_119_process(bundle, msgtime, statuscode, url, msg_id, uidfrom);
        
    }

    /**
     * Handles one reply of an offline-message fetch. Status 206 only stores the bundle. Status 200
     * or 0 also stores it, then dispatches every stored bundle and empties the list. Any other
     * status does nothing beyond the duplicate and blacklist checks.
     */
    @Override
    public void business_119_process(Bundle bundle, int msgtime, int statuscode, String data, long msg_id, long uidfrom) {
        // A record already stored with the same time, id, sender and data is acked and skipped,
        // and so is a blacklisted sender. A uidfrom of -1 bypasses both checks.
        if (null != data && -1 != uidfrom && ChatDaoFactory.getInstance().getChatRecordDao()
                .isExists(msgtime, msg_id, uidfrom, data)) {
            CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msg_id);
            Log.e(TAG, "Receive duplicate offline messages");
            return;
        }

        if (-1 != uidfrom && WeiBoModuler.checkUidIsBlackList(uidfrom)) {
            CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msg_id);
            return;
        }
        
        if (statuscode == 206) {

            if( null == offmsglist ){
                offmsglist = new ArrayList<Bundle>();
            }
            if( null != bundle ){
                offmsglist.add(bundle);
            }

        }else if(statuscode == 200||statuscode == 0) {

            if( null == offmsglist ){
                offmsglist = new ArrayList<Bundle>();
            }
            if( null != bundle ){
                offmsglist.add(bundle);
            }
            // Reversing flips the arrival order before dispatch. For example, bundles A, B and C
            // become C, B and A, and only A, now at index size - 1, gets the last-message flag.
            Collections.reverse(offmsglist);
            
            int size = offmsglist.size();
            Bundle mybundle = null;
            for (int i = 0; i < size; i++) {
                mybundle = offmsglist.get(i);
                
                // Each bundle carries its own sender, time, type, id and command. The msgtime,
                // msg_id and uidfrom arguments are only used by the checks above.
                long uinfrom = mybundle.getLong("sender_uid");
                int time = mybundle.getInt("send_time");
                int msg_type = mybundle.getInt("msg_type");
				long msgid = mybundle.getLong("msg_id");
				int msg_cmd = mybundle.getInt("msg_cmd");
				
				// Bundles for command 20481 carry files. Type 3 is an offline audio message, acked
				// only when addOfflineAudioMsg returns true. Any other type becomes a file message
				// with its name and size and is not acked here.
				if (msg_cmd == 20481) {
					String fileOwner = mybundle.getString("fileowner");
	                String fkey = mybundle.getString("fkey");
	                if (msg_type == 3) {
	                	if(MessageReceiveHandler.addOfflineAudioMsg(uinfrom, msgid, fileOwner, fkey, time, i == size - 1)){
	                		CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msgid);
	                	}
					}else {
						String filename = mybundle.getString("filename");
						long filesize = mybundle.getLong("filesize");
						MessageReceiveHandler.addFileMsg(uinfrom, -1, msgid, fileOwner, fkey, time, filename, filesize);
					}
				} else {
					String msg_content = mybundle.getString("msg_content");
					// A fresh local sequence id links the stored record to the message object.
					String seq = CommUtil.generate();
					ImsMessage message = MessageHelper.getMessage(msg_type, uinfrom, -1, time, 0, msgid, msg_content);
					message.setGenerateId(seq);
					// App messages (type 100) whose app id and code SynOapApp does not know are
					// skipped without an ack. continue still lets later bundles run and the list
					// be cleared below.
					if (message.getType() == 100 && !SynOapApp.isExist(message.getAppid(), message.getCode())) {
						continue;
					}
					// An ack is sent only when the insert returned a record and A2AMsgHandler
					// reports success. The last-index flag goes to the handler as its second
					// argument.
					if (null != ReceiveA2AMessagePro.insertmsg2database(uinfrom, time, message.getData(),
							message.getType(), msgid, seq)) {
						if (MessageReceiveHandler.A2AMsgHandler(message, i == size - 1)) {
							CallPlatformIImpl.getInstance().wy_offlinemsg_ack(msgid);
						}
					}
		
				}
			}
							

            offmsglist.clear();

            // A notify broadcast is sent whenever at least one bundle was stored, even if every
            // one of them was skipped.
            if (size > 0) {
                SendBroadcastMsg.getInstance().sendNotifyMsg();
            }
        }

    }

    /**
     * Applies a signature change for uid fid. When fid is the logged-in uid, the current user is
     * changed; otherwise a cached or stored friend is changed. Each is saved through its own DAO.
     * Nothing happens while no current user is set.
     */
    @Override
    public void business_30010_process(long fid, String signtxt) {
        if (null != GlobalVariable.getInstance().getCurrentUser()) {
            if (GlobalVariable.getInstance().getUid() == fid) {
                if (null != GlobalVariable.getInstance().getCurrentUser()) {
                    GlobalVariable.getInstance().getCurrentUser().setSignature(signtxt);
                    DaoFactory.getInstance().getUserInfoDAO()
                            .updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
                }
            } else {
                // The cache is tried first, then the database by owner uid and friend uid. A user
                // found in neither is ignored.
                OapUser user = UserCacheManager.getInstance().getUser(fid);
                if (null == user) {
                    user = DaoFactory.getInstance().getOapUserDao()
                            .findOapUser(GlobalVariable.getInstance().getUid(), fid);
                }
                if (null != user) {
                    user.setSignature(signtxt);
                    DaoFactory.getInstance().getOapUserDao().updateUser(user);
                }
            }
        }
    }

    /**
     * Handles an avatar change. For the own uid, the face URL is recomputed and the cached own
     * image replaced. For anyone else, the cached friend gets the new sysavatar and its head image
     * cache is dropped. The user-show image cache is cleared in both cases.
     */
    @Override
    public void business_30011_process(long uid, int sysavatar) {
        if (uid == GlobalVariable.getInstance().getUid()) {
            String url = OapImageSupportCom.getFaceurl(uid);
            OapApplication.getmProfileHeadImageCacheManager().changeMyImage(uid, url, sysavatar);
        } else {
            OapUser user = UserCacheManager.getInstance().getUser(uid);
            if (null != user) {
                user.setSysavatar(sysavatar);
                // Only a user already in the cache is updated in the database; an uncached user
                // just loses its cached image.
                DaoFactory.getInstance().getOapUserDao().updateFriend(user);
            }
            OapApplication.getmProfileHeadImageCacheManager().clearCacheByUid(uid);
        }
        OapApplication.getmProfileUserShowImageCacheManager().clearCacheByUid(uid);
    }

    /**
     * Stores app JSON messages received through a group and acks them to that group. The sender
     * uid is fixed at 0, so both the duplicate check and the stored record use uid 0.
     */
    @Override
    public void business_appjsondata(String groupKey, int groupType, long msgid, int msg_type, int msg_time,
            String content, boolean issendnotify) {


        long uinfrom = 0;

        // Empty content is dropped without an ack.
        if( TextHelper.isNullEmpty(content) ){
            return;
        }

        // A duplicate returns here without an ack to the group.
        if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(msg_time, msgid, uinfrom, content)) {
            return;
        }


        // Type 200 is treated as app type 100, so the app check below can accept it.
        if (msg_type == 200) {
            msg_type = 100;
        }
        ImsMessage message = MessageHelper.getMessage(msg_type, uinfrom, -1, msg_time, 0, msgid, content);
        String seq = CommUtil.generate();
        message.setGenerateId(seq);
        // only app messages of a known app are handled here
        if (message.getType() != 100 || !SynOapApp.isExist(message.getAppid(), message.getCode())) {
            return;
        }
        // The raw content and the possibly remapped msg_type are stored. issendnotify goes to
        // JSONMsgHandler, and the group ack is sent only when that handler returns true.
        ChatRecord chat = ReceiveA2AMessagePro.insertmsg2database(uinfrom, msg_time, content, msg_type, msgid, seq);
        if (null != chat) {
            if (MessageReceiveHandler.JSONMsgHandler(message,issendnotify)) {
                CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(groupKey, groupType, msgid);
            }
        }
    }

    /**
     * Handles a message identified by mulptid and ackid. Null data and types 193 and 196 are
     * dropped without an ack. Duplicates and blacklisted senders are acked and then dropped.
     */
    @Override
    public void business_31_process(String data, long uinfrom, int time, int type, long ackid, long mulptid) {

        if (null == data
                || (type == 193) 
                || (type == 196) ) {
            return;
        }
        if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time, ackid, uinfrom, data)) {
            CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(uinfrom, mulptid, ackid);
            return;
        }

        if( WeiBoModuler.checkUidIsBlackList(uinfrom) ){
            CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(uinfrom, mulptid, ackid);
            return;
        }

        // Type 195 is stored as type 0 but is never passed to A2AMsgHandler and never acked. Type
        // 200 becomes app type 100.
        boolean noack = false;
        if (type == 195) {
            type = 0;
            noack = true;
        }else if (type == 200) {
            type = 100;
        }
        String seq = CommUtil.generate();
        // Unlike the offline path, the real mulptid goes into the message here.
        ImsMessage message = MessageHelper.getMessage(type, uinfrom, -1, time, mulptid, ackid, data);
        message.setGenerateId(seq);
        if (message.getType() == 100) {
            if( !SynOapApp.isExist(message.getAppid(), message.getCode()) ){
                return;
            }
        }
        ChatRecord chat = ReceiveA2AMessagePro.insertmsg2database(uinfrom, time, message.getData(), message.getType(),
                ackid, seq);
        if (null != chat) {
            if( !noack ){
                if (MessageReceiveHandler.A2AMsgHandler(message)) {
                    CallPlatformIImpl.getInstance().wy_multpoint_msg_ack(uinfrom, mulptid, ackid);

                }
            }
        }

    }

    /**
     * Stores a message of command 36868, using a freshly generated long as its id and
     * insertmsg2databasemuti for storage. uinfrom goes into the getMessage argument where the
     * other handlers pass -1, and -1 where they pass the sender.
     */
    @Override
    public void business_36868_process(String data, long uinfrom, int time, int type) {
        long ackid = CommUtil.generateLong();
        if (ChatDaoFactory.getInstance().getChatRecordDao().isExists(time, ackid, uinfrom, data)) {
            return;
        }

        // Types 3, 1, 65 and 195 are dropped for this command.
        if( (type == 3) 
                || (type == 1)
                || (type == 65) 
                || (type == 195) ){
            return;
        }

        String seq = CommUtil.generate();
        ImsMessage message = MessageHelper.getMessage(type, -1, uinfrom, time, -1, ackid, data);
        message.setGenerateId(seq);
        if (message.getType() == 100) {
            if( !SynOapApp.isExist(message.getAppid(), message.getCode()) ){
                return;
            }
        }
        ChatRecord chat = ReceiveA2AMessagePro.insertmsg2databasemuti(uinfrom, time, data, type, ackid, seq);
        
        if (null != chat) {
            // The handler's result is not used; no ack is sent for this command.
            MessageReceiveHandler.A2AMsgHandler(message);
        }
    }

    @Override
    public void changeStatusNotify(int statusId) {
        // Only the offline status clears group keys and group counts.
        if( statusId == IMSUtils.STATUS_OFFLINE ){
            GroupVariable.clearGroupKeys();
            ImsSendGroupCommand.getInstance().clearGroupCount();
        }
    }

    /**
     * Restores a missing configuration from the last user's saved one, as re_verify_checkcode
     * does, and returns an empty string.
     */
    @Override
    public String getBlowfish() {

        if (GlobalVariable.getInstance().getSysconfiguration() == null) {
            GlobalVariable.getInstance()
                    .setSysconfiguration(OapLoginManager.getInstance().getLastUserSysconfig());
        }

        return "";
    }

    @Override
    public String getTicket() {
        return "";
    }
    
    /**
     * The stop flag lives in GlobalVariable; loginByUap and getFriendListInformation read it to
     * stop login work.
     */
    @Override
    public void clearLoginStopFlag() {
        GlobalVariable.getInstance().setLoginStopFlag(false);
        
    }

    @Override
    public boolean getloginStopFlag() {
        return GlobalVariable.getInstance().isLoginStopFlag();
    }

    /**
     * Routes a status bundle by its cmd value: 39 and 53 load status lists, and 51 updates a
     * single friend's status. Any other command is ignored.
     */
    @Override
    public void setFriendStatus(Bundle bundle) {
        int cmd = bundle.getInt("cmd");
        switch (cmd) {
            case 39:
                StatusCacheManager.getInstance().setStatusListByCMD_39(bundle);
                break;
            case 51:
                StatusCacheManager.getInstance().setFriendStatus(bundle);
                break;
            case 53:
                StatusCacheManager.getInstance().setStatusListByCMD_53(bundle);
                break;

            default:
                break;
        }

    }

    /**
     * Marks the outgoing message with this sequence value as failed. It updates the last-message
     * cache, the one-to-one and group records and the no-ack list, then broadcasts a send failure.
     * loginFailDealMsglist repeats these steps for each queued message.
     */
    @Override
    public void dealNoAckMsg(String value) {
        LastMessageCache.getInstance().setFailLastMessageCache(value);
        ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordBySeq(value);
        ChatDaoFactory.getInstance().getChatGroupRecordDao().updateChatGroupRecordBySeq(value);
        ChatGlobalVariable.getInstance().getNoAckMsgList().add(value);
        SendBroadcastMsg.getInstance().sendNotifySendMsgFail();
    }

    /**
     * Runs authentication after login and returns false on a stop request or a failed step. Types
     * 4, 5 and 7 return true at once. Type 2 switches to the unit and uid given as strings.
     * Otherwise cmd 502 authenticates with the stored configuration, with early returns for a
     * missing current user, an unfinished friend load and some type 1 cases. Paths without an
     * early return end in getFriendListInformation and doSyncAfterLogin.
     */
    @Override
    public boolean loginByUap(int cmd, String firstPramameter, String secondPramameter, int logintype) {
        boolean result = true;
        // Authentication appends extra info to sExtInfo; its text is later passed to the success
        // callbacks.
        StringBuilder sExtInfo = new StringBuilder();
        
        if (getloginStopFlag()) {
            return false;
        }

        if (logintype == 4 || logintype == 5 || logintype == 7){
            return result;
        }

        if( logintype == 2 ){

            try {
                // firstPramameter holds the unit id and secondPramameter the uid. The stop flag is
                // checked again after parsing.
                long uid = CommUtil.parseLong(secondPramameter);
                int unitid = CommUtil.parseInt(firstPramameter);

                if (getloginStopFlag()) {
                    return false;
                }

                LoginManager.loginauthentication(GlobalVariable.getInstance().getSysconfiguration(),
                        unitid, uid, sExtInfo);
                
                // Bind users matching both the uid and the unit id are saved to the user-info
                // table, so findUserInfo below can return the user being switched to. A user found
                // with friend_updatetime -1 is marked for a full fetch.
                for( BindUser binduser : GlobalVariable.getInstance().getBind_users_list() ){
                    if( ( binduser.getUid() == uid )&&( binduser.getUnitid() == unitid ) ){
                        DaoFactory.getInstance().getUserInfoDAO().insertUserInfo(binduser);
                    }
                }

                BindUser user = DaoFactory.getInstance().getUserInfoDAO().findUserInfo(uid);
                if( user != null ){
                    if( user.getFriend_updatetime() == -1 ){
                        user.setIsgetall(1);
                    }
                }
                // The current user may become null here, which makes getFriendListInformation
                // fetch the user's information again.
                GlobalVariable.getInstance().setCurrentUser(user);

            } catch (HttpException e) {
                Log.e(TAG, "authentication HttpException");
                LoginCallbackListener.onLoginFailProcess(e.getStatusCode());
                result = false;
                e.printStackTrace();
                return result;
            }

        }else if (cmd == 502) {

            try {

                // With no current user yet, authentication runs first. An unbound configuration
                // ends the login with false. Otherwise getFriendListInformation runs and the
                // method returns without doSyncAfterLogin.
                if (GlobalVariable.getInstance().getCurrentUser() == null) {
                    LoginManager.loginauthentication(GlobalVariable.getInstance().getSysconfiguration(), sExtInfo);

                    if (!LoginManager.isBinding(GlobalVariable.getInstance().getSysconfiguration())) {
                        return false;
                    }

                    getFriendListInformation(logintype, sExtInfo.toString());

                    return result;
                }

                // friend_updatetime -1 marks an earlier friend load that did not finish. isgetall
                // is set to 1 so getFriendListInformation fetches everything again. On failure,
                // type 1 reloads friend data from the database before the fail callback.
                if( GlobalVariable.getInstance().getCurrentUser().getFriend_updatetime() == -1 ){

                    try {
                        LoginManager.loginauthentication(GlobalVariable.getInstance().getSysconfiguration(), sExtInfo);

                        if (!LoginManager.isBinding(GlobalVariable.getInstance().getSysconfiguration())) {
                            return false;
                        }

                        GlobalVariable.getInstance().getCurrentUser().setIsgetall(1);
                        getFriendListInformation(logintype, sExtInfo.toString());

                        return result;
                    } catch (HttpException e1) {
                        if (logintype == 1) {
                            GlobalVariable.getInstance().initFriendValueByDB();
                        }

                        LoginCallbackListener.onLoginFailProcess(e1.getStatusCode());

                        result = false;
                        return result;
                    }
                }

                // For type 1, when the configuration comes back with OAP uid and unit id both 0,
                // authentication is repeated with -1, -1 and the current user is cleared so its
                // data is fetched again. Otherwise friends load from the database and success is
                // reported here, and the shared ending below still runs.
                if (logintype == 1) {
                    try {
                        LoginManager.loginauthentication(GlobalVariable.getInstance().getSysconfiguration(), sExtInfo);
                        if( GlobalVariable.getInstance().getSysconfiguration() != null
                                && (GlobalVariable.getInstance().getSysconfiguration().getOapUid() == 0)
                                && (GlobalVariable.getInstance().getSysconfiguration().getOapUnitId() == 0)){
                            LoginManager.loginauthentication(GlobalVariable.getInstance().getSysconfiguration(),
                                    -1, -1, sExtInfo);
                            GlobalVariable.getInstance().setCurrentUser(null);
                            getFriendListInformation(logintype, sExtInfo.toString());
                            return result;
                            
                        }else{
                            GlobalVariable.getInstance().initFriendValueByDB();
                            LoginCallbackListener.onLoginSuccessProcess(sExtInfo.toString());
                        }
                    } catch (HttpException e2) {
                        Log.e(TAG, "TICKETLOGIN'authentication HttpException");
                        GlobalVariable.getInstance().initFriendValueByDB();
                        LoginCallbackListener.onLoginFailProcess(e2.getStatusCode());
                        result = false;
                        return result;
                    }
                }else{
                    // Every other type only authenticates and then continues to the shared ending.
                    LoginManager.loginauthentication(GlobalVariable.getInstance().getSysconfiguration(), sExtInfo);
                }
            } catch (HttpException e) {
                Log.e(TAG, "authentication HttpException");
                LoginCallbackListener.onLoginFailProcess(e.getStatusCode());
                result = false;
                e.printStackTrace();
                return result;
            }
        }
        // Shared ending for all paths that did not return early; the result of
        // getFriendListInformation is not used.
        getFriendListInformation(logintype, sExtInfo.toString());
        LoginManager.doSyncAfterLogin();
        return result;
    }

    /**
     * Sets the update-info flag that loginSucess reads and, for types other than 4, 5, 7 and 8,
     * makes sure the current user's data is loaded. A user whose isgetall is not 1 counts as
     * already loaded, so only flags change. Otherwise the user's information and business info are
     * fetched and stored, and friends are initialised. Returns false on a stop, missing data or an
     * HttpException.
     */
    private boolean getFriendListInformation(int logintype, String sExtInfo) {
        boolean result = true;
        if ((logintype == 4)) {

            GlobalVariable.getInstance().setGetUpdateInfoFlag(true);

        } else if (logintype == 5
                || (logintype == 7)
                || ( logintype == 8 )) {

            GlobalVariable.getInstance().setGetUpdateInfoFlag(false);

        } else {

            GlobalVariable.getInstance().setGetUpdateInfoFlag(false);
            // Every type except 0 clears the information flag; type 0 keeps its earlier value, and
            // when that is unset the update step below is skipped.
            if (logintype != 0) {
                GlobalVariable.getInstance().setGetInformationFlag(false);
            }

            // Type 2 continues even when the stop flag is set.
            if ((!getloginStopFlag()) || (logintype == 2)) {

                try {

                    if (GlobalVariable.getInstance().getCurrentUser() != null) {
                        if (GlobalVariable.getInstance().getCurrentUser().getIsgetall() != 1) {
                            if (logintype == 0
                                    && (!GlobalVariable.getInstance().isGetInformationFlag())) {
                                Log.v(TAG, "not need to get update Info");
                            } else {
                                // Type 2 resets the global data, reloads friends from the database
                                // and reports success here; its path in loginByUap calls no
                                // success callback itself.
                                if ( logintype == 2 ) {
                                    GlobalVariable.getInstance().clear();
                                    GlobalVariable.getInstance().initFriendValueByDB();
                                    LoginCallbackListener.onLoginSuccessProcess(sExtInfo);
                                }
                                GlobalVariable.getInstance().setGetUpdateInfoFlag(true);
                            }
                            return result;
                        }
                    }

                    Log.v(TAG, "First access to user's information");
                    // A cleared current user is fetched by OAP uid. If it is still null
                    // afterwards, the login fails with code 405.
                    if (GlobalVariable.getInstance().getCurrentUser() == null) {
                        LoginManager.getMyInformation(GlobalVariable.getInstance().getSysconfiguration().getOapUid());
                    }

                    if (GlobalVariable.getInstance().getCurrentUser() == null) {
                        Log.e(TAG, "get user data is empty");
                        LoginCallbackListener.onLoginFailProcess(405);
                        result = false;
                    } else {
                        LoginManager.getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());

                        // friend_updatetime is saved as -1 before friends are loaded, so
                        // loginByUap sees an interrupted load on the next login and retries it.
                        // The value becomes 0 only after onlyInitFriendGroup has run.
                        GlobalVariable.getInstance().getCurrentUser().setIsgetall(0);
                        GlobalVariable.getInstance().getCurrentUser().setFriend_updatetime(-1);
                        DaoFactory.getInstance().getUserInfoDAO()
                                .insertUserInfo(GlobalVariable.getInstance().getCurrentUser());
                        // When a stop is requested at this point, the -1 marker stays in the table
                        // and the method returns false.
                        if ((!getloginStopFlag()) || (logintype == 2)) {
                            if (logintype == 2) {
                                    GlobalVariable.getInstance().clear();
                            }
                            GlobalVariable.getInstance().onlyInitFriendGroup(true);
                            GlobalVariable.getInstance().getCurrentUser().setFriend_updatetime(0);
                            DaoFactory.getInstance().getUserInfoDAO()
                                    .updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
                            LoginCallbackListener.onLoginSuccessProcess(sExtInfo);
                            GlobalVariable.getInstance().initFriendValue(true);
                        } else {
                            result = false;
                        }
                    }
                } catch (HttpException e) {
                    Log.e(TAG, "get user data HttpException");
                    LoginCallbackListener.onLoginFailProcess(e.getStatusCode());
                    result = false;
                    e.printStackTrace();
                }

            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Applies the dealNoAckMsg failure steps to each queued outgoing message and then empties the
     * queue. An exception stops the loop before the clear and is only printed.
     */
    @Override
    public void loginFailDealMsglist() {
        try {
            for (ImsMessage msg : ChatGlobalVariable.getInstance().getOmsMsgList()) {
                String value = msg.getGenerateId();
                LastMessageCache.getInstance().setFailLastMessageCache(value);
                ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordBySeq(value);
                ChatDaoFactory.getInstance().getChatGroupRecordDao().updateChatGroupRecordBySeq(value);
                ChatGlobalVariable.getInstance().getNoAckMsgList().add(value);
                SendBroadcastMsg.getInstance().sendNotifySendMsgFail();
            }
            ChatGlobalVariable.getInstance().getOmsMsgList().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
