/*
 * Sends one chat image or text to several chosen users at once. On create it builds the recipient
 * list from the shared static selection and shows the recipients' names. The app grid opens text
 * input, the gallery, the camera or the scrawl screen with startActivityForResult, and
 * onActivityResult routes each result. Camera and gallery images go to a preview screen first; its
 * REQUEST_PHOTO_SEND result starts a background task that writes a thumbnail file, and the image
 * message is then handed to the upload manager with the recipient list. Scrawl results skip both
 * the preview and the task. The steps pass their data through the shared fields mImageUri, mFile
 * and resultbitmap.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.image.Bitmaphelper;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImageMessage;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.ui.ScrawlActivity;
import com.nd.android.u.chat.ui.SendImageActivity;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.event.TreeNodeStatusObserverListeren;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendMoreUserChatActivity extends SendMoreUserChatBottomActivity {
	
	protected static final String TAG = "ChatActivity";	

	// 请求码
	protected static final int REQUEST_IMAGE_CAPTURE = 02;// 拍照获取图片

	protected static final int REQUEST_PHOTO_LIBRARY = 03;// 从相册中获取
	
	protected static final int REQUEST_PHOTO_SCRAWL = 04;// 涂鸦
	
	protected static final int REQUEST_PHOTO_SEND = 05;// 图片发送
	/**
	 * 收藏相关
	 */
	
    protected static final int REQUEST_PHOTO_COLLECTIMAGE = 6;//收藏图片
	
	
	protected static final int MAX_BITMAP_SIZE = 480;// 处理时图片宽高最大值
	
	/**
	 * Set by openImageCapture as the camera's output target; its URI is stored in mImageUri before
	 * the camera starts.
	 */
	protected File mImageFile;// 图片文件
    
	protected Uri uri;		// 获取的图片地址
	
	/**
	 * Kept so sendImageMsg() will not start a second task while one is RUNNING, and so onDestroy
	 * can cancel it.
	 */
	protected GenericTask imageTask;	// 发送图片的线程

	/**
	 * Thumbnail made by getPic; it is saved to mFile, cached under mFile's path in
	 * sendImageMsg(File), and recycled in onDestroy.
	 */
	protected Bitmap resultbitmap;
	
	protected int sendMsg;
	
	/**
	 * Reset to null at the start of each getPic and left null if saving fails; sendImageMsg(File)
	 * then sends nothing.
	 */
	protected File mFile; //上传的文件
	
	
	protected EditText mReceiveUserNamesEditText; //接受消息的人
	
	protected static final String IMAGE_RETURN_FKEY = "fkey";
	protected static final String IMAGE_RETURN_RESULT = "result";
	protected static final String IMAGE_RETURN_ERRORINFO = "errorinfo";
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.send_moreuser_chat);
		// initComponent must come after setContentView, because findViewById needs the inflated
		// layout, and before initReceiveUserNames, which writes into mReceiveUserNamesEditText.
		initComponent();
		
		initEvent();
		
		initReceiveUserNames();
		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs every time the activity becomes visible again, not only after creation.
		initComponentValue();
	}

	/**
	 * 初始化接收消息用户名称
	 */
	protected void  initReceiveUserNames(){
		// If the shared selection is null, the recipient list and the name field are left
		// unchanged. Otherwise the list is rebuilt from scratch: the user's own uid and users who
		// are not active are dropped. Example: a selection of [own uid, 101 active, 102 inactive]
		// gives [101].
		ArrayList<Long>  arrayListTemp=  TreeNodeStatusObserverListeren.selectedList;
		if(arrayListTemp!=null){
			int size = arrayListTemp.size();
			if(this.selectcontractlist==null){
				this.selectcontractlist = new ArrayList<Long>();
			}else{
				this.selectcontractlist.clear();
			}
			for(int i=0;i<size;i++){
				long uid = arrayListTemp.get(i);
				//发消息人非本人，且人员有效时，添加消息列表中
				  if(uid!=GlobalVariable.getInstance().getUid()){
					  // A uid that is missing from the user cache is skipped as well, so it never
					  // becomes a recipient.
					  OapUser mOapUser = UserCacheManager.getInstance().getUser(uid);
					  if(mOapUser !=null && mOapUser.getIsactive()==1){
						  this.selectcontractlist.add(uid);
					  }
				  }
			}
			
			// The counter i counts only the names actually written, so the first name gets no
			// leading comma even if an earlier uid has no cached user. Example: users A and B give
			// "A,B".
			StringBuffer strBuf = new StringBuffer();
			int i = 0;
			for(long fid: this.selectcontractlist){
				OapUser mOapUser = UserCacheManager.getInstance().getUser(fid);
				if(mOapUser !=null){
					if(i==0){
						strBuf.append(mOapUser.getUserName());
					}else{
						strBuf.append(","+mOapUser.getUserName());
					}
					i=i+1;
				}
				
			}
			this.mReceiveUserNamesEditText.setText(strBuf.toString());

		}
		
	}
	
	
	

	@Override
	protected void initComponent() {
		super.initComponent();
		this.mReceiveUserNamesEditText = (EditText) this.findViewById(R.id.chat_text_receive_usernames);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
	}
	
	
	@Override
	public void onBackPressed() {
		// Back closes the app grid first, then the smiley panel, and leaves the screen only when
		// neither is showing.
		if (appGrid.getVisibility() == View.VISIBLE){ 
			appGrid.setVisibility(View.GONE);
		}else if (smileyLayout.getVisibility() == View.VISIBLE){
			smileyLayout.setVisibility(View.GONE);		
		}else {
						
			super.onBackPressed();	
		}
	}

	/**
	 * 绑定事件
	 */
	@Override
	protected void initEvent() {	
		super.initEvent();
	
		 /**
		  * 添加图片选择器
		  */
		appGrid.setOnItemClickListener(mOnItemClickListener);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				 // 复制
	            final CharSequence[] items = new CharSequence[1];
	         // 复制、删除、重发

	            final CharSequence[] itemfails = new CharSequence[3];

	            items[0] = getResources().getString(R.string.copy_msg);
	            itemfails[0] = getResources().getString(R.string.copy_msg);

	            itemfails[1] = getResources().getString(R.string.delete_msg);

	            itemfails[2] = getResources().getString(R.string.resend_msg);
				
				// The list has one header row, so the click position is shifted down by one to
				// index the adapter.
				final DetailEntity detail = (DetailEntity) chatAdapter.getItem(position- 1);// listview header 1
				if((detail == null )||(detail.getMsg() == null) ){
					return false;
				}
				// Messages of type 20480 get no menu; the listener still returns false below.
				if(detail.getMsg().getType() != 20480)
	            {

	                CharSequence[] item;

	                // A message that was sent successfully offers only copy. A failed one offers
	                // copy, delete and resend, and the clicked index picks the matching switch
	                // case below.
	                item = detail.isMsgState()? items : itemfails;

	                AlertDialog.Builder builder = new AlertDialog.Builder(SendMoreUserChatActivity.this);

	                builder.setItems(item,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int item) {
	                                // This item is the clicked index and shadows the array
	                                // variable; cases 1 and 2 can only come from the three-entry
	                                // list.
	                                switch (item) {
	                                    case 0: {  // 复制

	                                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

	                                        if(detail.getMsg() != null){                                    	
	                                        	String text = AnalyMessageHelper.getInstance().getCopyTextContent(detail.getMsg());
	                                        	cm.setText(text);
	                                        }

                                        }
	                                        break;
	                                    case 1: { // 删除
	                                        // Delete is posted to the activity's handler as
	                                        // DELETEMSG with the DetailEntity as obj; nothing
	                                        // happens if there is no handler.
	                                        if (handler != null) {
	                                            Message message = new Message();
	                                            message.what = DELETEMSG;
	                                            message.obj = detail;
	                                            handler.sendMessage(message);
	                                        }
	                                        dialog.dismiss();
	                                    }
	                                    break;
	                                    case 2: { // 重发
														                                    	
	                                        if (handler != null) {
	                                            Message message = new Message();
	                                            message.what = RESENDMSG;
	                                            message.obj = detail;
	                                            handler.sendMessage(message);
	                                        }
	                                        dialog.dismiss();
	                                    }
	                                    break;
	                                    default:
	                                    break;
	                                }
	                            }
	                        });
	                builder.setNeutralButton(R.string.cancel,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                                int which) {
	                                dialog.dismiss();
	                            }
	                        });
	                AlertDialog alert = builder.create();
	                alert.show();
	            }
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
	}

	protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			// The grid position maps to a fixed order: 0 text, 1 gallery, 2 camera, 3 scrawl, 4
			// image decoration.
			switch (position) {

			case 0: // 文字
				showSimplyPopWindow();		
				
				// The switch from voice to text input happens only while the text field is hidden;
				// otherwise only the pop-up is shown.
				if(contentEdit.getVisibility()== View.GONE){
					contentEdit.setVisibility(View.VISIBLE);
					sendbtn.setVisibility(View.VISIBLE);
					talkBtn.setVisibility(View.GONE);
					imm.showSoftInput(contentEdit, 0); 
					
					audioImg.setImageResource(R.drawable.bt_text_btn);
				}
				break;
				
			case 1: // 相册

				openPhotoLibrary();
				break;
				
			case 2: // 拍照

				openImageCapture();
				break;
			case 3: { // 涂鸦
			    	intent = new Intent(SendMoreUserChatActivity.this, ScrawlActivity.class);
					Bundle bundle = new Bundle();
					// Scrawl and decoration open the same screen, told apart by switchover 0 or 1.
					// Both return under REQUEST_PHOTO_SCRAWL, so their results are handled the
					// same way.
					bundle.putInt("switchover", 0);
			    	intent.putExtras(bundle);
			    	startActivityForResult(intent, REQUEST_PHOTO_SCRAWL);
				break;
			}
			case 4: { // 图片修饰
			    	intent = new Intent(SendMoreUserChatActivity.this, ScrawlActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("switchover", 1);
			    	intent.putExtras(bundle);
			    	startActivityForResult(intent, REQUEST_PHOTO_SCRAWL);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 获取已选图片，用于预览
	 * 
	 * @param mImageUri
	 */
	protected void getPic(Uri mImageUri,boolean isthumbnail) {
		// Decodes the image at the URI into resultbitmap, calls FileHelper.delFile on the URI,
		// then writes the bitmap to a new timestamped upload jpg in the image folder. It runs
		// inside SendImageMsgTask with thumbnails on, and directly for scrawl results with them
		// off.
		mFile = null;
		this.mImageUri = mImageUri;
		resultbitmap = Bitmaphelper.createThumbnailBitmap(
				this, mImageUri,isthumbnail);
		FileHelper.delFile(mImageUri);
		try {
			mFile = new File(FileHelper.getBasePathIMAGE(), "upload"
					+ System.currentTimeMillis() + ".jpg");
			FileHelper.saveMyBitmap(mFile, resultbitmap);
		} catch (IOException e) {
			e.printStackTrace();
			mFile = null;
		}
		if (mFile == null) {
			ToastUtils.display(SendMoreUserChatActivity.this, R.string.get_pic_file_fail);
		}
	}
	
	/**
	 * Queries only the MediaStore DATA column of the URI and returns its value from the first row.
	 */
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

		// The camera writes into the image base path, so nothing is launched without an SD card.
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(SendMoreUserChatActivity.this, R.string.no_sdcard_for_camera);
			return;
		}

		try {
			mImageFile = new File(FileHelper.getBasePathIMAGE(), "upload"
					+ System.currentTimeMillis() + ".jpg");
			// The output URI is stored before launching the camera, because the capture result is
			// read from mImageUri, not from the returned intent.
			mImageUri = Uri.fromFile(mImageFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openPhotoLibrary() {
		// The same SD card check and message apply to the gallery.
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(SendMoreUserChatActivity.this, R.string.no_sdcard_for_camera);
			return;
		}
		
		// 从相册中选取图片
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		
		i.setType("image/*");
		
		startActivityForResult(i, REQUEST_PHOTO_LIBRARY);
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 如果没有拍照,选择相册或者是相机等回调的时候,不做任何处理
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
		
		case REQUEST_IMAGE_CAPTURE:// 拍照

			// The camera has already written to mImageUri, so the capture goes straight to the
			// preview screen.
			goSendImageActivity(false);

			break;
		case REQUEST_PHOTO_LIBRARY:// 图片库取图片

				if (data != null) {
					mImageUri = data.getData();
					goSendImageActivity(false);
				}
			
			break;
		case REQUEST_PHOTO_SCRAWL: //图片涂鸦
				if (data != null) {
					mImageUri = data.getData();
					// Scrawl output is turned into a file on the calling thread and sent at once,
					// with no preview and no background task.
					getPic(mImageUri,false);
					sendImageMsg(mFile);
				}
			break;
		case REQUEST_PHOTO_SEND: //发送图片页返回后
			if (data != null) {
				mImageUri = data.getData();
				// The preview returns the image to send; its URI is stored, and the file is made
				// and sent through the background task.
				sendImageMsg();
			}
		break;	
		case REQUEST_PHOTO_COLLECTIMAGE:
			if (data != null) {
				mImageUri = data.getData();
				goCollectImageActivity();
			}
		}
		
	}
	
	/**
	 * 启动发送图片线程，已有线程在运行时不重复启动
	 */
	public void sendImageMsg(){
		// A new task starts only if none exists or the last one is no longer RUNNING; a request
		// made while one runs is dropped.
		if (imageTask == null || imageTask.getStatus() != AsyncTask.Status.RUNNING) {
			imageTask = new SendImageMsgTask();
			imageTask.setListener(mSendImageMsgTaskListener);
			TaskParams params = new TaskParams();
			imageTask.execute(params);
		}
	}
	
	public class SendImageMsgTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// Builds the thumbnail file off the main thread; the result is always OK, even if
			// saving failed.
			getPic(mImageUri,true);
			return TaskResult.OK;
		}
		
	}
	
    public TaskListener mSendImageMsgTaskListener = new TaskAdapter() {

		@Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Since the task always reports OK, a failed save still arrives here with mFile null,
            // and sendImageMsg(File) then does nothing.
            if (TaskResult.OK == result) {
            	sendImageMsg(mFile);
            }
        }
    };

   

    /**
	 * 跳转到发送图片页面
	 * 
	 * @param isthumbnail
	 */
	@Override
	protected void goSendImageActivity(boolean isthumbnail) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", mImageUri);
		
	    // The thumbnail extra is added only when asked for; every caller in this class passes
	    // false.
	    if(isthumbnail){
	    	bundle.putInt("thumbnail", 1);
	    }
	    Intent intent = new Intent(this, SendImageActivity.class);
		intent.putExtras(bundle);
	    startActivityForResult(intent,REQUEST_PHOTO_SEND);
	}
	
	 /**
	  * 跳转到收藏图片
	 */
	protected void goCollectImageActivity() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", mImageUri);
		// The collect extra is sent with an empty string, and the screen is started without a
		// result code, so no send follows it.
		bundle.putString("collect","");
		Intent intent = new Intent(this, SendImageActivity.class);
		intent.putExtras(bundle);
	    startActivity(intent);
	}
	
	// 发送图片
	public void sendImageMsg(File mFile){
		ImsMessage uploadmsg;
		
		// A null file means getPic failed; no message is shown or uploaded.
		if (mFile != null) {
			uploadmsg = displayImageMsg(true);
			uploadmsg.setFilePath(mFile.getPath());
			// While sending, both filePath and uploadUrl hold the local path of the image.
			uploadmsg.setUploadUrl(mFile.getPath());//发送时，uploadurl字段存放待发送图片的本地地址
			/**
			 * 对需要发送的图片做缓存处理
			 */
			ChatConfiguration.getmProfileImageCacheManager().getImageManager().putCache(mFile.getPath(), resultbitmap);
			// The bitmap is cached in memory and on disk under the same path that displayImageMsg
			// set as the image URL, before the upload starts.
			ChatConfiguration.getmProfileImageCacheManager().getImageManager().writeFile(mFile.getPath(), resultbitmap);
			// The upload receives the recipient list built in initReceiveUserNames, not a single
			// receiver.
			ChatConfiguration.getUploadImageManager().doUploadImageToMoreuser(uploadmsg,this.selectcontractlist);
		}
		
	}
    
    /**
     * Stores the message's own toString as its data, marks it with extraflag 400, type 0 and the
     * current uid, inserts it as a ChatRecord, then updates the recent contact for its toUid.
     */
    public void saveImageMsgToDB(ImsMessage msg,String filePath){
    	msg.setData(msg.toString());
		msg.setExtraflag(400);
		msg.setFromUid(ChatConfiguration.mUid);
		msg.setType(0);
		ChatRecord cr = MessageHelper.messageTOChatRecord(msg);
		ChatDaoFactory.getInstance().getChatRecordDao().insertChatRecord(cr);
		RecentContacts.getInstance().updateRecentContactByUser(
				msg.getToUid(), msg);
    }
	
	/**
	 * Builds a message holding one image entry and assigns it to the inherited msg field. mFile
	 * must be non-null, since its path and length are read. With save true the message is shown
	 * through showMessage; otherwise it is only parsed with analyMessage.
	 */
	protected ImsMessage displayImageMsg(boolean save) {
		List<ImageMessage> imageList = new ArrayList<ImageMessage>();
		ImageMessage tempimage = new ImageMessage();
		tempimage.setPosition(0);
		tempimage.setType(259);
		
		msg = new ImsMessage();
		msg.setSendMoreUser(true);
		msg.setReceiveUserList(this.selectcontractlist);
		msg.setGenerateId(CommUtil.generate());
		msg.setFromUid(ChatConfiguration.mUid);
		msg.setText("\ufffc");
		
		tempimage.setImgurl(mFile.getPath());
		tempimage.setLength(mFile.length());
		tempimage.setUploading(true);
		tempimage.setUploaderror(false);
		imageList.add(tempimage);
		
		msg.setType(0);
		msg.setFkey("");
		msg.setImagemsgList(imageList);
		// The time is stored in seconds, not milliseconds, cast to int.
		msg.setTime((int) (System.currentTimeMillis() / 1000));

		if (save)
			showMessage(msg);
		else
			msg.analyMessage();

		return msg;
	}
	
	@Override
	public void onDestroy() {
		// 回收图片
		if (resultbitmap != null) {
			resultbitmap.recycle();
			resultbitmap = null;
		}
		ChatConfiguration.mCurrentChatContact = null;
		
		// 如果还有线程正在运行
		if (imageTask != null && imageTask.getStatus()==AsyncTask.Status.RUNNING) {
			// kill掉它
			imageTask.cancel(true);
		}
	    // The current chat contact is cleared and any running image task is cancelled before the
	    // superclass tears down.
	    super.onDestroy();
	  }

	

}
