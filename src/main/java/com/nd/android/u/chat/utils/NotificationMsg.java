/*
 * Turns the message returned by MessageQueue into status-bar alerts. There are three kinds: a main
 * notification, a vibrate-only alert and an LED alert, posted under ids R.string.app_name, +1 and
 * +2 so each can be cancelled on its own. notifyMsg picks a title, icon and broadcast action from
 * the message's type and group fields. When the message belongs to the chat on screen it only
 * vibrates. Otherwise it calls showSmsNotify, which fills the shared myNoti, posts it and may
 * light the LED, and then offers popupWindow.
 */
package com.nd.android.u.chat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatFunctionParam;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.PopMessageActivity;
import com.nd.android.u.data.IMSGlobalVariable;

public class NotificationMsg {
	/**
	 * Created when the class loads, and the constructor calls getSystemService on
	 * ChatConfiguration.mContext, so that context must be set before this class is first touched;
	 * otherwise class initialization fails.
	 */
	private static NotificationMsg instance = new NotificationMsg();
	/**
	 * The three Notification objects are reused for every post, so fields OR-ed into their
	 * defaults and flags persist into later alerts.
	 */
	private Notification myNoti = new Notification();
	private Notification myNotivibrate = new Notification();
	private Notification myNotiLight = new Notification();
	private NotificationManager myNotiManager = null;
	private PendingIntent appIntent;
	/**
	 * Starts at 0 and is updated only when showSmsNotify clears the old alerts, not on every post.
	 */
	private long lastNotiTime;

	/**
	 * Shared by showSmsNotify and reduceNotifyCount: notifyMsg sets its action before each post,
	 * and reduceNotifyCount reuses whatever action was set last.
	 */
	private Intent notifyIntent = new Intent();

