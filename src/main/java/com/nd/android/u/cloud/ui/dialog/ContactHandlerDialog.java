/*
 * Builds a list dialog for a contact in the recent contacts list, with entries from the
 * delete_type string array. The first entry removes just this contact and clears its unread
 * messages; the second clears the whole message queue and the recent list. After any handled entry
 * the caller's handler gets a refresh message. Then, for every click that gets past the null
 * check, a notify broadcast is sent and the notification type is refreshed.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

/**
 * 最近联系人右键删除伪操作菜单
 *
 */
public class ContactHandlerDialog extends AlertDialog.Builder {
	
	protected CharSequence[] items = OapApplication.getContext().getResources().getStringArray(R.array.delete_type  );
	
	protected Handler recenthandler;
	
	protected Contact contact;
	
	public ContactHandlerDialog(Context context) {
		super(context);
	}
	
	/**
	 * The contact and handler are stored before registEvent, because its listener reads them.
	 */
	public ContactHandlerDialog(Context context, Contact contact, Handler handler) {
		this(context);
		this.contact = contact;
		this.recenthandler = handler;
		registEvent();
	}
	
	
	public void registEvent() {
		setItems(items,
			     new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int item) {
			        	 // A null recent contact list ends the click here, so neither the removal
			        	 // nor the notification refresh below runs.
			        	 if(RecentContacts.getInstance().getRecentContactList() == null){
			        		 return;
			        	 }
			             switch(item) {
			                 case 0: // 删除最近联系人中的指定联系人
			                	RecentContacts.getInstance().removeRecentContact(contact);
			                	// Clearing this contact's unread messages along with the entry
			                	// keeps unread counts from pointing at a removed contact.
			                	MessageQueue.getInstance().clearUnReadMsg(contact);
			                	if(recenthandler != null){
			                    	Message msg = recenthandler.obtainMessage();
			                    	recenthandler.sendMessage(msg);
			                    }
			                	
			                	dialog.dismiss();
			                	 break;
			                 case 1: // 删除最近联系人
				                 // The message queue is emptied before the list is cleared, so
				                 // both are gone by the time the handler refreshes.
				                 MessageQueue.getInstance().clear();
			                	 RecentContacts.getInstance().clearList(true);
			                	 
			                	if(recenthandler != null){
			                    	Message msg = recenthandler.obtainMessage();
			                    	recenthandler.sendMessage(msg);
			                    }
			                	dialog.dismiss();
			                	 break;
			             }
			             // This runs after the switch for any item index, including ones with no
			             // case, so notifications are always resynced.
			             SendBroadcastMsg.getInstance().sendNotifyMsg();
			             NotificationMsg.getInstance().callbackSetNotiType();
			         }
			     }
		);
		setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
