package com.nd.android.u.cloud.helper.utils;

/**
 * The chat module's TextHelper (isEmpty, getFliteStr, ...) under the name the cloud screens import.
 */
public class TextHelper extends com.nd.android.u.chat.utils.TextHelper {
}
