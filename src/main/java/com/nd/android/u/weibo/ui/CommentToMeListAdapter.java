/*
 * Lists comments addressed to the user, each row showing avatar, name, time, the comment text and
 * a line describing what it answered. That line uses the replied-to comment if there is one, else
 * the commented tweet. The backing CommentList is created empty in the constructor and filled
 * through setData or addData, and getLastItem exposes its final entry. Row taps go to a listener
 * set with setOnItemClick, and avatar taps open TweetProfileActivity.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Tweet;

/**
 * @brief 评论我的
 */
public class CommentToMeListAdapter extends BaseAdapter{
	// 评论
	private CommentList mCommentList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Optional; getView forwards row taps to it.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	public CommentToMeListAdapter(Context context, ImageFetcher avatarFetcher){
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
    	mContext = context;
    	mCommentList = new CommentList();
	}
		
	public int getCount() {
		return mCommentList.size();
	}

	public Comment getItem(int position) {
		return mCommentList.get(position);
	}

	/**
	 * Returns 0 for every row.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_comment_list_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} 
		
		// A freshly inflated row already has its holder; a recycled row carries it in its tag.
		if (null == holder) {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Comment comment = getItem(position);
		// The avatar image is looked up by user id alone.
		SimpleHeadImageLoader.display(holder.imgAvatar, comment.getUser().getId());
		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent i = new Intent(mContext, TweetProfileActivity.class);
                i.putExtra("uid", comment.getUser().getId());
                mContext.startActivity(i);								
			}
		});
		
		holder.txtName.setText(comment.getUser().getName());
		holder.txtTime.setText(Utils.format2HumanTime(comment.getCreateAt()));
		holder.txtComment.setText(Utils.resolveWithoutUrl(mContext, comment.getText()));
		holder.txtComment.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Starts empty, so a comment with neither a reply target nor a tweet shows a blank source
		// line instead of the previous row's text.
		String sourceMessage = "";
		Comment replyComment = comment.getReplyComment();
		Tweet tweet = comment.getTweet();
		// A replied-to comment takes precedence over the tweet. Both format strings receive the
		// other author's name and then that item's text.
		if( replyComment != null ) {
			sourceMessage = String.format(mContext.getResources().getString(R.string.replydeil_someones_comment),
					replyComment.getUser().getName(), replyComment.getText());
		} else if( tweet != null ) {
			sourceMessage = String.format(mContext.getResources().getString(R.string.comment_someones_weibo),
					tweet.getUser().getName(), tweet.getText());
		}
		
		holder.txtSourceTweet.setText(Utils.resolveWithoutUrl(mContext, sourceMessage));
		holder.txtSourceTweet.setMovementMethod(LinkMovementMethod.getInstance());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mOnItemClickListener) {
					// Passes null as the AdapterView and the row view's id as the item id, so
					// listeners must rely on the position captured for this bind.
					mOnItemClickListener.onItemClick(null, v, position, v.getId());
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Clears the existing list and copies the entries into it, so the same list object stays in
	 * use; a null argument leaves the rows unchanged.
	 */
	public void setData(CommentList commentList){
		if (commentList != null){
			mCommentList.clear();
			mCommentList.addAll(commentList);
		}
	}
	
	/**
	 * Appends after the current rows; a null argument adds nothing.
	 */
	public void addData(CommentList commentList){
		if (commentList != null){
			if (mCommentList == null)
				mCommentList = commentList;
			else
			   mCommentList.addAll(commentList);
		}
	}
	
	/**
	 * Returns null when there are no rows, otherwise the comment in the last row.
	 */
	public Comment getLastItem() {
		if (mCommentList == null || mCommentList.size() == 0)
			return null;
		else
		    return mCommentList.get(mCommentList.size() - 1);
	}
	
	class ViewHolder {
		ImageView imgAvatar;
		// 名字
		TextView txtName;
		// 评论内容
		TextView txtComment;
		// 被评论的内容
		TextView txtSourceTweet;
		// 时间
		TextView txtTime;
	}
	
    private ViewHolder createViewHolder(View v){
    	ViewHolder holder = new ViewHolder();
    	holder.imgAvatar = (ImageView) v.findViewById(R.id.avatar);
    	holder.txtName = (TextView) v.findViewById(R.id.name);
    	holder.txtTime = (TextView) v.findViewById(R.id.time);
    	holder.txtComment = (TextView) v.findViewById(R.id.comment);
    	holder.txtSourceTweet= (TextView) v.findViewById(R.id.source_tweet);
    	return holder;
    }
    
    public void setOnItemClick(AdapterView.OnItemClickListener l) {
    	mOnItemClickListener = l;
    }
}
