/*
 * Shows a group system message, either a friend's invitation to join a group or a user's request
 * to join one, and lets the user approve it or reject it with a reason. The constructor builds and
 * fills the view, then attaches OK and Cancel. OK saves the message as read, notifies the Handler
 * and calls sendCommend, which approves through the system message handler or sends a rejection
 * command. The message's gid, sender uid and approval type are passed unchanged to both outcomes.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.utils.TextHelper;

public class AddGroupConfirmDialog  extends  AlertDialog.Builder {
	final String TAG = "AddFriendConfirmDialog";
	private ImageView faceImg;
	private TextView contentText;
	private EditText requestedit;
	private RadioButton agressRadio;
    private RadioButton rejectRadio;
    private EditText edit;
	private Context mContext;
	private ImsMessage message;
	private Handler mHandler;
	/**
	 * Sender uid, used only for the avatar. The other calls read message.getFromUid directly.
	 */
	private long fid;
	public AddGroupConfirmDialog(Context context, ImsMessage message, Handler handler)
	{
		super(context);
		mContext = context;
		this.message = message;
		mHandler = handler;
		this.fid = message.getFromUid();
		// message and fid must be set before this call because getView fills the text and avatar
		// from them.
		setView(getView());
		setListener();
		
	}
	 /**
	  * Inflates the layout, looks up the widgets and fills them. It then hooks both radio buttons
	  * to the shared listener and returns the view for setView. It also sets the title.
	  */
	 public View getView() {
		this.setTitle(R.string.group_sys_msg);
		 LayoutInflater inflate = LayoutInflater.from(mContext);
	     View view = inflate.inflate(R.layout.addgroup_confirm_dialog, null);
	     contentText = (TextView)view.findViewById(R.id.addgroup_confirm_dialog_tx_nickname);
	     faceImg = (ImageView)view.findViewById(R.id.addgroup_confirm_dialog_img_face);
	     requestedit  = (EditText)view.findViewById(R.id.addgroup_confirm_dialog_edit_check);
	     agressRadio = (RadioButton)view.findViewById(R.id.addgroup_confirm_dialog_radio_agress);
	     rejectRadio = (RadioButton)view.findViewById(R.id.addgroup_confirm_dialog_radio_reject);
	     edit = (EditText)view.findViewById(R.id.addgroup_confirm_dialog_edit);
	     initUserInfoValue();
	     // TYPE_NULL keeps the soft keyboard away from the approval note, which is only displayed.
	     requestedit.setInputType(InputType.TYPE_NULL);
	     agressRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
	     rejectRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
	     return view;
	    }
	 public void initUserInfoValue() {
		 // approval type 1: invited by a friend; otherwise a join request
		 if(message.getApprovalType() == 1) {
		 // The four arguments fill the format string in this order: sender name, sender uid, group
		 // name, gid. Both resource strings must expect them in that order and with those types.
		 contentText.setText(String.format(mContext.getResources().getString(R.string.your_friend_ask_u_to_join_group), ObtainDetailProxy.getInstance().getUserName(message.getFromUid()),message.getFromUid(),ObtainDetailProxy.getInstance().getGroupNameByGid(message.getGid()), message.getGid() ));
		 } else {
			 contentText.setText(String.format(mContext.getResources().getString(R.string.your_friend_request_to_join_group), ObtainDetailProxy.getInstance().getUserName(message.getFromUid()),message.getFromUid(),ObtainDetailProxy.getInstance().getGroupNameByGid(message.getGid()), message.getGid() ));
		 }
		 SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
		 // Shows the approval note carried in the message, not its data field as the friend dialog
		 // does.
		 requestedit.setText(TextHelper.getFliteStr(message.getApprovalStr()));
	 }
	 
	 public void setListener() {
		 
			// 设置确定按钮
			setPositiveButton(mContext.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// Unlike the friend dialog, this makes no online check. The message is
						// marked read (1), saved by message sequence, and the Handler gets what=0
						// before the command is sent.
						public void onClick(DialogInterface dialog, int which) {
				
									message.setIsRead(1);
									ChatRecord cr = MessageHelper.messageTOChatRecord(message);
									ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
									if(mHandler != null) {
										mHandler.sendEmptyMessage(0);
									}
									sendCommend();
									dialog.dismiss();
									
								
							
						}
					});
			// 设置取消按钮
			setNegativeButton(mContext.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
						    // Cancel saves the message with isRead 0 and notifies the Handler,
						    // without approving or rejecting.
						    message.setIsRead(0);
							ChatRecord cr = MessageHelper.messageTOChatRecord(message);
								ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
								if(mHandler != null) {
									mHandler.sendEmptyMessage(0);
								}
							dialog.dismiss();
							
							
						}
					});
	 } 
	 /**
	  * Approval needs a registered system message handler. Without one, nothing is sent and no
	  * feedback is shown.
	  */
	 public void agreeAddGroup() {
		 if(MessageHandlerProxy.getInstance().getSystemMessageHandler() != null) {
			 MessageHandlerProxy.getInstance().getSystemMessageHandler().approvedAgreeAddGroup( message.getGid(), message.getFromUid(), message.getApprovalType());
		 }

	 }
	 public void sendCommend() {
		 // Any state other than agree being checked sends a rejection, including when neither
		 // radio is checked.
		 if(agressRadio.isChecked() == true) {
			 agreeAddGroup();
			 
		 } else {
			
			 // The gid is sent as a decimal string; for example, 1024 becomes "1024". The normal
			 // group type, sender uid, typed reason and approval type are sent with it.
			 ImsSendGroupCommand.getInstance().sendRejectAddGroup( message.getGid()+"",ChatGroup.getNormalGroupType(), message.getFromUid(),edit.getText().toString(), message.getApprovalType());
		 }
	 }
	 // RadioButton 监听器
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			// Follows the same rule as the friend dialog: only a check event acts. Agree disables
			// the reason box and hides the keyboard; reject enables the box, focuses it and shows
			// the keyboard.
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.getId() == R.id.addgroup_confirm_dialog_radio_agress) {
					if (isChecked) {
						edit.setEnabled(false);
						InputMethodManager imm = (InputMethodManager) edit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					}
				} else if (buttonView.getId() == R.id.addgroup_confirm_dialog_radio_reject) {
					if (isChecked) {
						edit.setEnabled(true);
						edit.requestFocus();
						InputMethodManager imm = (InputMethodManager) edit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(edit,
							InputMethodManager.SHOW_IMPLICIT);

					}

				}
			}
		};
		
}
