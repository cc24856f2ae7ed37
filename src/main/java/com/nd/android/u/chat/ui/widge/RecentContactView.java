package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.event.FaceImgOnClickListeren;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.TimeUtils;

/**
 * 最近联系人列表项视图
 * 
 */
public class RecentContactView extends LinearLayout {

	private Context mContext;

	private LinearLayout userLayout; // 单聊布局
	private RelativeLayout faceLayout; // 单聊左侧头像布局
	private LinearLayout groupLayout; // 群聊布局
	private TextView userMsgCountText; // 单聊消息数
	private TextView lastMsgText; // 最后一条消息内容
	private TextView lastMsgTimeText; // 最后一条消息时间
	private TextView mNameText; // 用户显示名称
	private ImageView faceImg; // 用户头像

	private ImageView msgSendFailedImg; // 发送消息失败标记

	private FaceImgOnClickListeren faceOnClickListerer; // 点击头像监听
	
	/**
	 * Optional; when null, deleting a contact without detail is not signalled.
	 */
	private Handler handler = null;

	public RecentContactView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param handler
	 */
	public RecentContactView(Context context, Handler handler) {
		super(context);
		mContext = context;
		this.handler = handler;
		getView();
	}

	/**
	 * 视图初始化
	 */
	public void getView() {
		// Attaches the layout to this view, so the findViewById calls below find its children.
		LayoutInflater.from(mContext).inflate(R.layout.recent_item, this, true);
		userLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		mNameText = (TextView) findViewById(R.id.user_item_tx_name);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		msgSendFailedImg = (ImageView) findViewById(R.id.msg_send_failed_img);
		faceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);

		groupLayout = (LinearLayout) findViewById(R.id.group_item_layout);
		userMsgCountText = (TextView) findViewById(R.id.user_item_tx_msgcount);
		lastMsgText = (TextView) findViewById(R.id.user_item_tx_msg);
		lastMsgTimeText = (TextView) findViewById(R.id.user_item_tx_time);

		// One listener per view, retargeted on each bind so a reused row opens the current
		// contact.
		faceOnClickListerer = new FaceImgOnClickListeren(mContext);

