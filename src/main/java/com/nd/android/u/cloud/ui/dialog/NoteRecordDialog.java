/*
 * List dialog of actions for one saved message record, with labels from the msg_opration_type
 * array. Positions 0 and 2 hand the record to the caller's handler as what 3 and what 4. Position
 * 1 copies the record's text to the clipboard.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.oap.sass.R;

/**
 * @Descriptioin 我的记录里面的ListView弹出框
 */
public class NoteRecordDialog extends android.app.AlertDialog.Builder {

	private ClipboardManager cm;  //剪贴板
	//handler
	protected Handler handler;
	private Context context;
	protected MessageInfo messageinfo;
	/**
	 * This initializer runs after the Builder constructor but before registEvent(), so the labels
	 * are ready when setItems() is called.
	 */
	protected CharSequence items[] = OapApplication.getContext().getResources().getStringArray(R.array.msg_opration_type);
    public NoteRecordDialog(Context context) {
		super(context);
		registEvent();
	}
	public NoteRecordDialog(Context context, MessageInfo messageinfo, Handler handler) {
		// this(context) has already run registEvent() once, with context and handler still null.
		// The second call below replaces that listener.
		this(context);
		this.context  = context;
		this.messageinfo = messageinfo;
		this.handler  = handler;
		registEvent();
	}
	
	public void registEvent(){
		setItems(items, new DialogInterface.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int item)
			{ 
			// No action runs while the recent contact list is null.
			if(RecentContacts.getInstance().getRecentContactList()!=null){
			    switch (item) {
                case 0:
                    Message message = new Message();
                    message.obj = messageinfo;
                    message.what = 3; 
                    handler.sendMessage(message);
                    dialog.dismiss();
                    break;
                case 1:
                    if (cm == null) {  
                        cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
                    }
                    // A null record copies an empty string. The clipboard service is looked up
                    // once and kept in cm.
                    cm.setText(messageinfo == null ? "" : messageinfo.getMsg());
                    dialog.dismiss();
                    break;
                case 2:
                    Message message2 = new Message();
                    message2.obj = messageinfo;
                    message2.what = 4; 
                    handler.sendMessage(message2);
                    dialog.dismiss();
                    break;
                default:
                    break;
                }
			     }
			}
		});
		
		//取消
		setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
	}

}
