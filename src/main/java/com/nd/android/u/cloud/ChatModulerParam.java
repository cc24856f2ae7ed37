/*
 * Pushes app-level state into the chat module's static configuration. initParam sets up
 * ChatConfiguration and then, on a background thread, registers the concrete handlers and
 * listeners with the chat proxies. The other three methods copy values from GlobalVariable into
 * ChatConfiguration and ChatFunctionParam, so they only have an effect once GlobalVariable holds
 * the user, system or common configuration.
 */
package com.nd.android.u.cloud;

import android.content.Context;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatFunctionParam;
import com.nd.android.u.chat.data.proxy.MenuProxy;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.data.proxy.OnClickListenerProxy;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.impl.ChatActivityRightBtnOnClickListenerImpl;
import com.nd.android.u.chat.impl.FaceImgOnClickListenerImpl;
import com.nd.android.u.chat.impl.HttpAuthExceptionHandlerImpl;
import com.nd.android.u.chat.impl.ObtainDetailInfoImpl;
import com.nd.android.u.chat.impl.ObtainMenuResImpl;
import com.nd.android.u.chat.impl.RecentContactRightBtnOnClickListenerImpl;
import com.nd.android.u.chat.impl.ServiceHandleImpl;
import com.nd.android.u.chat.impl.SystemMessageHandleImpl;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpExceptionHandlerProxy;
import com.nd.android.u.image.HeaderBitmapCallbackImpl;

public class ChatModulerParam {
    /**
     * 初始化ChatConfiguration，并在这里为UI聊天模块添加所需参数
     * */
    public static void initParam(Context context) {
        // Runs on the caller's thread, so ChatConfiguration is set up before initParam returns and
        // before any registration below happens.
        ChatConfiguration.init(context);
        // Nothing waits for this thread, so the registrations finish at some point after initParam
        // returns; code that calls these proxies right after startup may run before its handler is
        // set.
        new Thread() {
            @Override
            public void run() {
                ObtainDetailProxy.getInstance().registerObtianDetailInterface(new ObtainDetailInfoImpl());
                MessageHandlerProxy.getInstance().registSystemMessageHandler(new SystemMessageHandleImpl());
                MessageHandlerProxy.getInstance().registServiceHandlerInterface(new ServiceHandleImpl());
                OnClickListenerProxy.getInstance().setChatActivityRightBtnOnClickListener(
                        new ChatActivityRightBtnOnClickListenerImpl());
                OnClickListenerProxy.getInstance().setRecentContactRightBtnOnClickListenerInterface(
                        new RecentContactRightBtnOnClickListenerImpl());
                OnClickListenerProxy.getInstance().setFaceOnClickListener(
                        new FaceImgOnClickListenerImpl());
                // Set as a static field on the loader rather than through a proxy singleton like
                // the other registrations.
                SimpleChatHeadImageLoader.mHeaderBitampCallback = new HeaderBitmapCallbackImpl();
                MenuProxy.getInstance().setObtainmenuResInterface(new ObtainMenuResImpl());
                HttpExceptionHandlerProxy.getInstance()
                        .setmHttpAuthExceptionHandlerInter(new HttpAuthExceptionHandlerImpl());
            }
            
        }.start();
    }

    /**
     * 初始化chat用户信息，特别是uid
     * */
    public static void initCurrentUserInfo() {
        // When no user is logged in, the previous uid, name and unit id in ChatConfiguration are
        // left as they were.
        if (GlobalVariable.getInstance().getCurrentUser() != null) {
            ChatConfiguration.mUid = GlobalVariable.getInstance().getCurrentUser().getUid();
            ChatConfiguration.mUserName = GlobalVariable.getInstance().getCurrentUser().getUsername();
            // Appending "" turns the unit id into a String, e.g. a unit id of 42 is stored as
            // "42".
            ChatConfiguration.mUnitid = GlobalVariable.getInstance().getCurrentUser().getUnitid() + "";
        }
        // Checked separately from the user, so session and UAP ids can still be updated when there
        // is no current user, and the reverse.
        if (GlobalVariable.getInstance().getSysconfiguration() != null) {
            ChatConfiguration.mUapSid = GlobalVariable.getInstance().getSysconfiguration().getSessionId() + "";
            ChatConfiguration.mUapUid = GlobalVariable.getInstance().getSysconfiguration().getUapUid() + "";
        }
    }
    
    /**
     * Refreshes only the session id, the same as the session part of initCurrentUserInfo, leaving
     * uid, name and unit id untouched.
     */
    public static void initUapSid() {
        if (GlobalVariable.getInstance().getSysconfiguration() != null) {
            ChatConfiguration.mUapSid = GlobalVariable.getInstance().getSysconfiguration().getSessionId() + "";
        }
    }
    
    /**
     * 用来初始化此处定义的参数，这些参数由公共设置决定
     * */
    public static void initChatFuntionParam() {
        // Without a common configuration, ChatFunctionParam keeps whatever values it already had.
        if (GlobalVariable.getInstance().getCommonconfig() != null) {
            // Each flag is true only when its setting equals 1 and false for any other value; the
            // arguments are passed in this order: popup reminder, new-message notification,
            // silent, touch vibrate, landscape mode.
            ChatFunctionParam.setParam(
                    GlobalVariable.getInstance().getCommonconfig().getPopup_reminder() == 1,
                    GlobalVariable.getInstance().getCommonconfig().getNewmsg_notification() == 1,
                    GlobalVariable.getInstance().getCommonconfig().getSilent() == 1,
                    GlobalVariable.getInstance().getCommonconfig().getTouchVibrate() == 1,
                    GlobalVariable.getInstance().getCommonconfig().getLandscape_mode() == 1);
            // Inverted compared with the flags above: a light reminder value of 0 turns the light
            // notification on, and 1 or any other value turns it off.
            ChatFunctionParam.isShowLightNotification = GlobalVariable.getInstance().getCommonconfig()
                    .getLightReminder() == 0;
        }
    }
}
