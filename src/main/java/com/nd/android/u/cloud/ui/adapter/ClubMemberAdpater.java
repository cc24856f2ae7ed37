/*
 * Lists club members by nickname, with either a delete button or a forward arrow on each row. Edit
 * mode shows delete and hides the arrow; outside it, the arrow appears only when the type passed
 * in is 0. Delete taps go to the supplied Handler as a message carrying the member, which leaves
 * removal to the handler.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.type.MemberInfo;

import java.util.ArrayList;

public class ClubMemberAdpater extends BaseAdapter {
	class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		ImageView ivGo;
		ImageView ivDel;
	}

	private ArrayList<MemberInfo> mMembers;
	private Context mContext;
	private Handler mhanler;
	private boolean EDIT_MODE = false;//true :编辑模式，显示删除按钮，隐藏箭头
	private int mType = 0;// 0:非编辑模式下显示箭头

	public ClubMemberAdpater(Context mContext,int type,Handler hanler) {
		this.mContext = mContext;
		mType = type;
		mhanler = hanler;
	}

	public void setMemberList(ArrayList<MemberInfo> list) {
		this.mMembers = list;
	}
	
	/**
	 * Changes only the flag; the list must be redrawn for rows to switch buttons.
	 */
	public void setEditMode(boolean isEdit){
		EDIT_MODE = isEdit;
	}

	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public MemberInfo getItem(int position) {
		return mMembers == null ? null : mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.club_member_view, null);
			holder = new ViewHolder();
			holder.ivHeader = (ImageView) convertView
					.findViewById(R.id.ivHeader);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivGo = (ImageView) convertView.findViewById(R.id.ivGo);
			holder.ivDel = (ImageView) convertView
					.findViewById(R.id.ivDelMember);
			// Holder and member live under separate keyed tags, so one does not replace the other.
			convertView.setTag(R.id.tag_first, holder);
			holder.ivDel.setOnClickListener(doDel);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}

		if(EDIT_MODE){
			holder.ivDel.setVisibility(View.VISIBLE);
			holder.ivGo.setVisibility(View.GONE);
		}else {
			holder.ivDel.setVisibility(View.GONE);
			if (mType == 0) {
				holder.ivGo.setVisibility(View.VISIBLE);
			} else {
				holder.ivGo.setVisibility(View.GONE);
			}
		}

		MemberInfo info = mMembers.get(position);
		holder.tvName.setText(info.getnickname());

		// The delete button carries the current member, reset on each bind since recycled rows
		// keep old tags.
		holder.ivDel.setTag(info);
		convertView.setTag(R.id.tag_second, info);
		return convertView;
	}
	
	private View.OnClickListener doDel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mhanler != null) {
				// what = 1 marks a delete request; nothing is sent when no handler was given.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = v.getTag();
				mhanler.sendMessage(msg);
			}
		}
	};
}
