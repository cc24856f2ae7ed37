package com.nd.android.u.ims.helper;

/**
 * MessageHandleSignal（线程等待与唤醒）在发送队列里的名字
 */
public class UserSignal extends MessageHandleSignal {
}