		faceImg.setOnClickListener(faceOnClickListerer);
		faceLayout.setOnClickListener(faceOnClickListerer);
	}
	
	private Contact mContact;

	/**
	 * 初始化组件的值
	 * 
	 * @param contact
	 */
	public void initComponentValue(Contact contact, int position) {
		mContact = contact;
		faceOnClickListerer.setContact(mContact);
		// Types not listed here leave the previous bind's values in place; only the background
		// below changes.
		switch (contact.getType()) {
		case Contact.FRIENDTYPE:
			initComponentValue(contact.getFid());
			break;

		case Contact.GROUPTYPE:
		case Contact.DEPARTGROUPTYPE:
		case Contact.CLASSGROUPTYPE:
		case Contact.DISCUSSIONTYPE:
			initComponentValueByGroup(contact);
			break;
		case Contact.UNITGROUPTYPE:
			initComponentValueByUnitGroup(contact);
			break;
		case Contact.SYSTEMMSGTYPE:
			initComponentValueBySystem(contact);
			break;
		case Contact.APPTYPE:
			initComponentValueByAPP(contact);
			break;
		}

		if (contact.isDown) {
			// Both colours are set explicitly because rows may be reused for other contacts.
			setBackgroundColor(0xFFDFDFDF);
		} else {
			setBackgroundColor(0xFFFFFFFF);
		}
	}

	/**
	 * 初始化用户聊天的相关信息
	 * 
	 * @param fid
	 */
	private void initComponentValue(long fid) {
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		// 没有联系人详细时，删除该最近联系人并通知刷新
		if (!ObtainDetailProxy.getInstance().hasContactDetail(mContact)) {
			// The row is removed from storage and the handler gets message 0 so the list can
			// reload; this row's views are left as they were.
			ChatDaoFactory.getInstance().getRcentContactDao().deleteRcentContact(mContact);
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		} else {
			mNameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserComment(fid)));
			SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
			// 获取最后一条消息
			ImsMessage laseMessage = LastMessageCache.getInstance().getLastMessageByUser(fid);
			if (laseMessage != null) {
				// Only an extraflag of exactly 32768 shows the send-failed marker; any other value
				// hides it.
				if (laseMessage.getExtraflag() == 32768) {
					msgSendFailedImg.setVisibility(View.VISIBLE);
				} else {
					msgSendFailedImg.setVisibility(View.GONE);
				}
				lastMsgText.setText(laseMessage.getDescribeText());
				lastMsgTimeText.setText(TimeUtils.getLastTime(laseMessage.getMsgDate()));
			} else {
				lastMsgText.setText("");
				lastMsgTimeText.setText("");
			}
			int msgCount = MessageQueue.getInstance().getMessageCountByFid(fid, 0);
			// A count of 0 hides the badge; otherwise the decimal count is shown.
			if (msgCount == 0) {
				userMsgCountText.setVisibility(View.GONE);
			} else {
				userMsgCountText.setText(msgCount + "");
				userMsgCountText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化群聊信息
	 * 
	 * @param contact
	 */
	private void initComponentValueByGroup(Contact contact) {
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		mNameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupName(contact)));
		faceImg.setTag(null);
		faceImg.setImageResource(R.drawable.group_face);
		ImsMessage laseMessage = LastMessageCache.getInstance().getLastMessage(contact);
		if (laseMessage != null) {
			if (laseMessage.getExtraflag() == 32768) {
				msgSendFailedImg.setVisibility(View.VISIBLE);
			} else {
				msgSendFailedImg.setVisibility(View.GONE);
			}
			lastMsgText.setText(laseMessage.getDescribeText());
			lastMsgTimeText.setText(TimeUtils.getLastTime(laseMessage.getMsgDate()));
		} else {
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
		int msgCount = MessageQueue.getInstance().getMessageCountByContact(contact);
		if (msgCount == 0) {
			userMsgCountText.setVisibility(View.GONE);
		} else {
			userMsgCountText.setText(msgCount + "");
			userMsgCountText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化系统消息
	 */
	private void initComponentValueBySystem(Contact contact) {
		// 去掉消息发送失败的显示
		msgSendFailedImg.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		// 获取最后到消息
		ImsMessage laseMessage = LastMessageCache.getInstance().getLastMessage(contact);
		if (laseMessage != null) {
			lastMsgText.setText(laseMessage.getSystemMsgContent());
			lastMsgTimeText.setText(TimeUtils.getLastTime(laseMessage.getMsgDate()));
		} else {
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
		int msgCount = MessageQueue.getInstance().getMessageCountBySystem();
		if (msgCount == 0) {
			userMsgCountText.setVisibility(View.GONE);
		} else {
			userMsgCountText.setText(msgCount + "");
			userMsgCountText.setVisibility(View.VISIBLE);
		}
		mNameText.setText(R.string.notify_system);
		faceImg.setTag(null);
		faceImg.setImageResource(R.drawable.system_msg);
	}

	/**
	 * 
	 * 初始化基于APP的联系人的列表项
	 * 
	 * @param contact
	 */
	private void initComponentValueByAPP(Contact contact) {

		// 去掉消息发送失败的显示
		msgSendFailedImg.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		// 获取最后一条信息
		ImsMessage laseMessage = LastMessageCache.getInstance().getLastMessage(contact);
		if (laseMessage != null) {
			lastMsgText.setText(laseMessage.getText());
			lastMsgTimeText.setText(TimeUtils.getLastTime(laseMessage.getMsgDate()));
		} else {
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}

		// 得到消息数队列
		int appid = contact.getAppid();
		String code = contact.getCode();
		int msgCount = MessageQueue.getInstance().getMessageCountByApp(appid, code);
		if (msgCount == 0) {
			userMsgCountText.setVisibility(View.GONE);
		} else {
			userMsgCountText.setText(msgCount + "");
			userMsgCountText.setVisibility(View.VISIBLE);
		}

		String displayName = ObtainDetailProxy.getInstance().getAppName(appid, code);
		mNameText.setText(displayName);

		faceImg.setBackgroundResource(R.drawable.faceback_app_item);
		SimpleChatHeadImageLoader.displayByApp(faceImg, appid, code);
	}
	
	/**
	 * 初始化单位群聊信息
	 * 
	 * @param contact
	 */
	private void initComponentValueByUnitGroup(Contact contact) {
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		mNameText.setText(R.string.broadcase);
		faceImg.setTag(null);
		faceImg.setImageResource(R.drawable.system_msg);
		ImsMessage laseMessage = LastMessageCache.getInstance().getLastMessage(contact);
		if (laseMessage != null) {
			// Unit-group entries never show the send-failed marker.
			msgSendFailedImg.setVisibility(View.GONE);
			// Text is cut at a fixed marker string and only the part before its first occurrence
			// is shown; without the marker the full text is used.
			if (laseMessage.getText() != null && laseMessage.getText().indexOf(ImsMessage.SPLITTITLE) != -1) {
				lastMsgText.setText(laseMessage.getText().split(ImsMessage.SPLITTITLE, -1)[0]);
			} else {
				lastMsgText.setText(laseMessage.getText());
			}
			lastMsgTimeText.setText(TimeUtils.getLastTime(laseMessage.getMsgDate()));
		} else {
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
		int msgCount = MessageQueue.getInstance().getMessageCountByContact(contact);
		if (msgCount == 0) {
			userMsgCountText.setVisibility(View.GONE);
		} else {
			userMsgCountText.setText(msgCount + "");
			userMsgCountText.setVisibility(View.VISIBLE);
		}
	}
}
