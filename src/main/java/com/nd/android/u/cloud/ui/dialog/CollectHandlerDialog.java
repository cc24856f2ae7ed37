/*
 * Builds a list dialog for a contact in the recent contacts list, offering the actions from the
 * collect string array. Choosing the first entry removes that contact from the recent contacts and
 * pings the caller's handler so it can refresh. Other entries do nothing, and the neutral button
 * only closes the dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

/**
 * 最近联系人右键删除固定联系人首页联系人
 */
public class CollectHandlerDialog extends AlertDialog.Builder {
	
	/**
	 * The labels come from the application context at construction, so the list follows the app's
	 * resources and not the dialog's context.
	 */
	protected CharSequence[] items = OapApplication.getContext().getResources().getStringArray(R.array.collect  );
	
	protected Handler recenthandler;
	
	protected Contact contact;
	
	public CollectHandlerDialog(Context context) {
		super(context);
	}
	
	/**
	 * The item listener is registered here, so the contact and handler must be passed through this
	 * constructor for the items to do anything.
	 */
	public CollectHandlerDialog(Context context, Contact contact, Handler handler) {
		this(context);
		this.contact = contact;
		this.recenthandler = handler;
		registEvent();
	}
	
	
	public void registEvent() {
		setItems(items,
			     new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int item) {
			        	 // If the recent contact list is null, the click is ignored and the dialog
			        	 // stays as it is.
			        	 if(RecentContacts.getInstance().getRecentContactList() == null){
			        		 return;
			        	 }
			             switch(item) {
			                 case 0: // 删除收集组中的指定联系人
			                	RecentContacts.getInstance().removeRecentContact(contact);
			                	if(recenthandler != null){
			                    	// The message carries no what or data; it is just a signal to
			                    	// refresh.
			                    	Message msg = recenthandler.obtainMessage();
			                    	recenthandler.sendMessage(msg);
			                    }
			                	dialog.dismiss();
			                	 break;
			             }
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
