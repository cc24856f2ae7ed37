/*
 * Click listener whose click only shows the developing toast; the id stored through setFid is held
 * but never read by onClick.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.oap.sass.R;

/**
 * 打电话事件
 *
 */
public class SendPhoneOnClickListeren implements View.OnClickListener {
    private Context context;
    private long fid;

    public SendPhoneOnClickListeren(Context context) {
        super();
        this.context = context;
    }

    public void setFid(long fidl)
    {
       fid = fidl;
    }
    
    @Override
    public void onClick(View v) {
    	 ToastUtils.display(context, R.string.developing);
    }

}
