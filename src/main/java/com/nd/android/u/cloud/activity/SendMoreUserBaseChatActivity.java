/*
 * A base screen for sending one chat message to several selected contacts at once, with a message
 * list, a text box, a hold-to-talk voice button, a smiley and saved-image panel and an app grid.
 * Subclasses supply addSmileyText and addSmileyMessage. The static detailList is filled by
 * showMessage and shown through chatAdapter. Several Handlers carry events back onto the UI
 * thread: resize events from msgLayout, smiley picks from imageAdapter, recorded file names from
 * mTalkPopMenuManager, and refresh or delete requests from chatAdapter. initComponent must run
 * before initComponentValue and initEvent, because those two use the views and adapters it
 * creates.
 */
package com.nd.android.u.cloud.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.audio.AudioUploadManager;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.ui.adapter.CollectImageAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.chat.ui.adapter.MessageAdapter;
import com.nd.android.u.chat.ui.widge.ResizeLayout;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.ui.widge.TalkPopWindow;
import com.nd.android.u.chat.utils.CommUtil;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Abstract base activity; a subclass finishes the smiley handling and is expected to fill
 * selectcontractlist before anything is sent.
 */
public abstract class SendMoreUserBaseChatActivity extends Activity {

	/**
	 * Message codes handled by handler: BIGGER and SMALLER come from the resize listener in
	 * initEvent, and DELETEMSG carries a DetailEntity to remove.
	 */
	protected static final int BIGGER = 3;
	protected static final int SMALLER = 4;
	protected static final int RESENDMSG=6;
	protected static final int DELETEMSG=5;
	
	
	
