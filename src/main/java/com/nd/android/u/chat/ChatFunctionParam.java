/*
 * Global chat feature switches held in static fields, so every reader sees the same values; the
 * defaults below apply until setParam overwrites them.
 */
package com.nd.android.u.chat;

/**
 * 聊天功能
 */

public class ChatFunctionParam {
    //是否弹出消息窗口
    public static boolean isPushMsgWindows=true;

    //是否允许接收新消息通知
    public static boolean isNewMsgNotification=true;

    //是否全天处于免打扰模式
    public static boolean isSilent=true;

    //是否启用振动提示
    public static boolean isVibratePrompt=true;;

    //是否仅在全屏模式横屏模式使用
    public static boolean isLandscapeMode=true;

    //是否隐藏最近联系人界面的标题栏
    public static boolean isHideRecentContactActivityHeader=false;
    
    //是否允许接收群消息（默认为 true 接收）
    public static boolean isReceivegroupmsg=true;
    
    //是否有打开摄像头功能
    public static boolean isOpenCamera=false;
    
    //是否显示手机待机灯闪烁提示
    public static boolean isShowLightNotification=true;
    
    /**
     * Sets only the first five switches; group-message, camera, light-notification and
     * header-hiding switches keep their current values.
     */
    public static void setParam (boolean _isPushMsg, boolean _isNewMsgNotification,
            boolean _isSilent, boolean _isVibratePrompt,
            boolean _isLandscapeMode)
    {
        isPushMsgWindows=_isPushMsg;
        isNewMsgNotification=_isNewMsgNotification;
        isSilent=_isSilent;
        isVibratePrompt=_isVibratePrompt;
        isLandscapeMode=_isLandscapeMode;
    }
}
