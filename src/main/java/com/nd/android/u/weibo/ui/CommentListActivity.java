/*
 * Shows one tweet as a list header with its comments underneath, and lets the user post a comment
 * or reply to one. onCreate parses the tweet JSON from the intent, builds two image fetchers,
 * fills the header through initHeaderView and asks Manager for the first comment page. Manager
 * reports back through ServerCallback, which applies every adapter change on the UI thread.
 * selectComment stores the comment being answered and prefills a reply prefix, which send later
 * checks to choose between a reply and a plain post. The smiley grid and the contact picker both
 * insert text at the cursor.
 */
package com.nd.android.u.weibo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.NdImageList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private PullToRefreshListView mCommentListView;
	private EditText mEdtContent;
	private View footView;
	private GridView mSmileyGridView;
	/**
	 * Request code for the contact picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int AT_FRIEND_WITH_NAME = 101;
	private static final String TAG = "CommentListActivity";
	private ProgressDialog pd;
	private View mHeaderView;
	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
	private CommentListAdapter mAdapter;
	private ServerCallback mCallback;
	private Drawable mCurrentDrawable;
	private Tweet mTweet;
	private SmileyGridViewAdapter mSmileyGridViewAdapter;
	/**
	 * Set only by selectComment and not cleared after sending, so every later send still checks
	 * its reply prefix.
	 */
	private Comment mCurrentSelectedComment;
	/**
	 * Read from the intent with a default of true; send uses it for posts and replies, while list
	 * loading uses mTweet.isOnlySina() instead.
	 */
	private boolean isOnlySina;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strTweet =  getIntent().getStringExtra("tweet");
		int type = getIntent().getIntExtra("tweet_type", -1);
		isOnlySina = getIntent().getBooleanExtra("tweet_from_sina_only", true);
		// Type 0 selects TweetParser; any other value, including the -1 default for a missing
		// extra, selects StatusParser.
		if(type==0){
			try {
				mTweet = new TweetParser().parse(new JSONObject(strTweet));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else{
			try {
				mTweet = new StatusParser().parse(new JSONObject(strTweet));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A JSON parse failure leaves mTweet null, so the activity closes before any layout is
		// set.
		if(mTweet==null){
			finish();
			return;
		}
		setContentView(R.layout.comment_list_view);
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Both fetchers share these cache parameters, with a quarter of the app's memory allowed
		// for the memory cache.
		cacheParams.setMemCacheSizePercent(this, 0.25f);
            
		mAvatarFetcher = new ImageFetcher(this,getResources().getDimensionPixelSize(com.nd.android.u.chat.R.dimen.FaceImgtSize));
		mAvatarFetcher.addImageCache(getSupportFragmentManager(),cacheParams);
		mAvatarFetcher.setImageFadeIn(false);
		DisplayMetrics dm = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Content images are requested at half the screen width, e.g. a 1080 px wide display gives
		// 540 px.
		mImageFetcher = new ImageFetcher(this, dm.widthPixels/2);
		mImageFetcher.addImageCache(getSupportFragmentManager(),cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		mCommentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		footView = inflater.inflate(com.nd.android.u.chat.R.layout.list_view_footer,null);		
		// 将此view添加到底部
		mCommentListView.getRefreshableView().addFooterView(footView,null,false);		
		// Pulling is disabled; older comments load only through the last-item listener below.
		mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);		
		mHeaderView = inflater.inflate(R.layout.weibo_list_item, null);
		// The header is added before setAdapter and is not selectable; later selection code counts
		// it through getHeaderViewsCount.
		mCommentListView.getRefreshableView().addHeaderView(mHeaderView,null,false);
		mAdapter = new CommentListAdapter(this,mAvatarFetcher);
		mCommentListView.setAdapter(mAdapter);
		initHeaderView(mHeaderView,mTweet,false);
		mEdtContent = (EditText) findViewById(R.id.comment_content);
		mEdtContent.setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(R.id.smiley).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(com.nd.android.u.chat.R.id.back).setOnClickListener(this);
		mSmileyGridView = (GridView) findViewById(R.id.smiley_grid_view);
		mSmileyGridViewAdapter = new SmileyGridViewAdapter(this);
		mSmileyGridView.setAdapter(mSmileyGridViewAdapter);
		mSmileyGridView.setOnItemClickListener(this);
		mCallback = new ServerCallback();
		mCommentListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {				
				 // With fewer than 19 comments the list is treated as complete and no older page
				 // is requested. The footer acts as a loading indicator and is hidden again by
				 // ServerCallback on either a result or an error.
				 if( null != mAdapter && mAdapter.getCount()>=19){
					 footView.setVisibility(View.VISIBLE);
					 Comment comment = mAdapter.getItem(mAdapter.getCount()-1);
					 Manager weiboManager = Manager.getInstance(CommentListActivity.this);
					 // The creation time of the last shown comment is the paging cursor for the
					 // next older page.
					 weiboManager.getOlderCommentList(mTweet.getId(),mTweet.getSinaId(),mTweet.isOnlySina(),comment.getCreateAt(),mCallback);
				 }
			}			
		});
		mCommentListView.setOnScrollListener(this);
		Manager weiboManager = Manager.getInstance(this);
		// The first page arrives in ServerCallback as BUSINESSID_GET_COMMENTLIST.
		weiboManager.refreshCommentList(mTweet.getId(),mTweet.getSinaId(),false,mTweet.isOnlySina(),mCallback);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard whenever the activity comes back to the foreground.
		Utils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
	}

	private void initHeaderView(View view,Tweet tweet,boolean isRetweet){
		ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar);
		TextView txtName = (TextView) view.findViewById(R.id.name);		
		TextView txtTime = (TextView) view.findViewById(R.id.time);
		TextView txtContent = (TextView) view.findViewById(R.id.content);
		ViewStub stubAttachment = (ViewStub) view.findViewById(R.id.attachment);
		if(isRetweet){
			view.setBackgroundResource(R.drawable.source_tweet_bg);
			imgAvatar.setVisibility(View.GONE);
			txtName.setVisibility(View.GONE);
			txtTime.setVisibility(View.GONE);
			if(tweet.getUser()!=null){				
				String content = "@"+tweet.getUser().getName()+" "+tweet.getText();
				txtContent.setText(Utils.resolveAll(this,content));
				txtContent.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				txtContent.setText(tweet.getText());
			}
		}else{
			View background = view.findViewById(R.id.tweet_item_bg);
			background.setBackgroundResource(R.drawable.comment_list_header_bg);
			txtName.setText(tweet.getUser().getName());
			txtContent.setText(Utils.resolveAll(this,tweet.getText()));
			txtContent.setMovementMethod(LinkMovementMethod.getInstance());
			txtTime.setText(Utils.format2HumanTime(tweet.getCreateAt()));
			// For isOnlySina tweets the avatar opens the author's web profile in WebViewActivity;
			// otherwise it opens TweetProfileActivity with the user id.
			if(tweet.isOnlySina()){
				if(!TextUtils.isEmpty(tweet.getUser().getAvatar())){					
					mAvatarFetcher.loadImage(tweet.getUser().getAvatar(), imgAvatar);
				}
				imgAvatar.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						String url = "http://m.weibo.cn/u/" + tweet.getUser().getId();
						Intent intent = new Intent(CommentListActivity.this,WebViewActivity.class);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
						intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
						startActivity(intent);
					}
				});
			}else{
				SimpleHeadImageLoader.display(imgAvatar, tweet.getUser().getId());
				imgAvatar.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CommentListActivity.this,TweetProfileActivity.class);
						intent.putExtra("uid", tweet.getUser().getId());
						startActivity(intent);
					}
				});
			}
			Button btnReply =(Button) view.findViewById(R.id.reply_count);
			Button btnForward =(Button) view.findViewById(R.id.retweet_count);
			// The buttons may be absent from the layout; only the forward button gets a click
			// handler, handled in onClick under retweet_count.
			if(btnReply!=null&&btnForward!=null){
				btnForward.setOnClickListener(this);
				btnForward.setText(String.valueOf(tweet.getRetweetCount()));
				btnReply.setText(String.valueOf(tweet.getCommentCount()));
				btnReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reply_press, 0, 0, 0);
			}
		}
		// An image attachment is shown for an ImageNdTweet or for any tweet with a non-empty
		// middle-size picture; only the first image is loaded, and the overlay stays visible only
		// when there are several.
		if(tweet instanceof ImageNdTweet||!TextUtils.isEmpty(tweet.getBmiddlePic())){
			stubAttachment.setLayoutResource(R.layout.image_stub);
			View imageStub = stubAttachment.inflate();
			ImageView imgCover = (ImageView) imageStub.findViewById(R.id.image_cover);
			ImageView imgOverlay = (ImageView) imageStub.findViewById(R.id.image_overlay);
			String imageUrl;
			String sourceImageUrl;
			if(tweet instanceof ImageNdTweet){
				NdImageList imageList = ((ImageNdTweet)tweet).getImage();
				if(imageList.size()==1){
					imgOverlay.setVisibility(View.GONE);
				}
				imageUrl = imageList.get(0).getImageUrl();
				sourceImageUrl = imageList.get(0).getOriginalImageUrl();
			}else{
				imgOverlay.setVisibility(View.GONE);
				imageUrl = tweet.getBmiddlePic();
				sourceImageUrl = tweet.getOrginalPic();
			}			
				mImageFetcher.loadImage(imageUrl,imgCover);
			// Final copy of the full-size URL for the click listener, which opens it in
			// TweetSourceImageActivity.
			final String url = sourceImageUrl;
			
			imgCover.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CommentListActivity.this,TweetSourceImageActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
		}
		else if(tweet instanceof VideoNdTweet){
			stubAttachment.setLayoutResource(R.layout.video_stub);
			View imageStub = stubAttachment.inflate();
			ImageView imgCover = (ImageView) imageStub.findViewById(R.id.video_cover);
			String url = ((VideoNdTweet)tweet).getVideoImg();
			mImageFetcher.loadImage(url,imgCover);
		}
		// The retweeted tweet is drawn inside this view's retweet stub in the compact form.
		if(tweet.getRetweet()!=null){
			ViewStub stubRetweet = (ViewStub) view.findViewById(R.id.retweet);
			View sourceView = stubRetweet.inflate();
			initHeaderView(sourceView,tweet.getRetweet(),true);
		}
	}
	/**
	 * Receives Manager results keyed by BusinessID; each adapter and view change is wrapped in
	 * runOnUiThread.
	 */
	private class ServerCallback implements NdWeiboListener{

		@Override
		public void onComplete(int BusinessID, Object Content) {			
			if(BusinessID == Manager.BUSINESSID_GET_COMMENTLIST){
				final CommentList commentList = (CommentList)Content;
				if (null != commentList) {
					Log.d(TAG, "commentList:"+commentList.size());
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// The first page replaces the adapter's whole list.
							mAdapter.setCommentList(commentList);
							mAdapter.notifyDataSetChanged();
						}					
					});
				}
			}else if(BusinessID == Manager.BUSINESSID_POST_COMMENT){
				final Comment comment = (Comment)Content;
				if(null != comment){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// A new comment is added, the list is jumped to 0 and then to the
							// header count so the first row after the header is selected; the
							// input is cleared and keyboard and smiley grid are hidden.
							mAdapter.addComment(comment);
							mCommentListView.getRefreshableView().setSelection(0);
							mAdapter.notifyDataSetChanged();
							mCommentListView.getRefreshableView().setSelection(mCommentListView.getRefreshableView().getHeaderViewsCount());
							mEdtContent.setText("");
							Utils.collapseSoftInputMethod(CommentListActivity.this, mEdtContent.getWindowToken());
							mSmileyGridView.setVisibility(View.GONE);
						}					
					});
				}
			}else if(BusinessID == Manager.BUSINESSID_GET_OLDER_COMMENTLIST){	
				final CommentList commentList = (CommentList)Content;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// The footer is hidden even when no list came back, so the loading
						// indicator never stays on.
						footView.setVisibility(View.GONE);
						if (null != commentList) {
							Log.d(TAG, "commentList:"+commentList.size());
							mAdapter.addCommentList(commentList);
							mAdapter.notifyDataSetChanged();
						}
					}					
				});
			}else if(BusinessID == Manager.BUSINESSID_REPLY_COMMENT){
				final Comment comment = (Comment)Content;
				if(null != comment){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Replies are handled exactly like new comments.
							mAdapter.addComment(comment);
							mCommentListView.getRefreshableView().setSelection(0);
							mAdapter.notifyDataSetChanged();
							mCommentListView.getRefreshableView().setSelection(mCommentListView.getRefreshableView().getHeaderViewsCount());
							mEdtContent.setText("");
							Utils.collapseSoftInputMethod(CommentListActivity.this, mEdtContent.getWindowToken());
							mSmileyGridView.setVisibility(View.GONE);
						}					
					});
				}				
			}
		}

		@Override
		public void onError(int BusinessID, NdWeiboException e) {
			// Only an older-page error changes the UI, by hiding the footer; all other errors are
			// just logged.
			if(BusinessID == Manager.BUSINESSID_GET_OLDER_COMMENTLIST){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						footView.setVisibility(View.GONE);
					}					
				});
			}
			Log.e(TAG, "BusinessID:"+BusinessID+
				    "| e:"+e.getMessage());
		}
	}
	
	/**
	 * Sends after checking network and non-empty text. With a selected comment, text starting with
	 * "replydeil + name + :" is a reply whose body is the text after that prefix, e.g. prefix "X:"
	 * and content "X:hi" sends "hi". If the prefix was edited away, the text is posted as a plain
	 * comment on the tweet.
	 */
	private void send(){
		if (!IMSUtils.JudgeNetWorkStatus()) {
			Toast.makeText(this,R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();									
			return;
		}
		String content = mEdtContent.getEditableText().toString();		
		if (content.length() == 0) {
			Toast.makeText(this, R.string.comment_content_not_null,
					Toast.LENGTH_SHORT).show();
		} else {
			if(mCurrentSelectedComment!=null){
				// Must be built exactly as in selectComment, or the startsWith check never
				// matches.
				String prefixContent = new StringBuilder(getResources().getString(R.string.replydeil)).append(mCurrentSelectedComment.getUser().getName()).append(":").toString();
				if(content.startsWith(prefixContent)){
					// Text that is only the prefix plus surrounding spaces, e.g. "X: " trimming to
					// "X:", counts as empty.
					if(content.trim().equals(prefixContent)){
						Toast.makeText(this, R.string.comment_content_not_null,
								Toast.LENGTH_SHORT).show();
						return;
					}
					Manager.getInstance(this).replyComment(mCurrentSelectedComment.getId(), mTweet.getId(), mCurrentSelectedComment.getId_sina(), mTweet.getSinaId(),isOnlySina, content.substring(prefixContent.length(), content.length()), false, false, new ServerCallback());
					return;
				}
			}
			// Each send registers a new ServerCallback instance rather than mCallback.
			Manager.getInstance(this).postComment(content,mTweet.getId(),mTweet.getSinaId(),isOnlySina,false,new ServerCallback());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.nd.android.u.chat.R.id.back:			
			finish();
			break;
		case R.id.comment_content:
			mSmileyGridView.setVisibility(View.GONE);
			break;
		case R.id.at:
			atFriend();
			break;
		case R.id.smiley:
			// Toggles between the smiley grid and the soft keyboard so only one of them is shown.
			if (mSmileyGridView.getVisibility() == View.VISIBLE) {
				Utils.showSoftInputMethod(this, mEdtContent);	
				mSmileyGridView.setVisibility(View.GONE);
			} else {
				Utils.collapseSoftInputMethod(this,mEdtContent.getWindowToken());
				mSmileyGridView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send:
			send();
			break;
		// Opens the compose screen to forward this tweet; when it is itself a retweet, "//" plus
		// its text is prefilled to keep the chain.
		case R.id.retweet_count:
			Intent intent = new Intent(this,TweetComposeActivity.class);
			intent.putExtra("retweet_id", mTweet.getId());
			intent.putExtra("retweet_sina_id", mTweet.getSinaId());
			Tweet superRetweet = mTweet.getRetweet();
			if(superRetweet!=null){
				String sourceContent = "//"+mTweet.getText();
				intent.putExtra("content", sourceContent);
				intent.putExtra("content", sourceContent);
			}
			// is_only_sina is passed only for an NdTweet with a positive id.
			if(mTweet.getId()>0&&(mTweet instanceof NdTweet)){
				intent.putExtra("is_only_sina", mTweet.isOnlySina());
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid position maps to a drawable id, which addSmileyRes turns into smiley text.
		int resId = mSmileyGridViewAdapter.getItem(position);
		addSmileyRes(resId);
	}


	/**
	 * Records the comment to answer, prefills the reply prefix with the cursor at its end, and
	 * shows the keyboard.
	 */
	public void selectComment(Comment comment) {
		mCurrentSelectedComment = comment;
		mEdtContent.requestFocus();
		String prefixContent = new StringBuilder(getResources().getString(R.string.replydeil)).append(comment.getUser().getName()).append(":").toString();
		mEdtContent.setText(prefixContent);	
		mEdtContent.setSelection(prefixContent.length());
		Utils.showSoftInputMethod(this, mEdtContent);
	}
	
	/**
	 * Inserts the smiley text at the cursor and reparses the whole text into smiley spans. The
	 * cursor then goes to the end of all text, not just after the smiley: "ab|cd" with smiley S
	 * gives "abScd" with the cursor at 5.
	 */
	private void addSmileyRes(int resId){		
		String strSmiley = SmileyMap.SMILEY_MAP.get(resId);		
		int cursorPostion = mEdtContent.getSelectionStart();
		String sourceString = mEdtContent.getEditableText().toString();
		String subBeginString = sourceString.substring(0, cursorPostion);
		String subEndString = sourceString.substring(cursorPostion);
		String subSmileyString = new StringBuilder(String.valueOf(strSmiley)).append(subEndString).toString();
		SpannableString ss = Utils.resolveSmiley(this, new StringBuilder(subBeginString).append(subSmileyString).toString());
		mEdtContent.setText(ss);			
		mEdtContent.setSelection(ss.length());
	}

	private void atFriend(){
		Intent intent = new Intent(this,ContactListActivity.class);
		startActivityForResult(intent, AT_FRIEND_WITH_NAME);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Inserts the picked name at the cursor and leaves the cursor after it, e.g. "ab" with
		// cursor 1 and name "N" gives "aNb" with cursor 2.
		if(requestCode==AT_FRIEND_WITH_NAME&&resultCode==RESULT_OK){
			String atString = data.getStringExtra("name");
			if(!TextUtils.isEmpty(atString)){
				int cursorPostion = mEdtContent.getSelectionStart();
				String sourceString = mEdtContent.getEditableText().toString();
				String subBeginString = sourceString.substring(0, cursorPostion);
				String subEndString = sourceString.substring(cursorPostion);
				subBeginString = new StringBuilder(subBeginString).append(atString).toString();
				mEdtContent.setText(new StringBuilder(subBeginString).append(subEndString).toString());	
				mEdtContent.setSelection(subBeginString.length());
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open smiley grid, and only then leaves the activity.
		if(mSmileyGridView.isShown()){
			mSmileyGridView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

}
