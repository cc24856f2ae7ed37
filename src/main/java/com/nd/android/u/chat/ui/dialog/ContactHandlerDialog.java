/*
 * Builds a list dialog for a recent contact with two actions from the contact_opration array. Item
 * 0 removes that contact and clears its unread messages; item 1 clears the whole message queue and
 * the recent list. After either action the Handler gets an empty message, and sendNotifyMsg and
 * callbackSetNotiType run.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.data.IMSGlobalVariable;

public class ContactHandlerDialog extends AlertDialog.Builder {
	
	protected Handler recenthandler;

	/**
	 * Read from the global context when the instance is created, so IMSGlobalVariable must already
	 * hold a context. The switch below depends on the order of this array.
	 */
	protected final CharSequence[] items =  IMSGlobalVariable.getInstance().getmContext().getResources().getStringArray(R.array.contact_opration);
	protected Contact contact;
	/**
	 * Attaches nothing by itself. Only the three-argument constructor registers the items and
	 * buttons.
	 */
	public ContactHandlerDialog(Context context) {
		super(context);
	}
	public ContactHandlerDialog(Context context, Contact contact, Handler recenthandler) {
		this(context);
		this.contact = contact;
		this.recenthandler = recenthandler;
		registEvent();
	}
	public void registEvent() {
		setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 该项中的item就是你选中的项目的序号 从0开始
						if(RecentContacts.getInstance().getRecentContactList() != null) {
							switch (item) {
							case 0:
								RecentContacts.getInstance().removeRecentContact(contact);
								// Also drops this contact's unread messages from the queue, in
								// addition to removing the entry.
								MessageQueue.getInstance().clearUnReadMsg(contact);
								
								if(recenthandler != null) {
									Message msgObj = recenthandler.obtainMessage();
									recenthandler.sendMessage(msgObj);
								}
								
								dialog.dismiss();
								break;
							case 1:
							
								// Clears every queued message before emptying the recent list.
								MessageQueue.getInstance().clear();
								RecentContacts.getInstance().clearList(true);

								if(recenthandler != null) {
								Message msgObj = recenthandler.obtainMessage();
								recenthandler.sendMessage(msgObj);
								}
								dialog.dismiss();
								break;
							default:
								break;
							}
						// Runs after every choice, unmatched ones included, but only inside the
						// non-null check.
						SendBroadcastMsg.getInstance().sendNotifyMsg();
						
						NotificationMsg.getInstance().callbackSetNotiType();
						}
		}
				});
		setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}
