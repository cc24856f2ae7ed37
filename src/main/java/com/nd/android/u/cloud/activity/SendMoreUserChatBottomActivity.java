/*
 * Drives the bottom input bar of the multi-user send screen: a text box with send button, a switch
 * between text and voice input, an app menu grid, and a smiley panel that also lists the user's
 * collected images from the database. initComponent looks up the views and fills the app grid,
 * initEvent attaches listeners to those views, and initComponentValue sizes the panels for the
 * current orientation through switchScreen. Smiley picks go through addSmileyText, which posts a
 * message to the inherited handler, while addSmileyMessage writes a smiley into the edit text.
 * Tapping a collected image either opens the system image picker or saves the cached bitmap to a
 * file and records its Uri in mImageUri.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.app.AppPro;
import com.nd.android.u.chat.audio.AudioPlayer;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.menu.PopGridViewMenu;
import com.nd.android.u.chat.message.Smiley;
import com.nd.android.u.chat.message.Smileyhelper;
import com.nd.android.u.chat.ui.adapter.ChatAppAdapter;
import com.nd.android.u.chat.ui.adapter.CollectImageAdapter;
import com.nd.android.u.chat.ui.adapter.ImageAdapter;
import com.nd.android.u.cloud.ui.adapter.SmileyAdapter;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.oap.sass.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 聊天主界面底部按钮相关操作
 *
 */
public class SendMoreUserChatBottomActivity extends SendMoreUserChatHeaderActivity{

	
	protected int		fgid;

	
	/**
	 * Set by sendCollectImage to the file the collected bitmap was just written to, before
	 * goSendImageActivity is called.
	 */
	protected Uri mImageUri;
	private PopGridViewMenu popGridViewMenu;

	
	protected Dialog smileydialog;
	protected boolean showCollect = false;

	
	protected boolean setSimleyHeight = false;

    protected ChatAppAdapter chatAppAdapter;