	private NotificationMsg() {
		myNotiManager = (NotificationManager) ChatConfiguration.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationMsg getInstance() {
		if (null != instance) {
			return instance;
		} else {
			instance = new NotificationMsg();
			return instance;
		}
	}

	/**
	 * 收到的消息里如果是正在聊天的会话震动一下
	 */
	public void notifyChattingVibrate() {
		if (ChatFunctionParam.isVibratePrompt) {
			try {
				appIntent = PendingIntent.getActivity(ChatConfiguration.mContext, 0,
						null, 0);
				myNotivibrate.defaults |= Notification.DEFAULT_VIBRATE;
				// Posted under id app_name + 1, apart from the main alert (app_name) and the light
				// (app_name + 2); only cancelNotify's cancelAll removes it.
				myNotiManager.notify(R.string.app_name + 1, myNotivibrate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Light提示
	 */
	private void notifyLight() {
		if (ChatFunctionParam.isShowLightNotification) {
			Log.d("debug", "notifyLight");
			// Posted under id app_name + 2, the same id cancelLigthNotify removes, so the light
			// can go without touching the main alert.
			myNotiLight.defaults |= Notification.DEFAULT_LIGHTS;
			myNotiLight.flags |= Notification.FLAG_SHOW_LIGHTS;
			myNotiLight.ledARGB = 0xff0000ff;
			myNotiLight.ledOnMS = 300; // 闪光时间，毫秒
			myNotiLight.ledOffMS = 6000; // 闪光间隔，毫秒
			myNotiManager.notify(R.string.app_name + 2, myNotiLight);
			// new Handler() binds to the calling thread's Looper and throws on a thread without
			// one; the catch logs that and the light then stays until cancelled elsewhere.
			// Otherwise the light is removed 6000 ms after posting.
			try {
				// 删除light
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						cancelLigthNotify();

					}
				}, 6000);
			} catch (Exception e) {
				Log.d("debug", e.getMessage());
			}
		}
	}

	/**
	 * 
	 * 得到通知消息里的消息
	 * */
	public void notifyMsg() {

		// When ObtainDetailProxy reports a background message, nothing is shown at all, not even
		// the pop-up window.
		if (ObtainDetailProxy.getInstance().getBackgroundMsg()) {
			return;
		} else {
			String notiTitle = "";
			// With no context or with new-message notifications turned off, the status-bar alert
			// is skipped but the pop-up window may still open.
			if (null == ChatConfiguration.mContext
					|| !ChatFunctionParam.isNewMsgNotification) {
				popupWindow();
				return;
			}
			Context context = ChatConfiguration.mContext;
			// The count feeds the notify_remain line. For example, 3 queued messages give that
			// string formatted with 3. A null message stops here with no alert.
			int msgSize = MessageQueue.getInstance().getMessageCount();
			ImsMessage msg = MessageQueue.getInstance().getMessage();
			if (msg == null)
				return;

			int iconPicId = R.drawable.uu_6;

			// Type 100 and broadcast-group messages post at once and return, so they never reach
			// the open-chat vibrate check or the pop-up window.
			if (msg.getType() == 100) {
				notiTitle = context.getString(R.string.notify_apk);
				iconPicId = R.drawable.uu_6;
				notifyIntent.setAction(Configuration.APPACTION);
				showSmsNotify(iconPicId, notiTitle, msgSize, msg.getText());
				return;
			} else if (msg.getGroupType() == ChatGroup.getUntidGroupType()) {
				// 广播消息
				notiTitle = context.getString(R.string.notify_broadcast);
				iconPicId = R.drawable.uu_6;
				notifyIntent.setAction(Configuration.HEADLINEACTION);
				showSmsNotify(iconPicId, notiTitle, msgSize, msg.getText());
				return;
			} else {
				// The title is the user's own label, the sender's name for one-to-one chats, or
				// the group, discussion or department group name looked up by gid; any other group
				// type leaves the title empty.
				if (msg.getFromUid() == ChatConfiguration.mUid) { // 自身
					notiTitle = context.getString(R.string.notify_me);
				} else if (msg.getIsGroupMsg() == 0) { // 单聊
					String name = ObtainDetailProxy.getInstance().getUserName(
							msg.getFromUid());
					notiTitle = context.getString(R.string.notify_other, name);
				} else {
					if (msg.getGroupType() == ChatGroup.getNormalGroupType()) {
						String gropuName = ObtainDetailProxy.getInstance()
								.getGroupNameByGid(msg.getGid());
						notiTitle = context.getString(R.string.notify_group,
								gropuName);
					} else if (msg.getGroupType() == ChatGroup
							.getDiscussionGroupType()) { // 讨论组
						String gropuName = ObtainDetailProxy.getInstance()
								.getGroupNameByGid(msg.getGid());
						notiTitle = context.getString(
								R.string.notify_discussion, gropuName);

					} else if (msg.getGroupType() == ChatGroup
							.getDepartGroupType()) { // 部门组
						String gropuName = ObtainDetailProxy.getInstance()
								.getDepartGroupNameByGid(msg.getGid());
						notiTitle = context.getString(R.string.notify_group,
								gropuName);
					}
				}
			}
			// Group messages of group message type 0, 20480 or 20481 may only vibrate when they
			// belong to the open chat; every other group message type becomes a system notice with
			// its own icon and title.
			if (msg.getIsGroupMsg() == 1) {
				// 群聊消息
				switch (msg.getGroupMsgType()) {
				case 0:
				case 20480:
				case 20481:
					// The match depends on the open contact's kind. Group and discussion contacts
					// compare gid alone. Department contacts also need a department-group message.
					// Class contacts compare class id and class type of a department-group
					// message.
					if (ChatConfiguration.mCurrentChatContact != null) {
						switch (ChatConfiguration.mCurrentChatContact.getType()) {
						case Contact.GROUPTYPE:
						case Contact.DISCUSSIONTYPE:
							// 判断为群聊
							if (msg.getGid() == ChatConfiguration.mCurrentChatContact
									.getGid()) {
								notifyChattingVibrate();
								return;
							}
							break;
						case Contact.DEPARTGROUPTYPE:
							// 判断为部门组
							if (msg.getGroupType() == ChatGroup
									.getDepartGroupType()) {
								if (msg.getGid() == ChatConfiguration.mCurrentChatContact
										.getGid()) {
									notifyChattingVibrate();
									return;
								}
							}
							break;
						case Contact.CLASSGROUPTYPE:
							// 判断为班级组
							if (msg.getGroupType() == ChatGroup
									.getDepartGroupType()) {// 班级消息
								if (msg.getClassid() == ChatConfiguration.mCurrentChatContact
										.getClassid()
										&& msg.getClassType() == ChatConfiguration.mCurrentChatContact
												.getClassType()) {
									notifyChattingVibrate();
									return;
								}
							}
							break;
						default:
							break;
						}
					}
					notifyIntent.setAction(Configuration.MSGACTION);
					iconPicId = R.drawable.uu_6;
					break;
				default:
					// 其他类型按系统消息处理
					notifyIntent.setAction(Configuration.SYSACTION);
					iconPicId = R.drawable.message_normal;
					notiTitle = context.getString(R.string.notify_system);
					break;
				}
			} else {
				// One-to-one messages of these types vibrate and return when their friend id
				// equals the open contact's fid; any other type becomes a system notice.
				if (msg.getType() == 0
						|| msg.getType() == 100
						|| msg.getType() == 564
						|| msg.getType() == 20480
						|| msg.getType() == 20481) {
					if (null != ChatConfiguration.mCurrentChatContact
							&& msg.getFriendId() == ChatConfiguration.mCurrentChatContact
									.getFid()) {
						notifyChattingVibrate();
						return;
					}
					notifyIntent.setAction(Configuration.MSGACTION);
					iconPicId = R.drawable.uu_6;
				} else {
					notifyIntent.setAction(Configuration.SYSACTION);
					iconPicId = R.drawable.message_normal;
					notiTitle = IMSGlobalVariable.getInstance().getmContext()
							.getResources().getString(R.string.notify_system);
				}
			}
			// Uses the describe text, while the early-return branches use the raw text.
			showSmsNotify(iconPicId, notiTitle, msgSize, msg.getDescribeText());
			popupWindow();
		}
	}

	/**
	 * Posts the main alert under id app_name, replacing any earlier one, then calls notifyLight.
	 * The ticker is titleName, the title line is notify_remain with msgSize, and the body is
	 * notiText.
	 */
	private void showSmsNotify(int iconPicId, String titleName, int msgSize,
			String notiText) {
		// 如果当前时间和消息到来的最后一次时间超过2秒就删除未读消息条数
		if (CommUtil.getSecondsTween(System.currentTimeMillis(), lastNotiTime) > 2) {
			cancelMsgNotify();
			cancelLigthNotify();
			this.lastNotiTime = System.currentTimeMillis();
		}
		// The tap target is a broadcast to the class from IMSConfiguration.getCLS(), carrying the
		// action chosen in notifyMsg.
		notifyIntent.setClass(ChatConfiguration.mContext,
				IMSConfiguration.getCLS());
		appIntent = PendingIntent.getBroadcast(ChatConfiguration.mContext, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		setNotifyParameter(iconPicId, titleName, msgSize);

		// The sound is set again on every post, so a change of setting takes effect with the next
		// message.
		if (ChatFunctionParam.isSilent) {
			myNoti.sound = Uri.parse("android.resource://"
					+ ChatConfiguration.mContext.getPackageName() + "/"
					+ R.raw.breeding);
		} else {
			myNoti.sound = null;
		}

		// defaults persists on myNoti, so vibration is switched on or off each time to follow the
		// current setting.
		if (ChatFunctionParam.isVibratePrompt) {
			myNoti.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			myNoti.defaults &= 0xfffd;
		}

		String info = ChatConfiguration.mContext.getString(R.string.notify_remain, msgSize);
		myNoti.setLatestEventInfo(ChatConfiguration.mContext, info, notiText,
				appIntent);
		myNotiManager.notify(R.string.app_name, myNoti);
		notifyLight();
	}

	/**
	 * Opens PopMessageActivity only when push windows are enabled, this app or the camera is not
	 * in front, the queued message is of type 0, 20480 or 20481, and no call is ringing or active;
	 * other types fall through and nothing opens.
	 */
	protected void popupWindow() {
		if (ChatFunctionParam.isPushMsgWindows
				&& !PackUtils
						.isTopActivity(ChatConfiguration.mContext)) {
			ImsMessage msg = MessageQueue.getInstance().getMessage();
			if (msg == null)
				return;
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. SINGLE_TOP
			// with CLEAR_TOP reuses an existing pop-up instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch (msg.getType()) {
			case 0:
			case 20480:
			case 20481: {
				if (isIdle()) {
					intent.setClass(ChatConfiguration.mContext,
							PopMessageActivity.class);
					ChatConfiguration.mContext.startActivity(intent);
				} else
					Log.d("debug", "phone is not idle");
				return;
			}
			default:
			}
		}
	}

	/** 判断手机是否处于空闲状态 */
	private boolean isIdle() {
		TelephonyManager tm = (TelephonyManager) ChatConfiguration.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		return state == TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * FLAG_AUTO_CANCEL stays on myNoti afterwards, so reduceNotifyCount's repost, which skips this
	 * method, keeps it too.
	 */
	private void setNotifyParameter(int iconPicId, String titleName, int msgSize) {
		myNoti.icon = iconPicId;
		myNoti.tickerText = titleName;
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
		myNoti.when = System.currentTimeMillis();

	}

	/**
	 * Removes every notification this app posted, including the vibrate alert at app_name + 1 that
	 * the single cancels never touch.
	 */
	public void cancelNotify() {
		if (myNotiManager == null)
			return;
		try {
			myNotiManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelMsgNotify() {
		if (myNotiManager == null)
			return;

		try {
			myNotiManager.cancel(R.string.app_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelLigthNotify() {
		if (myNotiManager == null)
			return;
		try {
			myNotiManager.cancel(R.string.app_name + 2);
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the main and light alerts; the vibrate alert stays.
	 */
	public void callbackSetNotiType() {
		cancelMsgNotify();
		cancelLigthNotify();
	}

	/**
	 * Rebuilds the main alert after messages leave the queue. Both alerts are cleared, and if any
	 * messages remain the alert is reposted. For example, 2 left puts notify_remain with 2 in
	 * ticker and title, with the queued message's text. Icon, sound and action are whatever the
	 * last showSmsNotify left, and no light is posted.
	 */
	public void reduceNotifyCount() {
		cancelLigthNotify();
		cancelMsgNotify();
		int msgSize = MessageQueue.getInstance().getMessageCount();
		if (msgSize == 0)
			return;
		notifyIntent.setClass(ChatConfiguration.mContext,
				IMSConfiguration.getCLS());
		appIntent = PendingIntent.getBroadcast(ChatConfiguration.mContext, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String notiMsg = MessageQueue.getInstance().getMessage().getText();
		String info = ChatConfiguration.mContext.getString(
				R.string.notify_remain, msgSize);
		myNoti.tickerText = info;
		myNoti.setLatestEventInfo(ChatConfiguration.mContext, info, notiMsg,
				appIntent);
		myNotiManager.notify(R.string.app_name, myNoti);
	}

}
