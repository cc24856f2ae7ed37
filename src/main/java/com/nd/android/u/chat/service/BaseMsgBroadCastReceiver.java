/*
 * Receives broadcasts and dispatches on the integer "cmd" extra to the matching ReceiveCallback
 * method. Handlers that take a Bundle are given the intent's extras. Command 2000 is handled here
 * instead, by showing the "msgData" string as a toast. An absent "cmd" reads as 0, which matches
 * no case, and unknown codes are ignored too. SendBroadcastMsg in this document sends intents
 * carrying these codes and extras.
 */
package com.nd.android.u.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.utils.ToastUtils;

public class BaseMsgBroadCastReceiver extends BroadcastReceiver {
	/**
	 * Used only for the cmd 2000 toast. It is the constructor's context, not the one passed to
	 * onReceive.
	 */
	private Context mContext;
	/**
	 * May be null. Every callback dispatch checks it, so a null callback silently drops those
	 * commands.
	 */
	private ReceiveCallback mCallBack;
	/**
	 * Replaced on every onReceive and holds the extras of the latest broadcast only.
	 */
	private Bundle bundle;

	public BaseMsgBroadCastReceiver(ReceiveCallback callBack,Context context) {
		mContext = context;
		mCallBack= callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		bundle = intent.getExtras();
		// The default 0 matches no case, so an intent without "cmd" does nothing.
		int receiveCmd = intent.getIntExtra("cmd", 0);
		
		switch (receiveCmd) {
		case 31:
			if(mCallBack != null) {
				mCallBack.handler_CMD_31();
			}
			break;
		case 51:
			if(mCallBack != null) {
				mCallBack.handler_CMD_51();
			}
			break;
		case 119:
			if(mCallBack != null) {
				mCallBack.handler_CMD_119();
			}
			break;
		case 85674:
			if(mCallBack != null) {
				mCallBack.handler_CMD_85674();
			}
			break;
		case 65063:
			if(mCallBack != null) {
				mCallBack.handler_CMD_65063();
			}
			break;
		case 10005:
			if(mCallBack != null) {
				// The bundle for 10005 and 10003 carries the "str" string put by
				// sendNotifygroupAddMember and sendGroupInfoChange.
				mCallBack.handler_CMD_GroupAddMember(bundle);
			}
			break;
		case 10003:
			if(mCallBack != null) {
				mCallBack.handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(bundle);
			}
			break;
		case 9:
			if(mCallBack != null) {
				mCallBack.handler_CMD_9();
			}
			break;
		case 404:
			if(mCallBack != null) {
				mCallBack.handler_CMD_404();
			}
			break;
		// The toast is shown only if "msgData" is present and does not depend on the callback
		// being set.
		case 2000: {
			if (bundle.containsKey("msgData")) {
				String msg = bundle.getString("msgData");
				ToastUtils.display(mContext, msg);
			}
			break;
		}
		case 405:
			if(mCallBack != null) {
				mCallBack.handler_CMD_405();
			}
			break;
		case 16:
			if(mCallBack != null) {
				mCallBack.handler_CMD_16();
			}
			break;
		case 65060:
			if(mCallBack != null) {
				// The bundle for 65060 carries the int "code" written by sendGroupJoin.
				mCallBack.handler_CMD_65060(bundle);
			}
			break;
		case 402:
			if(mCallBack != null) {
				mCallBack.handler_CMD_402(bundle);
			}
			break;
		case 3011:
			if(mCallBack != null) {
				mCallBack.handler_CMD_Suggest();
			}
			break;
		case 506:
			if(mCallBack != null) {
				mCallBack.handler_CMD_506();
			}
			break;
		case 12200:
			if(mCallBack != null) {
				mCallBack.handler_CMD_SHOWLEFT();
			}
			break;
		case 12201:
			if(mCallBack != null) {
				mCallBack.handler_CMD_SHOWRIGHT();
			}
			break;	
		case 505:
			if(mCallBack != null) {
				mCallBack.handler_CMD_505();
			}
			break;
		case 12000:
			if(mCallBack != null) {
				mCallBack.handler_CMD_12000();
			}
			break;
		case 400:
			if(mCallBack != null) {
				// Codes 400, 399 and 120 all route to handler_CMD_16, the same as code 16.
				mCallBack.handler_CMD_16();
			}
			break;
		case 399:
			if(mCallBack != null) {
				mCallBack.handler_CMD_16();
			}
			break;
		case 53:
			if(mCallBack != null) {
				mCallBack.handler_CMD_53();
			}
			break;
		case 403:
			if(mCallBack != null) {
				mCallBack.handler_CMD_403();
			}
			break;	
		case 507:
			if(mCallBack != null) {
				mCallBack.handler_CMD_507();
			}
			break;
		case 89:
			if(mCallBack != null) {
				mCallBack.handler_CMD_89();
			}
			break;
		case 33:
			if(mCallBack != null) {
				mCallBack.handler_CMD_33();
			}
			break;
		case 120:
			if(mCallBack != null) {
				mCallBack.handler_CMD_16();
			}
			break;
		case 49156:
			if(mCallBack != null) {
				mCallBack.handler_CMD_49156(bundle);
			}
			break;
		case 5502:
			if(mCallBack != null) {
				mCallBack.handler_CMD_5502();
			}
			break;
		case 30011:
			if(mCallBack != null) {
				mCallBack.handler_CMD_30011();
			}
			break;
		case 11009:
			if(mCallBack != null) {
				// SendBroadcastMsg sends 11009 with a long "gid" from sendNotifyRemoveGroup, and
				// with "gid" removed from sendNotifyGroupMemberRefreshStatus. The bundle may
				// therefore lack the key.
				mCallBack.handler_CMD_RemoveGroup(bundle);
			}
			break;
		case 11011:
			if(mCallBack != null) {
				mCallBack.handler_CMD_GETAPPINFO();
			}
			break;
		case 36864:
			if(mCallBack != null) {
				mCallBack.handler_CMD_36864();
			}
			break;
		case 39: 
			if(mCallBack != null) {
				mCallBack.handler_CMD_39();
			}
			break;
		case 630: 
			if(mCallBack != null) {
				mCallBack.handler_CMD_630();
			}
			break;
		case 631:
			if(mCallBack != null) {
				mCallBack.handler_CMD_631();
			}
			break;
		case 635:
			if(mCallBack != null) {
				mCallBack.handler_CMD_635();
			}
			break;
		case 30010:
			if(mCallBack != null) {
				mCallBack.handler_CMD_30010();
			}
			break;
		}
	}
	
}
