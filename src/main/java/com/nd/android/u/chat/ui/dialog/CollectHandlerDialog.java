/*
 * Builds a one-item list dialog whose only action removes the given contact from the recent
 * contacts list. It then posts an empty message to the supplied Handler so the caller can redraw.
 * The neutral button only closes the dialog.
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

public class CollectHandlerDialog extends AlertDialog.Builder {
	
	
	protected Handler recenthandler;
	/**
	 * Per-instance array whose single label is replaced from resources in the constructors.
	 */
	protected final CharSequence[] items = {"移除收藏图片"};
	protected Contact contact;
	/**
	 * Used alone, this constructor sets the label but attaches no items or buttons. Only the
	 * three-argument constructor calls registEvent.
	 */
	public CollectHandlerDialog(Context context) {
		super(context);
		items[0] = context.getResources().getString(R.string.move_out_favorite_pic);
	}
	public CollectHandlerDialog(Context context, Contact contact, Handler recenthandler) {
		this(context);
		this.contact = contact;
		this.recenthandler = recenthandler;
		items[0] = context.getResources().getString(R.string.move_out_favorite_pic);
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
								
								// The Handler is optional; with null, the contact is removed
								// without telling the caller.
								if(recenthandler != null) {
									Message msgObj = recenthandler.obtainMessage();
									recenthandler.sendMessage(msgObj);
								}
								
								dialog.dismiss();
								break;
							
							default:
								break;
							}
					
						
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
