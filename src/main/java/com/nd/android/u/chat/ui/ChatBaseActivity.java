/*
 * Runs the chat screen shared by friend chats and group chats. It resolves the conversation
 * contact from the launching intent or from the pending message queue, then builds the message
 * list, the smiley pager and the favourite-image grid, and feeds user actions and incoming
 * messages into the shared detailList. Outgoing text is split into sections by sendTextMsg; each
 * section is shown locally through showMessage and then passed to the friend or group send
 * command, and failed sends are recorded as unacknowledged ids. Touch gestures on the list go
 * through EventManager, and the delete and resend menu choices come back through handler.
 * Pull-to-refresh runs RefreshListTask in the background; it fills listTemp with older rows, which
 * the task listener then puts at the front of the list.
 */
package com.nd.android.u.chat.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.audio.AudioRecordOperationManager;
import com.nd.android.u.chat.audio.FileDownloadManager;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.ContactQueue;
import com.nd.android.u.chat.data.LastMessageCache;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.manager.MotionEventManager;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.ui.adapter.CollectImageAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.chat.ui.adapter.MessageAdapter;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.ui.widge.PopNewMessage;
import com.nd.android.u.chat.ui.widge.ResizeLayout;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.teamfile.ui.FileListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * initEvent uses msgLayout, viewflow, cfi, smileyText, talkBtn and listView, so it depends on
 * initComponent having looked them up first. appGrid, contentEdit and sendbtn are read here but
 * never assigned in this class.
 */
public abstract class ChatBaseActivity extends BaseActivity {
	 
	/**
	 * These are message codes for handler: BIGGER and SMALLER report whether the root layout grew
	 * or shrank, and DELETEMSG and RESENDMSG carry a DetailEntity picked from the long-press menu.
	 * handler also uses codes 0 and 1, so these values must stay different from them.
	 */
	protected static final int BIGGER  =3;
	protected static final int SMALLER =4;
	protected static final int DELETEMSG = 5;
	protected static final int RESENDMSG = 6;
	
	/**
	 * A BIGGER resize hides appGrid unless this flag is set, and always clears it afterwards.
	 */
	protected boolean      showSimley = false;
	protected boolean		showOpenPhotoDialog = false;
	/**
	 * Every SMALLER resize resets this to false.
	 */
	protected boolean 		screenSize = false;
	/**
	 * This is true after the last resize grew the layout and false after it shrank; handler keeps
	 * it updated.
	 */
	protected boolean       displayFalg = true;
	/**
	 * This is the conversation target resolved by initContact. Its type picks the send command,
	 * the history DAO and the user or group display path. The activity finishes when it stays
	 * null.
	 */
	protected Contact       mContact;
	protected ResizeLayout  msgLayout;
	
	protected ImageAdapter        imageAdapter;
	protected Bundle                        bundle;
	protected ViewFlow				   	viewflow;
	protected TextView 					collectImageText;
	protected CollectImageAdapter 	collectImageAdapter;
	/**
	 * This is the last history-loading task; refreshList starts a new one only when this is null
	 * or not running.
	 */
	protected GenericTask 	mRefreshTask;
	
	protected GridView 	collectImageGrid;
	protected ImageView audioImg;
	protected LinearLayout    audioLayout;
	protected ImageView			typeSelectImg;
	protected EditText contentEdit;
	protected CircleFlowIndicator cfi;
	/**
	 * The field is static, so one list is shared by every instance of this class and its
	 * subclasses. showMessage, the handlers, the gesture callbacks and the audio queue all read or
	 * change it. Only showMessageByUser creates it when it is null; the group and video paths add
	 * nothing while it is null.
	 */
	public static List<DetailEntity>       detailList;
	
