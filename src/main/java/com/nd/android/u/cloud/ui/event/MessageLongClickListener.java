/*
 * Long-press handler for chat message rows that shows a menu of actions for the entry given to
 * initContent, which must run before the long press. Entries whose isMsgState is true, group chats
 * and entries without a message get a single copy item; the rest get the string-array menu.
 * Choosing position 0 puts the message's copy text on the clipboard; positions 1 and 2 post
 * messages with what 5 or 6 to the supplied handler and close the dialog.
 */
package com.nd.android.u.cloud.ui.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;

import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.DetailEntity;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

public class MessageLongClickListener implements View.OnLongClickListener {
    private final static String TAG = "MessageLongClickListener";
    /**
     * The switch below maps positions 0, 1 and 2 of whichever list is shown to copy and the two
     * handler messages, so this array's order must match.
     */
    final CharSequence[]  itemfails = OapApplication.getContext().getResources().getStringArray(R.array.msg_opration_type);
    final CharSequence[] items = {OapApplication.getContext().getResources().getString(R.string.copy_msg)};
    private Context context;
    private DetailEntity entity;
    private ImsMessage msg;

    int position;
    private Handler handler;
    private CharSequence[]  item;

    public MessageLongClickListener(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        // Overwrites the single entry with the string from the supplied context rather than the
        // application context.
        items[0] = context.getResources().getString(R.string.copy_msg);
    }

    public void initContent(DetailEntity entity,int isgrolup) {
        this.entity = entity;
        msg = entity.getMsg();
        if(msg != null)
        {
        	Log.d(TAG,"文件内容:" + AnalyMessageHelper.getInstance().getCopyTextContent(entity.getMsg()));
        }
        
        // Example: isgrolup 1 with isMsgState false still gets only the copy item, so positions 1
        // and 2 can't be chosen.
        if (entity.isMsgState() || isgrolup == 1 || msg == null) {
            item = items;
        } else {
            item = itemfails ;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A null message or a message of type 20480 shows no menu and returns false, leaving the
        // long press unconsumed.
        if (msg != null&&msg.getType()!=20480) {        	  
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(item, new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {   
                        case 0:    
                            // This is the older android.text ClipboardManager, which is why the
                            // handler carries the deprecation suppression.
                            ClipboardManager cm = (ClipboardManager) context                           
                                    .getSystemService(Context.CLIPBOARD_SERVICE);    
                            if (msg != null)
                            {
                            	String text = AnalyMessageHelper.getInstance().getCopyTextContent(entity.getMsg());
                                cm.setText(text);
                            }
                            break;
                        case 1:    //删除消息
                        	if (handler != null) {
    							Message message = new Message();
    							message.what = 5;
    							// position is package-visible and is not assigned in this class,
    							// so it stays 0 unless set from within the package.
    							message.arg1 = position; 
    							message.arg2 = msg.isGroupMsg; //判断是群消息还是点对点消息
    							message.obj = msg.getGenerateId(); //消息标示
    							// Sent to the front of the queue, so the handler sees it before
    							// messages already waiting.
    							handler.sendMessageAtFrontOfQueue(message);	

                        	}              
                            dialog.dismiss();
                            break;
                        case 2: //发给工位
                        	if(handler != null)
                        	{
	                        	Message message = new Message();
	            				message.what = 6;
	            				message.obj = msg.getData();	  
	            				handler.sendMessage(message);
                        	}
                        	dialog.dismiss();
                        	break;
                    }
                }
            });
            builder.setNeutralButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        } else {
            return false;
        }
    }
}
