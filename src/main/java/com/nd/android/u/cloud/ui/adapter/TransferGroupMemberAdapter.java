/*
 * A list adapter for choosing the member to hand a group over to. Each row is a
 * TransferGroupMemberView that gets the member and the current selection. An avatar-load callback
 * redraws the list when a head image arrives.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.view.widge.TransferGroupMemberView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 转移群时的成员列表，选中的成员（selectid）显示转移标记，-1 表示未选
 */
public class TransferGroupMemberAdapter extends BaseAdapter {
	private Context context;
	private List<OapGroupRelation> memberList = new ArrayList<OapGroupRelation>();
	/**
	 * -1 means no member is selected. Rows compare their member against this value when they are
	 * bound.
	 */
	private long selectid = -1;

	private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
		@Override
		public void refresh(String pictureId, boolean isToGray, Bitmap bitmap) {
			// Any image that arrives redraws every visible row, not just the row it belongs to.
			notifyDataSetChanged();
		}
	};

	public TransferGroupMemberAdapter(Context context) {
		this.context = context;
	}

	public long getSelectid() {
		return selectid;
	}

	public void setSelectid(long selectid) {
		// The new selection shows only after the caller calls notifyDataSetChanged.
		this.selectid = selectid;
	}

	public void setMemberList(List<OapGroupRelation> list) {
		// The entries are copied into the adapter's own list, so later changes to the caller's
		// list have no effect. This method does not notify the list either.
		memberList.clear();
		if (list != null)
			memberList.addAll(list);
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new TransferGroupMemberView(context, callback);
		((TransferGroupMemberView) convertView).initComponentValue(memberList.get(position), selectid);
		return convertView;
	}
}
