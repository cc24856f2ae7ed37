/*
 * Shows an incoming friend request with the sender's avatar, name and request text, and lets the
 * user accept it or reject it with a typed reason. The constructor inflates and fills the view,
 * then attaches the OK and Cancel buttons. OK saves the message as read and calls sendAddFriend,
 * which either starts AddFriendTask in the background or sends the rejection at once. The task's
 * listener hands the result to the system message handler, and the Handler passed in is notified
 * after the buttons so the caller can refresh.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.ChatRecord;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.chat.data.proxy.ObtainDetailProxy;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageHelper;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

public class AddFriendConfirmDialog extends  AlertDialog.Builder {
	final String TAG = "AddFriendConfirmDialog";
	private ImageView faceImg;
	private TextView nicknameText;
	private TextView  signText;
	private EditText requestedit;
	private RadioGroup radioGroup;
	private RadioButton agressRadio;
    private RadioButton rejectRadio;
    private EditText edit;
    private GenericTask mAddFriendTask;
    private GenericTask mGetFriendInfoTask;
    private ProgressDialog m_dialog;
	private Context mContext;
	private ImsMessage message;
	private Handler mHandler;
	/**
	 * Sender uid of the request. The view setup, the task and the rejection all read it, so it
	 * must be set before getView runs.
	 */
	private long fid;
	public AddFriendConfirmDialog(Context context, ImsMessage message, Handler handler)
	{
		super(context);
		mContext = context;
		this.message = message;
		this.fid = message.getFromUid();
		mHandler = handler;
		// The order matters: message and fid are assigned above because getView fills the name,
		// avatar and request text from them.
		setView(getView());
		setListener();
		
		
	}
	 /**
	  * Inflates the layout, wires both radio buttons to the shared listener, fills in the user
	  * info and returns the view for setView. It also sets the dialog title as a side effect.
	  */
	 public View getView() {
		this.setTitle(R.string.add_friend);
		 LayoutInflater inflate = LayoutInflater.from(mContext);
	     View view = inflate.inflate(R.layout.addfriend_confirm_dialog, null);
	     signText= (TextView)view.findViewById(R.id.addfriend_confirm_dialog_tx_sign);
	     nicknameText = (TextView)view.findViewById(R.id.addfriend_confirm_dialog_tx_nickname);
	     faceImg = (ImageView)view.findViewById(R.id.addfriend_confirm_dialog_img_face);
	     requestedit  = (EditText)view.findViewById(R.id.addfriend_confirm_dialog_edit_check);
	     agressRadio = (RadioButton)view.findViewById(R.id.addfriend_confirm_dialog_radio_agress);
	     rejectRadio = (RadioButton)view.findViewById(R.id.addfriend_confirm_dialog_radio_reject);
	     edit = (EditText)view.findViewById(R.id.addfriend_confirm_dialog_edit);
	     agressRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
	     rejectRadio.setOnCheckedChangeListener(myOnCheckedChangeListener);
	     initUserInfoValue();
	     // TYPE_NULL keeps the soft keyboard from opening on the request text, which is only
	     // displayed.
	     requestedit.setInputType(InputType.TYPE_NULL);
	     return view;
	    }
	 public void initUserInfoValue() {
		 nicknameText.setText(TextHelper.getFliteStr(ObtainDetailProxy.getInstance().getUserName(fid) ));
		 SimpleChatHeadImageLoader.displayByUser(faceImg, fid);
		 requestedit.setText(TextHelper.getFliteStr(message.getData()));
	 }
	
	 
	 public void setListener() {
		 
			// 设置确定按钮
			setPositiveButton(mContext.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// When offline, only a toast is shown. The message is not marked read,
							// nothing is saved and the Handler is not notified.
							if (IMSGlobalVariable.getInstance().isOnline() == false) {
								ToastUtils.display(mContext, R.string.option_fail);
							} else {
								// Marks the request as handled (1) and writes it back, matched by
								// message sequence, before acting on it.
								message.setIsRead(1);
								ChatRecord cr = MessageHelper.messageTOChatRecord(message);
								ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
								sendAddFriend();
								dialog.dismiss();
								if (mHandler != null) {
									mHandler.sendEmptyMessage(0);
								}
							}
						}
					});
			// 设置取消按钮
			setNegativeButton(mContext.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel saves the request with isRead 0 and notifies the Handler. It
							// sends neither an accept nor a reject.
							message.setIsRead(0);
							ChatRecord cr = MessageHelper.messageTOChatRecord(message);
							ChatDaoFactory.getInstance().getChatRecordDao().updateChatRecordByMsgSeq(cr);
							if (mHandler != null) {
								mHandler.sendEmptyMessage(0);
							}
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								mHandler.sendMessage(msg);
							}
							dialog.dismiss();
						}
					});
	 } 
	 /**
	  * Starts a new AddFriendTask only when none exists or the previous one is no longer RUNNING,
	  * so repeated taps cannot run two accept calls at once. The params are empty because the task
	  * reads fid from the dialog.
	  */
	 public void addFriend() {
		 if(mAddFriendTask == null || 
					mAddFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
				 mAddFriendTask = new AddFriendTask();
				 mAddFriendTask.setListener(mAddFriendTaskListener);
				 TaskParams params = new TaskParams();
				 mAddFriendTask.execute(params);
		 }
		 
	 }
	 public void sendAddFriend() {
		 // Accept happens only when the agree radio is checked. If neither radio is checked, the
		 // reject branch runs and sends the text of the reason box, which may be empty. The
		 // rejection is skipped silently when no system message handler is registered.
		 if(agressRadio.isChecked() ==true) {
			 addFriend();
		 } else {
			 if(MessageHandlerProxy.getInstance().getSystemMessageHandler() != null) {
			 MessageHandlerProxy.getInstance().getSystemMessageHandler().rejectAddFriend(fid, edit.getText().toString());
			 }
		 }
		 if (mHandler != null) {
				Message mmsg = mHandler.obtainMessage();
				mHandler.sendMessage(mmsg);

			}
	 }
	 // RadioButton 监听器
	 CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			// Acts only when a button becomes checked; unchecking is ignored because the other
			// button's check event sets the state. Agree disables the reason box and hides the
			// keyboard. Reject enables the box, focuses it and shows the keyboard.
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.getId() == R.id.addfriend_confirm_dialog_radio_agress) {
					if (isChecked) {
						edit.setEnabled(false);
						InputMethodManager imm = (InputMethodManager) edit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					}
				} else if (buttonView.getId() == R.id.addfriend_confirm_dialog_radio_reject) {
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
		
		
		private TaskListener mAddFriendTaskListener = new TaskAdapter() {

	        @Override
	        public void onPostExecute(GenericTask task, TaskResult result) {
	        	// Passes the task result and fid to the system message handler, which reports the
	        	// outcome. Without a handler the result is dropped.
	        	if(MessageHandlerProxy.getInstance().getSystemMessageHandler() != null) {
	        	MessageHandlerProxy.getInstance().getSystemMessageHandler().agresAddFriendPostExecute(mContext,result, fid);
	        	}
	        	
	            if(m_dialog!=null)
	                m_dialog.dismiss();
	            // The task is cancelled only if it still reports RUNNING.
	            if(mAddFriendTask != null && mAddFriendTask.getStatus()==AsyncTask.Status.RUNNING){
	            	mAddFriendTask.cancel(true);
	    
	            }
	        }
	    };
	    protected class AddFriendTask extends GenericTask {
	    	 
	        @Override
	        protected TaskResult _doInBackground(TaskParams... params) {
	        	if(MessageHandlerProxy.getInstance().getSystemMessageHandler() != null) {
	            return MessageHandlerProxy.getInstance().getSystemMessageHandler().agresAddFriend(mContext, fid);
	        	} else {
	        		return TaskResult.OK; 
	        	}
	        }
	    }
	    
}
