/*
 * Forwards system-message and service events from the chat module to two handlers that the host
 * app registers, held in a singleton created on first use. Each forwarding call does nothing while
 * its handler is unregistered. The one exception is isPromptAppMessage, which then answers true.
 */
package com.nd.android.u.chat.data.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.nd.android.u.chat.data.proxy.inter.ServiceHandlerInterface;
import com.nd.android.u.chat.data.proxy.inter.SystemMsgHandlerInterface;

/**主动消息处理代理*/
public class MessageHandlerProxy {
	/**
	 * Set by registSystemMessageHandler, and a later registration replaces the earlier one.
	 */
	private SystemMsgHandlerInterface mSystemMessageHandler; // 系统级消息处理       		    
	private ServiceHandlerInterface myservicehandler;
	
	private static MessageHandlerProxy instance;
	private MessageHandlerProxy(){};
	
	public static MessageHandlerProxy getInstance()
	{
		// Created on the first call rather than when the class loads.
		if ( instance == null )
		{
			instance = new MessageHandlerProxy();
		}
		return instance;
	}
	public SystemMsgHandlerInterface getSystemMessageHandler() {
		return mSystemMessageHandler;
	}
	/**
    注册系统消息处理接口
	**/
    public void registSystemMessageHandler(SystemMsgHandlerInterface systemMsgHandler)
    {
		mSystemMessageHandler = systemMsgHandler;
    }

	/**对方好友备注的提示*/
	public void alertUserComment(Context context, long fid, String strNew, Handler handler)
	{
		if ( mSystemMessageHandler != null )
		{
			mSystemMessageHandler.alertFriendComment(context, fid, strNew, handler);
		}
	}
	
	//注册消息服务的处理
	public void registServiceHandlerInterface(ServiceHandlerInterface serviceHandlerInterface)
	{
		myservicehandler = serviceHandlerInterface;
	}
	
	//重启服务
	public void restartService(Context context)
	{
		// Service calls are skipped silently until registServiceHandlerInterface has run, so a
		// restart requested before that has no effect.
		if (myservicehandler != null) {
			myservicehandler.restartService(context);
		}
	}
	
	//保存实例
	public void savedInstance(Bundle outState)
	{
		if (myservicehandler != null) {
			myservicehandler.savedInstance(outState);
		}
	}
	
	//恢复实例
	public void restoreInstance(Bundle savedInstanceState)
	{
		if (myservicehandler != null) {
			myservicehandler.restoreInstance(savedInstanceState);
		}
	}
	
	//身份过期
	public void dialogIdentityExpired(Activity context)	{
		if (myservicehandler != null) {
			myservicehandler.dialogIdentityExpired(context);
		}
	}
	
	//强制离线
	public void dialogForceOffline(Activity context) {
		if (myservicehandler != null) {
			myservicehandler.dialogForceOffline(context);
		}
	}
	
	/**应用消息提示开关*/
	public boolean isPromptAppMessage(int appid, String code) {
		// With a handler registered, its answer for the app id and code decides whether to prompt.
		// Without one, every app message is prompted.
		if ( mSystemMessageHandler != null )
		{
			return mSystemMessageHandler.isPromptAppMessage(appid,code);
		}else
		{
			return true;//默认适用提示
		}
	}
}
