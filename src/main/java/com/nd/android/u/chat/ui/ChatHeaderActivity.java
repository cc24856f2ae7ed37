/*
 * Adds the chat screen's title bar and routes messages into the conversation. mContact decides the
 * title text and which queued messages belong here. changeShowMsg loads a page of stored history
 * at least as long as the pending queue, then drops those queue entries. showMsgByQueue and
 * handler_CMD_31 pass queued messages to messageHandler, which shows and dequeues only the ones
 * that match this conversation. ChatConfiguration.mCurrentChatContact holds mContact from
 * onStart/onResume until onPause clears it, and groupMessageHandler can switch to another group or
 * open the system message list.
 */
package com.nd.android.u.chat.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.data.proxy.OnClickListenerProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.PackUtils;

import java.util.List;

public abstract class ChatHeaderActivity extends ChatBaseActivity {
		
	
	protected TextView nameText;					//好友或群标题
	protected Button leftBtn;						//标题栏-返回按钮
	protected ImageView rightImg;					//标题栏-详情按钮/
	protected final String TAG = ChatHeaderActivity.class.getSimpleName();
	
	@Override
	protected void initEvent() {
		super.initEvent();
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches finish; returnMainFrameFlag only adds a PackUtils jump to this
				// package.
				if(returnMainFrameFlag){
					finish();
					PackUtils.jumpActivity(ChatHeaderActivity.this, getPackageName());
				}else{
					finish();
				}
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnClickListenerProxy.getInstance().chatActivityRightBtnOnClick(ChatHeaderActivity.this, mContact);
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the message list and then the header after the base class has handled the new
		// intent.
		changeShowMsg();
		initHeader();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		nameText = (TextView) findViewById(R.id.header_text_title);
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		rightImg = (ImageView) findViewById(R.id.header_btn_right);
		
		rightImg.setImageResource(R.drawable.bt_detail);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// Scrolls to the last row so the newest message is visible.
		listView.setSelection(chatAdapter.getCount());
	}

