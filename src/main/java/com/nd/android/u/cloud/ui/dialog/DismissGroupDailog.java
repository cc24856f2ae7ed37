/*
 * Builds a confirmation dialog for dissolving (optType 0) or leaving (any other value) a group,
 * with the message naming the group and its id. The four-argument constructor sets the title and
 * message and then calls initEvent. initEvent resolves the button labels through mContext, so the
 * one-argument constructor leaves a builder with no buttons. Confirming first checks the IMS
 * online flag. When offline it only shows an option_fail toast; when online it runs the group
 * command and then sends message 10000 to the optional handler.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.business.OapGroupPro;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

public class DismissGroupDailog extends AlertDialog.Builder {
    private Context mContext;
    private OapGroup group;
    private Handler handler;
    private int optType = 0;
    ProgressDialog m_dialog;

    public DismissGroupDailog(Context context) {
        super(context);
    }

    public DismissGroupDailog(Context context, OapGroup group, int optype, Handler handler) {
        super(context);
        mContext = context;
        this.group = group;
        this.handler = handler;
        this.optType = optype;
        // OptType 0 为解散群 OptType 1 为退出群
        if (optype == 0) {
            setTitle(R.string.dissolution_group);
            // For a group named Team with gid 42, the text ends with the quoted Team(42) and a
            // period.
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
        setPositiveButton(mContext.getResources().getString(com.nd.teamfile.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the online check, so an offline tap still dismisses it
                // and leaves only the toast.
                dialog.dismiss();
                if (!IMSGlobalVariable.getInstance().isOnline()) {
                    ToastUtils.display(mContext, R.string.option_fail);
                } else {
                    if (optType == 0) {
                        // Dissolving calls OapGroupPro and sends the IMS dissolve command; leaving
                        // sends only the IMS quit command. The id is passed as a decimal string.
                        OapGroupPro.getInstance().dismissGroup(group.getGid());
                        ImsSendGroupCommand.getInstance().dimssGroup(group.getGid()
                                + "", ChatGroup.getNormalGroupType());
                    } else {
                        ImsSendGroupCommand.getInstance().quitGroup(
                                group.getGid() + "",
                                ChatGroup.getNormalGroupType());
                    }
                    // Reached only when online, after the command calls return.
                    if (null != handler) {
                        handler.sendEmptyMessage(10000);
                    }
                }

            }
        });
        setNegativeButton(mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

   
}
