/*
 * Shows a list of comments, each row with an avatar, author name, human-readable time, an optional
 * "reply to" line and the comment text with clickable links. Callers fill the backing CommentList
 * through setCommentList, addComment or addCommentList, and getCount reports zero until one of
 * them supplies a list. getView binds each recycled row through a ViewHolder kept in the view tag.
 * It wires the avatar to a profile screen and the row button to the hosting CommentListActivity.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;

public class CommentListAdapter extends BaseAdapter{
	// 评论
	private CommentList mCommentList;
	private Context mContext;
	/**
	 * Supplied by the caller and used to load every row's avatar.
	 */
	private ImageFetcher mAvatarFetcher;
	private LayoutInflater mInflater;
	
	public CommentListAdapter(Context context, ImageFetcher avatarFetcher){
		mContext = context;
		mAvatarFetcher = avatarFetcher;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public int getCount() {
		return mCommentList == null ? 0 : mCommentList.size();	
    }

	public Comment getItem(int position) {
		return mCommentList.get(position);		
	}

	/**
	 * Returns 0 for every row, so no stable ids are exposed.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			ViewHolder holder = createViewHolder(convertView);			
			convertView.setTag(holder);
		}

		// A reused row already carries a holder in its tag, so every field below is set again on
		// each bind; otherwise the previous comment's values would show.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		final Comment comment = getItem(position);
		
		//头像
		if (comment.isOnlySina()) {
			// Sina-only comments carry their own avatar address; other comments get one from
			// OapImageSupportCom by user id.
			mAvatarFetcher.loadImage(comment.getUser().getAvatar(), holder.imgAvatar);
		} else {
			String url = OapImageSupportCom.getFaceurl(comment.getUser().getId());
			mAvatarFetcher.loadImage(url, holder.imgAvatar);
		}

		// 点击头像的监听
		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is replaced on each bind and reads the comment captured for it, so
				// a recycled row opens the profile of its current comment.
				if (comment.isOnlySina()) {
					// Sina-only users open in WebViewActivity at a mobile Weibo profile address
					// built from their id; other users open TweetProfileActivity with the id under
					// "uid".
					String strUrl = "http://m.weibo.cn/u/" + comment.getUser().getId();
					Intent i = new Intent(mContext, WebViewActivity.class);
					i.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
					i.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, strUrl);
					i.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
					mContext.startActivity(i);
				} else {
	                Intent i = new Intent(mContext, TweetProfileActivity.class);
	                i.putExtra("uid", comment.getUser().getId());
	                mContext.startActivity(i);									
				}
			}
		});
		
		//名字
		holder.txtName.setText(comment.getUser().getName());
        
		//时间
		holder.txtTime.setText(Utils.format2HumanTime(comment.getCreateAt()));
        
		//被评论的评论，可能为空
		Comment sourceComment = comment.getReplyComment();
		// The reply line shows only when the comment answers another one. It is hidden again
		// otherwise, because the row may be reused from one that showed it.
		if (sourceComment != null) {
			holder.txtSourceCommentUser.setVisibility(View.VISIBLE);
			holder.txtSourceCommentUser.setText(new StringBuilder().append(mContext.getResources().getString(R.string.replydeil))
					.append(sourceComment.getUser().getName()).toString());
		} else {
			holder.txtSourceCommentUser.setVisibility(View.GONE);
		}
		
		//评论内容
		holder.txtContent.setText(Utils.resolveAll(mContext, comment.getText()));
		// Lets any link spans in the resolved text respond to taps.
		holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
		
		//我也评论
		holder.btnCommentMe.setOnClickListener(new View.OnClickListener() {
			// Casts the adapter's context, so this adapter must be created with a
			// CommentListActivity; any other context throws ClassCastException when the button is
			// tapped.
			public void onClick(View v) {
				((CommentListActivity)mContext).selectComment(comment);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces the backing list by reference, and a null argument leaves the current rows in
	 * place. None of the mutators call notifyDataSetChanged, so the caller must.
	 */
	public void setCommentList(CommentList commentList){
		if (commentList != null)
			mCommentList = commentList;
	}
	
	/**
	 * Inserts at index 0, so the new comment becomes the first row; an empty list is created first
	 * if none was set.
	 */
	public void addComment(Comment comment) {
		if (mCommentList == null)
			mCommentList = new CommentList();
		mCommentList.add(0, comment);
	}
	
	/**
	 * Appends to the end. With no list yet, the passed list itself becomes the backing list, even
	 * when it is null.
	 */
	public void addCommentList(CommentList commentList){
		if (mCommentList == null)
			mCommentList = commentList;
		else
			mCommentList.addAll(commentList);
	}
	
	class ViewHolder {
		// 头像
		ImageView imgAvatar;
		// 昵称
		TextView txtName;
		// 评论内容
		TextView txtContent;
		// 时间
		TextView txtTime;
		// 我也评论button
		Button btnCommentMe;        
        // 原微博或评论的用户名
        TextView rxtName;
        // 说明 回复@某某的评论
        TextView txtSourceCommentUser;            
	}
	
	 /**
	  * Looks up the row's child views once per inflated row; getView stores the result in the view
	  * tag.
	  */
	 private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.imgAvatar = (ImageView)v.findViewById(R.id.avatar);
        holder.txtName = (TextView) v.findViewById(R.id.name);
        holder.txtContent = (TextView) v.findViewById(R.id.content);
    	holder.txtTime = (TextView) v.findViewById(R.id.time);
        holder.btnCommentMe = (Button) v.findViewById(R.id.comment_me);
        holder.txtSourceCommentUser = (TextView) v.findViewById(R.id.source_user);
        return holder;
    }
}
