package com.nd.android.u.image;

/**
 * 图片缓存用的SD卡工具，同聊天模块的SdCardUtils
 */
public class SdCardUtils extends com.nd.android.u.chat.utils.SdCardUtils {
}
