/*
 * Builds a confirmation dialog for adding to the blacklist. Cancel only dismisses it. Confirm
 * dismisses it and then sends an empty message with what = 1 to the Handler given at construction,
 * so that Handler performs the actual action.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.nd.android.u.oap.sass.R;

/**
 * 加入黑名单确认框：确定后向handler发送消息1（加入黑名单），取消则关闭
 */
public class AddBlacklistDialog extends AlertDialog.Builder {
	private Handler mHandler;

	public AddBlacklistDialog(Context context, Handler handler) {
		super(context);
		this.mHandler = handler;
		setTitle(R.string.add_to_black_list);
		setMessage(R.string.sure_add_blacklist);
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.sendEmptyMessage(1);
			}
		});
	}
}
