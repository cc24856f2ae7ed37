/*
 * Runs the chat screen for one contact or group on top of ChatBottomActivity: it fills the draft
 * from the launching intent, handles back presses and long-presses on messages, and turns app-grid
 * taps into image picking, camera capture or scrawling. Picked and captured images go through
 * SendImageActivity and come back to onActivityResult. From there SendImageMsgTask calls getPic to
 * make a thumbnail and an upload copy, and the task listener then shows, stores and uploads the
 * image message. The fields mImageUri, mFile and resultbitmap carry one image through these steps,
 * so each step reads what the one before it wrote. ChatConfiguration.mCurrentChatContact holds
 * this contact only while the screen is resumed.
 */
package com.nd.android.u.chat.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatFunctionParam;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatGroupRecord;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.image.Bitmaphelper;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImageMessage;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.FileUtils;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends ChatBottomActivity {

	protected static final String TAG = "ChatActivity";

	/**
	 * Request codes that onActivityResult switches on; capture and library results each get their
	 * own send code, so each source leads to its own result case.
	 */
	protected static final int REQUEST_IMAGE_CAPTURE = 2;
	protected static final int REQUEST_PHOTO_LIBRARY = 3;
	protected static final int REQUEST_PHOTO_SCRAWL = 4;
	protected static final int REQUEST_PHOTO_SEND = 5;
	protected static final int REQUEST_PHOTO_COLLECTIMAGE = 6;
	protected static final int REQUEST_CAPTURE_SEND = 7;
	/**
	 * Copied from mContact in _onCreate and published to ChatConfiguration in onResume.
	 */
	protected Contact mCurrentChatContact;
	
	protected static final String IMAGE_RETURN_ERRORINFO="errorinfo";
	protected static final String IMAGE_RETURN_FKEY="fkey";
	protected static final String IMAGE_RETURN_RESULT="result";
	/**
	 * Target file handed to the camera through EXTRA_OUTPUT in openImageCapture.
	 */
	protected File mImageFile;
	/**
	 * Upload copy made by getPic; it is null while getPic is running and stays null if the copy
	 * fails.
	 */
	protected File mFile;
	/**
	 * Thumbnail owned by this activity; it is recycled before getPic replaces it and again in
	 * onDestroy.
	 */
	protected Bitmap resultbitmap;
	protected Uri uri;
	protected int sendMsg;
	
	
	/**
	 * Holds at most one running image task; sendImageMsg() starts no new one while this one is
	 * running.
	 */
	protected GenericTask imageTask;
	

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// When the base setup returns false, this returns false and builds no view.
		if (super._onCreate(savedInstanceState)) {

			setContentView(R.layout.chat);

			mCurrentChatContact = mContact;

			initComponent();
			Intent intent=getIntent();
			if(intent.hasExtra("content")){
				String content=getIntent().getStringExtra("content");
				contentEdit.setText(content);
			}else{
				contentEdit.setText("");
			}
			changeShowMsg();
			initEvent();
			initHeader();
			// With switchToEdit set to true, the quick-reply screen opens right after the chat has
			// been set up.
			if(intent.hasExtra("switchToEdit")){
				boolean switchToEdit=intent.getBooleanExtra("switchToEdit", false);
				if(switchToEdit){
					toActivity(QuickReplyAcitivty.class, false);
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onNewIntent (Intent intent){
		super.onNewIntent(intent);
		if(intent.hasExtra("content")){
			String content=intent.getStringExtra("content");
			contentEdit.setText(content);
		}else{
			contentEdit.setText("");
		}
	}

	@Override
	public void onStart() {
		// Refreshes the adapter and field values each time the screen becomes visible, and clears
		// the camera flag that openImageCapture set before leaving for the camera.
		super.onStart();
		
		if(chatAdapter!=null)
		{
			chatAdapter.refresh();
		}
		initComponentValue();
		ChatFunctionParam.isOpenCamera=false;
	}
	
	/**
	 * 返回拦截
	 */
	public void onBackPressed() {
		// Each back press closes one layer: first the app grid, then the smiley panel, and only
		// after that the activity.
		if(appGrid.getVisibility()==View.VISIBLE){
			appGrid.setVisibility(View.GONE);
		}else if (smileyLayout.getVisibility()==View.VISIBLE) {
			smileyLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		appGrid.setOnItemClickListener(mOnItemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	CharSequence[] items =
            		{getResources().getString(R.string.copy_msg)};
            	CharSequence[] itemfails = 
            		{getResources().getString(R.string.copy_msg), 
            		getResources().getString(R.string.delete_msg),
            		getResources().getString(R.string.resend_msg)};
            	
            	// The adapter index is one less than the list position, so a press on position 1
            	// reads adapter item 0.
            	final DetailEntity detail = (DetailEntity) chatAdapter.getItem(position - 1);
            	if (detail == null || detail.getMsg() == null) {
            		return false;
            	}
            	// Messages of these two types get no long-press menu.
            	if (detail.getMsg().getType() == 20480
            			|| detail.getMsg().getType() == 20481) {
            		return false;
            	}
            	CharSequence[] item = null;
            	// A message sent without error offers only copy; a failed one offers copy, delete
            	// and resend, and the chosen index picks the case below.
            	if (detail.isMsgState()) {
            		item = items;
            	} else {
            		item = itemfails;
            	}
            	AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
				builder.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch(item){
						case 0:
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
							String text = null;
							if (detail.getMsg() != null) {
								text = AnalyMessageHelper.getInstance().getCopyTextContent(detail.getMsg());
								cm.setText(text); 
							}
							break;
						case 1:
							if (handler != null) {
								Message message = new Message();
								// DELETEMSG asks the handler to delete the message passed in obj.
								message.what = DELETEMSG;
								message.obj = detail;
								handler.sendMessage(message);
							}
							dialog.dismiss();
							break;
						case 2:
							//重发消息
							if (handler != null) {
								Message message = new Message();
								// RESENDMSG asks the handler to resend the message passed in obj.
								message.what = RESENDMSG;
								message.obj = detail;
								handler.sendMessage(message);
							}
							dialog.dismiss();
							break;
						}
					}
				});
				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
				
                // Returning false leaves the long-press unconsumed.
                return false;
            }
        });
	}
	
	/**
	 * Recycles the old thumbnail, builds a new one from the URI, resolves the source file, then
	 * copies it into a new upload<millis>.jpg under the image folder; for example, a gallery
	 * content URI is resolved through MediaStore to its file path.
	 */
	protected void getPic(Uri uri) {
		mFile = null;
		mImageUri = uri;
		if (resultbitmap != null && !resultbitmap.isRecycled()) {
			resultbitmap.recycle();
		}
		resultbitmap = Bitmaphelper.createThumbnailBitmap(this, mImageUri,
				false);
		File sourceFile = null;
		String filePath = null;
		if (uri.getScheme().equals("content")) {
			filePath = getRealPathFromURI(mImageUri);
			sourceFile = new File(filePath);
		} else {
			// For any other scheme the URI path is the file itself, and the thumbnail is written
			// to it before the copy below.
			sourceFile = new File(mImageUri.getPath());
			try {
				FileHelper.saveMyBitmap(sourceFile, resultbitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

			try {
				mFile = new File(FileHelper.getBasePathIMAGE(), "upload"
						+ System.currentTimeMillis() + ".jpg");
				if (!mFile.exists()) {
					mFile.createNewFile();
				}
				FileUtils.copyFile(sourceFile, mFile);
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing mFile on failure makes both later senders skip the message, since they
				// act only on a non-null file.
				mFile = null;
			}

	

	}

	public void handler_CMD_RemoveGroup(Bundle bundle)
	{
		// A bundle without gid is ignored; the screen closes only when it shows a group or
		// discussion with that same gid.
		if(!bundle.containsKey("gid"))
			return;
		
		long gid = bundle.getLong("gid");
		if(mContact.getGid() == gid && (mContact.getType() == Contact.GROUPTYPE || mContact.getType() ==Contact.DISCUSSIONTYPE) )
			finish();
	}
	
	protected String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public void openImageCapture() {
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(this, R.string.no_sdcard_for_take_photo);
		} else {
			try {
				// The camera writes into this file, so the result handler uses mImageUri instead
				// of the returned intent's data.
				mImageFile = new File(FileHelper.getBasePathIMAGE(),"upload" + System.currentTimeMillis() + ".jpg");
				mImageUri = Uri.fromFile(mImageFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
				startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
				// onStart resets this flag once the activity is visible again.
				ChatFunctionParam.isOpenCamera=true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void openPhotoLibrary() {
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(this, R.string.no_sdcard_for_send_pic);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
		}
	}

	protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions: 0 opens the smiley panel and switches from voice to text input, 1
			// the gallery, 2 the camera, 3 and 4 the scrawl screen with switchover 0 or 1.
			switch (position) {
			case 0:
				showSimplyPopWindow();
				if (contentEdit.getVisibility() == View.GONE) {
					contentEdit.setVisibility(View.VISIBLE);
					sendbtn.setVisibility(View.VISIBLE);
					talkBtn.setVisibility(View.GONE);
					showSoftInput(contentEdit);
					audioImg.setImageResource(R.drawable.bt_text_btn);
				}
				break;
			case 1:
				openPhotoLibrary();
				break;
			case 2:
				openImageCapture();
				break;
			case 3:
			{
				Intent intent = new Intent(ChatActivity.this, ScrawlActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("switchover", 0);
				intent.putExtras(bundle);
				ChatActivity.this.startActivityForResult(intent, REQUEST_PHOTO_SCRAWL);
				break;
			}	
			case 4:
			{
				Intent intent = new Intent(ChatActivity.this, ScrawlActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("switchover", 1);
				intent.putExtras(bundle);
				ChatActivity.this.startActivityForResult(intent, REQUEST_PHOTO_SCRAWL);
				break; 
			}
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child activities leave every image field as it was.
		if (resultCode != RESULT_OK) {

			return;
		}
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			 // The camera result carries no usable data here; the URI was fixed earlier in
			 // openImageCapture.
			 goSendImageActivity(false);
			break;
		case REQUEST_PHOTO_LIBRARY:
			if (data != null) {
				mImageUri = data.getData();
				 goSendImageActivity(true);
			}
			break;
		case REQUEST_PHOTO_SCRAWL:			
			if (data != null) {
				mImageUri = data.getData();
				// Scrawl results skip SendImageActivity; getPic runs right here on the UI thread
				// and then the file is sent.
				getPic(mImageUri);
				sendImageMsg(mFile);
			}
			break;
		case REQUEST_PHOTO_SEND:
			if (data != null) {
				mImageUri = data.getData();
				sendImageMsg();
			}
			break;
		case REQUEST_PHOTO_COLLECTIMAGE: 
			if(data != null)
			{
				mImageUri = data.getData();
				goCollectImageActivity();
			}
			break;
		case REQUEST_CAPTURE_SEND:
			if (data != null) {
				mImageUri = data.getData();
				sendImageMsg();
			}
			break;
		}

	}
	
	public void sendImageMsg() {
		// A call made while the task is running is dropped, so a quick second send does not start
		// a second task that would also write mFile and resultbitmap.
		if( (imageTask == null || imageTask.getStatus() != AsyncTask.Status.RUNNING ) ){
			imageTask = new SendImageMsgTask();
			imageTask.setListener(mSendImageMsgTaskListener);
			TaskParams params = new TaskParams();
			imageTask.execute(params);
		}
	}
	
	/**
	 * The flag only picks which request code comes back: true for gallery images, false for camera
	 * shots. A friend chat passes fid, any other chat passes gid, and a null URI starts nothing.
	 */
	protected void goSendImageActivity(boolean mIsForwardPic) {
		Bundle bundle = new Bundle();
		if (mImageUri != null) {
			bundle.putParcelable("uri", mImageUri);
			if (mContact.getType() == Contact.FRIENDTYPE) {
				bundle.putLong("fid", mContact.getFid());
			} else {
				bundle.putLong("gid", mContact.getGid());
			}
			Intent intent = new Intent(ChatActivity.this, SendImageActivity.class);
			intent.putExtras(bundle);
			if(mIsForwardPic){			
				startActivityForResult(intent, REQUEST_PHOTO_SEND);
			} else{
				startActivityForResult(intent, REQUEST_CAPTURE_SEND);
			}		
		} 		
	}
	
	protected void goCollectImageActivity() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", mImageUri);
		// The collect key is sent with an empty value and no result is awaited, so this path never
		// reaches sendImageMsg.
		bundle.putString("collect", "");
		Intent intent1 = new Intent(this, SendImageActivity.class);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
	
	@Override
	public void handler_CMD_12000() {
		chatAdapter.notifyDataSetChanged();
	}
	
	 /**
	  * Runs after SendImageMsgTask and sends whatever mFile the task's getPic call left behind.
	  */
	 public TaskListener mSendImageMsgTaskListener = new TaskAdapter(){
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (TaskResult.OK == result) {
					 sendImageMsg(mFile);
				}
		     }
	   };
	   
	   public class SendImageMsgTask extends GenericTask {	
			@Override
			public TaskResult _doInBackground(TaskParams... params) {
				getPic(mImageUri);		
				if (mFile != null) {
			    // Writes and caches the thumbnail under the upload file's path, which
			    // displayImageMsg also stores as the image URL.
			    ChatConfiguration.getmProfileImageCacheManager().getImageManager().writeFile(mFile.getPath(), resultbitmap);
			    ChatConfiguration.getmProfileImageCacheManager().getImageManager().putCache(mFile.getPath(), resultbitmap);
				}
				return TaskResult.OK;
			}
			
		}
	   
	   /**
	    * The parameter shadows the field, but displayImageMsg reads the field mFile; every caller
	    * in this class passes that field. The order is: show the message, save it to the database,
	    * then pass it to the upload manager.
	    */
	   public void sendImageMsg(File mFile){
	    	if(mFile != null){
				ImsMessage uploadmsg = displayImageMsg();
				uploadmsg.setFilePath(mFile.getPath());	        			
				uploadmsg.setContact(mContact);
				uploadmsg.setUploadUrl(mFile.getPath());
				saveImageMsgToDB(uploadmsg,mFile.getPath());
				ChatConfiguration.getUploadImageManager().doUploadImage(uploadmsg);
	    	}	
		}
	   
		public void saveImageMsgToDB(ImsMessage msg,String filePath)
		{
			// Stores the message's string form as its data and forces type 0 before it is
			// converted to a record.
			msg.setData(msg.toString());
			msg.setExtraflag(400);
			msg.setFromUid(ChatConfiguration.mUid);
			msg.setType(0);
			// Friend chats go to the one-to-one record table; group, department, class and
			// discussion chats go to the group record table with their group type. Any other
			// contact type is not saved.
			switch (mContact.getType()) {
			// 单人聊天
			case Contact.FRIENDTYPE:
				ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
				ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(
						cr);
				
				RecentContacts.getInstance().updateRecentContactByUser(msg.getToUid(), msg);
				break;
			case Contact.GROUPTYPE:
				msg.setGroupKey(mContact.getGroupKey());
				msg.setGroupType(ChatGroup.getNormalGroupType());
				ChatGroupRecord cgr = MessageHelper.messageTOChatGroupRecord(msg);
				ChatDaoFactory.getInstance().getChatGroupRecordDao()
						.insertChatGroupRecord(cgr);
				
				RecentContacts.getInstance().updateRecentContact(mContact, msg);
				break;

			case Contact.DEPARTGROUPTYPE:
			case Contact.CLASSGROUPTYPE:
				msg.setGroupKey(mContact.getGroupKey());
				msg.setGroupType(ChatGroup.getDepartGroupType());
				// This reuses the cgr variable declared in the GROUPTYPE case, which is in scope
				// for the whole switch.
				cgr = MessageHelper.messageTOChatGroupRecord(msg);
				ChatDaoFactory.getInstance().getChatGroupRecordDao()
						.insertChatGroupRecord(cgr);
				RecentContacts.getInstance().updateRecentContact(mContact, msg);
				break;

			case Contact.DISCUSSIONTYPE:
				msg.setGroupKey(mContact.getGroupKey());
				msg.setGroupType(ChatGroup.getDiscussionGroupType());
				cgr = MessageHelper.messageTOChatGroupRecord(msg);
				ChatDaoFactory.getInstance().getChatGroupRecordDao()
						.insertChatGroupRecord(cgr);
				
				RecentContacts.getInstance().updateRecentContact(mContact, msg);
				break;

			}
		}
	    
		/**
		 * Builds a message holding one image entry at position 0, marked as uploading, and shows
		 * it at once. It needs mFile to be non-null, because it reads that file's path and length.
		 */
		protected ImsMessage displayImageMsg() {
			List<ImageMessage> imageList = new ArrayList<ImageMessage>();
			ImageMessage imageMessage = new ImageMessage();
			imageMessage.setPosition(0);
			imageMessage.setType(259);
			msg = new ImsMessage();
			msg.setGenerateId(CommUtil.generate());
			msg.setFromUid(ChatConfiguration.mUid);
			// Friend messages get a recipient uid; group messages are only flagged as group
			// messages and use the group key set below.
			if (mContact.getType() == Contact.FRIENDTYPE) {
				msg.setToUid(mContact.getFid());
			} else {
				msg.setFromUid(ChatConfiguration.mUid);
				msg.setIsGroupMsg(1);
			}
			// object replacement character stands in for the image
			msg.setText("\ufffc");
			msg.setContact(mContact);
			msg.setGroupKey(mContact.getGroupKey());
			imageMessage.setImgurl(mFile.getPath());
			imageMessage.setLength(mFile.length());
			imageMessage.setUploading(true);
			imageMessage.setUploaderror(false);
			imageList.add(imageMessage);
			msg.setType(0);
			msg.setFkey("");
			msg.setImagemsgList(imageList);
			// The time is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
			msg.setTime((int) (System.currentTimeMillis() / 1000));
			showMessage(msg);
			return msg;
		}
	@Override
	public void onResume() {
		super.onResume();
		// The shared current contact is set only while this screen is in the foreground and is
		// cleared in onPause and onDestroy.
		ChatConfiguration.mCurrentChatContact = mCurrentChatContact;
	}

	@Override
	public void onPause() {
		super.onPause();
		ChatConfiguration.mCurrentChatContact = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (resultbitmap!=null) {
			if (!resultbitmap.isRecycled()) {
				resultbitmap.recycle();	
			}
			resultbitmap=null;
		}
		ChatConfiguration.mCurrentChatContact = null;
		
		// A running image task is cancelled with interruption so that its getPic and cache writes
		// stop after the activity is gone.
		if( (imageTask != null && imageTask.getStatus() == AsyncTask.Status.RUNNING )){
			imageTask.cancel(true);
		}
	}
	
}
