/*
 * List adapter for mention entries, where each entry holds either a comment or a tweet. Comment
 * entries get their own row layout and view type, which are built and filled here. Tweet entries
 * go to the base adapter's view and type logic. Data arrive through setData or addData. getItem
 * unwraps an entry into its comment when there is one, otherwise its tweet, and getLastItem
 * unwraps the same way.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.Tweet;

public class AtListAdapter extends TweetListAdapterBase {
	private AtList mAtList = new AtList();
	
	/**
	 * Since getViewTypeCount returns 10, the list accepts types 0 to 9, so the base adapter's
	 * types must stay below 9 to avoid clashing with the comment type.
	 */
	public static final int CONTENT_TYPE_COMMENT	    = 9;
	public static final int CONTENT_TYPE_COUNT	        = 10;
	
	/**
	 * Kept here as well because comment rows set their own click listener and forward taps to it.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	public AtListAdapter(Context context,
			ImageFetcher imageFetcher_small, ImageFetcher imageFetcher_large) {
		super(context, imageFetcher_small, imageFetcher_large);
	}
	
	@Override
	public int getCount() {
		// setData may store null, so a null list counts as empty.
		return (mAtList != null) ? mAtList.size() : 0;
	}	 

	@Override
	public Object getItem(int position) {
		At at = mAtList.get(position);
		// The comment takes precedence: an entry that holds both yields its comment and is shown
		// as a comment row.
		return  (at.getComment() != null) ? at.getComment() : at.getTweet();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);
		if (o instanceof Comment) {
			return CONTENT_TYPE_COMMENT;	
		} else {
			return super.getItemViewType(position);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return CONTENT_TYPE_COUNT;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View vTemp;
		
		if (getItemViewType(position) == CONTENT_TYPE_COMMENT) {
			// A recycled view is only handed back for rows of the same view type, so a non-null
			// convertView already carries an AtCommentViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_comment_list_item, null);
				AtCommentViewHolder holder = createCommentViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			Comment comment = (Comment)getItem(position);
			
			AtCommentViewHolder holder = (AtCommentViewHolder)convertView.getTag();
			
			attacheCommentData(convertView,position,holder, comment);
			vTemp = convertView;
			
			final int itemPosition = position;
			// The listener is set again on every bind, so a recycled row reports its current
			// position and not the one it was built for. The parent argument is null and the id is
			// the row view's id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, v, itemPosition, v.getId());
					}
					
				}
			});
		} else {
			vTemp = super.getView(position, convertView, parent);
		}
		
		return vTemp;
	}
	
	private void attacheCommentData(View convertView,int position,AtCommentViewHolder holder, Comment comment) {
		// Sina-only comments load the avatar URL through the fetcher, and clear the image when
		// there is none so a recycled row shows no stale avatar. Other comments load the head
		// image by user id.
		if ( comment.isOnlySina() )
		{
			if (!TextUtils.isEmpty(comment.getUser().getAvatar()))
				mAvatarFetcher.loadImage( comment.getUser().getAvatar(), holder.imgAvatar); //用下载
			else
				holder.imgAvatar.setImageDrawable(null);
		}
		else
		{
			SimpleHeadImageLoader.display(holder.imgAvatar, comment.getUser().getId());				
		}
		
		
		holder.txtName.setText(comment.getUser().getName());
		holder.txtTime.setText(Utils.format2HumanTime(comment.getCreateAt()));
		holder.txtComment.setText(Utils.resolveWithoutUrl(mContext, comment.getText()));
		holder.txtComment.setMovementMethod(LinkMovementMethod.getInstance());
		
		Comment replyCommnet = comment.getReplyComment();
		Tweet sourceTweet = comment.getTweet();
		
		// The second line shows the replied-to comment if there is one, else the commented tweet,
		// else an empty string, so a recycled row's old text is always overwritten.
		String str = "";
		if (replyCommnet != null) {
			str = String.format(mContext.getResources().getString(R.string.replydeil_someones_comment), 
					replyCommnet.getUser().getName(), replyCommnet.getText());
		} else if (sourceTweet != null) {
			//原微博
			str = String.format(mContext.getResources().getString(R.string.comment_someones_weibo), 
					sourceTweet.getUser().getName(), sourceTweet.getText());
		}
		
		holder.txtSourceTweet.setText(Utils.resolveWithoutUrl(mContext, str));
		holder.txtSourceTweet.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private AtCommentViewHolder createCommentViewHolder(View convertView) {

		AtCommentViewHolder holder = new AtCommentViewHolder();
		holder.imgAvatar = (ImageView)convertView.findViewById(R.id.avatar);
		holder.txtName = (TextView)convertView.findViewById(R.id.name);
		holder.txtTime = (TextView)convertView.findViewById(R.id.time);
		holder.txtComment = (TextView)convertView.findViewById(R.id.comment);
		holder.txtSourceTweet = (TextView)convertView.findViewById(R.id.source_tweet);

		return holder;
	}
	
	public void setData(AtList atlist) {
		mAtList = atlist;
	}
	
	/**
	 * Appends into the held list in place, or adopts the given list if none is held; a null
	 * argument is ignored.
	 */
	public void addData(AtList atList) {
		if (atList != null) {
			if (mAtList == null) {
				mAtList = atList;
			} else {
				mAtList.addAll(atList);
			}
		}
	}
	
	@Override
	public Object getLastItem() {
		// Returns the last entry unwrapped as in getItem, or null when the list is null or empty.
		return (mAtList != null && mAtList.size() != 0) ? (getItem(mAtList.size() - 1))
				: null;
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		// The base adapter gets the listener for tweet rows, and the field keeps it for the
		// comment rows built here.
		super.setOnItemClickListener(l);
		mOnItemClickListener = l;
	}
	
	class AtCommentViewHolder {
		TextView txtName;
		ImageView imgAvatar;
		TextView txtTime;
		TextView txtComment;
		TextView txtSourceTweet;
	}
}
