/*
 * Builds the bottom input bar of a chat screen on top of ChatHeaderActivity. The send button sends
 * typed text, or opens a quick-reply popup when the field is empty; a toggle swaps text entry for
 * the talk button; there is an app grid and a smiley panel that also lists the user's collected
 * images. Tapping a collected image saves it to a new file and passes its Uri to
 * goSendImageActivity, which does nothing here unless overridden. The add tile opens the system
 * image picker instead. switchScreen sets the panel heights and the shared
 * ImageAdapter/SmileyAdapter paging for the current orientation, and runs on first setup and on
 * every configuration change.
 */
package com.nd.android.u.chat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.AppPro;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.data.proxy.MenuProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.menu.MenuItem;
import com.nd.android.u.chat.menu.PopGridViewMenu;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.ui.adapter.ChatAppAdapter;
import com.nd.android.u.chat.ui.adapter.CollectImageAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.cloud.ui.adapter.SmileyAdapter;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.menu.MenuItemhelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatBottomActivity extends ChatHeaderActivity {
	
	/**
	 * Uri of the image about to be sent; sendCollectImage sets it just before calling
	 * goSendImageActivity.
	 */
	protected Uri mImageUri;
	protected Dialog smileydialog;
	protected ChatAppAdapter chatAppAdapter;
	protected int fgid ;
	protected boolean showCollect = false;
	protected boolean setSimleyHeight = false;
	private View menuBottomView;
	/**
	 * Menu resource id popGridMenu was last built from; 0 until the first menu-key press that
	 * yields a resource.
	 */
	private int oldMenuResId = 0;
	private PopGridViewMenu popGridMenu;

	private PopQuickReply mPopQuickReply;   // 快捷回复弹出式菜单

	@Override
	protected void initComponent() {
		super.initComponent();		
		contentEdit = (EditText) findViewById(R.id.chat_edit);
		sendbtn = (Button) findViewById(R.id.chat_btn_send);
		appGrid = (GridView) findViewById(R.id.chat_grid_app);
		chatAppAdapter = new ChatAppAdapter(this);
		chatAppAdapter.setAppList(AppPro.getInstance().getChatApp()) ; 
		appGrid.setAdapter(chatAppAdapter);		
		menuBottomView = findViewById(R.id.chat_foot);
	}

	@Override
	protected void initEvent() {	
		super.initEvent();
		audioImg.setOnClickListener(mOnClickListener);
		audioLayout.setOnClickListener(mOnClickListener);
		sendbtn.setOnClickListener(mOnClickListener);
		typeSelectImg.setOnClickListener(mOnClickListener);
		collectImageGrid.setOnItemClickListener(collectListener);
		collectImageGrid.setOnItemLongClickListener(collectLongListener);
	}
	
	/**
	 * With an empty field the send button opens the quick-reply popup instead of sending. The
	 * popup is created once on first use and then reused, and any entry picked from it is sent as
	 * text.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {		
			if (v.getId() == R.id.chat_btn_send) {// 输入框文字发送		
				if(contentEdit.getText() != null && !"".equals(contentEdit.getText().toString())){
					String data = contentEdit.getText().toString();
					sendTextMsg(data, true);
				} else {
					if (mPopQuickReply == null) {
						mPopQuickReply = new PopQuickReply(ChatBottomActivity.this);
						mPopQuickReply.setOnItemSelectListener(new PopQuickReply.onItemSelectListener() {
							
							@Override
							public void onItemSelect(String pContent) {
								sendTextMsg(pContent, true);
							}
						});
					}
					// Shown against the message list, with the current height of the bottom bar
					// passed as the offset.
					mPopQuickReply.show(listView, 0, menuBottomView.getHeight());
				}
			} else if (v.getId() == R.id.chat_layout_audio || v.getId() == R.id.chat_img_audio) {	
				switchTextOrAudio();
			}			
			else if (v.getId() == R.id.chat_img_type_selected) {
				hideSoftInput(contentEdit);
				// The app grid request reaches showAppHandler 300 ms after the keyboard hide
				// request, not at once.
				showAppHandler.sendEmptyMessageDelayed(0, 300);
		}
	}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-menu keys, and menu presses for which the proxy returns 0 for this contact, fall
		// through to default handling.
		int resId = keyCode == KeyEvent.KEYCODE_MENU ? MenuProxy.getInstance().getObtainMenuResInterface().getChatActivityMenuResId(mContact) : 0;
		if (resId == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// The popup is rebuilt only when none exists or the contact's menu resource changed. For
		// example, two presses that yield the same id reuse one PopGridViewMenu; each rebuild
		// copies the item list into a new ArrayList.
		if (popGridMenu == null || resId != oldMenuResId) {
			popGridMenu = new PopGridViewMenu(this, new ArrayList<MenuItem>(MenuItemhelper.getInstance().getMenuItemList(resId)));
			popGridMenu.setPopMenuEventListener(MenuProxy.getInstance().getObtainMenuResInterface()
					.getChatActivityMenuOnItemClickListener(popGridMenu, this, mContact));
			oldMenuResId = resId;
		}
		popGridMenu.showMenuWindow(getWindow().getDecorView());
		// Returning true marks the key event as handled.
		return true;
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		switchScreen();
	}
	
	/**
	 * Chooses the mode from the text field's visibility. A visible field switches to the talk
	 * button and closes the keyboard, send button, app grid and smiley panel; otherwise the text
	 * field, send button and keyboard come back. The toggle shows bt_text_btn in audio mode and
	 * bt_audio_btn in text mode.
	 */
	public void switchTextOrAudio(){
//		录制声音
		if(contentEdit.getVisibility() == View.VISIBLE){
			contentEdit.setVisibility(View.GONE);
			talkBtn.setVisibility(View.VISIBLE);
			sendbtn.setVisibility(View.GONE);
			hideSoftInput(contentEdit);		
			audioImg.setImageResource(R.drawable.bt_text_btn);
			if(appGrid.getVisibility() == View.VISIBLE){
				appGrid.setVisibility(View.GONE);
			}
			if(smileyLayout.getVisibility() == View.VISIBLE){
				smileyLayout.setVisibility(View.GONE);
			}
		}else{
//			文字
			contentEdit.setVisibility(View.VISIBLE);
			sendbtn.setVisibility(View.VISIBLE);
			talkBtn.setVisibility(View.GONE);
			showSoftInput(contentEdit);
			audioImg.setImageResource(R.drawable.bt_audio_btn);
		}
	}
	
//	显示表情
	public void showSimplyPopWindow(){
		// Acts only when the panel is GONE, so an open panel is left as is. Each opening hides the
		// app grid and reloads the current user's collected images from the database.
		if(smileyLayout.getVisibility() == View.GONE){
			appGrid.setVisibility(View.GONE);              
			smileyLayout.setVisibility(View.VISIBLE);
			
			List<CollectImage> list = ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid);
			collectImageAdapter.setCollectImageList(list);
			collectImageAdapter.notifyDataSetChanged();
		}
	}

	/**插入表情*/
	@Override
	public void addSmileyText(Smiley smiley) {
		if (smiley == null){
			return;
		}
		if (smiley.getId() == 993) {
	          //删除按钮
	          //使用这个方法真的模拟重按删除的动作
	          int action = KeyEvent.ACTION_DOWN;
	          int code = KeyEvent.KEYCODE_DEL;
	          // The key pair goes straight to the field's own key handlers, not through the
	          // window.
	          KeyEvent event0 = new KeyEvent(action, code);
	          KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_UP, code);                
	          contentEdit.onKeyDown(code, event0);
	          contentEdit.onKeyUp(code, event1);
		}else{
		int id = smiley.getId();
		//R.java 中字段
        ApplicationInfo info = getApplicationInfo();
        
        // Resolves the drawable from the smiley's name at runtime. A name with no drawable yields
        // 0, and then nothing is sent, just as with a null handler.
        int resID = getResources().getIdentifier(smiley.getName(), "drawable", info.packageName);
		if(resID!=0 && handler!=null){
			// arg1 carries the smiley id and arg2 the resolved drawable id.
			Message msg = new Message();
			msg.arg2=resID;
			msg.arg1=id;
			msg.what = 0; //代表的是发送表情
			handler.sendMessage(msg);	
		}
		}
	 }
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops any voice message playback when the screen leaves the foreground.
		AudioPlayer.getInstance().stopPlay();
	}

	/**打开图片库*/
	public void openPhotoLibraryByCollect() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The picked image comes back through onActivityResult under REQUEST_PHOTO_COLLECTIMAGE.
		startActivityForResult(intent, ChatActivity.REQUEST_PHOTO_COLLECTIMAGE);
	}
	
	/**发送收藏的图片*/
	protected void sendCollectImage(String pFileName){
		try {
			// The file is named by the current time in milliseconds. mImageUri must be set before
			// goSendImageActivity runs. On IOException the trace is printed, the user is told and
			// nothing is sent.
			File imgFile = new File(FileHelper.getBasePathIMAGE(), System.currentTimeMillis() + "");
			// The collected image is looked up by its file name in the profile image cache manager
			// and written into the new file.
			FileHelper.saveMyBitmap(imgFile, ChatConfiguration.getmProfileImageCacheManager().getUpLoad(pFileName, null));
			mImageUri = Uri.fromFile(imgFile);
			goSendImageActivity(false);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.display(ChatBottomActivity.this, R.string.get_pic_fail);
		}
	}
	
	/**发送图片，由子类实现*/
	protected void goSendImageActivity(boolean showDialog){}
	
	protected AdapterView.OnItemLongClickListener collectLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
									   long id) {
			// The adapter is taken from the pressed view, and the entry is read at that position
			// before the dialog opens, so the dialog acts on the pressed image.
			final CollectImageAdapter collectImageAdapter = (CollectImageAdapter) parent.getAdapter();
			final CollectImage collectImage = collectImageAdapter.getCollectImageList().get(position);
			// The add tile has no menu; returning false leaves the long press unconsumed.
			if(collectImage != null && collectImage.IsAdd()){
				return false;
			}
			CharSequence[] items = {getResources().getString(R.string.move_out_favorite_pic)};
			AlertDialog.Builder builder = new AlertDialog.Builder(ChatBottomActivity.this){};

			// 设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case 0:
							if (collectImage != null) {
								// Deletes the row by owner uid and file name, then reloads the
								// whole list from the database instead of removing one entry, so
								// the grid matches what is stored.
								ChatDaoFactory.getInstance().getCollectImageDao().deleteCollectImage(collectImage.getUid(), collectImage.getFileName());
								collectImageAdapter.setCollectImageList(ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid));
								collectImageAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}
							break;
					}
				}
			});
			builder.show();
			return true;
		}
		
	};
	/**点击监听*/
	protected AdapterView.OnItemClickListener collectListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the activity's collectImageAdapter, not the parent's adapter as the long-press
			// listener does.
			CollectImage collectImage = collectImageAdapter.getCollectImageList().get(position);
			if(collectImage.IsAdd()){
				showOpenPhotoDialog = true;
				openPhotoLibraryByCollect();
			}else{
				sendCollectImage(collectImage.getFileName());
			}
		}
	};
	
	@Override
	public void addSmileyMessage(int id, int imgResouceId) {
		int selectionId = contentEdit.getSelectionStart();
		SpannableString ss = Smileyhelper.getInstance().getSpannableString(id,imgResouceId,selectionId, contentEdit.getText());
		contentEdit.setText(ss);
		// The caret moves past a span as long as the id's digits plus HEAD and TAIL, starting at
		// the old cursor. For example, cursor 5 and id 12 give 7 plus those two lengths. This
		// relies on getSpannableString inserting HEAD, the id and TAIL at the cursor.
		contentEdit.setSelection(String.valueOf(id).length() + selectionId +Smileyhelper.HEAD.length() + Smileyhelper.TAIL.length());
		contentEdit.requestFocus();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewflow.onConfigurationChanged(newConfig);
		switchScreen();
		imageAdapter.notifyDataSetChanged();
	}
	
	public void switchScreen() {
	    // Orientation is judged only by comparing the display's width and height.
	    int w = getWindowManager().getDefaultDisplay().getWidth();
	    int h = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams lp1 = smileyLayout.getLayoutParams();
		ViewGroup.LayoutParams lp2 = appGrid.getLayoutParams();
	    if (w > h) {//横屏
	    	// These are static fields, so columns and page size change for every ImageAdapter and
	    	// SmileyAdapter. Landscape uses 7 columns and 14 smileys per page; portrait uses 5 and
	    	// 25.
	    	ImageAdapter.numColumns = 7;
	    	SmileyAdapter.pageSize = 14;
	    	ImageAdapter.reSetPageSize();
	    	viewflow.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			// Landscape panel height reuses layoutHeight from an earlier portrait pass, or 160 px
			// if the screen has only been laid out in landscape.
			if(layoutHeight != -1){
				if(lp1 != null){
					lp1.height = layoutHeight;
				}
				if(lp1 != null){
					lp2.height = layoutHeight;
				}
			}else{

				if(lp1 != null){
					lp1.height = 160;
				}
				if(lp1 != null){
					lp2.height = 160;
				}
			}
	    } else {//竖屏
	    	ImageAdapter.numColumns = 5;
			SmileyAdapter.pageSize = 25;
			ImageAdapter.reSetPageSize();
	    	viewflow.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			if(lp1 != null){
				// Portrait panels take three sevenths of the display height, and the first
				// portrait pass stores two sevenths for later landscape use. For example, h = 1280
				// gives 548 px panels and a layoutHeight of 365, by integer division.
				lp1.height = h*3/7;
			}
			if(lp1 != null){
				lp2.height = h*3/7;
			}
			if(layoutHeight == -1){
				layoutHeight = h*2/7;
			}
	    } 
	}
	/**
	 * -1 means no portrait pass has run yet; once set, the value is never recomputed.
	 */
	private int layoutHeight = -1;
	
	@Override
	public void onResume() {
		super.onResume();

		if (mPopQuickReply != null) {
			// Brings the quick-reply popup up to date on return, if it was ever created.
			mPopQuickReply.refresh();
		}
	}
}
