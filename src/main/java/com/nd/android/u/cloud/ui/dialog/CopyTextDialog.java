/*
 * Builds a dialog that copies the given message text to the clipboard. The Copy button puts the
 * text on the clipboard and closes the dialog, while Cancel just closes it. getView builds another
 * view whose row copies the text in the same way but leaves the dialog open. Both paths share one
 * clipboard manager, which is fetched on first use.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.oap.sass.R;

public class CopyTextDialog extends AlertDialog.Builder {
	/**日志追踪typename**/
    final String TAG = "SelectMessageTypeDialog";
    
	private LinearLayout copy_layout;
	private Context context;
	private String msgtxt;
	/**
	 * Fetched lazily from the system service on the first copy, then reused by both click paths.
	 */
	private ClipboardManager cm;
	
	public CopyTextDialog(Context context,String msgtxt) {
		super(context);
		this.context = context;
		this.msgtxt = msgtxt;
		setTitle(R.string.edit_word);
		setListener();
	}
	
	/**
	 * The constructor does not attach this view, so its row copies only if a caller inflates it
	 * and sets it as the dialog's view.
	 */
	public View getView() {
		setTitle(R.string.edit_word);

		View view = LayoutInflater.from(context).inflate(R.layout.copytext_list_item, null);
		copy_layout = (LinearLayout) view.findViewById(R.id.copy_layout);
		copy_layout.setOnClickListener(bnOnClicked);
		
		return view;
	}
	
	View.OnClickListener bnOnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(cm==null){
				cm=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			// This copy leaves any dialog open, unlike the Copy button.
			cm.setText(msgtxt);
			
		}
		
	};
	
	public void setListener() {
		setPositiveButton(context.getResources().getString(R.string.copy),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(cm==null){
							cm=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
						}
						// The text is copied exactly as given to the constructor.
						cm.setText(msgtxt);
						dialog.dismiss();
					}
				});


		setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
}
