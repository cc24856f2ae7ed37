package com.nd.rj.common.login.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.R;

import java.util.ArrayList;

/**
 * 帐号输入框下拉出的已保存帐号列表：点选帐号，删除帐号，或清除全部帐号
 */
public class NdUserPopup
{
	private LinearLayout mAnchor;
	private IUserOper mUserOper;
	private PopupWindow mPopup;

	public interface IUserOper
	{
		/** user为null表示已无保存的帐号 */
		void onSelectUser(UserInfo user);

		/** 清除全部保存的帐号 */
		void onClearUsers();
	}

	public NdUserPopup(LinearLayout anchor, IUserOper userOper)
	{
		mAnchor = anchor;
		mUserOper = userOper;
	}

	public void show(int yoff)
	{
		Context ctx = mAnchor.getContext();
		LinearLayout list = new LinearLayout(ctx);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundResource(R.drawable.nd_login_popup_bg);
		ArrayList<UserInfo> users = LoginPro.getInstance(ctx).getUserList();
		for (final UserInfo user : users)
		{
			LinearLayout row = new LinearLayout(ctx);
			TextView name = new TextView(ctx);
			name.setText(user.getUserName());
			name.setPadding(20, 20, 20, 20);
			name.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mPopup.dismiss();
					mUserOper.onSelectUser(user);
				}
			});
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ImageView del = new ImageView(ctx);
			del.setImageResource(R.drawable.nd_login_del);
			del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deleteUser(user);
				}
			});
			row.addView(del);
			list.addView(row);
		}
		TextView clear = new TextView(ctx);
		clear.setText(R.string.clear_account);
		clear.setPadding(20, 20, 20, 20);
		clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopup.dismiss();
				mUserOper.onClearUsers();
			}
		});
		list.addView(clear);
		mPopup = new PopupWindow(list, mAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		mPopup.showAsDropDown(mAnchor, 0, yoff);
	}

	private void deleteUser(UserInfo user)
	{
		OperUserInfo.getInstance().deleteUser(user.getUserName());
		NdMiscCallbackListener.onDeleteUser(user);
		mPopup.dismiss();
		if (OperUserInfo.getInstance().getUserList().isEmpty())
		{
			mUserOper.onSelectUser(null);
		}
		else
		{
			show(0);
		}
	}
}
