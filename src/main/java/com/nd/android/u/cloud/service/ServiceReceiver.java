/*
 * Dispatches broadcasts by action. The keep-alive action sends a heartbeat. The system action is
 * handed to PackUtils.jumpActivity. The chat, app-message and headline actions open their screens
 * with FLAG_ACTIVITY_NEW_TASK, because the receiver's context is not an activity. Any other action
 * is forwarded to ReceiveMessageService together with its extras. A null intent is ignored.
 */
package com.nd.android.u.cloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.PackUtils;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.activity.AppMessageListActivity;
import com.nd.android.u.cloud.activity.HeadLineMsgListActivity;
import com.nd.android.u.helper.utils.IMSUtils;

/**
 * 
 * 消息后台服务的接收器
 *
 */
public class ServiceReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			if(Configuration.ACTION_KEEPALIVE.equals(intent.getAction())){  
				//发送心跳包
				IMSUtils.sendIMSheart();
			}else if(Configuration.SYSACTION.equals(intent.getAction())){
				PackUtils.jumpActivity(context, context.getPackageName());
			}else if(Configuration.MSGACTION.equals(intent.getAction())){
				// Reuses the incoming intent, so its extras reach ChatActivity unchanged.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
			}else if(Configuration.APPACTION.equals(intent.getAction())){
				// Opens the app message list only when the queued message has a nonzero appid and
				// a nonempty code; otherwise the broadcast has no effect.
				ImsMessage msg = MessageQueue.getInstance().getMessage();
				if(msg.getAppid()!=0&&!TextHelper.isEmpty(msg.getCode())){
					intent.putExtra("appid", msg.getAppid());
					intent.putExtra("code",msg.getCode());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, AppMessageListActivity.class);
					context.startActivity(intent);
				}
			}else if(Configuration.HEADLINEACTION.equals(intent.getAction())){
				intent.setClass(context, HeadLineMsgListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else{
				// Unrecognised actions go to the service with the same action string, and the
				// extras are copied only when present.
				Intent iStartor = new Intent(context, ReceiveMessageService.class);
				iStartor.setAction(intent.getAction());
				if(intent.getExtras() != null){
					iStartor.putExtras(intent.getExtras());
				}
				context.startService(iStartor);
			}
		}
	}
}