	protected Button   talkBtn;
	/**
	 * Switches the smiley panel between its two tabs: the smiley pager with its indicator, and the
	 * favourite-image grid. The image tab requires external storage; without it, a toast is shown
	 * and the panel stays on the current tab.
	 */
	protected View.OnClickListener myClickListener = new View.OnClickListener() {
					
		public void onClick(View v) {
			if(v.getId()==R.id.smiley_dialog_title_smiley){
				if(viewflow.getVisibility() == View.GONE){
					
					viewflow.setVisibility(View.VISIBLE);
					cfi.setVisibility(View.VISIBLE);
					collectImageGrid.setVisibility(View.GONE);		
					smileyText.setBackgroundResource(R.drawable.bt_smiley_left_over);
					collectImageText.setBackgroundResource(R.drawable.bt_smiley_right_normal);
				}
			}
			else  if(v.getId()==R.id.smiley_dialog_title_image){
				
				if(!SdCardUtils.isSdCardExist()){
        			ToastUtils.display(ChatBaseActivity.this, R.string.no_sdcard_for_favorite);
        			return;
        		}
				
				if(collectImageGrid.getVisibility() == View.GONE){
					viewflow.setVisibility(View.GONE);
					cfi.setVisibility(View.GONE);
					collectImageGrid.setVisibility(View.VISIBLE);		
					
					smileyText.setBackgroundResource(R.drawable.bt_smiley_left_normal);
					collectImageText.setBackgroundResource(R.drawable.bt_smiley_right_over);
										
					// Favourites are queried here only when no adapter exists; an existing adapter
					// keeps the list it already holds.
					if(collectImageAdapter == null){
						collectImageAdapter = new CollectImageAdapter(ChatBaseActivity.this);
						collectImageGrid.setAdapter(collectImageAdapter);
						
						List<CollectImage> collectImageList = ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid);
						collectImageAdapter.setCollectImageList(collectImageList);
						collectImageAdapter.notifyDataSetChanged();
					}
				}
			}					
		}
	};
	protected MessageAdapter 	chatAdapter;
	protected ScrollListView 		listView;
		
	protected RelativeLayout smileyLayout;
	
	protected TextView   smileyText;
	/**
	 * These come from the classid and classType extras and are passed together to
	 * addClassGroupContact.
	 */
	protected int        classid;
	protected int        classType;
	/**
	 * fid is the friend id taken from the intent or the queued message. gid is the normal,
	 * discussion or department group id; a deptid extra is read into a local variable instead. The
	 * file click handler passes gid on to FileListActivity.
	 */
	private long         fid;
	private long         gid;
	protected ImsMessage msg;
	/**
	 * These form the paging cursor for history: pageStart counts rows loaded so far and pageTotal
	 * holds the stored row count. initContact resets them to 0 and 1, so the first refresh always
	 * satisfies pageStart < pageTotal and queries the DAO.
	 */
	protected int pageStart = 0;
	protected int pageTotal = 1;
	protected final int pageSize = 10;
	protected Button sendbtn;
	/**
	 * This is the audio queue singleton, bound to listView in initComponent. talkFinishListener
	 * hands it detailList together with the index and speaker of the finished item.
	 */
	private AudioQuenePlayManager mQuenePlayManager;
	/**
	 * This is set when the intent carries a returnMainFrameFlag extra, whatever its value. It is
	 * never cleared here, even by a later intent that lacks the extra.
	 */
	protected boolean returnMainFrameFlag = false;
	protected GridView appGrid;
	private MessageView.onToggledListener talkFinishListener = new MessageView.onToggledListener() {

		public void onTalkFinish(int index,int whoSay) {		
			mQuenePlayManager.setDetailList(ChatBaseActivity.this, detailList,index,whoSay);
		}
	};
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		
		// The contact lookup runs only when the base setup reports success, but true is returned
		// either way.
		if(super._onCreate(savedInstanceState))
		{
			initContact(getIntent());
		}		
		return true;
	}
	
	
	/**
	 * Extras are checked in a fixed priority: fid, then grouptype with gid (discussion), then gid
	 * alone (normal group), then deptid, then classid. With none of these, or with no extras at
	 * all, the contact comes from the next queued message. For example, an intent carrying both
	 * fid and gid opens the friend chat. Paging is reset so that the next refresh starts over for
	 * the new contact.
	 */
	public void initContact(Intent intent)
	{
		if(intent!=null)
		{
		
			pageStart = 0;
			pageTotal = 1;
			bundle=intent.getExtras();
			if(intent!=null&&intent.hasExtra("returnMainFrameFlag"))
				returnMainFrameFlag = true;
			if(bundle !=null)
			{		    
				if(bundle.containsKey("fid"))
				{
					fid=bundle.getLong("fid");
					mContact=ContactQueue.getInstance().addUserContact(fid);
				}
				else if(bundle.containsKey("grouptype") && bundle.containsKey("gid"))
				{
					gid=bundle.getLong("gid");
					mContact=ContactQueue.getInstance().addDiscussion(gid);
				}
				else if(bundle.containsKey("gid"))
				{
					gid=bundle.getLong("gid");
					mContact=ContactQueue.getInstance().addGroupContact(gid);
				}
				else if(bundle.containsKey("deptid"))
				{
					long gidtemp=bundle.getLong("deptid");
					mContact=ContactQueue.getInstance().addDepartGroupContact(gidtemp);
				}
				else if(bundle.containsKey("classid"))
				{
					classid=bundle.getInt("classid");
					classType=bundle.getInt("classType");
					mContact=ContactQueue.getInstance().addClassGroupContact(classid,classType);
				}
				else
				{
					getIntentByMessage();
				}
			}
			else
			{
				getIntentByMessage();
			}
			
			// getIntentByMessage may already have called finish when the queue was empty; this
			// check also covers a contact lookup that returns null.
			if(mContact ==null)
			{
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);	
		initContact(intent);
		if(mContact ==null)
			finish();
	}


	/**
	 * Takes the next message from MessageQueue and opens a chat with its origin: isGroupMsg 0
	 * means a friend, and 1 means a group whose type selects the normal, discussion or department
	 * lookup. Any other value or group type leaves mContact unchanged; an empty queue finishes the
	 * activity.
	 */
	public void getIntentByMessage()
	{
		ImsMessage message=MessageQueue.getInstance().getMessage();
		if(message!=null)
		{
			
			switch(  message.getIsGroupMsg() )
			{
			case 0:
				fid=message.getFriendId();
				mContact = ContactQueue.getInstance().addUserContact( fid );
				break;
			case 1:
				if( message.getGroupType() == ChatGroup.getNormalGroupType() )
				{
					//普通群
					 gid = message.getGid();
					mContact = ContactQueue.getInstance().addGroupContact(gid);
					
				}
				else if( message.getGroupType() == ChatGroup.getDiscussionGroupType())
				{
					//讨论组
					gid = message.getGid();
					mContact = ContactQueue.getInstance().addDiscussion(gid);
				}
				else if( message.getGroupType() == ChatGroup.getDepartGroupType())
				{
					//部门群
					gid=message.getGid();
					mContact = ContactQueue.getInstance().addDepartGroupContact(gid);
				}
				break;
			}
		}else
		{
			finish();
		}
	}
	@Override
	protected void initComponent() {
		super.initComponent();	
				
		
		msgLayout	= (ResizeLayout)    findViewById(R.id.msg_layout);
		listView    = (ScrollListView) findViewById(R.id.lv_chat);
		audioImg    = (ImageView)     findViewById(R.id.chat_img_audio);
		typeSelectImg = (ImageView)findViewById(R.id.chat_img_type_selected);
		audioLayout = (LinearLayout) findViewById(R.id.chat_layout_audio);
		// A zero cache colour hint is transparent, and the null divider removes the lines between
		// rows.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		talkBtn     = (Button)findViewById(R.id.chat_foot_layout_talk_btn);
		smileyLayout= (RelativeLayout) findViewById(R.id.smiley_dialog_layout);
		cfi = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		smileyText         = (TextView) findViewById(R.id.smiley_dialog_title_smiley);
		collectImageGrid = (GridView) findViewById(R.id.collect_gridview);
		collectImageText   = (TextView) findViewById(R.id.smiley_dialog_title_image);
		
		collectImageAdapter = new CollectImageAdapter(this);
	
		imageAdapter = new ImageAdapter(this,smileyHandler);			
		viewflow.setAdapter(imageAdapter);
		chatAdapter = new MessageAdapter(this,MessageView.FACE_HIDE,handler,MessageView.MESSAGE_MODULE_CHAT);
		chatAdapter.setOnToggledListener(talkFinishListener);
		listView.setAdapter(chatAdapter);
		mQuenePlayManager = AudioQuenePlayManager.getInstance();
		mQuenePlayManager.setListView(listView);
		
		// The EventManager is created only for the effect of its constructor on listView; the
		// instance is not stored.
		new EventManager(listView);
		
	}
	 @Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		List<CollectImage> collectImageList = ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid);
		collectImageAdapter.setCollectImageList(collectImageList);
		collectImageGrid.setAdapter(collectImageAdapter);
		collectImageAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Builds the long-press menu. Entities whose msgState is true get only copy; a false state,
	 * set from extraflag 32768 when the row is created, adds delete and resend. Delete and resend
	 * are posted to handler as DELETEMSG and RESENDMSG with the entity, so the database and list
	 * changes happen in handler.
	 */
	protected void onLongClick(final DetailEntity detail)
	{
		if(detail == null || detail.getMsg()==null)
			return;
		int msgtype = detail.getMsg().getType();
		// sound and file messages have no long-click menu
		if( msgtype == 20480 || msgtype == 20481)
			return;
		CharSequence[] items={this.getResources().getString(R.string.copy_msg)};
		CharSequence[] itemfails={this.getResources().getString(R.string.copy_msg),
									 this.getResources().getString(R.string.delete_msg),
									 this.getResources().getString(R.string.resend_msg)};
		final CharSequence[] item;

			item = detail.isMsgState()?items:itemfails;

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(item, new DialogInterface.OnClickListener() 
		{
			
			public void onClick(DialogInterface dialog, int item)
			{
				switch (item)
				{
				case 0:		
					
						// The clipboard receives the text from getCopyTextContent rather than the
						// raw message data, through the older android.text ClipboardManager.
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
						
						if(detail.getMsg()!=null)
						{
							String text = AnalyMessageHelper.getInstance().getCopyTextContent(detail.getMsg());
							cm.setText(text);

						}
					break;
				case 1:
					// Items 1 and 2 exist only in the three-item menu, so these cases are reached
					// only for entities whose msgState is false.
					if(handler!=null)
					{
						Message message = new Message();
						message.what = DELETEMSG;
						message.obj = detail;
						handler.sendMessage(message);
					}
					dialog.dismiss();
					break;
				case 2:
					if(handler!=null)
					{
						Message message = new Message();
						message.what = RESENDMSG;
						message.obj = detail;
						handler.sendMessage(message);
					}
					dialog.dismiss();
					break;
				}
			}
		});
		builder.setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

		AlertDialog alert = builder.create();
		alert.show();
		
	}
	@Override
	protected void initEvent() 
	{
		msgLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			// Sizes are compared by their sums. For example, going from 480x800 to 480x500 gives
			// 980 < 1280, which is SMALLER; an equal sum counts as BIGGER.
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if(w+h<oldh+oldw){
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = change;
				handler.sendMessage(msg);
			}
		});
		
		viewflow.setFlowIndicator(cfi);
		smileyText.setOnClickListener(myClickListener);
		collectImageText.setOnClickListener(myClickListener);
		
		// Like EventManager, this is created only for its constructor's effect on talkBtn;
		// recorded messages come back through showMessage.
		new RecordOperationManager(this,talkBtn,mContact);
		
		listView.setonRefreshListener(new ScrollListView.OnRefreshListener() {
            public void onRefresh(){
            	refreshList();
            }
        });
	}
	
	/**
	 * Stores the product of n and x as the global text size and redraws every row. For example, n
	 * 1.5 and x 16 give a size of 24.
	 */
	private void zoom(float n,float x)
	{
		float size= n*x;
		ChatGlobalVariable.getInstance().setChatTextSize(size);
		chatAdapter.refresh();

 	}
	/**
	 * Marks at most one row as pressed. pos -1 clears every isDown flag, any other value sets only
	 * that index, and an index outside the list clears all of them. detailList must not be null
	 * here.
	 */
	private void setDown(int pos)
	{
		if(pos ==-1)
		{
			for (DetailEntity entity :detailList)
			{
				entity.isDown=false;
			}
		}
		else
		{
			int count = detailList.size();
			for(int i = 0 ; i<count ;i++)
			{
				DetailEntity entity = detailList.get(i);
				if(i==pos)
				{
					entity.isDown=true;
				}
				else
				{
					entity.isDown=false;
				}
			}
			
		}
		
	}
	
	/**
	 * handler calls this for code 0, passing arg1 as the position and arg2 as the type.
	 */
	public abstract void addSmileyMessage(int position, int type);
	
	/**
	 * smileyHandler calls this for code 1, with the Smiley taken from msg.obj.
	 */
	protected abstract void addSmileyText(Smiley smiley);
	
	public Handler smileyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Smiley smiley = (Smiley)msg.obj;
				addSmileyText(smiley);
				break;				
			}
		}
	};
	
	/**
	 * 头部显示
	 */
	public abstract void initHeader();

	/**
	 * Sends messages produced by the record button into this activity's showMessage. contactType
	 * is ignored because mContact already chooses the display path.
	 */
	private class RecordOperationManager extends AudioRecordOperationManager
	{

		public RecordOperationManager(Context context,Button recordButton,Contact contact) {
			super(context,recordButton,contact);
		}

		@Override
		protected void showMessage(ImsMessage msg, int contactType) 
		{
			ChatBaseActivity.this.showMessage(msg);
		}
	}
	
	/**
	 * Sends again without clearing the input box, because the text comes from an existing entity
	 * rather than from contentEdit.
	 */
	protected void reSendTextMsg(String data){
		sendTextMsg(data,false);
	}
	
	/**
	 * Sends one section. It packs the text, stamps it with Unix seconds and a fresh generate id,
	 * shows it locally, then sends it. When the send call returns false, the id joins the no-ack
	 * list and the list is redrawn and scrolled to its end. Department and class groups both send
	 * with the department group type.
	 */
	private void sendDisSectionTextMsg(String data,boolean isClearEdit){
		ImsMessage msg = new ImsMessage();
		msg.setData(AnalyMessageHelper.getInstance().packMsg(data));
		msg.setTime((int) (System.currentTimeMillis()/1000));
		
		String generateId = CommUtil.generate();
		msg.setGenerateId(generateId);
		// Only group sends update recent contacts here.
		msg.setMsgclassify(mContact.getType());
		switch (mContact.getType()) {
		case Contact.FRIENDTYPE:
			msg.setToUid(mContact.getFid());
			msg.setFromUid(ChatConfiguration.mUid);
			// The message is shown before sending, so it appears even when the send fails;
			// setMsgFailTagById then tags it by the same generate id.
			showMessage(msg);
			if(!ImsSendCommand.getInstance().s_wy_msg(0, mContact.getFid(), msg)){
				setMsgFailTagById(generateId);
				chatAdapter.refresh();
				listView.setSelection(chatAdapter.getCount());
			}
			break;
		case Contact.GROUPTYPE:
			msg.setFromUid(ChatConfiguration.mUid);
			msg.setGroupKey(mContact.getGroupKey());
			showMessage(msg);
			if(!ImsSendGroupCommand.getInstance().sendGroupMsg(mContact.getGroupKey(), ChatGroup.getNormalGroupType(), 0,0, msg)){
				setMsgFailTagById(generateId);
				chatAdapter.refresh();
				listView.setSelection(chatAdapter.getCount());
			}
			RecentContacts.getInstance().updateRecentContact(mContact, msg);
			break;
		case Contact.DEPARTGROUPTYPE:
		case Contact.CLASSGROUPTYPE:
			msg.setFromUid(ChatConfiguration.mUid);
			msg.setGroupKey(mContact.getGroupKey());
			showMessage(msg);
			if(!ImsSendGroupCommand.getInstance().sendGroupMsg(mContact.getGroupKey(), ChatGroup.getDepartGroupType(), 0,0, msg)){
				setMsgFailTagById(generateId);
				chatAdapter.refresh();
				listView.setSelection(chatAdapter.getCount());
			}
			RecentContacts.getInstance().updateRecentContact(mContact, msg);
			break;
		case Contact.DISCUSSIONTYPE:
			msg.setFromUid(ChatConfiguration.mUid);
			msg.setGroupKey(mContact.getGroupKey());
			showMessage(msg);
			if(!ImsSendGroupCommand.getInstance().sendGroupMsg(mContact.getGroupKey(), ChatGroup.getDiscussionGroupType(), 0,0, msg)){
				setMsgFailTagById(generateId);
				chatAdapter.refresh();
				listView.setSelection(chatAdapter.getCount());
			}
			RecentContacts.getInstance().updateRecentContact(mContact, msg);
			break;
		}
		
		// With isClearEdit true, the box is cleared after every section rather than once at the
		// end.
		if(isClearEdit){
			contentEdit.setText("");
		}		
	}
	
	/**
	 * Sends the text in sections, avoiding a cut inside a smiley tag
	 */
	protected void sendTextMsg(String data,boolean isClearEdit){
		// Let L be Smiley.MAX_SEND_MSG_LENGTH. Each pass looks at a window of L+5 characters after
		// the text already sent, and text that fits in the window goes out whole. Otherwise the
		// section is L characters, unless the last smiley head in the window lies after position
		// L-MAX_SMILE_LENGTH; then the cut moves to just before that head when it lies in the last
		// ten characters of the window, or when its tail follows closely. For example, a head at
		// window index L-3 makes the section L-3 characters long, and the smiley starts the next
		// section.
		int totalLen = data.length();
		int sendedLen = 0;
		while(sendedLen < totalLen)
		{
			int destSendPos = Smiley.MAX_SEND_MSG_LENGTH + sendedLen + 5;
			String sendtxt;
			if(destSendPos > totalLen)
			{
				destSendPos = totalLen;
				sendtxt = data.substring(sendedLen, destSendPos);
				sendDisSectionTextMsg(sendtxt, isClearEdit);
				break;
			}
			sendtxt = data.substring(sendedLen, destSendPos);
			// The default section length is exactly L; the checks below can only replace it with
			// the index of a smiley head inside the window.
			int tosendlen = destSendPos - sendedLen - 5;
			if(destSendPos < totalLen)
			{
				int findHead = sendtxt.lastIndexOf(Smileyhelper.HEAD);
				// Heads earlier in the window stay in this section unchanged.
				if(findHead != -1 && findHead > tosendlen - Smiley.MAX_SMILE_LENGTH)
				{
					// A head in the last ten characters of the window is cut before without
					// searching for its tail.
					if(findHead >= destSendPos - 10 - sendedLen)
					{
						tosendlen = findHead;
					}
					else
					{
						// Otherwise the tail is searched for in up to L-5 characters after the
						// head. This limit is reduced near the end of the text so the substring
						// never runs past totalLen, and the cut moves only when a tail appears
						// within MAX_SMILE_STR_LENGTH.
						int findTailLen = Smiley.MAX_SEND_MSG_LENGTH - 5;
						if(destSendPos + findTailLen > totalLen)
						{
							findTailLen = totalLen - destSendPos;
						}
						int findTail = data.substring(sendedLen + findHead + Smileyhelper.HEAD.length(),
								sendedLen + findHead + Smileyhelper.HEAD.length() + findTailLen).indexOf(Smileyhelper.TAIL);
						if(findTail != -1 && findTail <= Smiley.MAX_SMILE_STR_LENGTH)
						{
							tosendlen = findHead;
						}
					}
				}
			}
			// sendedLen advances by exactly the section length, so the next window starts at the
			// cut, for example at a smiley head.
			sendtxt = data.substring(sendedLen, sendedLen + tosendlen);
			sendedLen += tosendlen;
			sendDisSectionTextMsg(sendtxt, isClearEdit);
		}
	}
	
	/**
	 * This holds the row index from the last onDown, which is the list position minus one. A value
	 * of -1 or lower means no message row; onClick relies on it because its own callback has no
	 * coordinates.
	 */
	private int mClickPosition = -1;
	/**
	 * Turns raw gestures on listView into chat actions: pinch zoom, pressed-row highlighting, a
	 * click on the row pressed last, and the long-press menu. onDown must come before onClick,
	 * since the click acts on mClickPosition.
	 */
	private class EventManager extends MotionEventManager
	{
		
		public EventManager(View child) {
			super(child);
		}
		@Override
		protected boolean onZoom(float N, float x) {
			zoom(N,x);
			return true;
		}
		@Override
		protected boolean onUp(float x, float y) {
			setDown(-1);
			chatAdapter.refresh();
			return false;
		}
		@Override
		protected boolean onDoubleTouchTown() {
			setSourceComputeValue(ChatGlobalVariable.getInstance().getChatTextSize());
			return false;
		}
		@Override
		protected boolean onDown(float x, float y) {
			// A position of 0 becomes -1, which setDown treats as clearing every row.
			int pos = listView.getPosition((int)x, (int)y)-1;
			setDown(pos);
			mClickPosition = pos;
			chatAdapter.refresh();
			return false;
		}
		@Override
		protected boolean onClick() {
		
			if(mClickPosition <=-1){
				Log.e("debug", "ChatBaseActivity onClick:" + mClickPosition);
				return false;
			}
			Log.d("debug","onClick:"+mClickPosition);
			if (detailList != null && mClickPosition < detailList.size()) 
			{
				DetailEntity entity = detailList.get(mClickPosition);
				ImsMessage msg = entity.getMsg();
				if(msg!=null)
				{
					// file message
					if(msg.getType() == 20481)
					{
						if(msg.getIsGroupMsg() ==0)
						{
							try {
								String url = msg.getData();
								String filename = msg.getFileName();
								if(!FileDownloadManager.isOfflineFileExists(filename, url))
								{
									// isDownloading blocks a second download while one is pending;
									// notifyFileReceiveFinish clears the flag.
									if(!entity.isDownloading)
									{
										FileDownloadManager.getInstance().doDownloadFile(entity.getMsg(),mFileHandler);	
										entity.isDownloading = true;
									}
									return false;
								}
								
								String uriType = FileHelper.getURIType(filename);
								if(TextUtils.isEmpty(uriType)){
									String extensionName = FileHelper.getExtensionName(filename);
									if (!TextUtils.isEmpty(extensionName) && extensionName.equals("amr")) {
										File file = FileDownloadManager.getOfflineFile(filename, url);
										if(file!=null && file.exists()){
											AudioPlayer.getInstance().play(file,ChatBaseActivity.this);
											return false;
										}
										
									}
									
									ToastUtils.display(ChatBaseActivity.this, R.string.chat_unknow_type);
									
								} else {
									File file = FileDownloadManager.getOfflineFile(filename, url);
									Log.d("debug", file.getAbsolutePath());
									// The file is opened through ACTION_VIEW with a file Uri and
									// the NEW_TASK flag; when no activity can handle it, a toast
									// is shown instead.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri = Uri.fromFile(file);
									intent.setDataAndType(uri, uriType);
									try{
										ChatBaseActivity.this.startActivity(intent);
									} catch (ActivityNotFoundException e){
										ToastUtils.display(ChatBaseActivity.this, R.string.chat_unknow_apk);
									}
								}
								
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else
						{
							//群共享
							Bundle bundle = new Bundle();
							// gid is the id from the last intent or queued message, not one read
							// from the clicked message.
							bundle.putLong("gid", gid);
							Intent intent = new Intent(ChatBaseActivity.this, FileListActivity.class);
							intent.putExtras(bundle);
							ChatBaseActivity.this.startActivity(intent);
						}
					}
				}
			}
			else
			{
				Log.e("debug", "ChatBaseActivity onClick IndexOutOfBounds or detailList null");
			}
			return false;
		}
		@Override
		protected boolean onLongClick(float x, float y) {
			int pos = listView.getPosition((int)x, (int)y)-1;
			if (detailList != null && pos >= 0 && pos < detailList.size()) {
				DetailEntity entity = detailList.get(pos);
				ChatBaseActivity.this.onLongClick(entity);
			}
			return true;
		}
		
	}
	/**
	 * Loads one page of older rows on a worker thread, writing pageStart, pageTotal and listTemp,
	 * which the UI thread reads in mTaskListener. For example, on the first run pageStart 0 and
	 * pageTotal 1 give k 1; with 30 stored rows the query is findMessageByPage(29, 10, fid), and
	 * pageStart grows by the number of rows returned. Once pageStart reaches pageTotal, no query
	 * runs and listTemp becomes null.
	 */
	public class RefreshListTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			switch (mContact.getType()) {
			case Contact.FRIENDTYPE:
				if(pageStart<pageTotal)
				{
					// k is taken from the old totals before pageTotal is re-read from the DAO, so
					// the query start becomes the new total minus k.
					int k=pageTotal-pageStart;
					pageTotal=ChatDaoFactory.getInstance().getChatRecordDao().findCountFriendMsg(ChatConfiguration.mUid,mContact.getFid());
					listTemp = MessageHelper.findMessageByPage(pageTotal-k, pageSize, mContact.getFid());
					if(listTemp!=null)
						pageStart+=listTemp.size();
				}
				else
				{
					listTemp=null;
				}
				break;
			case Contact.GROUPTYPE:
			case Contact.DEPARTGROUPTYPE:
			case Contact.CLASSGROUPTYPE:
			case Contact.DISCUSSIONTYPE:
				if(pageStart<pageTotal)
				{
					int k=pageTotal-pageStart;
					pageTotal=ChatDaoFactory.getInstance().getChatGroupRecordDao().findCountGroupMsg(ChatConfiguration.mUid,mContact.getGroupKey());
					listTemp = MessageHelper.findGroupMessageByPageNo(pageTotal-k, pageSize, mContact.getGroupKey());
					if(listTemp!=null)
						pageStart+=listTemp.size();
				}
				else
				{
					listTemp=null;
				}
				break;
			}
			return TaskResult.OK;
		}
    }
	/**
	 * RefreshListTask writes this on its worker thread and mTaskListener reads it after the task
	 * finishes; null means there is nothing to add to the front of the list.
	 */
	List<DetailEntity> listTemp;
	/**
	 * Handles the chat's UI codes. 0 inserts a smiley message and 1 only redraws. BIGGER and
	 * SMALLER react to the layout resize, and a shrink hides both the app grid and the smiley
	 * panel. DELETEMSG removes the entity from its table and from the list, then updates or
	 * removes the recent-contact entry. RESENDMSG deletes the same way and sends the text again as
	 * a new message.
	 */
	protected Handler handler = new Handler(){
		// This is shared across cases and holds only the entity of the message currently being
		// handled.
		private DetailEntity entity = null;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:
				addSmileyMessage(msg.arg1,msg.arg2);				
				break;
			case BIGGER:
				if(!showSimley){
					appGrid.setVisibility(View.GONE);
				}
				showSimley = false;					
				displayFalg = true;
				break;
			case SMALLER:
				screenSize = false;
				if(appGrid.getVisibility() == View.VISIBLE){
					appGrid.setVisibility(View.GONE);
				}
				if(smileyLayout.getVisibility() == View.VISIBLE){
					smileyLayout.setVisibility(View.GONE);
				}
				displayFalg = false;				
				break;
				
			case DELETEMSG:
				entity = (DetailEntity)msg.obj;
			
				// isGroupMsg 1 selects the group record table, deleted by message sequence; any
				// other value selects the friend table. Both receive the entity's generate id.
				if(entity.getMsg().isGroupMsg==1)
				{
					ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByMsgSeq(entity.getGenerateId());
				}
				else
				{
				    ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordById(entity.getGenerateId());
				}
					
				detailList.remove(entity);
				chatAdapter.refresh();
				// When no stored message remains for the contact, it drops out of recent contacts;
				// otherwise its entry shows the new last message.
				ImsMessage lastmsg = LastMessageCache.getInstance().getLastMessageByDB(mContact);
				if(lastmsg == null){
					RecentContacts.getInstance().removeRecentContact(mContact);
					
				}else{
					RecentContacts.getInstance().updateRecentContact(mContact, lastmsg);
					
				}
				
				break;
			case RESENDMSG:
				entity = (DetailEntity)msg.obj;
				
				if(entity.getMsg().isGroupMsg==1)
				{
					ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByMsgSeq(entity.getGenerateId());
				}
				else
				{
				    ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordById(entity.getGenerateId());
				}
				detailList.remove(entity);
				// The adapter is not refreshed here because reSendTextMsg goes through
				// showMessage, which resets and redraws the list for each section it sends.
				reSendTextMsg(entity.getMsg().getText());
				break;
			case 1:
				chatAdapter.refresh();
				break;
			}	
		}
	};
	
	/**
	 * Toggles the app grid on any message it receives. Showing the grid also hides the smiley
	 * panel, and if the text box was hidden, it swaps the talk button back for the text box and
	 * send button.
	 */
	protected Handler showAppHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(appGrid.getVisibility() == View.VISIBLE){
				appGrid.setVisibility(View.GONE);
			}else{
				appGrid.setVisibility(View.VISIBLE);
				if(smileyLayout.getVisibility() == View.VISIBLE){
					smileyLayout.setVisibility(View.GONE);
				}
				if(contentEdit.getVisibility() == View.GONE){
					contentEdit.setVisibility(View.VISIBLE);
					sendbtn.setVisibility(View.VISIBLE);
					talkBtn.setVisibility(View.GONE);
					audioImg.setImageResource(R.drawable.bt_audio_btn);
				}
			}
		}
	};
	
	/**
	 * Shows a locally produced message, so no new-message popup is raised.
	 */
	public void showMessage(ImsMessage msg) {
		showMessage(msg,false);
	}
	/**
	 * Counts the queued messages for the same friend or group before removing this one from
	 * MessageQueue. It then appends the message through the user or group path, chosen by
	 * mContact's type rather than the message's, and redraws the list. An incoming message that
	 * arrives while the last row is off screen raises a popup with that count; in every other case
	 * the list jumps to its last row.
	 */
	public void showMessage(ImsMessage msg,boolean isIncomingMsg)
	{
		
		if(msg!=null)
		{
			//用来显示浮动消息的数量
			int count;
			if(msg.getIsGroupMsg()==0)
			{
				count = MessageQueue.getInstance().getMessageCountByFid(msg.getFriendId(), 0);
			}
			else
			{
				count = MessageQueue.getInstance().getMessageCountByGroupKey(msg.getGroupKey());
			}
			MessageQueue.getInstance().removeMessage(msg);
			
			switch(mContact.getType())
			{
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
			chatAdapter.setList(detailList);
			chatAdapter.refresh();
			// For example, with 20 entities, the last visible position 15 and an incoming message,
			// 15 < 19, so the popup shows when count is non-zero; a count of 0 only logs and
			// leaves the scroll position as it is.
			if(listView.getLastVisiblePosition()<detailList.size()-1&&isIncomingMsg)
			{
				if(count==0)
				{
					Log.d("debug","count number error");
				}
				else
				{
					if(mPopMessage==null)
					{
						mPopMessage = new PopNewMessage(this);
						mPopMessage.setOnTextClickListener(onTextClick);
					}
					// The scroll listener is attached only when a popup is shown, and it closes
					// the popup once the unread rows come into view.
					listView.setOnScrollListener(onScrollListener);
					mPopMessage.show(count);
				}
			}else
			{
				listView.setSelectionFromTop(listView.getCount()-1, 0);
			}
		}
	}
	
	/**
	 * The popup is created with the first new-message notice and reused afterwards.
	 */
	private PopNewMessage mPopMessage;
	/**
	 * Jumps to the first unread row. With 20 entities and a popup count of 3 it selects row 17; a
	 * count larger than the list is clamped to row 0.
	 */
	private View.OnClickListener onTextClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			int last = detailList.size()-mPopMessage.getCount();
			if(last < 0) last = 0;
			listView.setSelection(last);
			mPopMessage.dismiss();
		}
	};
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

		@Override	
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		// Closes the popup once the unread rows are reachable. For example, with first visible 10,
		// 6 visible and 20 total, lastItem is 16; a count of 5 gives 21 > 20, so the popup closes,
		// while a count of 4 keeps it open.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(mPopMessage!=null&&mPopMessage.isShowing())
			{
				Log.d("debug","firstVisibleItem="+firstVisibleItem+",visibleItemCount="+visibleItemCount+",totalItemCount="+totalItemCount+",size="+detailList.size()+",now count="+mPopMessage.getCount());
				int lastItem = listView.getFirstVisiblePosition()+visibleItemCount;
				if(mPopMessage.getCount()+lastItem>totalItemCount)
				{
					mPopMessage.dismiss();
				}
			}
		}
		
		
	};
	/**
	 * 文件接收完成消息
	 * @param msg
	 */
	public void notifyFileReceiveFinish(Message msg){
		
		for (DetailEntity entity : detailList) {
			if (entity.isDownloading) {
				ImsMessage message = entity.getMsg();
				
				if (message != null) {
					try {
						if (FileDownloadManager.isOfflineFileExists(message.getFileName(), message.getData())) {
							entity.isDownloading = false;
							entity.isDownloadFail = false;
						} else if(msg.obj!= null && message.getData().equals(msg.obj)) {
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
	/**
	 * 刷新列表	
	 */
	public void refreshList()
	{
		// Only one load runs at a time; a pull made while the task is RUNNING starts nothing new.
		if(mRefreshTask == null || mRefreshTask.getStatus() !=  AsyncTask.Status.RUNNING) {
			mRefreshTask = new RefreshListTask();
			mRefreshTask.setListener(mTaskListener);
			
			TaskParams params = new TaskParams();
			mRefreshTask.execute(params);
		}
	}
	
	 /**
     * 刷新监听器
     */
    public TaskListener mTaskListener = new TaskAdapter() 
    {    	
    	@Override
		public void onPostExecute(GenericTask task, TaskResult result) 
    	{
    		if(listTemp!=null){
				chatAdapter.getList().addAll(0, listTemp);
				chatAdapter.refresh();
				listView.setSelection(listTemp.size());			
    		}
			listView.onRefreshComplete();
    	}
    };
	
    /**
     * This handler is given to doDownloadFile, and every message it receives triggers a full pass
     * of notifyFileReceiveFinish.
     */
    protected Handler mFileHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);                                                                                                                              
    		notifyFileReceiveFinish(msg);                                                                                                                          
    	}
    };
 
	/**
	 * Only message types 0, 100, 200, 20480 and 20481 become list rows, while type 564 goes to
	 * videoMsgHandler and any other type is dropped. whoSay is 1 when the sender is the current
	 * user and 0 otherwise, and msgState is false only for extraflag 32768. This is the only path
	 * that creates detailList when it is null.
	 */
	public void showMessageByUser(ImsMessage msg) 
	{
		
		if(	msg.getType()==0 || 
			msg.getType()==100||
			msg.getType()==200||
			msg.getType()==20480||
			msg.getType()==20481
			)
		{		   
			msg.analyMessage();
			DetailEntity detailEntity = new DetailEntity();
			detailEntity.setMsg(msg);
			detailEntity.setGenerateId(msg.getGenerateId());
			detailEntity.setMsgState(msg.getExtraflag()!=32768);
			if(msg.getFromUid()== ChatConfiguration.mUid)
    		{
				detailEntity.setWhoSay(1); //自己	
			}
			else{
				detailEntity.setWhoSay(0); //对方
			}
			if(detailList==null)
			{
				detailList=new ArrayList<DetailEntity>();
			}
			
			detailList.add(detailEntity);

		}else if(msg.getType()==564){
			videoMsgHandler(msg);
		}
	}

	/**
	 * Adds a row only once the video request is settled. Status 0 gets the response_timeout text,
	 * 1 gets launched_a_video_request, and any other value gets the_other_has_hang_up. Unlike
	 * other rows, it sets no generate id or msgState, and it adds nothing while detailList is
	 * null.
	 */
	private void videoMsgHandler(ImsMessage msg) {
		DetailEntity detailEntity = new DetailEntity();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(msg.getMsgDate());
		// For example, a status-0 message dated 30 seconds ago is skipped; one dated 50 seconds
		// ago passes 50000 > 44000 and is shown with the timeout text.
		if((System.currentTimeMillis() - calendar.getTimeInMillis()) > 44*1000 || msg.getVideoMsgSataus() != 0){
			
			String userName = ObtainDetailProxy.getInstance().getUserComment(msg.getFriendId());
			if(userName == null || "".equals(userName)){
				userName = String.valueOf(msg.getFromUid());
			}
			if(msg.getVideoMsgSataus() == 0)
				msg.setText(getResources().getString(R.string.response_timeout));
			else if(msg.getVideoMsgSataus() == 1)
				msg.setText(getResources().getString(R.string.launched_a_video_request));
			else
				msg.setText(getResources().getString(R.string.the_other_has_hang_up));
			msg.analyMessage();
			detailEntity.setMsg(msg);
			if(msg.getFromUid()== ChatConfiguration.mUid)
			{
				detailEntity.setWhoSay(1); //自己	
			}
			else{
				detailEntity.setWhoSay(0); //对方
			}
			if(detailList!=null){
				detailList.add(detailEntity);
			}
		}
	}
	
	/**
	 * Group rows are added only for group message types 0, 20480 and 20481, and only when
	 * detailList already exists; type 564 goes to videoMsgHandler instead.
	 */
	public void showMessageByGroup(ImsMessage msg)
	{
		if(msg.getType()==564){
			videoMsgHandler(msg);
		}else{
		msg.analyMessage();
		
		DetailEntity detailEntity = new DetailEntity();
		detailEntity.setMsg(msg);
		detailEntity.setGenerateId(msg.getGenerateId());
		detailEntity.setMsgState(msg.getExtraflag()!=32768);	
		switch( msg.getGroupMsgType() )
		{
		case 0:
    	case 20481:
    	case 20480:
    		if(msg.getFromUid()==ChatConfiguration.mUid )
    		{
    			detailEntity.setWhoSay(1);
    		}
    		else{
    			detailEntity.setWhoSay(0);
    		}
    		if(detailList !=null)
    		{
    			detailList.add(detailEntity);
    		}
    		break;
    	default:
    		break;
		}
		}
	}
	@Override
	public void handler_CMD_405(){
		chatAdapter.refresh();
	}
	
	/**
	 * Adds the generate id to the shared no-ack list without checking for a duplicate entry.
	 */
	private void setMsgFailTagById(String generateId){
		
			ChatGlobalVariable.getInstance().getNoAckMsgList().add(generateId);
		
	}
}