	/**
	 * 响应“广播”31，取出队列中的消息并显示
	 */
	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		Log.v(TAG,"收到广播31");
		// Each broadcast takes one message from the shared queue; a null result only refreshes the
		// list.
		messageHandler(MessageQueue.getInstance().getMessage());
	}
		
	@Override
	public void onPause() {
		super.onPause();
		
		//清空设置当前的Contact
		ChatConfiguration.mCurrentChatContact = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Marks this conversation as the current one; onResume sets it again because onPause
		// clears it.
		ChatConfiguration.mCurrentChatContact = mContact;
	}
		
	@Override
	public void initHeader(){		
		if(mContact == null){
			finish();
		}else{
			initHeaderValue();	
			// The voice toggle is forced visible, and if audio mode had hidden the text field, the
			// bar goes back to text mode.
			audioLayout.setVisibility(View.VISIBLE);
			if(contentEdit.getVisibility() == View.GONE){
				contentEdit.setVisibility(View.VISIBLE);
				talkBtn.setVisibility(View.GONE);
				audioImg.setBackgroundResource(R.drawable.bt_text_btn);
				sendbtn.setVisibility(View.VISIBLE);
			}		
		}	
	}	
	 
	protected void initHeaderValue(){
		if(mContact != null){
			rightImg.setVisibility(View.VISIBLE);
			// Friends are titled by the user comment for fid, and group, discussion, department
			// and class types by group name. Any other type keeps the old title while the detail
			// button is still shown.
			if(mContact.getType() == Contact.FRIENDTYPE){//个人
				nameText.setText(ObtainDetailProxy.getInstance().getUserComment(mContact.getFid()));
			}else if(mContact.getType() == Contact.GROUPTYPE || mContact.getType() == Contact.DISCUSSIONTYPE){//群组 
				nameText.setText(ObtainDetailProxy.getInstance().getGroupName(mContact));
			}else if(mContact.getType() == Contact.DEPARTGROUPTYPE){//部门
				nameText.setText(ObtainDetailProxy.getInstance().getGroupName(mContact));
			}else if(mContact.getType() == Contact.CLASSGROUPTYPE){//班级
				nameText.setText(ObtainDetailProxy.getInstance().getGroupName(mContact));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ChatConfiguration.mCurrentChatContact = mContact;
		// A contact that fails validateContactInfo closes the screen, after it has already been
		// set as current.
		if(!ObtainDetailProxy.getInstance().validateContactInfo(mContact)){
			finish();
		}
	}
	
	//加载当前会话的历史消息，条数至少包含队列中该会话的消息数
	protected void changeShowMsg(){
		if(mContact != null){
			List<ImsMessage> list = null;
			if(mContact.getType() == Contact.FRIENDTYPE){//个人
				chatAdapter.setShowFace(MessageView.FACE_HIDE);
				list = MessageQueue.getInstance().getMessagesByFid(mContact.getFid() , true);			
			}else if(mContact.getType() == Contact.GROUPTYPE){//群组
				list = MessageQueue.getInstance().getMessagesByGid(mContact.getGid() , true);	
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}else if(mContact.getType() == Contact.DISCUSSIONTYPE){//讨论组
			    list = MessageQueue.getInstance().getMessagesByDiscussion(mContact.getGid() , true);
			    chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}else if(mContact.getType() == Contact.DEPARTGROUPTYPE){//部门
				list = MessageQueue.getInstance().getMessagesByDeptid(mContact.getGid(), true);	
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}else if(mContact.getType() == Contact.CLASSGROUPTYPE){//班级
				list = MessageQueue.getInstance().getMessagesByClassid(mContact.getClassid(), mContact.getClassType(), true);	
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}	
			
			// Page size is the number of queued messages for this conversation, with a floor of
			// 10. For example, 3 queued load 10 rows and 25 queued load 25; an unmatched type
			// leaves list null and loads 10.
			int difference = 0;
			if (list!= null){
				difference=list.size();
			}
			if(10 > difference){
				difference = 10;
			}
			if(mContact.getType() == Contact.FRIENDTYPE){//个人
				// pageStart advances by the rows loaded so later pages continue from there;
				// pageTotal is the stored message count for this conversation.
				detailList = MessageHelper.findMessageByPage(pageStart, difference, mContact.getFid());
				if(detailList !=null)
					pageStart += detailList.size();
				pageTotal = ChatDaoFactory.getInstance().getChatRecordDao().findCountFriendMsg(ChatConfiguration.mUid, mContact.getFid());
				// The page is at least as long as the queue and the queue entries are removed
				// afterwards, so showMsgByQueue does not add them again.
				MessageQueue.getInstance().removeMessagesByFid(mContact.getFid());			
			}else{//群组
				// Every non-friend type, including discussion and class groups, is loaded and
				// counted by group key.
				detailList = MessageHelper.findGroupMessageByPageNo(pageStart, difference, mContact.getGroupKey());
				if(detailList != null)
					pageStart += detailList.size();
				pageTotal = ChatDaoFactory.getInstance().getChatGroupRecordDao().findCountGroupMsg(ChatConfiguration.mUid, mContact.getGroupKey());
				MessageQueue.getInstance().removeMessagesByGroupKey(mContact.getGroupKey());
			}
			chatAdapter.setList(detailList);
			chatAdapter.notifyDataSetChanged();
			NotificationMsg.getInstance().callbackSetNotiType();
			listView.setSelection(chatAdapter.getCount());
		}		

	}
	
	//将队列中属于当前会话的消息显示到聊天界面
	protected void showMsgByQueue(){
		List<ImsMessage> list = null;
		if (this.mContact.getType() == Contact.FRIENDTYPE) {
			chatAdapter.setShowFace(MessageView.FACE_HIDE);
			list = MessageQueue.getInstance().getMessagesByFid(this.mContact.getFid(), true);
		} else if (this.mContact.getType() == Contact.GROUPTYPE) {
			list = MessageQueue.getInstance().getMessagesByGid(this.mContact.getGid(), true);
			chatAdapter.setShowFace(MessageView.FACE_SHOW);
		}else if(mContact.getType() == Contact.DISCUSSIONTYPE){//讨论组
			list = MessageQueue.getInstance().getMessagesByDiscussion(mContact.getGid() , true);
		    chatAdapter.setShowFace(MessageView.FACE_SHOW);
		}else if (this.mContact.getType() == Contact.DEPARTGROUPTYPE) {
			list = MessageQueue.getInstance().getMessagesByDeptid(this.mContact.getGid(),true);
			chatAdapter.setShowFace(MessageView.FACE_SHOW);
		}else if (this.mContact.getType() == Contact.CLASSGROUPTYPE) {
			list = MessageQueue.getInstance().getMessagesByClassid(this.mContact.getClassid() , this.mContact.getClassType() , true);
			chatAdapter.setShowFace(MessageView.FACE_SHOW);
		}
		
		if (list != null) {
			//将新消息，先添加到列表中
			for (ImsMessage msg : list) {
				messageHandler(msg);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on both focus gain and focus loss, showing any queued messages for this
		// conversation each time.
		showMsgByQueue();
		if (this.chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
	}
	 
	public void messageHandler(ImsMessage message) {
		if (message == null) {
			// A null message only refreshes the list.
			chatAdapter.notifyDataSetChanged();
		} else {
			if (message.getIsGroupMsg() == 0) {//非群消息
				// One-to-one messages show only if they come from this friend and are chat-type;
				// anything else stays queued.
				if (message.getFriendId() == mContact.getFid()&&message.isChatType()) {
					showMessage(message);
					//删除消息队列
					MessageQueue.getInstance().removeMessage(message);
					NotificationMsg.getInstance().callbackSetNotiType();
				}
			} else if (message.getIsGroupMsg() == 1) {//群消息
				//************群类型***************************
				if (message.getGroupType() == ChatGroup.getNormalGroupType()) {
					if (message.getGid() == mContact.getGid()) {
						if (message.getGroupMsgType() == 0
								|| message.getGroupMsgType() == 20480
								|| message.getGroupMsgType() == 20481) {
							showMessage(message);
							MessageQueue.getInstance().removeMessage(message);
							NotificationMsg.getInstance().callbackSetNotiType();
						}
					}
				} else if (message.getGroupType() == ChatGroup.getDiscussionGroupType()) {// 讨论组
					if (message.getGid() == mContact.getGid()) {
						if (message.getGroupMsgType() == 0
								|| message.getGroupMsgType() == 20480
								|| message.getGroupMsgType() == 20481) {
							showMessage(message);
							MessageQueue.getInstance().removeMessage(message);
							NotificationMsg.getInstance().callbackSetNotiType();
						}
					}
				} else if (message.getGroupType() == ChatGroup.getDepartGroupType()) {// 部门
					if ((message.getGroupMsgType() == 0 
						 || message.getGroupMsgType() == 20480
						 || message.getGroupMsgType() == 20481)
						 && (message.getGid() == mContact.getGid())) {
						showMessage(message);
						MessageQueue.getInstance().removeMessage(message);
						NotificationMsg.getInstance().callbackSetNotiType();
					}
				} 
			}
		}
	}

	public void groupMessageHandler(ImsMessage message) {
		if (message != null) {
			// Types 0, 20480 and 20481 switch mContact to the message's normal or department group
			// through ContactQueue and rebuild the header. For any other group type mContact is
			// kept, and the header is still rebuilt if it is non-null.
			switch (message.getGroupMsgType()) {
			case 0:
			case 20480:
			case 20481:
				if (message.getGroupType() == ChatGroup.getNormalGroupType()) {// 普通群
					long gid = message.getGid();
					mContact = ContactQueue.getInstance().addGroupContact(gid);
				} else if (message.getGroupType() == ChatGroup.getDepartGroupType()) {// 部门
					long gidtemp = message.getGid();
					mContact = ContactQueue.getInstance().addDepartGroupContact(gidtemp);
				}
				if (mContact != null) {
					initHeader();
				}
				break;
			// These four codes open SystemMsgListActivity; unlisted types are ignored.
			case 10001://系统消息
			case 10006:
			case 10007:
			case 10009:
				goTo(SystemMsgListActivity.class);
				break;
			}
		}

	}
}
