/*
 * A dialog builder that shows one group system message, titled with the group system message
 * string. The message data goes into a text view. For one combination of approval fields, a
 * reject-reason box is shown and filled from the message. The constructor inflates the view before
 * setting text, because the view fields are assigned during inflation. The close button notifies a
 * handler, if one is set, before dismissing.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.utils.TextHelper;

public class GroupSystemMsgDialog extends AlertDialog.Builder {

    private Context context;
    final String TAG = "AddFriendConfirmDialog";
    private Handler handler;

    private TextView contentText;
    private LinearLayout rejectLayout;
    private EditText rejectEdit;

    public GroupSystemMsgDialog(Context context, ImsMessage message) {
        super(context);
        this.context = context;
        // getView must run first, because it sets the title and assigns contentText, rejectLayout
        // and rejectEdit, which the following lines use.
        setView(getView());
        setListener();
        contentText.setText(message.getData());
        setRejectEditValue(message);

    }

    public View getView() {
        setTitle(R.string.group_sys_msg);
        LayoutInflater inflate = LayoutInflater.from(context);

        View view = inflate.inflate(R.layout.group_system_msg_dialog, null);
        contentText = (TextView) view.findViewById(R.id.group_system_msg_tx_content);

        rejectLayout = (LinearLayout) view.findViewById(R.id.group_system_dialog_layout_reject);
        rejectEdit = (EditText) view.findViewById(R.id.group_system_dialog_edit_reject);
        return view;
    }

    public void setRejectEditValue(ImsMessage message) {
        // The reject box is visible only when approval result and approval type are both 0 and the
        // group message type is 10008; every other combination hides it.
        if (message.getApprovalResult() == 0 && message.getApprovalType() == 0 && message.getGroupMsgType() == 10008) {
            rejectLayout.setVisibility(View.VISIBLE);
            // The approval text goes through TextHelper.getFliteStr before it is placed in the
            // box.
            rejectEdit.setText(TextHelper.getFliteStr(message.getApprovalStr()));
        } else {
            rejectLayout.setVisibility(View.GONE);
        }
    }

    public void setListener() {
        setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The empty message is sent only when a handler exists; the dialog is dismissed in
                // either case.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                }
                dialog.dismiss();
            }
        });

    }

}
