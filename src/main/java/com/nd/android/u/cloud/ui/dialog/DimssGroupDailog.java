/*
 * Builds a confirmation dialog that either dissolves a group or leaves it, chosen by optType. The
 * four-argument constructor sets the title and message for the chosen action and then registers
 * the buttons through initEvent. Confirming dismisses the dialog, performs the action and then
 * sends message 10000 to the optional handler. The one-argument constructor sets no fields and no
 * buttons.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.oap.sass.R;

public class DimssGroupDailog extends AlertDialog.Builder {
    private Context mContext;
    private OapGroup group;
    private Handler handler;
    private int optType = 0;
    ProgressDialog m_dialog;

    public DimssGroupDailog(Context context) {
        super(context);
    }

    public DimssGroupDailog(Context context, OapGroup group, int optype, Handler handler) {
        super(context);
        mContext = context;
        this.group = group;
        this.handler = handler;
        // Any optype other than 0 is treated as leaving the group, not only 1.
        this.optType = optype;
        // OptType 0 为解散群 OptType 1 为退出群
        if (optype == 0) {
            setTitle(R.string.dissolution_group);
            // The text ends with the name and id in quotes; for example a group named Team with
            // gid 42 gives "Team(42)" followed by a period.
            setMessage(mContext.getResources().getString(R.string.sure_dissolution_group)
                    + "\"" + group.getGroupName() + "(" + group.getGid() + ")\".");
        } else {
            setTitle(R.string.exit_group);
            setMessage(mContext.getResources().getString(R.string.sure_exit_group)
                    + "\"" + group.getGroupName() + "(" + group.getGid() + ")\".");
        }
        initEvent();
    }

    /**
     * 初始化事件
     */
    public void initEvent() {
        setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (optType == 0) {
                    // Dissolving both calls OapGroupPro and sends the IMS dissolve command;
                    // leaving only sends the IMS quit command. The group id goes to IMS as a
                    // decimal string.
                    OapGroupPro.getInstance().dismissGroup(group.getGid());
                    ImsSendGroupCommand.getInstance().dimssGroup(group.getGid()
                            + "", ChatGroup.getNormalGroupType());
                } else {
                    ImsSendGroupCommand.getInstance().quitGroup(
                            group.getGid() + "",
                            ChatGroup.getNormalGroupType());
                }
                if (null != handler) {
                    // Sent after either branch, once its calls have returned.
                    handler.sendEmptyMessage(10000);
                }

            }
        });
        setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

   
}
