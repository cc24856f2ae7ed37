/*
 * Click listener that keeps the context and user it was built with; its click handler performs no
 * action.
 */
package com.nd.android.u.cloud.ui.event;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.nd.android.u.cloud.bean.OapUser;

/**
 * 添加好友按钮
 *
 */
public class AddFriendOnClickListeren implements View.OnClickListener {
    private Context context;
    private OapUser user;
    AlertDialog dialog;
    
    public AddFriendOnClickListeren(Context context, OapUser user) {
        super();
        this.context = context;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
    }

}
