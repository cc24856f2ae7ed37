/*
 * Renders one system-message row from an inflated layout: face image, name, time, content,
 * optional cause and unread marker. initMessageDetail picks what to fill by message kind. Personal
 * messages (isGroupMsg 0) switch on getType, and group messages switch on getGroupMsgType. The
 * face click listener is created once per view, and its fid is updated on each bind; group-level
 * rows set it to -1. Unrecognised group types hide the whole row, and each bind first resets the
 * row to visible.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.event.UserFaceImgOnClickListeren;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.TimeUtils;

/**
 * 系统消息项
 *
 */
public class SystemMessageView extends LinearLayout {

	@SuppressWarnings("unused")
	private static final String TAG = "SystemMessageView";

	private Context mContext;
	private ImageView faceImg; // 朋友头像
	private TextView nameText; // 朋友名称
	private ImageView readImg; // 未读标记
	private TextView timeText; // 消息日期

	private TextView contentText; // 消息内容
	private TextView causeText; // 拒绝原因

	private UserFaceImgOnClickListeren frienddetailonClick; // 点击可以转向朋友详细

	public SystemMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getView();
	}

	public SystemMessageView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	/**
	 * Both constructors call this. Inflating with attach true makes the layout's views children of
	 * this LinearLayout, so findViewById can locate them here.
	 */
	private void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.system_message_item, this, true);
		contentText = (TextView) findViewById(R.id.system_message_item_content);
		faceImg = (ImageView) findViewById(R.id.system_message_item_face);
		causeText = (TextView) findViewById(R.id.system_message_item_cause);
		nameText = (TextView) findViewById(R.id.system_message_item_username);
		timeText = (TextView) findViewById(R.id.system_message_item_tv);
		readImg = (ImageView) findViewById(R.id.system_message_item_img_unread);
		frienddetailonClick = new UserFaceImgOnClickListeren(mContext);
		faceImg.setOnClickListener(frienddetailonClick);
	}

	/**
	 * 初始化消息详细
	 * 
	 * @param message
	 */
	public void initMessageDetail(ImsMessage message) {
		// A previous bind may have set the row to GONE for an unknown group type, so visibility is
		// restored before filling it.
		this.setVisibility(View.VISIBLE);
		// With a null message, the previous contents and the unread marker stay as they were.
		if (message != null) {
			long fid = message.getFriendId();
			timeText.setText(TimeUtils.getLastTime(message.getMsgDate()));
			// 个人消息展示（请求好友、添加好友、和拒绝添加好友）
			if (message.isGroupMsg == 0) {
				switch (message.getType()) {
					case 65: // 请求加好友
						contentText.setText(R.string.request_to_add_you_as_a_friend);
						// This filtered text is replaced below when data is non-empty, and hidden
						// when data is empty.
						causeText.setText(TextHelper.getFliteStr(message.getData()));
						if (message.getData() == null || "".equals(message.getData())) {
							causeText.setVisibility(View.GONE);
						} else {
							causeText.setVisibility(View.VISIBLE);
							causeText.setText(mContext.getString(R.string.cause) + message.getData());
						}
						break;
					case 1: // 通过别人请求
						contentText.setText(R.string.pass_to_add_friend);
						if (message.getData() == null || "".equals(message.getData())) {
							causeText.setVisibility(View.GONE);
						} else {
							causeText.setVisibility(View.VISIBLE);
							causeText.setText(mContext.getString(R.string.cause) + message.getData());
						}
						break;

					case 3: // 拒绝别人的好友请求
						contentText.setText(R.string.rejected_to_add_friend);
						causeText.setText(TextHelper.getFliteStr(message.getData()));
						if (message.getData() == null || "".equals(message.getData())) {
							causeText.setVisibility(View.GONE);
						} else {
							causeText.setVisibility(View.VISIBLE);
							causeText.setText(mContext.getString(R.string.cause) + message.getData());
						}
						break;

					// For other personal types, content and cause keep their previous values,
					// while face, name and fid are still updated below.
					default:
						break;
				}
				// 显示逻辑
				SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
				nameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserComment(fid)));
				frienddetailonClick.setFid(fid);
			} else {
				// 处理群聊相关的消息 包括：邀请、申请、被踢系、被同意
				switch (message.getGroupMsgType()) {
					// These rows show the group's face and name looked up by gid, with no cause.
					// The fid of -1 is passed to the click listener.
					case 10001:
					case 10009:
						faceImg.setImageResource(R.drawable.group_face);
						nameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupNameByGid(message.getGid())));
						causeText.setVisibility(View.GONE);
						contentText.setText(TextHelper.getFliteStr(message.getData()));
						frienddetailonClick.setFid(-1);
						break;
					case 10003:
					case 10004:
					case 10005:
					case 10006:
					case 10007:
						contentText.setText(TextHelper.getFliteStr(message.getData()));
						SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
						nameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserComment(fid)));
						frienddetailonClick.setFid(fid);
						// For these types the cause comes from the approval string, not from the
						// message data.
						if (message.getApprovalStr() == null || "".equals(message.getApprovalStr())) {
							causeText.setVisibility(View.GONE);
						} else {
							causeText.setVisibility(View.VISIBLE);
							causeText.setText(mContext.getString(R.string.cause) + message.getApprovalStr());
						}
						break;
					case 10008:
						if (message.getApprovalType() == 1) {
							contentText.setText(TextHelper.getFliteStr(message.getData()));
						} else {
							contentText.setText(TextHelper.getFliteStr(message.getData()));
						}
						SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
						nameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserComment(fid)));
						frienddetailonClick.setFid(fid);
						causeText.setVisibility(View.GONE);
						break;
					default:
						// 未知的群消息类型不显示
						this.setVisibility(View.GONE);
						break;
				}
			}

			// The marker shows only when isRead is 0; any other value hides it.
			if (message.getIsRead() == 0) {
				readImg.setVisibility(View.VISIBLE);
			} else {
				readImg.setVisibility(View.GONE);
			}
		}
	}
}
