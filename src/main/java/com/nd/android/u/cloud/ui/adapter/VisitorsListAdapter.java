/*
 * Lists visitors with a head image, a display name and the time of the visit. getView binds each
 * VisitorInfo by its fid: the name comes from getUserComment passed through
 * TextHelper.getFliteStr, the time from CommUtil.getTime on the dateline, and the image from
 * SimpleHeadImageLoader. The list is held by reference, so after changing it callers call refresh,
 * from BaseRefreshAdapter, to redraw.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class VisitorsListAdapter extends BaseAdapter implements BaseRefreshAdapter {
	private ArrayList<VisitorInfo> visitorsList;
	private Context context;

	public VisitorsListAdapter(Context context) {
		this.context = context;
	}

	public VisitorsListAdapter(Context context, ArrayList<VisitorInfo> visitorsList) {
		this.context = context;
		this.visitorsList = visitorsList;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows then.
		return visitorsList == null ? 0 : visitorsList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitorsList != null ? visitorsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.visitorslist_item, null);
			holder.heardimg = (ImageView) convertView.findViewById(R.id.visitor_item_img_face);
			holder.usernametxt = (TextView) convertView.findViewById(R.id.visitor_item_tx_name);
			holder.datelinetext = (TextView) convertView.findViewById(R.id.visitor_item_tx_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Safe to index here because getCount is zero whenever the list is null.
		VisitorInfo visitor = visitorsList.get(position);
		holder.usernametxt.setText(TextHelper.getFliteStr(getUserComment(visitor.getFid())));
		holder.datelinetext.setText(CommUtil.getTime(visitor.getDateline()));
		SimpleHeadImageLoader.display(holder.heardimg,  visitor.getFid());
		return convertView;
	}

	public ArrayList<VisitorInfo> getVisitorsList() {
		return visitorsList;
	}

	/**
	 * Does not notify the list; call refresh afterwards to redraw.
	 */
	public void setVisitorsList(ArrayList<VisitorInfo> visitorsList) {
		this.visitorsList = visitorsList;
	}

	/**
	 * Returns the cached user's comment; when the uid is not cached it falls back to the uid as
	 * text, so 12345 becomes "12345".
	 */
	private String getUserComment(long uid) {
		String commentname = "";
		OapUser user = UserCacheManager.getInstance().getUser(uid);
		if (user != null) {
			commentname = user.getComment();
		} else {
			commentname = uid + "";
		}
		return commentname;
	}

	private static class Holder {
		ImageView heardimg;
		TextView usernametxt;
		TextView datelinetext;
	}
}