	/**
	 * Calls super first so the inherited views exist, then binds the input widgets and fills the
	 * app grid with the chat apps from AppPro.
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		contentEdit = (EditText) findViewById(R.id.chat_edit);
		sendbtn = (Button) findViewById(R.id.chat_btn_send);
		
		//实例App显示菜单
		appGrid  = (GridView) findViewById(R.id.chat_grid_app);
		
		// The input method manager is needed later to hide or show the keyboard when panels are
		// switched.
		imm = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// 初始化app菜单
		chatAppAdapter = new ChatAppAdapter(this);
		chatAppAdapter.setAppList(AppPro.getInstance().getChatApp());
		appGrid.setAdapter(chatAppAdapter);
	}

	/**
	 * Relies on initComponent having already assigned sendbtn, contentEdit and the inherited
	 * views, otherwise these calls fail on null.
	 */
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

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		// Sizes the smiley and app panels once at start; onConfigurationChanged repeats this on
		// rotation.
		switchScreen();
	}
	
    /**
     * One listener serves the send button, both audio toggles and the app-menu button, telling
     * them apart by view id.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.chat_btn_send) {
				// An empty or null text is refused with a toast, so sendTextMsg is only reached
				// with some content.
				if (contentEdit.getText() == null
						|| "".equals(contentEdit.getText().toString())) {
					ToastUtils.display(SendMoreUserChatBottomActivity.this, R.string.send_content_not_null);
					return;
				}

				sendTextMsg();
			} else if (v.getId() == R.id.chat_layout_audio || v.getId() == R.id.chat_img_audio) {
				switchTextOrAudio();
			} else if (v.getId() == R.id.chat_img_type_selected) {
				// 先关闭输入法，再延时显示应用菜单
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				showAppHandler.sendEmptyMessageDelayed(0, 300);
			}
		}
	};
	
    /**
     * The edit box's visibility is the mode flag: visible means text mode, so a call swaps to
     * voice mode, and a second call swaps back.
     */
    public void switchTextOrAudio(){
		if(contentEdit.getVisibility() == View.VISIBLE){
			contentEdit.setVisibility(View.GONE);
			talkBtn.setVisibility(View.VISIBLE);
			sendbtn.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			audioImg.setImageResource(R.drawable.bt_text_btn);
			// Voice mode also closes the app grid and smiley panel so no panel stays open under
			// the talk button.
			if(appGrid.getVisibility() == View.VISIBLE)
				appGrid.setVisibility(View.GONE);
			if(smileyLayout.getVisibility() == View.VISIBLE)
				smileyLayout.setVisibility(View.GONE);
		}else{
			contentEdit.setVisibility(View.VISIBLE);
			sendbtn.setVisibility(View.VISIBLE);
			talkBtn.setVisibility(View.GONE);
			imm.showSoftInput(contentEdit, 0);
			audioImg.setImageResource(R.drawable.bt_audio_btn);
		}
    }
    
    /**
     * Does nothing if the smiley panel is already showing; otherwise it hides the app grid, since
     * the two panels share the space, and reloads the collected images of ChatConfiguration.mUid
     * from the database on each opening.
     */
    public void showSimplyPopWindow() {
    	if(smileyLayout.getVisibility() == View.GONE){
    		appGrid.setVisibility(View.GONE);
    		smileyLayout.setVisibility(View.VISIBLE);
    		List<CollectImage> imagelist = ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid);
    		collectImageAdapter.setCollectImageList(imagelist);
    		collectImageAdapter.notifyDataSetChanged();
    	}
        
    }
    
	
	protected AdapterView.OnItemClickListener smileyListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			SmileyAdapter adapter = (SmileyAdapter)arg0.getAdapter();
			// The smiley is taken from the static smiley list by position, not from the clicked
			// adapter.
			Smiley smiley = SmileyAdapter.getSmileyList().get(arg2);
			addSmileyText(smiley);
			if(smileydialog!=null&&smileydialog.isShowing()){
				smileydialog.cancel();
			}
			
		}
	};
    
	
	/**
	 * Long press on a collected image offers a menu whose first entry deletes it; the add tile is
	 * not handled and the press is not consumed.
	 */
	protected AdapterView.OnItemLongClickListener collectLongListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			CollectImageAdapter adapter = (CollectImageAdapter)arg0.getAdapter();
			final CollectImage collectImage = adapter.getCollectImageList().get(arg2);
			if(null==collectImage||!collectImage.IsAdd()){
				CharSequence[] array = getResources().getStringArray(R.array.collect);
				AlertDialog.Builder builder = new AlertDialog.Builder(SendMoreUserChatBottomActivity.this){};
				final CollectImageAdapter collectImageAdapter = adapter;
				builder.setItems(array, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch(item){
						case 0:
							// Deletes by owner uid and file name, then reloads the whole list from
							// the database so the grid matches the stored rows.
							if(null!=collectImage){
								ChatDaoFactory.getInstance().getCollectImageDao().deleteCollectImage(collectImage.getUid(), collectImage.getFileName());
								collectImageAdapter.setCollectImageList(ChatDaoFactory.getInstance().getCollectImageDao().searchCollectImages(ChatConfiguration.mUid));
								collectImageAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}
							break;
						default:
							break;
						}
					}
				});
				builder.show();
				// Returning true consumes the long press.
				return true;
			}else{
				return false;
			}
		}
		  
	};
	
	/**
	 * The add tile opens the image picker; any other tile is sent at once by its file name.
	 */
	protected AdapterView.OnItemClickListener collectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Position indexes straight into the adapter's list, so the list shown must be the one
			// the adapter holds.
			CollectImage collectImage = collectImageAdapter.getCollectImageList().get(arg2);
			if(collectImage.IsAdd()){
				showOpenPhotoDialog = true;
		        openPhotoLibraryByCollect();
			} else {
				sendCollectImage(collectImage.getFileName());
			}
		}
		
	};
	
	public void openPhotoLibraryByCollect() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        
        pickIntent.setType("image/*");
        
        // The picked image comes back through onActivityResult.
        startActivityForResult(pickIntent, SendMoreUserChatActivity.REQUEST_PHOTO_COLLECTIMAGE);
       
        
    }
	

	
	protected void goSendImageActivity(boolean isCollectImage) {
		
	}

	/**
	 * The target file is named by the current time in milliseconds inside the image base folder,
	 * and the bitmap is read from the profile image cache by the collected file name.
	 */
	protected void sendCollectImage(String fileName){
		try{
			File file = new File(FileHelper.getBasePathIMAGE(),""+System.currentTimeMillis());
			Bitmap image = ChatConfiguration.getmProfileImageCacheManager().get(fileName, null);
			FileHelper.saveMyBitmap(file,image);
			mImageUri = Uri.fromFile(file);
			goSendImageActivity(false);
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		
	}
	

    @Override
    protected void onPause() {
    	super.onPause();
    	// Stops any voice playback when the screen leaves the foreground.
    	AudioPlayer.getInstance().stopPlay();
    	
    }
    
    
	
	@Override
	public void addSmileyMessage(int what, int id) {
		int selectStart = contentEdit.getSelectionStart();
		SpannableString spannable = Smileyhelper.getInstance()
				.getSpannableString(what, id, selectStart, contentEdit.getText());

		contentEdit.setText(spannable);
		contentEdit.setSelection(selectStart + String.valueOf(what).length()
				+ "&<img>".length()
				+ "<img>&".length());
		contentEdit.requestFocus();

	}
	
	@Override
	public void addSmileyText(Smiley smiley) {
		if (null != smiley) {
			// 发表情或者删除
			if (993 == smiley.getId()) {
				KeyEvent keydown = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL);
				KeyEvent keyup = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_DEL);
				contentEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keydown);
				contentEdit.onKeyUp(KeyEvent.KEYCODE_DEL, keyup);
			} else {
				int id = smiley.getId();
				ApplicationInfo appInfo = getApplicationInfo();
				// The drawable is found by the smiley's name; a result of 0 means none exists, and
				// then nothing is posted.
				int resID = getResources().getIdentifier(smiley.getName(),
						"drawable", appInfo.packageName);
				if (resID != 0 && handler != null) {
					// what 0 tags a smiley insert, arg1 carries the smiley id and arg2 the
					// drawable resource id.
					Message msg = new Message();
					msg.arg2 = resID;
					msg.arg1 = id;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}
	}
	

	/**
	 * Returns true whenever a pop menu object exists, whether or not it was showing.
	 */
	public boolean hideMainMenu(){
		boolean bReturn = false;
		if(popGridViewMenu!=null){
			popGridViewMenu.hideMenu();
			bReturn = true;
		}
		return bReturn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey =false;
		switch (keyCode) {
		// Menu key is consumed here without passing it to super.
		case KeyEvent.KEYCODE_MENU:
			isKey =true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back hides the pop menu and then falls through to the default case, so super still
			// handles the key.
			hideMainMenu();
		default:
			isKey =super.onKeyDown(keyCode, event);
			break;	
		}
		return isKey;
	}

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	hideMainMenu();
		
    	// The view flow is updated before switchScreen resets its adapter for the new orientation.
    	viewflow.onConfigurationChanged(newConfig);
		switchScreen();
    	imageAdapter.notifyDataSetChanged();
	}
    
    /**
     * Width greater than height counts as landscape; ImageAdapter.numColumns and
     * SmileyAdapter.pageSize are static, so the change applies to every adapter using them.
     */
    public void switchScreen(){
    	int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int iScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layoutParam = smileyLayout.getLayoutParams();		
		ViewGroup.LayoutParams lay = appGrid.getLayoutParams();
	
		if(iScreenWidth>iScreenHeight){
			//容纳表情列数
			ImageAdapter.numColumns = 7;
			//分屏个数
			SmileyAdapter.pageSize = 14;
			ImageAdapter.reSetPageSize();
			viewflow.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			
			// Landscape reuses the height stored by an earlier portrait pass, or 160 if portrait
			// was never measured.
			if (layoutHeight != -1) {
				if (layoutParam != null) {
					layoutParam.height = layoutHeight;
				}
				if (layoutParam != null) {
					lay.height = layoutHeight;
				}
			} else {
				if (layoutParam != null) {
					layoutParam.height = 160;
				}
				if (layoutParam != null) {
					lay.height = 160;
				}
			}
		}else{
			//容纳表情列数
			ImageAdapter.numColumns = 5;
			//分屏个数
			SmileyAdapter.pageSize = 25;
			ImageAdapter.reSetPageSize();
			viewflow.setAdapter(imageAdapter);
			imageAdapter.notifyDataSetChanged();
			
			if (layoutParam != null) {
				// Portrait uses 3/7 of the screen height; for a height of 1280 that is 548, and
				// the first portrait pass stores 2/7, 365, for later landscape use.
				layoutParam.height = iScreenHeight * 3 / 7;
			}
			if (layoutParam != null) {
				lay.height = iScreenHeight * 3 / 7;
			}
			if (layoutHeight == -1){
				layoutHeight = iScreenHeight * 2 / 7;
			}
		}
    }
    /**
     * -1 means no portrait height has been stored yet.
     */
    private int layoutHeight = -1;
    

    @Override
    public void onDestroy(){
    	// Closes any pop menu before the activity is torn down.
    	if(popGridViewMenu!=null){
    		popGridViewMenu.hideMenu();
    	}
    	super.onDestroy();
    }

}
