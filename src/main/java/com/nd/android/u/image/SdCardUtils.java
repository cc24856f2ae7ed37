package com.nd.android.u.image;

/**
 * The chat module's SdCardUtils (getSdCardPath, isSdCardExist) under the name the image managers use.
 */
public class SdCardUtils extends com.nd.android.u.chat.utils.SdCardUtils {
}