	protected CollectImageAdapter collectImageAdapter;
	/**
	 * Switches the emoji panel between the smiley pager and the saved-image grid, swapping the tab
	 * backgrounds and text colours.
	 */
	protected View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (v.getId() == R.id.smiley_dialog_title_smiley) {
				if (viewflow.getVisibility() == View.GONE) {
					viewflow.setVisibility(View.VISIBLE);
					cfi.setVisibility(View.VISIBLE);
					collectImageGrid.setVisibility(View.GONE);
					smileyText
							.setBackgroundResource(R.drawable.bt_smiley_left_over);
					smileyText.setTextColor(Color.rgb(255, 154, 97));
					collectImageText.setTextColor(Color.rgb(63, 60, 56));
					collectImageText
							.setBackgroundResource(R.drawable.bt_smiley_right_normal);
				}
			} else if (v.getId() == R.id.smiley_dialog_title_image) {
				// The saved-image tab needs the SD card; without it a toast is shown and the tab
				// stays as it was.
				if (!SdCardUtils.isSdCardExist()) {
					ToastUtils.display(SendMoreUserBaseChatActivity.this,R.string.no_sdcard_for_smile);
					return;
				}
				if (collectImageGrid.getVisibility() == View.GONE) {
					viewflow.setVisibility(View.GONE);
					cfi.setVisibility(View.GONE);
					collectImageGrid.setVisibility(View.VISIBLE);
					smileyText
							.setBackgroundResource(R.drawable.bt_smiley_left_normal);
					collectImageText
							.setBackgroundResource(R.drawable.bt_smiley_right_over);
					collectImageText.setTextColor(Color.rgb(255, 154, 97));
					smileyText.setTextColor(Color.rgb(63, 60, 56));
					// Builds and fills a new adapter only when none exists; if one already exists,
					// the grid keeps the list it already has.
					if(collectImageAdapter == null){
						collectImageAdapter=new CollectImageAdapter(SendMoreUserBaseChatActivity.this);
						collectImageGrid.setAdapter(collectImageAdapter);
						List<CollectImage> list = ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid);
						collectImageAdapter.setCollectImageList(list);
						collectImageAdapter.notifyDataSetChanged();
					}
				}
			} 
		}
	};
	
	/**
	 * Passed to imageAdapter in initComponent; a message with what 1 carries the Smiley that was
	 * tapped and hands it to the subclass.
	 */
	public Handler smileyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Smiley smiley = (Smiley) msg.obj;
				addSmileyText(smiley);
				break;
			}
		}
	};
	

	protected Bundle bundle;
	
	protected ImageAdapter imageAdapter;
	protected MessageAdapter chatAdapter;
	protected InputMethodManager imm;
	protected ScrollListView listView;
	protected ImageView typeSelectImg;
	protected ImageView audioImg;
	protected LinearLayout audioLayout;
	/**
	 * Static, so every instance of this screen shares one list; _onCreate replaces it, and
	 * onDestroy clears it only while this instance still owns it.
	 */
	public static List<DetailEntity> detailList;
	/**
	 * The list this instance created in _onCreate, kept so onDestroy can tell whether another
	 * instance has since replaced detailList.
	 */
	private List<DetailEntity> ownDetailList;
	protected ResizeLayout msgLayout;
	protected GenericTask mRefreshTask;
	/**
	 * Read and reset by the BIGGER case of handler: while true, one layout growth does not hide
	 * the app grid.
	 */
	protected boolean showSimley = false;
	
	protected boolean showOpenPhotoDialog = false;
	protected ImsMessage msg;
	protected boolean screenSize = false;
	/**
	 * Set true when the layout grows and false when it shrinks, so it follows the last resize
	 * direction.
	 */
	protected boolean displayFalg = true;
	
	protected boolean returnMainFrameFlag=false;
	
	/**
	 * Recipients of the next message; sendTextMsg sends to the first one itself and to the rest in
	 * the background.
	 */
	protected ArrayList<Long> selectcontractlist;
	
	protected TalkPopWindow mTalkPopMenuManager;
	protected Button talkBtn;
	protected RelativeLayout smileyLayout;
	protected CircleFlowIndicator cfi;
	protected ViewFlow viewflow;
	protected GridView collectImageGrid;
	protected TextView smileyText;
	protected TextView collectImageText;
	protected EditText contentEdit;
	protected Button sendbtn;
	protected GridView appGrid;

	/**
	 * Given to mTalkPopMenuManager; a finished recording arrives as a Bundle with a "fileName"
	 * entry, and any message without one is ignored.
	 */
	protected Handler audioHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if(bundle == null){
                return;
            }
            if(bundle.containsKey("fileName")){
                String fileName = bundle.getString("fileName");
                if(fileName != null){
                    sendAudioMsg(fileName);
                }
            }
        }
    };

	protected Handler mHandler;
	/**
	 * Passed to chatAdapter with code 1, so the adapter uses it for refresh and delete requests;
	 * initEvent also sends it the resize codes.
	 */
	protected Handler handler = new Handler() {
		// Only the latest entity is kept here, across messages.
		DetailEntity entity=null;
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:{
				SendMoreUserBaseChatActivity.this.addSmileyMessage(msg.arg1,msg.arg2);
		        break;}
			case 1:{
				SendMoreUserBaseChatActivity.this.chatAdapter.refresh();
				break;}
			case BIGGER: {
				// The app grid is hidden when the layout grows unless showSimley was set just
				// before; either way the flag is reset.
				if(!showSimley){
					SendMoreUserBaseChatActivity.this.appGrid.setVisibility(View.GONE);
				}
				showSimley=false;
				displayFalg = true;
				break;
			}
			case SMALLER: {
				SendMoreUserBaseChatActivity.this.screenSize = false;
				if(appGrid.getVisibility() == View.VISIBLE){
					appGrid.setVisibility(View.GONE);
				}
				if(smileyLayout.getVisibility() == View.VISIBLE){
					smileyLayout.setVisibility(View.GONE);
				}
				displayFalg = false;
				break;
			}
			case DELETEMSG:{
				entity = (DetailEntity) msg.obj;
				// Group messages are deleted by message sequence from the group record table, and
				// all others by id from the single chat table. The entity is then removed from the
				// list on screen.
				if(entity.getMsg().isGroupMsg == 1){
					ChatDaoFactory.getInstance().getChatGroupRecordDao().deleteChatRecordByMsgSeq(entity.getGenerateId());
				}else{
					ChatDaoFactory.getInstance().getChatRecordDao().deleteChatRecordById(entity.getGenerateId());
				}
				detailList.remove(entity);
				chatAdapter.refresh();
				
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 消息中添加表情信息
	 */
	protected abstract void addSmileyText(Smiley smiley);
	
	public abstract void addSmileyMessage(int fromUid,int msgCounter);
	
	/**
	 * Toggles the app grid. When it opens, the smiley panel closes and, if voice mode was showing,
	 * the text box and send button come back and the talk button is hidden.
	 */
	protected Handler showAppHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (appGrid.getVisibility() == View.VISIBLE) {
				appGrid.setVisibility(View.GONE);
			} else {
				appGrid.setVisibility(View.VISIBLE);

				// 关闭表情输入面板
				if (smileyLayout.getVisibility() == View.VISIBLE) {
					smileyLayout.setVisibility(View.GONE);
				}
				if (SendMoreUserBaseChatActivity.this.contentEdit.getVisibility() == View.GONE) {
					SendMoreUserBaseChatActivity.this.contentEdit.setVisibility(View.VISIBLE);
					SendMoreUserBaseChatActivity.this.sendbtn.setVisibility(View.VISIBLE);
					SendMoreUserBaseChatActivity.this.talkBtn.setVisibility(View.GONE);
					SendMoreUserBaseChatActivity.this.audioImg
							.setImageResource(R.drawable.bt_audio_btn);
				}
			}
		}
	};
	
	/**
	 * 获得控件
	 */
	@Override
	protected void initComponent() {
		// Finds the views and wires up the adapters: smiley picks go to smileyHandler, and chat
		// list callbacks go to handler.
		super.initComponent();
		
		msgLayout = (ResizeLayout)findViewById(R.id.msg_layout);
		
		listView = (ScrollListView) findViewById(R.id.lv_chat);
		
		audioImg = ((ImageView) findViewById(R.id.chat_img_audio));
		typeSelectImg = ((ImageView) findViewById(R.id.chat_img_type_selected));
		audioLayout = ((LinearLayout) findViewById(R.id.chat_layout_audio));

		// A cache colour hint of 0 and a null divider give the list a transparent background with
		// no separators.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		
		mTalkPopMenuManager = new TalkPopWindow(SendMoreUserBaseChatActivity.this, audioHandler);

		talkBtn = (Button)findViewById(R.id.chat_foot_layout_talk_btn);
		smileyLayout = (RelativeLayout) findViewById(R.id.smiley_dialog_layout);
		cfi = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		smileyText = (TextView) findViewById(R.id.smiley_dialog_title_smiley);
		collectImageGrid = (GridView) findViewById(R.id.collect_gridview);
		collectImageText = (TextView) findViewById(R.id.smiley_dialog_title_image);
		collectImageAdapter=new CollectImageAdapter(this);
		imageAdapter = new ImageAdapter(this, smileyHandler);
		viewflow.setAdapter(imageAdapter);
		
		chatAdapter = new MessageAdapter(this, 0, handler, 1);
		listView.setAdapter(chatAdapter);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// Loads the current user's saved images into the adapter made in initComponent, so it must
		// run after initComponent.
		List<CollectImage> list = ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid);
		collectImageAdapter.setCollectImageList(list);
		collectImageGrid.setAdapter(collectImageAdapter);
		collectImageAdapter.notifyDataSetChanged();
	}

	/**
	 * 事件绑定
	 */
	@Override
	protected void initEvent() {
		
		msgLayout.setOnResizeListener(new ResizeLayout.OnResizeListener(){
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// The size change is judged by the sum of width and height. For example, 720x1200
				// shrinking to 720x700 gives 1420 < 1920, which is SMALLER; an equal or larger sum
				// is BIGGER.
				int change = BIGGER;
				if(w + h < oldw + oldh){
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

		// Touching the list hides the keyboard and both panels. Returning false lets the list
		// still scroll and take clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				
				if (appGrid.getVisibility() == View.VISIBLE) {
					appGrid.setVisibility(View.GONE);
				}
				
				if (smileyLayout.getVisibility() == View.VISIBLE) {
					smileyLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		talkBtn.setOnTouchListener(new View.OnTouchListener() {
			// isStart stays false after a press with no SD card, so the move and release steps for
			// that press do nothing.
			boolean isStart = true;
			boolean isAudioStarted;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!SdCardUtils.isSdCardExist()) {
						ToastUtils.display(SendMoreUserBaseChatActivity.this,R.string.no_sdcard_for_yy);
						isStart = false;
						break;
					}
					AudioPlayer.getInstance().stopPlay();
					mTalkPopMenuManager.showMenuWindow();
					// Whether recording really began is kept, so that audioFinish is called only
					// for a recording that started.
					isAudioStarted = mTalkPopMenuManager.audioStart();
					isStart = true;
					talkBtn.setBackgroundResource(R.drawable.bt_talk_bg_over);
					talkBtn.setText(R.string.release_to_end);
					break;
				case MotionEvent.ACTION_MOVE:
					if (isStart) {
						// The y position is relative to the button. The pop-up image switches only
						// when the finger crosses 100 pixels above the button in the direction
						// matching the current getModle value, so it does not switch again on
						// every move.
						int y = (int) event.getY();
						if ((y < -100 && mTalkPopMenuManager.getModle() == 0)
								|| (y > -100 && mTalkPopMenuManager.getModle() == 1)) {
							mTalkPopMenuManager.switchImg(event);
						}
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					// 手势被取消：同松开一样收尾，但录音不发送
					if (isStart && mTalkPopMenuManager.getModle() == 0) {
						mTalkPopMenuManager.switchImg(event);
					}
				// Both a cancel and a release end here: the pop-up is hidden, recording is
				// finished if it started, and the button text and background are reset.
				case MotionEvent.ACTION_UP:
					if (isStart) {
						mTalkPopMenuManager.hideMenuWindow();
						if(isAudioStarted){
							mTalkPopMenuManager.audioFinish();
						}
						talkBtn.setText(R.string.hold_to_say);
						talkBtn.setBackgroundResource(R.drawable.bt_talk_bg_normal);
					}
					break;
				}
				return false;
			}
		});
	}
	
	protected void sendTextMsg(){
		// Nothing is sent when there are no recipients.
		if(selectcontractlist == null || selectcontractlist.size() ==0){
			return;
		}
		final ImsMessage msg = new ImsMessage();
		String data = contentEdit.getText().toString();
		msg.setData(AnalyMessageHelper.getInstance().packMsg(data));
		msg.setTime((int) (System.currentTimeMillis() / 1000));
		msg.setMsgclassify(0);
		msg.analyMessage();
		msg.setFromUid(ChatConfiguration.mUid);
		// Only the first recipient is sent on the UI thread. If that send returns false, the
		// message id goes onto the no-ack list and the list is refreshed and scrolled to the end.
		final long fid = selectcontractlist.get(0);
		msg.setToUid(fid);
		String generateId = CommUtil.generate();
		msg.setGenerateId(generateId);
		
		showMessage(msg);
		boolean sent = ImsSendCommand.getInstance().s_wy_msg(0, fid,msg, false);
		if(!sent){
			setMsgFailTagById(generateId);
			chatAdapter.refresh();
			listView.setSelection(chatAdapter.getCount());
		}
		
		// The other recipients get the same ImsMessage object on a background thread; the counter
		// skips index 0, which was already sent above, and their results are not checked.
		new Thread(){
			@Override
			public void run() {
				int i = 0;
				for(long contact : selectcontractlist){
					if(i == 0){ //过滤第一个
						i++;
						continue;
					}
					ImsSendCommand.getInstance().s_wy_msg(0, contact,msg, false);
				}
			}
		}.start();
	
        // The text box is cleared at once; it does not wait for the background sends.
        contentEdit.setText("");
	}

	protected void sendAudioMsg(final String strFileName){
		// Offline sends are refused with a toast before anything is shown.
		if(!IMSGlobalVariable.getInstance().isOnline()){
			ToastUtils.display(SendMoreUserBaseChatActivity.this, R.string.send_fail);
			return;
		}
		final ImsMessage msg = new ImsMessage();
		msg.setType(20480);
		msg.setAudioFileName(strFileName);
		msg.setTime((int) (System.currentTimeMillis() / 1000));
		String generate = CommUtil.generate();
		msg.setGenerateId(generate);

		msg.setFromUid(ChatConfiguration.mUid);
		msg.setIsRead(1);
		
		//隐藏的消息字段
		msg.setData(msg.getAudioFileName());
		msg.setExtraflag(400);
		msg.setType(20480);
		
		showMessage(msg);
		AudioUploadManager.getInstance().doUploadAudioToMoreUser(msg,selectcontractlist);
	}
	
	/**
	 * Adds the message to detailList, rebinds the adapter to that list and scrolls to its last
	 * row; a null message is ignored.
	 */
	public void showMessage(ImsMessage msg) {
		if (msg != null) {
			showMessageByUser(msg);

			// 消息显示
			chatAdapter.setList(detailList);
			chatAdapter.notifyDataSetChanged();
			listView.setSelectionFromTop(listView.getCount() - 1, 0);
		}
	}
	
	public void showMessageByUser(ImsMessage msg) {
        // Only types 0, 100, 200 and 20480 become list entries; any other type is dropped without
        // a trace.
        switch (msg.getType()) {
        case 0:
        case 100:
        case 200:
        case 20480:
        		msg.analyMessage();
				DetailEntity detailEntity = new DetailEntity();
				detailEntity.setMsg(msg);
				detailEntity.setGenerateId(msg.getGenerateId());
				// msgState is false only when extraflag equals 32768.
				detailEntity.setMsgState(msg.getExtraflag()!=32768);
				// 消息是自己发的，设定whosay属性为1
				if (msg.getFromUid() == ChatConfiguration.mUid) {
					detailEntity.setWhoSay(1);
				} else {
					detailEntity.setWhoSay(0);
				}
				// The list is created here if it is null, so a message can be shown even before
				// _onCreate has run.
				if (detailList == null) {
					detailList = new ArrayList<DetailEntity>();
				} 
				detailList.add(detailEntity);
            break;
        default:
            break;
        }
	}
	
	@Override
	public void onDestroy() {
		if(detailList != null && detailList == ownDetailList){
			// The shared static list is cleared only while it is still the one this instance
			// started with.
			detailList.clear();
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// A fresh shared list is set before the superclass runs, and it is recorded as this
		// instance's own for the check in onDestroy.
		detailList = new ArrayList<DetailEntity>();
		ownDetailList = detailList;
	    
		return super._onCreate(savedInstanceState);
	}
	
	

	/**
	 * Both callbacks only redraw the chat list: this one through refresh, the next through
	 * notifyDataSetChanged.
	 */
	@Override
	public void handler_CMD_405() {
		chatAdapter.refresh();
	}

	@Override
	public void handler_CMD_12000() {
		chatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 把消息ID放到未发送的消息列表里
	 */
	private void  setMsgFailTagById(String generateId){
		// Adds the message id to the global no-ack list, which is how sendTextMsg marks a message
		// whose first send failed.
		ChatGlobalVariable.getInstance().getNoAckMsgList().add(generateId);
	}
	
	
}
