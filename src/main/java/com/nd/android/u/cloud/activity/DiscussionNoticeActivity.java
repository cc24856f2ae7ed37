/*
 * Lets the user edit a discussion group's notice and save it over the IM connection. Setup finds
 * the group from the gid extra, fills the edit box and keeps a live character count. Saving does
 * several things: it records a pending key of the form gid,type in a shared global list, sends a
 * modify command, shows a progress dialog and schedules a check 12 seconds later. The wait ends
 * either through the group-info-changed callback carrying the same text or through that delayed
 * check. On success the text is copied into the cached group and the screen closes.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

/**
 * Edits the notice of a discussion group.
 */
public class DiscussionNoticeActivity extends HeaderActivity {
	private final static String TAG = DiscussionNoticeActivity.class
	.getSimpleName();
	
	/**
	 * Stays 0 when the launching intent has no gid extra, and is then used as-is for the lookup
	 * and in the pending key.
	 */
	private long gid;
	private OapGroup group;
	
    private EditText noticeText;
	private TextView currentSignNumText;
    private ProgressDialog init_dialog;

    /**
     * Text captured at save time; compared with the changed notice reported back and written into
     * the cached group once the change is confirmed.
     */
    private String notice;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.changegroup_introduction);
	        initComponent();
	        initEvent();
	        initComponentValue();
	        return true;
		}
        return false;
	}
	

	@Override
	protected void initComponent() {
		super.initComponent();
        noticeText = (EditText) findViewById(R.id.group_introduction_text);
		currentSignNumText = (TextView)findViewById(R.id.currentSignNumText);
        setActivityTitle(R.string.discussion_style);
        rightBtn.setText(R.string.save);
        
        if (getIntent().hasExtra("gid")) {
        	gid = getIntent().getLongExtra("gid", 0);
        }

		// May be null, in which case the box starts empty and no cached group is updated on
		// success.
		group = GlobalVariable.getInstance().findGroupByGid(gid);
		noticeText.addTextChangedListener(textWatcher);
		
	    init_dialog = new ProgressDialog(this);
		init_dialog.setMessage(getResources().getString(R.string.wait_for_modify));
		init_dialog.setIndeterminate(true);
	    init_dialog.setCancelable(true);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		if (group != null) {
			noticeText.setText(TextHelper.getFliteStr(group.getNotice()));
		}
	}

	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
		// Acts only while a save is pending. The dialog is shown only after notice is assigned, so
		// notice is non-null by the time equals runs. A change carrying different text only
		// refreshes the box.
		if(init_dialog != null && 
				init_dialog.isShowing() && 
				notice.equals(modifystr)) {
			init_dialog.cancel();
	        ToastUtils.display(this, R.string.modify_success);
	        // Drops the pending 12-second check so it cannot report a second result after this
	        // success.
	        handler.removeMessages(1);
			if (group != null) {
				group.setNotice(notice);
			}
	        finish();
		}
		// Runs on every change event and reloads the box from the cached group.
		initComponentValue();
	}
	
	// Handles the delayed check after a modify request was sent
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs 12000 ms after a save. If the key is still in the list, the change counts as
			// failed and the key is cleared; otherwise it counts as a success. For gid 42 the key
			// is "42," followed by the discussion group type.
			if (IMSGlobalVariable.getInstance()
					.getFackBackList()
					.contains(gid + "," + ChatGroup.getDiscussionGroupType())) {
				IMSGlobalVariable.getInstance()
					.getFackBackList()
					.remove(gid + "," + ChatGroup.getDiscussionGroupType());
				// Both outcomes act only while the dialog is still showing, so nothing happens if
				// the change callback already handled the result or the user cancelled the dialog.
				if (init_dialog != null && init_dialog.isShowing()) {
					init_dialog.cancel();
					if(!isFinishing()) {
						ToastUtils.display(DiscussionNoticeActivity.this, R.string.modify_fail);
					}
				}
			} else {
				if (init_dialog != null && init_dialog.isShowing()) {
					init_dialog.cancel();
					if (group != null) {
						group.setNotice(notice);
					}

					if(!isFinishing()) {
						ToastUtils.display(DiscussionNoticeActivity.this, R.string.modify_success);
					}
					finish();
				}
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see com.nd.android.u.cloud.ui.base.HeaderActivity#rightBtnHandle()
	 */
	@Override
	protected void rightBtnHandle() {
		// Saving while offline fails at once and requests a reconnect login instead of queuing the
		// change.
		if (!IMSGlobalVariable.getInstance().isOnline()) {
			ToastUtils.display(this, R.string.modify_fail);
			ImsSendCommand.getInstance().sendDoReconnectLogin();
			return;
		}
		
	    notice = noticeText.getText().toString();
	    
	    // An unchanged notice closes the screen without sending anything. With no cached group,
	    // any text, even an empty one, is sent.
	    if (group != null && notice.equals(group.getNotice())) {
	    	finish();
	    	return;
	    }
		
		if (init_dialog != null) {
			init_dialog.show();
		}
		// The key is added before the command is sent, so the delayed check can tell whether it
		// was removed in the meantime.
		IMSGlobalVariable.getInstance().getFackBackList()
				.add(gid + ","
						+ ChatGroup.getDiscussionGroupType());
		ImsSendGroupCommand.getInstance().sendModifyGroupNotice(gid, ChatGroup.getDiscussionGroupType(), notice);
		handler.sendEmptyMessageDelayed(1, 12000);
	}
    
    
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the current length in characters, e.g. 12 after typing twelve letters.
			currentSignNumText.setText(s.length()+"");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	protected void onDestroy() {
		if (init_dialog != null) {
			init_dialog.cancel();
		}
		super.onDestroy();
	}
}
