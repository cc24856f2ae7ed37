/*
 * Click listener that opens a join request dialog for the organization unit it was built with.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.ui.dialog.AddOrgRequestDialog;

/**
 * 申请加入组织按钮
 *
 */
public class AddOrgOnClick implements View.OnClickListener {
    Context context;
    OapUnit oapunit;

    public AddOrgOnClick(Context context, OapUnit oapunit) {
        this.context = context;
        this.oapunit = oapunit;
    }

    @Override
    public void onClick(View v) {
        // A fresh dialog is built from the stored context and unit on every click, and create()
        // runs before show().
        AddOrgRequestDialog addfrienddialog = new AddOrgRequestDialog(context, oapunit);
        addfrienddialog.create();
        addfrienddialog.show();
    }
}
