/*
 * Adapts a TweetList to list rows, giving each tweet one of nine row types based on its class, its
 * attached pictures and whether it forwards another tweet. getView inflates one shared row layout.
 * For a new row, createViewHolder fills the attachment stub with an image or video view and, for a
 * forward, inflates the retweet stub and builds a nested holder for the source tweet the same way.
 * bindData then fills the holder and recurses once into the nested holder with isRetweet true, so
 * the source tweet shows only its text and attachment. Taps on the avatar, reply, forward and
 * cover start other activities through the adapter's Context.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.NdType.VoteNdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetListAdapterBase extends BaseAdapter{

	/**
	 * These values are also what getItemViewType returns, so they must stay in
	 * 0..BASE_CONTENT_TYPE_COUNT-1; the ListView keeps a separate pool of recycled rows for each
	 * value.
	 */
	public static final int CONTENT_TYPE_FORWARD_WITH_TEXT = 0;
	public static final int CONTENT_TYPE_FORWARD_WITH_IMAGE = 1;
	public static final int CONTENT_TYPE_FORWARD_WITH_VIDEO = 2;
	public static final int CONTENT_TYPE_TEXT = 3;
	public static final int CONTENT_TYPE_VIDEO = 4;
	public static final int CONTENT_TYPE_VOTE = 5;
	public static final int CONTENT_TYPE_IMAGE = 6;
	public static final int CONTENT_TYPE_LONG_TEXT = 7;
	public static final int CONTENT_TYPE_MUSIC = 8;
	
	/**
	 * Must equal the number of CONTENT_TYPE constants above, because getViewTypeCount returns it.
	 */
	public static final int BASE_CONTENT_TYPE_COUNT = 9;
	
	private AdapterView.OnItemClickListener mOnItemClickListener;

	/**
	 * Starts as an empty list; getItem and getLastItem read it without a null check.
	 */
	private TweetList mTweetList;
	
	Context mContext;
	
	LayoutInflater mInflater;
	
	ImageFetcher mImageFetcher;
	
	/**
	 * Used only for avatars of Sina-only tweets; other avatars go through SimpleHeadImageLoader.
	 */
	ImageFetcher mAvatarFetcher;
	
	public TweetListAdapterBase(Context context, ImageFetcher avatarFetcher, ImageFetcher imageFetcher){
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAvatarFetcher = avatarFetcher;
		mImageFetcher = imageFetcher;
		mTweetList = new TweetList();
	}
	
	@Override
	public int getCount() {
		return mTweetList == null ? 0 : mTweetList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTweetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Recomputes the type from the tweet through the same helper that createViewHolder uses,
		// so a recycled row always has the stubs its holder expects.
		Tweet tweet = (Tweet) getItem(position);
		return getItemViewType(tweet);
	}

	@Override
	public int getViewTypeCount() {
		return BASE_CONTENT_TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Tweet tweet = (Tweet) getItem(position);
		// A convertView handed back by the ListView comes from the pool for this row's type, so
		// its holder already has the matching attachment and source views. Only new rows build a
		// holder, and the tweet passed in decides which stubs are inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weibo_list_item, null);
			CommomViewHolder viewHolder = createViewHolder(convertView, tweet);
			convertView.setTag(viewHolder);
		}
		
		CommomViewHolder viewHolder = (CommomViewHolder) convertView.getTag(); 
		
		// Runs for new and recycled rows alike, so anything that differs between tweets must be
		// set in bindData and not in createViewHolder.
		bindData(convertView, viewHolder, position, tweet, false);
		
		return convertView;
	}
	
	public TweetList getData(){
		return mTweetList;
	}
	
	/**
	 * A null list is ignored and the current data is kept; the list view still needs
	 * notifyDataSetChanged to redraw.
	 */
	public void setData(TweetList l){
		if (l != null)
			mTweetList = l;
	}
	
	/**
	 * Appends to the list object that getData hands out, so holders of that reference see the new
	 * tweets too.
	 */
	public void addTweetList(TweetList l) {
		if (mTweetList != null) {
			mTweetList.addAll(l);
		} else {
			mTweetList = l;
		}
	}
	
	public Object getLastItem(){
		// Returns null for an empty list instead of throwing.
		return mTweetList.size() > 0 ? mTweetList.get(mTweetList.size() - 1) : null;
	}
	
	private void bindData(View convertView, CommomViewHolder viewHolder, int position, final Tweet tweet, boolean isRetweet){
		
		// Nested source holder: the header views are hidden and the author is prefixed, e.g. user
		// "Ann" with text "hi" gives "@Ann:hi"; without a user only the text is shown.
		if (isRetweet) {
			viewHolder.imgAvatar.setVisibility(View.GONE);
			viewHolder.txtName.setVisibility(View.GONE);
			viewHolder.txtTime.setVisibility(View.GONE);
			String sourceText;
			if (tweet.getUser() != null) {
				sourceText = "@" + tweet.getUser().getName() + ":" + tweet.getText();
			} else {
				sourceText = tweet.getText();
			}
			viewHolder.txtContent.setText(Utils.resolveWithoutUrl(mContext, sourceText));
		} else {
			// Sina-only tweets load the avatar URL through the fetcher and open the user's mobile
			// Sina page in WebViewActivity. Other tweets load the avatar by user id and open
			// TweetProfileActivity.
			if (tweet.isOnlySina()) {
				if (!TextUtils.isEmpty(tweet.getUser().getAvatar())) {
					mAvatarFetcher.loadImage(tweet.getUser().getAvatar(), viewHolder.imgAvatar);
				} else {
					// Clears the image so a recycled row does not keep the previous tweet's
					// avatar.
					viewHolder.imgAvatar.setImageDrawable(null);
				}
				// Listeners are replaced on every bind, so each one captures the current tweet
				// rather than the tweet the recycled row showed before.
				viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = "http://m.weibo.cn/u/" + tweet.getUser().getId();
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
						mContext.startActivity(intent);
					}
				});
			} else {
				SimpleHeadImageLoader.display(viewHolder.imgAvatar, tweet.getUser().getId());
				viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TweetProfileActivity.class);
						intent.putExtra("uid", tweet.getUser().getId());
						mContext.startActivity(intent);
					}
				});
			}
			viewHolder.txtName.setText(tweet.getUser().getName());
			viewHolder.txtContent.setText(Utils.resolveWithoutUrl(mContext, tweet.getText()));
			
			viewHolder.txtTime.setText(Utils.format2HumanTime(tweet.getCreateAt()));
			
			viewHolder.btnReply.setText(String.valueOf(tweet.getCommentCount()));
			
			viewHolder.btnForward.setText(String.valueOf(tweet.getRetweetCount()));
			
			viewHolder.btnReply.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startCommentListActivity(tweet);
				}
			});
			
			viewHolder.btnForward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startRetweetActivity(tweet);
				}
			});
		}
		
		// Shared by the outer and nested holders. For a forward, the outer type is one of the
		// FORWARD types, so neither branch runs here; the recursive call below handles the source
		// tweet's picture or video.
		int type = getItemViewType(tweet);
		if (type == CONTENT_TYPE_IMAGE) {
			String thumbnail;
			String url;
			if (tweet instanceof ImageNdTweet) {
				NdImageList imageList = ((ImageNdTweet)tweet).getImage();
				// One image hides the overlay and several show it. In both cases the cover shows
				// the first image's thumbnail and opens that image's original.
				if (imageList.size() == 1) {
					viewHolder.imgOverlay.setVisibility(View.GONE);
				} else {
					// recycled views may have the overlay hidden
					viewHolder.imgOverlay.setVisibility(View.VISIBLE);
				}
				thumbnail = imageList.get(0).getImageUrl();
				url = imageList.get(0).getOriginalImageUrl();
			} else {
				// Tweets that are not ImageNdTweet but have a picture use the tweet's own
				// thumbnail and original-picture URLs, with no overlay.
				viewHolder.imgOverlay.setVisibility(View.GONE);
				thumbnail = tweet.getThumbnail();
				url = tweet.getOrginalPic();
			}
			mImageFetcher.loadImage(thumbnail, viewHolder.imgCover);
			viewHolder.imgCover.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TweetSourceImageActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("thumbnail", thumbnail);
					mContext.startActivity(intent);
				}
			});
		} else if (type == CONTENT_TYPE_VIDEO) {
			// The cast holds because getItemViewType returns CONTENT_TYPE_VIDEO only for a
			// VideoNdTweet.
			String videoCover = ((VideoNdTweet)tweet).getVideoImg();
			mImageFetcher.loadImage(videoCover, viewHolder.imgCover);
			viewHolder.imgCover.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					VideoNdTweet vidoeTweet = (VideoNdTweet) tweet;
					// Opens the video URL with ACTION_VIEW, so the system picks the app that plays
					// it.
					Intent i1=new Intent(Intent.ACTION_VIEW, Uri.parse(vidoeTweet.getVideoUrl()));
					mContext.startActivity(i1);
				}
			});
		}
		
		// Only forwards get a nested holder in createViewHolder, so the recursion goes exactly one
		// level, into tweet.getRetweet().
		if (viewHolder.sourceViewHolder != null) {
			bindData(convertView, viewHolder.sourceViewHolder, position, tweet.getRetweet(), true);
		}
	}
	
	/**
	 * Forwards are classified by their source tweet and other tweets by their own class, with
	 * checks in the order written. For example, a forward of a VideoNdTweet gives 2, and a tweet
	 * that is not Nd-typed but has bmiddlePic set gives 6. Anything unmatched falls back to
	 * CONTENT_TYPE_TEXT (3).
	 */
	private int getItemViewType(Tweet tweet) {
		int type;
		if (tweet.getRetweet() != null) {
			if (tweet.getRetweet() instanceof VideoNdTweet) {
				type = CONTENT_TYPE_FORWARD_WITH_VIDEO;
			} else if (tweet.getRetweet() instanceof ImageNdTweet ||!TextUtils.isEmpty(tweet.getRetweet().getBmiddlePic())) {
				type = CONTENT_TYPE_FORWARD_WITH_IMAGE;
			} else {
				type = CONTENT_TYPE_FORWARD_WITH_TEXT;
			}
		} else {
			if (tweet instanceof TextNdTweet) {
				type = CONTENT_TYPE_TEXT;
			} else if (tweet instanceof ImageNdTweet || !TextUtils.isEmpty(tweet.getBmiddlePic())) {
				type = CONTENT_TYPE_IMAGE;
			} else if (tweet instanceof MusicNdTweet) {
				type = CONTENT_TYPE_MUSIC;
			} else if (tweet instanceof VideoNdTweet) {
				type = CONTENT_TYPE_VIDEO;
			} else if (tweet instanceof VoteNdTweet) {
				type = CONTENT_TYPE_VOTE;
			} else {
				type = CONTENT_TYPE_TEXT;
			}
		}
		return type;
	}
	
	/**
	 * Runs once per new row, and the inflated stubs are fixed by this tweet's type, so the row can
	 * only be reused for tweets of the same type. imgCover and imgOverlay stay null for types
	 * without an attachment.
	 */
	private CommomViewHolder createViewHolder(View view, Tweet tweet) {
		CommomViewHolder viewHolder = new CommomViewHolder();
		viewHolder.imgAvatar = (ImageView) view.findViewById(R.id.avatar);
		viewHolder.txtName = (TextView) view.findViewById(R.id.name);
		viewHolder.txtTime = (TextView) view.findViewById(R.id.time);
		viewHolder.txtContent = (TextView) view.findViewById(R.id.content);
		ViewStub stubAttachment = (ViewStub) view.findViewById(R.id.attachment);
		int type = getItemViewType(tweet);
		if (type == CONTENT_TYPE_IMAGE) {
			stubAttachment.setLayoutResource(R.layout.image_stub);
			View imageStub = stubAttachment.inflate();
			viewHolder.imgCover = (ImageView) imageStub.findViewById(R.id.image_cover);
			viewHolder.imgOverlay = (ImageView) imageStub.findViewById(R.id.image_overlay);
		} else if (type == CONTENT_TYPE_VIDEO) {
			stubAttachment.setLayoutResource(R.layout.video_stub);
			View videoStub = stubAttachment.inflate();
			viewHolder.imgCover = (ImageView) videoStub.findViewById(R.id.video_cover);
		}
		viewHolder.btnReply = (Button) view.findViewById(R.id.reply_count);
		viewHolder.btnForward = (Button) view.findViewById(R.id.retweet_count);
		// For forwards, the retweet stub is inflated and a holder is built from it recursively
		// using the source tweet, so its attachment stub follows the source tweet's own type.
		if (type == CONTENT_TYPE_FORWARD_WITH_TEXT || type == CONTENT_TYPE_FORWARD_WITH_IMAGE || type == CONTENT_TYPE_FORWARD_WITH_VIDEO) {
			ViewStub sourceStub = (ViewStub) view.findViewById(R.id.retweet);
			View sourceView = sourceStub.inflate();
			sourceView.setBackgroundResource(R.drawable.source_tweet_bg);
			CommomViewHolder sourceViewHolder = createViewHolder(sourceView, tweet.getRetweet());
			viewHolder.sourceViewHolder = sourceViewHolder;
		}
		return viewHolder;
	}

	private void startCommentListActivity(Tweet tweet) {
		if (tweet == null) {
			return;
		}

		// Tweets with an id of 0 or less open nothing. Nd tweets are serialized with TweetParser
		// and sent with tweet_type 0; other tweets use StatusParser and tweet_type 1. The JSON
		// text travels in the "tweet" extra.
		if (tweet.getId() > 0 && tweet instanceof NdTweet) {
			//nd
			try {
				TweetParser ndParser = new TweetParser();
				JSONObject obj = ndParser.toJSONObject((NdTweet)tweet);
				String strJson = obj.toString();
				
				Intent intent = new Intent(mContext, CommentListActivity.class);
				intent.putExtra("tweet", strJson);
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 0);
				mContext.startActivity(intent);
				
			} catch (JSONException e) {
				// If serialization fails, the stack trace is printed and no activity is started.
				e.printStackTrace();
			}
			
		} else if (tweet.getId() > 0) {
			try {
				StatusParser sinaParser = new StatusParser();
				JSONObject obj = sinaParser.toJSONObject(tweet);
				String strJson = obj.toString();
				
				Intent intent = new Intent(mContext, CommentListActivity.class);
				intent.putExtra("tweet", strJson);
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 1);
				mContext.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} 

	}
	
	private void startRetweetActivity(Tweet tweet){
		if (tweet != null) {
			Intent intent = new Intent(mContext, TweetComposeActivity.class);
			long id = 0;
			long sinaId = 0;
			// For a Sina-only tweet, its id is the Sina id and retweet_id stays 0; for example, id
			// 55 sends retweet_id 0 and retweet_sina_id 55. Otherwise both ids are sent.
			if (tweet.isOnlySina()) {
				sinaId = tweet.getId();
			} else {
				id = tweet.getId();
				sinaId = tweet.getSinaId();
			}
			intent.putExtra("retweet_id", id);
			intent.putExtra("retweet_sina_id", sinaId);
			// When the tweet being forwarded is itself a forward, the compose box is prefilled;
			// for example, user "Ann" with text "nice" gives "//@Ann nice".
			if (tweet.getRetweet() != null) {
				String content = "//@" + tweet.getUser().getName() + " " + tweet.getText();
				intent.putExtra("content", content);
			}
			mContext.startActivity(intent);
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		mOnItemClickListener = l;
	}

}
