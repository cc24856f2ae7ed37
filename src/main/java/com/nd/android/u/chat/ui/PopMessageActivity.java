/*
 * A pop-up quick-reply chat window for one conversation, resolved from the message that
 * MessageQueue.getMessage() returns when the window opens. initContact turns that message into a
 * Contact. initHeaderInfo fills the header, and changeShowMsg moves every queued message for that
 * contact into mDetailList, which MessageAdapter draws. Typed text is split into pieces by
 * sendTextMsg and each piece is shown locally before it is sent; when a send call returns false,
 * the generated id is recorded as unacknowledged. EventManager turns touches on the list into
 * press marks, file opening, zooming and the long-click menu. The window finishes itself in
 * onStop, and startChat hands the conversation over to ChatActivity.
 */
package com.nd.android.u.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.audio.AudioRecordOperationManager;
import com.nd.android.u.chat.audio.FileDownloadManager;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.image.SimpleGroupHeadImageLoader;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.manager.MotionEventManager;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.ui.adapter.MessageAdapter;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.PackUtils;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.teamfile.ui.FileListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PopMessageActivity extends BaseActivity implements View.OnClickListener{
	//与谁聊天标志
	protected long mFid;
	protected long mGid;
	protected int mDeptid;
	protected int mClassid;
	protected int mClassType;
	/**
	 * Set by initContact from the queued message. Most display and send paths do nothing while
	 * this is null, but sendDisSectionTextMsg reads it without checking.
	 */
	protected Contact mContact;
	/**
	 * Rows of the list in display order; chatAdapter is given this same list in showMessage, so
	 * EventManager can index it with the list positions it gets from pointToPosition.
	 */
	protected List<DetailEntity> mDetailList = new ArrayList<DetailEntity>();
	
	//云通信主界面列表适配器
	protected MessageAdapter chatAdapter;
	
	//云通信头像图片
	protected ImageView faceimg;
	protected TextView singleNicknameText;
	protected TextView singleSignText;
	protected ImageView singleCloseBtn;
	
	protected ListView listView;
	
	protected EditText contentEdit;
	protected Button sendMsgBtn;
	protected Button intoSystemBtn;
	protected ImageView audioImg;
	protected Button btnTalk;
	/**
	 * Built on the first empty send and reused after that, so its listeners are registered only
	 * once.
	 */
	private PopQuickReply mPopQuickReply;
	private LinearLayout llBottom;
	
	/**
	 * Codes 5 and 6 delete the failed message in obj from the history and the list, and 6 then
	 * sends its text again, as the chat screen does. Any other code runs the notification callback.
	 */
	protected Handler handler = new Handler () {
		public void handleMessage (Message msg) {
			if (msg.what == 5 || msg.what == 6) {
				DetailEntity entity = (DetailEntity) msg.obj;
				if (entity.getMsg().isGroupMsg == 1) {
					ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByMsgSeq(entity.getMsg().getGenerateId());
				} else {
					ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordById(entity.getMsg().getGenerateId());
				}
				mDetailList.remove(entity);
				if (msg.what == 6) {
					// sendDisSectionTextMsg clears the edit box after every piece, so the user's
					// unsent draft is saved here and put back after the resend.
					String draft = contentEdit.getText().toString();
					sendTextMsg(entity.getMsg().getText());
					contentEdit.setText(draft);
				} else {
					// After a delete, the recent-contact entry is rebuilt from the newest stored
					// message, or removed when the database has none left for this contact.
					ImsMessage lastmsg = LastMessageCache.getInstance().getLastMessageByDB(mContact);
					if (lastmsg == null) {
						RecentContacts.getInstance().removeRecentContact(mContact);
					} else {
						RecentContacts.getInstance().updateRecentContact(mContact, lastmsg);
					}
				}
				chatAdapter.refresh();
				return;
			}
			//初始化界面后设置未读消息的标志
			NotificationMsg.getInstance().callbackSetNotiType();
		}
	};
	
	private MessageView.onToggledListener onToggleListener = new MessageView.onToggledListener() {
		
		@Override
		public void onTalkFinish(int clickposition, int whosend) {
			// Passes the whole row list, together with the finished clip's position and sender
			// flag, to the shared play manager that initComponent attached to the list view.
			mQuenePlayManager.setDetailList(PopMessageActivity.this,mDetailList,clickposition,whosend);
			
		}
	};
	
	private PopQuickReply.onSwitchToEditListener switchToEditListener = new PopQuickReply.onSwitchToEditListener() {
		
		@Override
		public void onSwicthToEdit() { 
			// Picking "edit" in the quick-reply popup opens the full chat screen with the
			// switchToEdit extra set.
			startChat(true);
		}
	};
	
	private AudioQuenePlayManager mQuenePlayManager;
	@Override 
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before setContentView. initComponent must also run
		// before initEvent and initData, because both use the views and chatAdapter it creates.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
		setContentView(R.layout.pop_message_activity);
		initComponent();
		initEvent();
		initData();
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reads the queue head again, so the window follows whichever conversation is
		// now at the front of MessageQueue.
		initData();
	}

	public void initData(){
		// Header and message loading are skipped when no contact could be resolved, which happens
		// when the queued message has an isGroupMsg value other than 0 or 1, or an unknown group
		// type.
		initContact();
		if(mContact!=null){
			initHeaderInfo();
			changeShowMsg();
		}
	}
	
	/**
	 * 刷新数据
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(chatAdapter!=null){
			chatAdapter.refresh();
		}
		// Publishes the open conversation globally; onStop and onDestroy reset it to null.
		ChatConfiguration.mCurrentChatContact = mContact;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mContact!=null){
			// Runs changeShowMsg again on every resume. Each message it shows is passed to
			// MessageQueue.removeMessage, so it is not picked up a second time from the queue.
			changeShowMsg();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		if(chatAdapter!=null){
			chatAdapter.refresh();
		}
		
	}
	
	@Override
	public void handler_CMD_31() {
		super.handler_CMD_31();
		// Command 31 from the base activity delivers the next queued message; messageHandler
		// decides whether it belongs to this window.
		messageHandler(MessageQueue.getInstance().getMessage());
	}
	
	protected void initContact() {
		// isGroupMsg 0 resolves a user contact by friend id; 1 resolves a normal group, a
		// discussion or a department group according to the group type.
		ImsMessage message = MessageQueue.getInstance().getMessage();
		if(message!=null){
			long fid;
			long gid;
			switch(message.getIsGroupMsg()){
				case 0:
					fid = message.getFriendId();
					mContact = ContactQueue.getInstance().addUserContact(fid);
					break;
				case 1:
					if(message.getGroupType()==ChatGroup.getNormalGroupType()){
						gid = message.getGid();
						mContact = ContactQueue.getInstance().addGroupContact(gid);
					}else if(message.getGroupType()==ChatGroup.getDiscussionGroupType()){
						gid = message.getGid();
						mContact = ContactQueue.getInstance().addDiscussion(gid);
					}else if(message.getGroupType()==ChatGroup.getDepartGroupType()){
						long gidtemp = message.getGid();
						mContact = ContactQueue.getInstance().addDepartGroupContact(gidtemp);
					}
					break;
			}
			// The instance is not kept; it is built with btnTalk and the contact, and recorded
			// messages come back through its showMessage override.
			new RecordOperationManager(this, btnTalk, mContact);
		}else{
			// An empty queue leaves nothing to show, so the window jumps to the app's package
			// entry screen and closes.
			PackUtils.jumpActivity(this, ChatConfiguration.getPackageName());
			finish();
		}
	}
	
	/**
	 * 显示头像标题等信息
	 */
	protected void initHeaderInfo(){
		if(mContact!=null){
			// Friends show their remark and signature. Normal groups and discussions show their
			// name and notice, while department and class groups show a fixed label in place of a
			// notice.
			switch (mContact.getType()) {
				case Contact.FRIENDTYPE:
					singleNicknameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserComment(mContact.getFid())));
					SimpleChatHeadImageLoader.displayByUser(faceimg, mContact.getFid());
					singleSignText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserSignature(mContact.getFid())));
					break;
				case Contact.GROUPTYPE:
					SimpleGroupHeadImageLoader.setGroupHeaderImage(faceimg,mContact.getGroupKeyPre());
					singleNicknameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupName(mContact)));
					singleSignText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupNotice(mContact)));
					break;
				case Contact.DEPARTGROUPTYPE:
					SimpleGroupHeadImageLoader.setGroupHeaderImage(faceimg,mContact.getGroupKeyPre());
					singleNicknameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupName(mContact)));
					singleSignText.setText(R.string.department_group);
					break;
				case Contact.CLASSGROUPTYPE:
					SimpleGroupHeadImageLoader.setGroupHeaderImage(faceimg,mContact.getGroupKeyPre());
					singleNicknameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupName(mContact)));
					singleSignText.setText(R.string.department_group);
					break;
				case Contact.DISCUSSIONTYPE:
					SimpleGroupHeadImageLoader.setGroupHeaderImage(faceimg,mContact.getGroupKeyPre());
					singleNicknameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupName(mContact)));
					singleSignText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getGroupNotice(mContact)));
					break;
			}
		}
	}
	
	/**
	 * 切换聊天对象
	 */
	protected void changeShowMsg() {
		if (mContact!=null) {
			List<ImsMessage> list = null;
			if(mContact.getType()==Contact.FRIENDTYPE){
				// Each contact type has its own queue lookup. Avatars are hidden for one-to-one
				// chats and shown for every group kind, so the sender of each row can be told
				// apart.
				list = MessageQueue.getInstance().getMessagesByFid(mContact.getFid(), false);
				chatAdapter.setShowFace(MessageView.FACE_HIDE);
			}else if(mContact.getType()==Contact.DISCUSSIONTYPE){
				list = MessageQueue.getInstance().getMessagesByDiscussion(mContact.getGid(), false);
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}else if(mContact.getType()==Contact.GROUPTYPE){
				list = MessageQueue.getInstance().getMessagesByGid(mContact.getGid(), false);
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}else if(mContact.getType()==Contact.DEPARTGROUPTYPE){
				list = MessageQueue.getInstance().getMessagesByDeptid(mContact.getGid(), false);
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}else if(mContact.getType()==Contact.CLASSGROUPTYPE){ 
				list = MessageQueue.getInstance().getMessagesByClassid(mContact.getClassid(), mContact.getClassType(), false);
				chatAdapter.setShowFace(MessageView.FACE_SHOW);
			}
			if (list!=null && list.size()!=0 ) {
				int size = list.size();
				// Each call to showMessage also refreshes the list and scrolls it, so a batch of N
				// queued messages refreshes the list N times.
				for(int index=0;index<=size-1;index++){
					showMessage(list.get(index),mContact.getType());
				}
			}
			// The delayed empty message reaches the handler's default branch, which runs the
			// notification callback once the screen has been up for two seconds.
			handler.sendEmptyMessageDelayed(1, 2000);
			chatAdapter.refresh();
			// Selecting the position equal to the count scrolls the list to its last row.
			listView.setSelection(chatAdapter.getCount());
		}
	}
	
	public void messageHandler(ImsMessage message){
		if(message==null){
			// A null message only redraws the current rows.
			chatAdapter.notifyDataSetChanged();
		}else{
			// For type 20480 the message is dropped unless the file named androidVoice plus the
			// MD5 of its data plus .amr already exists under the "Audio" base path; an IOException
			// while building that path also drops it.
			if(message.getType() == 20480){
				File file = null;
				try {
					File filePath = FileHelper.getBasePath("Audio");
					String filename = "androidVoice"+ MD5Arithmetic.getMd5(message.getData()) + ".amr";
					file = new File(filePath, filename);
					if(file==null){
						return;
					}
					if(!file.exists()){
						return;
					}
				} catch (IOException e) {
					return;
				}
			}
			if(mContact!=null){
				if(message.getIsGroupMsg() == 0){
					// Private messages are shown only when they come from the open friend and
					// isChatType is true; other messages are left in the queue because showMessage
					// is not called for them.
					if(message.getFriendId() == mContact.getFid() && message.isChatType()){
						showMessage(message,mContact.getType());
						//如果消息监听收到新消息就设置消息标志
						NotificationMsg.getInstance().callbackSetNotiType();
					}
				}else if(message.getGroupType()==ChatGroup.getNormalGroupType()){
					if(message.getGid() == mContact.getGid()){
						// For normal groups and discussions, only group message types 0, 20480 and
						// 20481 with a matching gid are shown; any other type returns before the
						// notification callback runs.
						if(message.getGroupMsgType()== 0 || message.getGroupMsgType()== 20480 || 
								message.getGroupMsgType()== 20481){
							showMessage(message,mContact.getType());
						}else{
							return ;
						}
						//如果聊天对话框内有新消息就设置消息标志
						NotificationMsg.getInstance().callbackSetNotiType();
					}
				}else if(message.getGroupType()==ChatGroup.getDiscussionGroupType()){
					if(message.getGid() == mContact.getGid()){
						if(message.getGroupMsgType()== 0 || message.getGroupMsgType()== 20480 ||
								message.getGroupMsgType()== 20481){
							showMessage(message,mContact.getType());
						}else{
							return ;
						}
						//如果聊天对话框内有新消息就设置消息标志
						NotificationMsg.getInstance().callbackSetNotiType();
					}
				}else if(message.getGroupType()==ChatGroup.getDepartGroupType()){
					// For department groups the type is checked before the gid, so a non-matching
					// type returns early even for another group. Group types not named here fall
					// through and are ignored.
					if(message.getGroupMsgType()== 0 || message.getGroupMsgType()== 20480 || 
							message.getGroupMsgType()== 20481){
						if(message.getGid() == mContact.getGid()){
						showMessage(message,mContact.getType());
						//如果聊天对话框内有新消息就设置消息标志
						NotificationMsg.getInstance().callbackSetNotiType();
						}
					}else{
						return ;
					}
				}
			}
		}
	}
	
	public void showMessage(ImsMessage msg,int type){
		if(msg!=null){
			// The type argument is the contact type, not the message type; it selects the user or
			// the group builder.
			MessageQueue.getInstance().removeMessage(msg);
			switch(type){
			case Contact.FRIENDTYPE:
				showMessageByUser(msg);
				break;
			case Contact.GROUPTYPE:
			case Contact.DEPARTGROUPTYPE:
			case Contact.CLASSGROUPTYPE:
			case Contact.DISCUSSIONTYPE:
				showMessageByGroup(msg);
				break;
			}
			// Hands the shared list to the adapter after every addition, then refreshes it and
			// scrolls to the bottom.
			chatAdapter.setList(mDetailList);
			chatAdapter.refresh();
			listView.setSelection(chatAdapter.getCount());
		}
	}
	
	public void showMessageByGroup(ImsMessage msg){
		msg.analyMessage();
		DetailEntity detailEntity = new DetailEntity();
		detailEntity.setMsg(msg);
		switch (msg.getGroupMsgType()) {
			case 0:
			case 20480:
			case 20481:
				// A message whose gid differs from the open contact empties the list first, so the
				// rows never mix two groups.
				if (msg.getGid() != mContact.getGid()) {
					mDetailList.clear();
				}
				// whoSay is 1 for messages sent by the logged-in user and 0 for everyone else's;
				// the adapter is given this flag with each row.
				if(msg.getFromUid()==ChatConfiguration.mUid){
					detailEntity.setWhoSay(1);
				}else{
					detailEntity.setWhoSay(0);
				}
				mDetailList.add(detailEntity);
				break;
		}
	}
	
	/**
	 * 获取单人消息记录
	 * @param msg
	 */
	public void showMessageByUser(ImsMessage msg){
		// Only message types 0, 100, 200, 20480 and 20481 become rows; any other type is dropped
		// silently.
		switch (msg.getType()) {
			case 0:
			case 100:
			case 200:
			case 20480:
			case 20481:
				// The list is emptied when the contact is neither sender nor receiver. For
				// example, with contact uid 42, a message from 7 to 9 clears the list before it is
				// added, while a message from 42 to 7 keeps the list.
				if (mContact.getUid()!=msg.fromUid && mContact.getUid()!=msg.toUid) {
					mDetailList.clear();
				}
				DetailEntity detailEntity = new DetailEntity();
				msg.analyMessage();
				detailEntity.setMsg(msg);
				if(msg.getFromUid() == ChatConfiguration.mUid){
					detailEntity.setWhoSay(1);
				}else{
					detailEntity.setWhoSay(0);
				}
				
				if(mDetailList !=null){
					mDetailList.add(detailEntity);
				}
				break;
		}
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		//云通信头像图片
		faceimg = (ImageView) findViewById(R.id.chat_single_header_img_face);
		singleNicknameText = (TextView) findViewById(R.id.chat_single_header_tx_nickname);
		singleSignText = (TextView) findViewById(R.id.chat_single_header_tx_sign);
		singleCloseBtn = (ImageView) findViewById(R.id.chat_single_header_bt_close);
		sendMsgBtn = (Button) findViewById(R.id.pop_message_btn_send);
		contentEdit = (EditText) findViewById(R.id.pop_message_edit);
		intoSystemBtn = (Button) findViewById(R.id.pop_message_btn_into);
		listView = (ListView) findViewById(R.id.pop_message_listview);
		
		// The adapter starts with avatars hidden and no list; changeShowMsg and showMessage supply
		// both later.
		chatAdapter = new MessageAdapter(this,MessageView.FACE_HIDE,null,MessageView.MESSAGE_MODULE_CONVERSATION);
		listView.setAdapter(chatAdapter);
		// A cache color hint of 0 stops the list from painting a solid background while it scrolls
		// over the window's background.
		listView.setCacheColorHint(0);
		listView.setDivider(null); 
		
		mQuenePlayManager = AudioQuenePlayManager.getInstance();
		mQuenePlayManager.setListView(listView);
		
		// Not stored; the manager is built on listView and delivers its gestures through the
		// overridden callbacks below.
		new EventManager(listView);
		
		audioImg =(ImageView) findViewById(R.id.chat_img_audio);
		btnTalk = (Button) findViewById(R.id.chat_foot_layout_talk_btn);
		llBottom = (LinearLayout) findViewById(R.id.pop_message_bottom_bar);
	}
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		initData();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		//注册OnToggledListener监听录音事件
		chatAdapter.setOnToggledListener(onToggleListener);
		// All of these clicks go to this activity's onClick, which routes them by view id.
		sendMsgBtn.setOnClickListener(this);
		singleCloseBtn.setOnClickListener(this);
		intoSystemBtn.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		audioImg.setOnClickListener(this);
		findViewById(R.id.imgEnter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Closing the window also lowers the pending-notification count. The into button and
		// imgEnter both open the full chat without edit mode, and the talk button has no click
		// action here.
		if(id==R.id.chat_single_header_bt_close){
			finish();
			//对话框消失消息数量减一
			NotificationMsg.getInstance().reduceNotifyCount();	
		}else if(id==R.id.pop_message_btn_send){
			sendMsg();
		}else if(id==R.id.pop_message_btn_into){
			startChat(false);
		}else if(id==R.id.imgEnter)
		{
			startChat(false);
		}
		else if(id == R.id.chat_img_audio)
		{
			switchTextOrAudio();
		}
		else if(id == R.id.chat_foot_layout_talk_btn)
		{
			
		}
	}	
	
	/**
	 *  文字或语音切换
	 */
	public void switchTextOrAudio()
	{
		// The visibility of the edit box decides the mode. Hiding it shows the talk button, hides
		// the keyboard and changes the icon to the text icon; the other branch reverses each of
		// these steps.
		if(contentEdit.getVisibility() == View.VISIBLE)
		{
			contentEdit.setVisibility(View.GONE);			
			sendMsgBtn.setVisibility(View.GONE);
			btnTalk.setVisibility(View.VISIBLE);
			hideSoftInput();
			audioImg.setImageResource(R.drawable.bt_text_btn);
		}
		else
		{
			contentEdit.setVisibility(View.VISIBLE);			
			sendMsgBtn.setVisibility(View.VISIBLE);
			btnTalk.setVisibility(View.GONE);			
			showSoftInput(contentEdit); 
			audioImg.setImageResource(R.drawable.bt_audio_btn);
		}
	}
	
	protected void startChat(boolean switchToEdit) {
		Intent i = new Intent(this, ChatActivity.class);
		Bundle bundle = new Bundle();
		if (mContact != null) {
			// Each contact type is passed under its own key. A class group sends classid and
			// classType, and a discussion is sent as gid plus grouptype 3.
			switch (mContact.getType()) {
				case Contact.FRIENDTYPE:
					bundle.putLong("fid", mContact.getFid());
					break;
				case Contact.GROUPTYPE:
					bundle.putLong("gid", mContact.getGid());
					break;
				case Contact.DEPARTGROUPTYPE:
					bundle.putLong("deptid", mContact.getGid());
					break;
				case Contact.CLASSGROUPTYPE:
					bundle.putInt("classid", mContact.getClassid());
					bundle.putInt("classType", mContact.getClassType());
					break;
				case Contact.DISCUSSIONTYPE:
					bundle.putInt("grouptype", 3);
					bundle.putLong("gid", mContact.getGid());
					break;
			}
			bundle.putSerializable("contact", mContact);
		}
		i.putExtras(bundle);
		i.putExtra("returnMainFrameFlag", "");
		// The unsent draft is carried over under "content", so text typed here is not lost when
		// switching to the full screen.
		i.putExtra("content", contentEdit.getText().toString());
		if(switchToEdit){
			i.putExtra("switchToEdit", true);
		}
		
		// The quick window closes once the full chat has been started.
		startActivity(i);
		// 直接关闭该快速回话窗口.
		this.finish();
		
	}
	
	protected void sendMsg() {
		String data = contentEdit.getText().toString();
		// With an empty box, Send opens the quick-reply list instead; choosing an item sends it as
		// text.
		if (TextUtils.isEmpty(data)) {
			
			if(mPopQuickReply == null){
				mPopQuickReply = new PopQuickReply(this);
				mPopQuickReply.setOnSwitchToEditListener(switchToEditListener);
				mPopQuickReply.setOnItemSelectListener(new PopQuickReply.onItemSelectListener() {
					
					@Override
					public void onItemSelect(String str) {
						sendTextMsg(str);
					}
				});
			}
			// The popup is anchored on the list, with offsets of 20 and of the bottom bar's height
			// plus 20.
			mPopQuickReply.show(listView,20,llBottom.getHeight()+20);
		} else {
			sendTextMsg(data);
		}
	}
	
	protected void sendTextMsg(String data){
		// Splits the text into pieces of at most MAX_SEND_MSG_LENGTH characters (called M below)
		// and moves each cut back to the start of a smiley code so that no code is split in two.
		// An empty string sends nothing and leaves the edit box as it is.
		int totalLen = data.length();
		int sendedLen = 0;
		while(sendedLen < totalLen){
			// The window is 5 characters longer than M, so the smiley check can look a little past
			// the normal cut.
			int destSendPos = sendedLen + Smiley.MAX_SEND_MSG_LENGTH + 5;
			String sendtxt;
			// A remainder shorter than M + 5 goes out whole. A remainder of exactly M + 5 does not
			// enter this branch: it is sent as M characters and then a final piece of 5.
			if(destSendPos > totalLen){
				destSendPos = totalLen;
				sendtxt = data.substring(sendedLen,destSendPos);
				sendDisSectionTextMsg(sendtxt);
				break;
			}
			
			sendtxt = data.substring(sendedLen,destSendPos);
			// The default cut is M characters from sendedLen.
			int tosendlen = destSendPos-sendedLen-5;
			
			if(destSendPos < totalLen){
				// The cut is only moved when the last HEAD in the window starts within
				// MAX_SMILE_LENGTH of the default cut.
				int findHead = sendtxt.lastIndexOf(Smileyhelper.HEAD);
				if(findHead != -1 && findHead > (tosendlen - Smiley.MAX_SMILE_LENGTH)){
					// A HEAD at window offset M - 5 or later cuts the piece right before that HEAD
					// without looking further.
					if(findHead >= (destSendPos - 10  - sendedLen)){
						tosendlen = findHead;
						
					}else{
						// 如果是截取后面，则全部截取整个要发送包的长度的串.
						int findTailLen = Smiley.MAX_SEND_MSG_LENGTH - 5;
						// Otherwise, up to M - 5 characters after the HEAD are searched for TAIL;
						// the search length is clamped so it stays inside data.
						if(destSendPos+findTailLen > totalLen){
							findTailLen = totalLen - destSendPos;
						}
						String sendtxtTail = data.substring(sendedLen+findHead+Smileyhelper.HEAD.length(), sendedLen+findHead+Smileyhelper.HEAD.length()+findTailLen);
						int findTail = sendtxtTail.indexOf(Smileyhelper.TAIL);
						// When TAIL follows within MAX_SMILE_STR_LENGTH characters, the HEAD
						// really opens a smiley, so the piece ends before it.
						if(findTail != -1 && findTail <= (Smiley.MAX_SMILE_STR_LENGTH)){
							tosendlen = findHead;
						}
							
					}
				}
			}
			// Advances by the chosen length, so the next window starts exactly where this piece
			// ended.
			sendtxt = data.substring(sendedLen,sendedLen+tosendlen);
			sendedLen = sendedLen + tosendlen;
			sendDisSectionTextMsg(sendtxt);
		}
	}
	
	private void sendDisSectionTextMsg(String text)
	{
		// Builds one outgoing message from a piece of text, shows it, sends it, and then clears
		// the edit box; sendTextMsg calls this once per piece.
		ImsMessage msg = new ImsMessage();
		msg.setData(AnalyMessageHelper.getInstance().packMsg(text));
		// The timestamp is stored in whole seconds since the epoch.
		msg.setTime((int) (System.currentTimeMillis()/1000));
		String generateId = CommUtil.generate();
		msg.setGenerateId(generateId);
		msg.setMsgclassify(mContact.getType());

		switch(mContact.getType()){
			case Contact.FRIENDTYPE:
				msg.setToUid(mContact.getFid());
				msg.setFromUid(ChatConfiguration.mUid);
				// The row is added before sending, so it appears even when the send fails; a false
				// return adds the id to the no-ack list and redraws the list.
				showMessage(msg,mContact.getType());
				if(!ImsSendCommand.getInstance().s_wy_msg(0, mContact.getFid(),msg)){
					setMsgFailTagById(generateId);
					chatAdapter.refresh();
					listView.setSelection(chatAdapter.getCount());
				}
				break;
			case Contact.GROUPTYPE:
				// All three group branches also update the recent-contact entry with this message,
				// whatever the send result; the friend branch does not.
				msg.setFromUid(ChatConfiguration.mUid);
				msg.setGroupKey(mContact.getGroupKey());
				showMessage(msg,mContact.getType());
				if(!ImsSendGroupCommand.getInstance().sendGroupMsg(mContact.getGroupKey(),ChatGroup.getNormalGroupType(), 0, 0,msg)){
					setMsgFailTagById(generateId);
					chatAdapter.refresh();
					listView.setSelection(chatAdapter.getCount());
				}
				
				//更新最近联系人
				RecentContacts.getInstance().updateRecentContact(mContact, msg);
				break;
			case Contact.DEPARTGROUPTYPE:
			case Contact.CLASSGROUPTYPE:
				msg.setFromUid(ChatConfiguration.mUid);
				msg.setGroupKey(mContact.getGroupKey());
				showMessage(msg,mContact.getType());
				// Department and class groups are both sent with the department group type.
				if(!ImsSendGroupCommand.getInstance().sendGroupMsg(mContact.getGroupKey(), ChatGroup.getDepartGroupType(), 0, 0,msg)){
					setMsgFailTagById(generateId);
					chatAdapter.refresh();
					listView.setSelection(chatAdapter.getCount());
				}
				
				//更新最近联系人
				RecentContacts.getInstance().updateRecentContact(mContact, msg);
				break;
			case Contact.DISCUSSIONTYPE:
				msg.setFromUid(ChatConfiguration.mUid);
				msg.setGroupKey(mContact.getGroupKey());
				showMessage(msg,mContact.getType());
				if(!ImsSendGroupCommand.getInstance().sendGroupMsg(mContact.getGroupKey(), ChatGroup.getDiscussionGroupType(), 0, 0,msg)){
					setMsgFailTagById(generateId);
					chatAdapter.refresh();
					listView.setSelection(chatAdapter.getCount());
				}
				//更新最近联系人
				RecentContacts.getInstance().updateRecentContact(mContact, msg);
				break;
		}
		// 清空edittext
		contentEdit.setText("");
	}
	@Override
	public void handler_CMD_405(){
		// Command 405 from the base activity only redraws the rows.
		chatAdapter.refresh();
	}
	
	private void setMsgFailTagById(String generateId) {
		// Ids in the global no-ack list are the unacknowledged sends; the long-click menu offers
		// delete and resend when a row's isMsgState is false.
		ChatGlobalVariable.getInstance().getNoAckMsgList().add(generateId);
	}
	
	/**
	 * 停止当前所有语音播放
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice clip so playback does not go on behind other screens.
		AudioPlayer.getInstance().stopPlay();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the current contact and finishing here means the pop-up never stays in the back
		// stack once it is hidden.
		ChatConfiguration.mCurrentChatContact = null;
		finish();
	}
	
	@Override
	public void onDestroy() 
	{
		// Cleared again before super.onDestroy, in case the window is destroyed without onStop
		// running.
		ChatConfiguration.mCurrentChatContact = null;
		
		super.onDestroy();
	}
	
	private void zoom(float baseValue,float zoom){
		// The new size is the size captured at the start of the gesture times the zoom factor; for
		// example, a base of 16 with a zoom of 1.5 gives 24.
		float size = baseValue*zoom;
		ChatGlobalVariable.getInstance().setChatTextSize(size);
		chatAdapter.refresh();
	}
	
	private class EventManager extends MotionEventManager{

		public EventManager(View view) {
			super(view);
		}
		
		@Override
		protected boolean onZoom(float baseValue, float zoom) {
			PopMessageActivity.this.zoom(baseValue,zoom);
			return true;
		}
		@Override
		protected boolean onUp(float x, float y) {
			// Releasing the finger clears the pressed mark on every row.
			setDown(-1);
			chatAdapter.refresh();
			return false;
		}
		
		@Override
		protected boolean onDoubleTouchTown() {
			// The current text size is captured when the two-finger touch starts, and it is the
			// base for every later onZoom call in that gesture.
			setSourceComputeValue(ChatGlobalVariable.getInstance().getChatTextSize());
			return false;
		}
		
		@Override
		protected boolean onDown(float x, float y) {
			// pointToPosition returns -1 when no row is under the point, and setDown(-1) then
			// clears every mark.
			int pos = listView.pointToPosition((int)x, (int)y);
			setDown(pos);
			mClickPosition = pos;
			chatAdapter.refresh();
			return false;
		}
		
		@Override
		protected boolean onClick() {
			// mClickPosition is not range-checked against mDetailList here; it must still match a
			// row when the click arrives.
			if(mClickPosition!=-1){
				Log.d("debug", "onClick:"+mClickPosition);
				DetailEntity entity = mDetailList.get(mClickPosition);
				ImsMessage msg = entity.getMsg();
				// Only type 20481 rows react to a click. Private ones download or open their file,
				// and group ones open the team file list for that gid.
				if(msg != null && msg.getType() == 20481){
					if(msg.getIsGroupMsg()==0){
						try {
							String url = msg.getData();
							String filename = msg.getFileName();
							// A missing file starts a download; mFileHandler is told when it ends,
							// and isDownloading marks the row until then.
							if(!FileDownloadManager.isOfflineFileExists(filename, url)){
								FileDownloadManager.getInstance().doDownloadFile(entity.getMsg(),mFileHandler);
								entity.isDownloading = true;
							}else{
								// A file whose name gives no MIME type shows a toast in place of
								// an open attempt.
								String uriType = FileHelper.getURIType(filename);
								if(TextUtils.isEmpty(uriType)){
									ToastUtils.display(PopMessageActivity.this,R.string.chat_unknow_type);
								}else{
									File file = FileDownloadManager.getOfflineFile(filename,url);
									Log.d("debug",file.getAbsolutePath());
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri = Uri.fromFile(file);
									intent.setDataAndType(uri, uriType);
									startActivity(intent);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
				} else {
					// For group messages no local file is checked; the file list screen is opened
					// with the message's gid.
					Bundle bundle = new Bundle();
					bundle.putLong("gid", msg.getGid());
					Intent intent = new Intent(PopMessageActivity.this,FileListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
		return false;
		}
		
		@Override
		protected boolean onLongClick(float x, float y) {
			// A point outside any row, or beyond the list, is ignored, but the long press is still
			// consumed.
			int pos = listView.pointToPosition((int)x, (int)y);
			if(mDetailList!=null && pos >= 0 && pos<mDetailList.size()){
				DetailEntity detailEntity = mDetailList.get(pos);
				PopMessageActivity.this.onLongClick(detailEntity);
			}
			return true;
		}
	}
	
	private class RecordOperationManager extends AudioRecordOperationManager{

		public RecordOperationManager(Context context, Button btnGiveSound,
				Contact contact) 
		{
			super(context, btnGiveSound, contact);
		}
		
		@Override
		protected void showMessage(ImsMessage msg, int type) {
			// Recorded voice messages go through the same path as typed ones, so they join the
			// list and the queue cleanup.
			PopMessageActivity.this.showMessage(msg, type);
		}
	}	
	
	protected void onLongClick(final DetailEntity detail) {
		// Voice and file rows (types 20480 and 20481) have no long-click menu.
		if(detail==null||detail.getMsg()==null||detail.getMsg().getType()==20480||detail.getMsg().getType()==20481){
			return;
		}
		final CharSequence [] items = new CharSequence[]{getResources().getString(R.string.copy_msg)};
		final CharSequence [] itemfails = new CharSequence[]{getResources().getString(R.string.copy_msg),
								   			   				getResources().getString(R.string.delete_msg),
								   			   				getResources().getString(R.string.resend_msg)};
		CharSequence [] item;
		// A row whose isMsgState is true offers only copy; a failed row also offers delete and
		// resend.
		if(detail.isMsgState()){
			item = items;
		}else{
			item = itemfails;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(item, 
		     new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int item) {
		        	 // The item index matches the menu order: copy, delete (handler code 5),
		        	 // resend (handler code 6). Both handler codes run on the handler's thread
		        	 // after this dialog callback returns.
		        	 switch(item){
			        	 case 0:
			        		 ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			        		 if(detail.getMsg()!=null){
				        		 String text = AnalyMessageHelper.getInstance().getCopyTextContent(detail.getMsg());
				        		 cm.setText(text);
			        		 }
			        		 break;
			        	 case 1:
			        		 if(handler!=null){
						    	 Message message = new Message();
						    	 message.what = 5;
						    	 message.obj = detail;
						    	 handler.sendMessage(message);
			    			 }
			        		 dialog.dismiss();
			        		 break;
			        	 case 2:
			        		 if(handler!=null){
						    	 Message message = new Message();
						    	 message.what = 6;
						    	 message.obj = detail;
						    	 handler.sendMessage(message);
			    			 }
			        		 dialog.dismiss();
			        		 break;
		        	 }
		         }
		     });
		// The neutral button only closes the dialog.
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected Handler mFileHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Download results arrive here; msg.obj is compared with a row's data to find a
			// download that failed.
			notifyFileReceiveFinish(msg);
		}
	};
	
	/**
	 * Row index of the last press, or -1 when no row was under the finger.
	 */
	private int mClickPosition = -1;
	
	public void notifyFileReceiveFinish(Message msg){
		// Only rows still marked isDownloading are checked. A finished download can clear several
		// rows at once, because every downloading row whose file now exists is cleared.
		for(DetailEntity entity : mDetailList){
			if(entity.isDownloading){
				ImsMessage message = entity.getMsg();
				if(message!=null){
					try {
						// A file on disk always counts as success, whatever msg.obj holds.
						if(FileDownloadManager.isOfflineFileExists(message.getFileName(),message.getData())){
							entity.isDownloading = false;
							entity.isDownloadFail = false;
						}else if(msg.obj!=null&&(message.getData().equals(msg.obj))){
							entity.isDownloading = false;
							entity.isDownloadFail = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		chatAdapter.refresh();
	}
	
	private void setDown(int index){
		// -1 clears every pressed mark and returns early.
		if(index==-1){
			for(DetailEntity entity : mDetailList){
				entity.isDown = false;
			}
			return;
		}
		// Any other index marks only that row. An index past the end of the list leaves every row
		// unmarked.
		int count = mDetailList.size();
		for(int i=0; i<count; i++){
			DetailEntity entity = mDetailList.get(i);
			if(i==index){
				entity.isDown = true;
			}else{
				entity.isDown = false;
			}
		}
	}
}
