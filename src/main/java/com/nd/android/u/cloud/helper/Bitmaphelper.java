package com.nd.android.u.cloud.helper;

/**
 * 聊天模块的 Bitmaphelper（resizeBitmap 等），图片缓存按这个名字引用
 */
public class Bitmaphelper extends com.nd.android.u.chat.image.Bitmaphelper {
}
