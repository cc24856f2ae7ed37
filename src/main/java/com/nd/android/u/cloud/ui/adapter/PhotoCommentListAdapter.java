/*
 * Shows the comments on a photo, one PicCommentInfo per row with avatar, nickname, time and
 * content. The list starts null and is filled through setCommentList, addComment or
 * addCommentList. None of these calls notifyDataSetChanged, so the caller must do that after
 * changing the data. Rows are inflated once for each recycled view, and their child views are kept
 * in a ViewHolder tag made by createViewHolder.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.PicCommentInfo;

import java.util.ArrayList;

public class PhotoCommentListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	private ArrayList<PicCommentInfo> picComments;
	
	public PhotoCommentListAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return picComments == null ? 0 : picComments.size();
	}

	@Override
	public PicCommentInfo getItem(int position) {
		// Returns null only when the list is null. getCount is then 0, so getView, which uses the
		// returned comment without a check, is not reached for that case.
		return picComments == null ? null : picComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			ViewHolder viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		PicCommentInfo comment = getItem(position);
		// The avatar is loaded by the commenter's uid through SimpleHeadImageLoader. The content
		// goes through Utils.resolveAll with the context before it is set, rather than as raw
		// text.
		SimpleHeadImageLoader.display(viewHolder.imgAvatar, comment.uid);
		viewHolder.txtName.setText(comment.nickname);
		viewHolder.txtTime.setText(comment.dateline);
		viewHolder.txtContent.setText(Utils.resolveAll(mContext,comment.content));
		
		return convertView;
	}
	
	public void setCommentList(ArrayList<PicCommentInfo> list) {
		// A null argument is ignored, so the current list stays in place instead of being cleared.
		if (list != null) {
			picComments = list;
		}
	}
	
	public void addComment(PicCommentInfo comment) {
		// Creates the list on first use, so adding to a fresh adapter works without a prior
		// setCommentList.
		if(picComments == null) {
			picComments = new ArrayList<PicCommentInfo>();
		}
		picComments.add(comment);
	}
	
	public void addCommentList(ArrayList<PicCommentInfo> commentList) {
		// If there is no list yet, the caller's list object itself is adopted, so later adds go
		// into that same object. Otherwise its items are appended after the existing ones.
		if(picComments == null) {
			picComments = commentList;
		} else {
			picComments.addAll(commentList);
		}
	}
	
	private ViewHolder createViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.avatar);
		viewHolder.txtName = (TextView) convertView.findViewById(R.id.name);
		viewHolder.txtTime = (TextView) convertView.findViewById(R.id.time);
		viewHolder.txtContent = (TextView) convertView.findViewById(R.id.content);
		viewHolder.btComment_me = convertView.findViewById(R.id.comment_me);
		viewHolder.source_user = convertView.findViewById(R.id.source_user);
		// The comment_me and source_user views are hidden once, when the row is created. getView
		// never shows them again, so recycled rows keep them hidden.
		viewHolder.btComment_me.setVisibility(View.GONE);
		viewHolder.source_user.setVisibility(View.GONE);
		return viewHolder;
	}
	
	class ViewHolder {
		ImageView imgAvatar;
		TextView txtName;
		TextView txtTime;
		TextView txtContent;
		View btComment_me;
		TextView rxtName;
		View source_user;
	}

}
