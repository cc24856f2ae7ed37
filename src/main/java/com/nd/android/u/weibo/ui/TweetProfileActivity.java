/*
 * Shows one user's profile page: the header, a weather cover, a tab fragment and that user's
 * timeline. The "uid" extra is compared with the logged-in uid to pick MINE or OTHER, and that
 * choice drives which controls appear. GetUserTask loads the user data, then builds the header and
 * asks Manager for the first timeline page. Timeline results come back through ServerCallback into
 * afterGetNewTweetList and afterGetMoreTweetList, which share mIsMoreLoading and mLastAction with
 * the pull-to-refresh and last-item listeners. ActionTask and MoreActionTask run sign-in, flower,
 * follow and blacklist calls off the UI thread and then patch mMoreInfo, mUser and the buttons.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.BaseReceiverFragmentActivity;
import com.nd.android.u.cloud.activity.HiddenLoveManage;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.ModifyPortraitActivity;
import com.nd.android.u.cloud.activity.MyContact;
import com.nd.android.u.cloud.activity.SchoolMateContact;
import com.nd.android.u.cloud.activity.SendFlowerManagerActivity;
import com.nd.android.u.cloud.activity.sliding.fragment.HomePageTabFragment;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.ImageUtil;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Weather;
import com.nd.android.u.weibo.widget.BetterPopupWindow;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetProfileActivity extends BaseReceiverFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final String TAG = "TweetProfileActivity";
	
	/**
	 * Subdirectory name given to the one ImageCacheParams that both image fetchers share.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
    /**
     * 个人 我的
     */
    private static final int MINE = 0;
    
    /**
     * 个人 个人
     */
    private static final int OTHER = 1;
    
    /**
     * Which timeline request was started last. afterGetMoreTweetList drops an older page when a
     * refresh was started after it.
     */
    private static final int LAST_ACTION_GET_MORE = 0;
    private static final int LAST_ACTION_REFRESH = 1;
    
	/**
	 * Stays null until initHeaderView adds the fragment, and is never set if the activity was
	 * finishing; updateAvatar checks it for null.
	 */
	private HomePageTabFragment mFragment;

	private PullToRefreshListView mListView;
	private View mHeaderView;
	/**
	 * List footer that shows a spinner while an older page loads, or the no-more-data hint after
	 * an empty page.
	 */
	private View mFootView;
	
	private HeaderViewHolder mHeaderViewHolder;
	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
	private ImageView  mImgCover;

	private TweetListAdapter mAdapter;
	
	/**
	 * Loaded by GetUserTask. Its issign, issend, inblacklist and f_flower_count drive the action
	 * and blacklist buttons, and the tasks below change them after a call succeeds.
	 */
	private PersonMoreInfo mMoreInfo;
	/**
	 * Null until GetUserTask finishes. onResume uses the null to tell the first resume from later
	 * ones.
	 */
	private User mUser;
	/**
	 * Created at the end of onCreate. The listeners that read it can only fire after onCreate has
	 * returned, so they always see it set.
	 */
	private ServerCallback mCallback;

	/**
	 * Profile owner taken from the "uid" extra, or 0 when the extra is missing.
	 */
	private long mUid;
	
	/**
	 * Blocks onLastItemVisible from starting a second older-page request. It is set when a request
	 * starts and cleared by either result handler. After an empty page it stays true until a
	 * successful refresh clears it.
	 */
	private boolean mIsMoreLoading = false;
	
	private int mLastAction = LAST_ACTION_GET_MORE;
	
	/**
	 * Sent with mUid in every timeline request. GetUserTask sets it from mUser, and onResume
	 * recomputes it when the bind state changes.
	 */
	private long mSinaUid = 0;
	/**
	 * Cached user delivered through publishProgress before mUser. A gender of 1 selects the beer
	 * drawables instead of the flower ones.
	 */
	private OapUser mOapUser;
	
	/**
	 * Same Button as mHeaderViewHolder.actionButton, assigned in initHeaderView.
	 */
	private Button mActionButton;
	/**
	 * Only looked up and shown on another user's page. MoreActionTask rewrites its text after a
	 * follow, unfollow or blacklist call.
	 */
	private Button mBtnFollow;
	
	/**
	 * 标记该个人主页是否 "我的个人主页" 
	 */
	private int mWhose;
	
	/**
	 * Steps run in this order: ownership check, fetcher setup, list header and footer, listeners,
	 * then the two background tasks. Header and footer are added before setAdapter, which ListView
	 * requires on older platform versions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_profile_page);
		mUid = getIntent().getLongExtra("uid", 0);
		if(mUid == GlobalSetting.getUid(this)){
			this.mWhose = MINE;
		}else{
			this.mWhose = OTHER;
		}
		findViewById(com.nd.android.u.chat.R.id.back).setOnClickListener(this);
		mImgCover = (ImageView)findViewById(R.id.background_image);
		
        // One cache setup serves both fetchers and gives them a memory cache of a quarter of the
        // app's memory.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);	
        cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory
        // avatar fetcher
        mAvatarFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(com.nd.android.u.chat.R.dimen.FaceImgtSize));
        mAvatarFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mAvatarFetcher.setImageFadeIn(false);
        mAvatarFetcher.setLoadingImage(R.drawable.face);
        
        // image fetcher
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Tweet images target half the screen width; on a 1080-pixel-wide display that is 540.
        int imageWidth = dm.widthPixels / 2;
        mImageFetcher = new ImageFetcher(this, imageWidth);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        mImageFetcher.setLoadingImage(R.drawable.default_img);
        
		mListView = (PullToRefreshListView)findViewById(R.id.tweet_list_view);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.weibo_list_header, null);
		mHeaderViewHolder = createHeaderViewHolder();
		// The header is added as not selectable, yet it still counts in click positions;
		// onItemClick subtracts the header count.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		
		mFootView = inflater.inflate(com.nd.android.u.chat.R.layout.list_view_footer, null);
		mListView.getRefreshableView().addFooterView(mFootView,null,false);
		mAdapter = new TweetListAdapter(this, mAvatarFetcher, mImageFetcher);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// A pull marks mLastAction as REFRESH so any older page still in flight is discarded. It
		// then requests a fresh timeline through mCallback.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(TAG, "onRefresh");
				FlurryAgent.onEvent("个人主页刷新数据");
				mLastAction = LAST_ACTION_REFRESH;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                    | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				Manager manager = Manager.getInstance(TweetProfileActivity.this);
				manager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);
			}
		});

		// Paging starts only when no older-page request is pending and the adapter has a last
		// tweet. That tweet's creation time is the cursor for the next page.
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				Log.d(TAG, "onLastItemVisible");
				if(!mIsMoreLoading){
					FlurryAgent.onEvent("个人主页获取更多数据");
					Tweet last = (Tweet) mAdapter.getLastItem();
					if(last != null){
						mFootView.setVisibility(View.VISIBLE);
						mIsMoreLoading = true;
						mLastAction = LAST_ACTION_GET_MORE;
						Manager manager = Manager.getInstance(TweetProfileActivity.this );
						manager.getOlderUserTimeline(mUid, mSinaUid, last.getCreateAt(),mCallback);
					}
				}
			}
		});
		// Only the tweet-image fetcher is paused during a fling; avatars keep loading.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// pause image loading while flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		findViewById(R.id.arrow_to_setting).setVisibility(View.VISIBLE);
		//init finished

		mCallback = new ServerCallback();
		// The user load and the weather load run independently, and either may finish first.
		new GetUserTask().execute();
		
		new GetWeatherTask().execute();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// On the first resume mUser is still null because GetUserTask has not finished, and its
		// onPostExecute makes the first timeline request. On later resumes, a CHANGED or UNBIND
		// state refreshes the timeline. Any other state leaves mSinaUid and the list untouched.
		if(this.mUser != null){
			int state = Manager.getInstance(this).getBindState(Manager.BUSINESSID_GET_TEETLIST_FRIENDS);
			if(Manager.STATE_CHANGED == state || Manager.STATE_UNBIND == state){
				Manager manager = Manager.getInstance(this);
				// 已绑定新浪微博时, 确定新浪uid并刷新时间线
				if(null != GlobalSetting.accessTokenSina){
					if(this.mWhose == OTHER){
					    this.mSinaUid = this.mUser.getSinaUid(); // sina uid 为个人主页用户
					} else{
					    this.mSinaUid = Long.valueOf(GlobalSetting.accessTokenSina.getSinaUid()); // sina uid 为当前登录用户
					}
				}
				else
					this.mSinaUid = 0;
				manager.refreshUserTimeline(mUid, mSinaUid , true, mCallback);
			}
					

		}else{
			Log.d("debug","user not initalized");
		}
		
        // Undoes the setExitTasksEarly(true) set in onPause so image loading resumes.
        mAvatarFetcher.setExitTasksEarly(false);
        mImageFetcher.setExitTasksEarly(false);
	}
	
	/**
	 * Hook from the receiver base class; it only redraws the avatar.
	 */
	@Override
	public void handler_CMD_AvatarChange() {
		updateAvatar();
	}
	
	/**
	 * Only the owner's page reacts. It reloads the avatar by mUid and, once the fragment exists,
	 * passes it update(1, 0).
	 */
	private void updateAvatar(){
		//修改头像，本人才能改
		if(this.mWhose == MINE){
			SimpleHeadImageLoader.display(mHeaderViewHolder.imgAvatar, this.mUid);
			if(null != mFragment)
				mFragment.update(1, 0);
		}
	}
	
	/**
	 * Stops pending image work early and flushes both caches when the page leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mAvatarFetcher.setExitTasksEarly(true);
		mAvatarFetcher.flushCache();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		// Both caches are closed after super.onDestroy. onResume does not reopen them.
		super.onDestroy();
		mAvatarFetcher.closeCache();
		mImageFetcher.closeCache();
	}

	/**
	 * Turns the list position into an adapter index, sends the tweet to CommentListActivity as
	 * JSON, and ignores tweets with an id of 0 or less.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For example, with one header view a click at position 3 reads adapter item 2. A header
		// or footer click gives a null or invalid item, which is logged and ignored.
		int pos = position - mListView.getRefreshableView().getHeaderViewsCount();
		Tweet tweet = (Tweet)mAdapter.getItem(pos);
		if(tweet == null){
			Log.e(TAG, "wrong onItemClick, positon:"+position);
			return;
		}
		// NdTweet instances are serialized with TweetParser and sent with tweet_type 0. Any other
		// tweet uses StatusParser and tweet_type 1. A JSONException only prints its stack trace,
		// so no screen opens.
		if(tweet.getId() > 0 && tweet instanceof NdTweet){
			try {
				JSONObject json = new TweetParser().toJSONObject((NdTweet)tweet);
				Intent intent = new Intent(this, CommentListActivity.class);
				intent.putExtra("tweet", json.toString());
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 0);
				this.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tweet.getId() > 0){
			try {
				JSONObject json = new StatusParser().toJSONObject(tweet);
				Intent intent = new Intent(this, CommentListActivity.class);
				intent.putExtra("tweet", json.toString());
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 1);
				this.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Needs mUser, mMoreInfo and mOapUser set, and is called from GetUserTask.onPostExecute once
	 * the first two are non-null. It sets the action bar, the follow button and the tab fragment,
	 * then chooses the action button's look.
	 */
	private void initHeaderView(){

        if(mWhose == MINE){//如果为我的微博页
         	findViewById(R.id.chat_to).setVisibility(View.GONE);
			((TextView)findViewById(R.id.actionbar_title)).setText(R.string.my_home_page);
        }else{
        	findViewById(R.id.more).setVisibility(View.VISIBLE);
        	findViewById(R.id.more).setOnClickListener(this);

			findViewById(R.id.chat_to).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_to).setOnClickListener(this);
			((TextView)findViewById(R.id.actionbar_title)).setText(new StringBuilder(String.valueOf(mUser.getName())).append(getResources().getString(R.string.home_page)));
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = supportFragmentManager.beginTransaction();
        
		// Maps mWhose to 0 or 1 for HomePageTabFragment.getInstance, matching the MINE and OTHER
		// values.
		int whose  = mWhose ==  MINE? 0: 1;			
		//进入别人的个人主页时初始化关注按钮
		if(mWhose == OTHER){
			mBtnFollow = (Button)findViewById(R.id.follow_me);
			mBtnFollow.setVisibility(View.VISIBLE);
			mBtnFollow.setOnClickListener(this);
			// The label shows the action the button will take: unfollow when already following,
			// otherwise follow.
			if(mUser.isFollowing()){
				mBtnFollow.setBackgroundResource(R.drawable.follow_background);
				mBtnFollow.setText(getString(R.string.unfollow));
			}else{
				mBtnFollow.setBackgroundResource(R.drawable.follow_background);
				mBtnFollow.setText(getString(R.string.following_ta));
			}
		}
        // This runs from an AsyncTask callback, so the activity may be finishing or its state
        // already saved. The fragment is skipped while finishing, and the commit allows state
        // loss.
        if (!isFinishing()) {
        	findViewById(R.id.other_profile_contain).setVisibility(View.VISIBLE);
        	mFragment = HomePageTabFragment.getInstance(mUid, whose, this.mUser, false);
        	mFragmentTransaction.add(R.id.other_profile_contain, mFragment);
        	mFragmentTransaction.commitAllowingStateLoss();
        }
        
		// ACTION BUTTON // FLOWER IN PROFILE 
		// wether in another's profile page
		mActionButton = mHeaderViewHolder.actionButton;
		// Four cases: the owner has signed or has not, or the visitor has sent a flower or has
		// not. If issign or issend holds any value other than 0 or 1, no branch runs and the
		// button keeps its layout look but still gets the click listener.
		if (mWhose == MINE && mMoreInfo.issign == 1) {
			// already signed in
			// show the flower
			if (mOapUser.getGender() == 1) {
				mActionButton.setBackgroundResource(R.drawable.send_beer_press);
			} else {
				mActionButton.setBackgroundResource(R.drawable.send_flower_press);
			}
			mActionButton.setText(mMoreInfo.f_flower_count + "");
			mActionButton.setTextColor(getResources().getColor(
					R.color.profile_coin_or_flower_text));
		} else if (mWhose == MINE && mMoreInfo.issign == 0) {
			// not sign in yet
			// show the SIGN button
			mActionButton
					.setBackgroundResource(R.drawable.check_in_background);
			mActionButton.setText(R.string.sign);
			mActionButton.setTextColor(Color.BLACK);
		} else if (mWhose == OTHER && mMoreInfo.issend == 1) {
			// already send flower to someone
			// show the flower
			if (mOapUser.getGender() == 1) {
				mActionButton.setBackgroundResource(R.drawable.send_beer_press);
			} else {
				mActionButton
						.setBackgroundResource(R.drawable.send_flower_press);
			}
			mActionButton.setText(mMoreInfo.f_flower_count + "");
			mActionButton.setTextColor(getResources().getColor(
					R.color.profile_coin_or_flower_text));
		} else if (mWhose == OTHER && mMoreInfo.issend == 0) {
			// not give someone flower yet
			if (mOapUser.getGender() == 1) {
				mActionButton
						.setBackgroundResource(R.drawable.send_beer_background);
			} else {
				mActionButton
						.setBackgroundResource(R.drawable.send_flower_background);
			}
			mActionButton.setText(mMoreInfo.f_flower_count + "");
		}
		mActionButton.setOnClickListener(this);

	}

	
	/**
	 * Routes every click by view id. Request codes 1000, 1001 and 1009 come back through
	 * onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.nd.android.u.chat.R.id.back:
			finish();
			break;
		case R.id.more:
			
			FlurryAgent.onEvent("个人主页更多操作");
			// The popup for another user's page holds the back-home, @mention and blacklist
			// actions.
			MoreActionPopupWindow mark = new MoreActionPopupWindow(v);
			mark.showLikePopDownMenu();
			
			break;
		case R.id.chat_to:
			FlurryAgent.onEvent("个人主页发起聊天");
			NdChatCommplatform.openConversationByUser(mUid,this);		
			break;
		case R.id.follow_me:
			// Decides from the current mUser.isFollowing(). MoreActionTask flips that flag and the
			// label only after the call succeeds.
			if(mUser.isFollowing()){
				FlurryAgent.onEvent("个人主页取消关注");
				new MoreActionTask(MoreActionTask.ACTION_UNFOLLOW).execute(mUser.getId());
			}else{
				FlurryAgent.onEvent("个人主页关注");
				new MoreActionTask(MoreActionTask.ACTION_FOLLOW).execute(mUser.getId());
			}
			break;
		case R.id.go_setting:
			FlurryAgent.onEvent("查看个人资料");
			// The owner's page opens the own-profile screen. Other pages open the schoolmate
			// contact screen with the uid in the "lUid" extra.
			if (mWhose == MINE){	//跳转到我的资料页面
				Intent intent = new Intent(this, MyContact.class);
				startActivityForResult(intent, 1001);
			}
			else{
				Intent intent = new Intent(this, SchoolMateContact.class);
				intent.putExtra("lUid", mUid);
				startActivityForResult(intent, 1009);
			}
			break;
		case R.id.my_avatar:
			Intent intent = new Intent(this,ModifyPortraitActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.profile_action_button:
			// ActionTask's onPreExecute decides whether this click signs in, sends a flower, or is
			// handled without a network call.
			FlurryAgent.onEvent("签到");
			// start sign-in / send flower task 
			// in asyncTask
			new ActionTask().execute();
		default:
			break;
				
		}
		
	}
	
	/**
	 * A null signText leaves the current signature as it is. Gender 1 picks the boy badge and any
	 * other value the girl badge. The age text is always replaced.
	 */
	private void updateInfo(String signText, String age, int gender){
		if(signText != null)
			mHeaderViewHolder.txtSignature.setText(signText);
		if(gender == 1){
			mHeaderViewHolder.txtAge.setBackgroundResource(R.drawable.level_boy_bg);
			mHeaderViewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.level_boy_symbol, 0, 0, 0);
		}else{
			mHeaderViewHolder.txtAge.setBackgroundResource(R.drawable.level_girl_bg);
			mHeaderViewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.level_girl_symbol, 0, 0, 0);
		}
		mHeaderViewHolder.txtAge.setText(age);
	}
	
	/**
	 * Asks for confirmation, then calls addHiddenLove from the dialog's positive-click callback.
	 */
	private void showAddDlg() {
		
        // show dialog in order to let user choose
       	Utils.showAlertDialog(this, this.getResources().getString(R.string.hidden_love_ta),
        		this.getResources().getString(R.string.hidden_love_notify), new ImageUtil.DoDialogListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog, int which) {
				// An empty string means success. Each caught exception stores its message, or the
				// server's result text for WeiBoException, and the toast shows that instead of the
				// success text.
				String result_string = "";
				try {
					NdWeiboManager.getInstance(TweetProfileActivity.this).addHiddenLove(mUid);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					result_string = e.getMessage();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					result_string = e.getMessage();
				} catch (IOException e) {
					result_string = e.getMessage();
					e.printStackTrace();
				} catch (JSONException e) {
					result_string = e.getMessage();
					e.printStackTrace();
				} catch (WeiBoException e) {
					result_string = e.getErrorMsg().getResult();
					e.printStackTrace();
				}

				ToastUtils.display(TweetProfileActivity.this, result_string.equals("")?getResources().getString(R.string.hidden_love_success):result_string);
			}

			@Override
			public void onNegativeClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}       		
       	});
	}
	
	/**
	 * The positive button opens HiddenLoveManage with the given JSON as the "loveInfo" string and
	 * hasData set to true.
	 */
	private void showManageDlg(final JSONObject loveInfo) {
        // show dialog in order to let user choose
       	Utils.showAlertDialog(this, this.getResources().getString(R.string.hidden_love_too_much),
       			this.getResources().getString(R.string.hidden_love_too_much_explain),
   				this.getResources().getString(R.string.go_hidden_love_manager),
        		new ImageUtil.DoDialogListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog, int which) {
				Intent info = new Intent(TweetProfileActivity.this, HiddenLoveManage.class);
				info.putExtra("loveInfo", loveInfo.toString());
				info.putExtra("hasData", true);
		        startActivity(info);
			}

			@Override
			public void onNegativeClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}       		
       	});
	}
	
	/**
	 * Must run after mHeaderView is inflated. The ViewStub is inflated here, once, and the action
	 * button is found inside the inflated layout.
	 */
	private HeaderViewHolder createHeaderViewHolder(){
		HeaderViewHolder holder = new HeaderViewHolder();
		holder.imgAvatar 		= (ImageView)mHeaderView.findViewById(R.id.my_avatar);
		holder.txtName			= (TextView)mHeaderView.findViewById(R.id.name);
		holder.txtSignature		= (TextView)mHeaderView.findViewById(R.id.signature);
		holder.txtAge			= (TextView)mHeaderView.findViewById(R.id.age);
		ViewStub stub = (ViewStub)mHeaderView.findViewById(R.id.profile_item);
	    holder.actionButton = (Button) stub.inflate().findViewById(R.id.profile_action_button);		
	    holder.txtWeather		= (TextView)mHeaderView.findViewById(R.id.weather);
	    holder.imgWeatherIcon	= (ImageView)mHeaderView.findViewById(R.id.weather_icon);
	    holder.txtWeatherTemperature	= (TextView)mHeaderView.findViewById(R.id.weather_temperature);
		return holder;
	}
	
	/**
	 * Only RESULT_OK results are handled. 1000 redraws the avatar, 1001 applies the returned
	 * BindUser, and 1009 applies the returned OapUser.
	 */
	@Override 
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
	    super.onActivityResult(requestCode,resultCode,intent);  
	    if(resultCode == RESULT_OK){
	    	if ( requestCode == 1000){
	    		updateAvatar();
	    	}else if (requestCode == 1001){
	    		BindUser bindser = (BindUser) intent.getSerializableExtra("bindUser");
	    		if(bindser != null){
	    			// BindUser gender is a string, and only "1" counts as male. For example, null
	    			// or "0" gives 0, which updateInfo shows with the girl badge.
	    			boolean isMale = bindser.getGender() == null || !bindser.getGender().equals("1") ? false : true;
					updateInfo(bindser.getSignature(), bindser.getAge(), isMale ? 1:0);
	    		}
	    	}
	    	else if (requestCode == 1009){
				OapUser user = (OapUser) intent.getSerializableExtra("oapUser");
				if (user != null) {
					boolean isMale = user.getGender() == 1 ? true : false;
					// A null signText keeps the current signature, so only the age and gender
					// badge change for another user's profile.
					updateInfo(null, user.getAge(), isMale ? 1:0);
				}	    		
	    	}
	    }
	    
	}
	
	/**
	 * Drop-down menu for another user's page. Its content is built in onCreate, and every click
	 * dismisses it.
	 */
	private class MoreActionPopupWindow extends BetterPopupWindow implements android.view.View.OnClickListener{
		
		public MoreActionPopupWindow(View anchor) {
			super(anchor);
			
		}
		
		@Override
		protected void onCreate() {
			LayoutInflater inflate = (LayoutInflater) anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = inflate.inflate(R.layout.weibo_profile_popup_window_other, null);
			root.findViewById(R.id.back_home).setOnClickListener(this);
			root.findViewById(R.id.at).setOnClickListener(this);
			addToBlacklist = (Button) root.findViewById(R.id.add_to_blacklist);
			// The label comes from mMoreInfo.inblacklist: 0 offers adding, and any other value
			// offers removal.
			if(TweetProfileActivity.this.mMoreInfo.inblacklist == 0){
				addToBlacklist.setText(R.string.add_to_black_list);
			}else{
				addToBlacklist.setText(R.string.move_out_black_list);
			}
			addToBlacklist.setOnClickListener(this);
			this.setContentView(root);
		}
		
		/**
		 * Assigned in onCreate and relabelled by BlackListAsyncTask.
		 */
		Button addToBlacklist;

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.back_home:
				FlurryAgent.onEvent("个人主页回到首页");
				Intent intent = new Intent(TweetProfileActivity.this, MainFrameActivty.class);
				// Opens the main frame with extra "id" 3 and closes this profile.
				intent.putExtra("id", 3);
				TweetProfileActivity.this.startActivity(intent);
				TweetProfileActivity.this.finish();
				break;
			case R.id.add_to_blacklist:
				// A value of 1 starts the removal task; any other value starts the add task.
				if(TweetProfileActivity.this.mMoreInfo.inblacklist == 1){ // 此用户处于黑名单中
					FlurryAgent.onEvent("个人主页添加黑名单");
					new MoreActionTask(MoreActionTask.ACTION_REMOVE_FORM_BLACKLIST).execute(mUid);
				}else{
					FlurryAgent.onEvent("个人主页添加黑名单");
					new MoreActionTask(MoreActionTask.ACTION_ADD_TO_BLACKLIST).execute(mUid);
				}
				break;
				
			case R.id.at:
				FlurryAgent.onEvent("个人主页@");

				Intent intent1 = new Intent(TweetProfileActivity.this, TweetComposeActivity.class);
				// Prefills the compose screen with "@name " so the user types right after the
				// mention.
				intent1.putExtra("content", "@" + TweetProfileActivity.this.mUser.getName() + " ");
				TweetProfileActivity.this.startActivity(intent1);
				break;
			default:
				break;
			}
			this.dismiss();
		}
		
		/**
		 * Calls addToBlackList for the profile uid. On a true result it swaps the label and flips
		 * inblacklist between 0 and 1.
		 */
		private class BlackListAsyncTask extends AsyncTask<Void, Void, Boolean>{

			@Override
			protected Boolean doInBackground(Void... params) {
				NdWeiboManager manager = NdWeiboManager.getInstance(TweetProfileActivity.this);
				return manager.addToBlackList(TweetProfileActivity.this.mUid, 0L);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					if(TweetProfileActivity.this.mMoreInfo.inblacklist == 0){
						addToBlacklist.setText(R.string.move_out_black_list);
						TweetProfileActivity.this.mMoreInfo.inblacklist = 1;
					}else{
						addToBlacklist.setText(R.string.add_to_black_list);
						TweetProfileActivity.this.mMoreInfo.inblacklist = 0;
					}
				}
				super.onPostExecute(result);
			}
			
		}
	}
	
	/**
	 * onPreExecute decides what a click on the action button does. cancel(true) there means
	 * doInBackground and onPostExecute never run for that click.
	 */
	private class ActionTask extends AsyncTask<Void, Void, Object>{
		
		/**
		 * Text for the failure toast. The server's message replaces any default text when the
		 * exception carries one.
		 */
		private StringBuilder errorMsg = new StringBuilder();
		/**
		 * Stays 0 unless a sign-in exception carries an error code; onPostExecute compares it with
		 * 169.
		 */
		private int code = 0; 
		@Override
		protected void onPreExecute() {
				// current operator is : sign
				if(TweetProfileActivity.this.mWhose == MINE && TweetProfileActivity.this.mMoreInfo.issign == 1){
					// The owner has already signed today, so the click opens the flower manager
					// with request code 1003.
					startActivityForResult(new Intent(TweetProfileActivity.this,SendFlowerManagerActivity.class),1003);
					cancel(true);
			
					// current operator is : sendflower 
				}else if(TweetProfileActivity.this.mWhose == OTHER && mMoreInfo.issend == 1){
					if(mOapUser.getGender() == 1)
						Toast.makeText(TweetProfileActivity.this, R.string.come_tomorrow, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(TweetProfileActivity.this, R.string.come_tomorrow_send_flower, Toast.LENGTH_SHORT).show();
					cancel(true);
				}else{
					// The click listener is removed while the call runs so repeat taps can't send
					// a second request. onPostExecute puts it back.
					mHeaderViewHolder.actionButton.setOnClickListener(null);
				}
				super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
				NdWeiboManager weiboManager = NdWeiboManager.getInstance(TweetProfileActivity.this);
				// The owner's path returns sign()'s object, or null when it throws. The visitor's
				// path returns sendFlower's int count, which stays 0 on an exception.
				if( TweetProfileActivity.this.mWhose == MINE){
					Object result = null;
					try {
						result =  weiboManager.sign();
					} catch (WeiBoException e) {
						if(e.getErrorMsg() != null){
							errorMsg.delete(0, errorMsg.length());
							errorMsg.append(e.getErrorMsg().getResult());
							code = e.getErrorMsg().getCode();
						}
					}
					return result;
				}else{
					int ret = 0;
					errorMsg.append(getString(R.string.sendflower_error));
					try {
						ret = weiboManager.sendFlower(mUid, 1);
					} catch (WeiBoException e) {
						if(e.getErrorMsg() != null){
							errorMsg.delete(0, errorMsg.length());
							errorMsg.append(e.getErrorMsg().getResult());
						}
					}
					return ret;
				}
		}
		
		@Override
		protected void onPostExecute(Object result) {
				// A non-null result is a SignResultInfo. The page then counts as signed, shows the
				// flower count and toasts the coins added. A null result toasts errorMsg.
				if(TweetProfileActivity.this.mWhose == MINE){
					if(result != null){
						mMoreInfo.issign = 1;
						SignResultInfo info = (SignResultInfo)result;
						//sign successfully, show the flower
						if(mOapUser.getGender() == 1 ){
							mHeaderViewHolder.actionButton.setBackgroundResource(R.drawable.send_beer_press);
						}else{
							mHeaderViewHolder.actionButton.setBackgroundResource(R.drawable.send_flower_press);
						}
							mHeaderViewHolder.actionButton.setText(mMoreInfo.f_flower_count+"");
							mHeaderViewHolder.actionButton.setTextColor(getResources().getColor(R.color.profile_coin_or_flower_text));
							
						//show message, tell user the coin count increased by how much
						ToastUtils.display(TweetProfileActivity.this, String.format(getResources().getString(R.string.sign_success_for_icon), info.getAddcoin()));
					}else {
						ToastUtils.display(TweetProfileActivity.this, errorMsg.toString());
						// Any code other than 169 re-enables the button for another try. With 169
						// the page is marked signed and shows the flower look, as after a
						// successful sign-in.
						if (code != 169) {
							mHeaderViewHolder.actionButton
									.setOnClickListener(TweetProfileActivity.this);
						} else {
							mMoreInfo.issign = 1;
							mHeaderViewHolder.actionButton
									.setBackgroundResource(mOapUser.getGender() == 1 ? R.drawable.send_beer_press : R.drawable.send_flower_press);
							mHeaderViewHolder.actionButton
									.setText(mMoreInfo.f_flower_count + "");
							mHeaderViewHolder.actionButton
									.setTextColor(getResources().getColor(
											R.color.profile_coin_or_flower_text));

						}
					}
				}else if(TweetProfileActivity.this.mWhose == OTHER){
					// A positive count is saved as the new f_flower_count and shown on the button.
					// A count of 0 or less re-enables the button and returns early with the error
					// toast.
					int flowerCount = (Integer)result;
					if(flowerCount > 0){
						mMoreInfo.issend = 1;
						if(mOapUser.getGender() == 1){
							mHeaderViewHolder.actionButton.setBackgroundResource(R.drawable.send_beer_press);
						}else{
							mHeaderViewHolder.actionButton.setBackgroundResource(R.drawable.send_flower_press);
						}
						mHeaderViewHolder.actionButton.setText(flowerCount+"");
						mHeaderViewHolder.actionButton.setTextColor(getResources().getColor(R.color.profile_coin_or_flower_text));
						mMoreInfo.f_flower_count = flowerCount;
						ToastUtils.display(TweetProfileActivity.this, getString(R.string.sendflower_success));
					}else{
						// flower not sent, allow another try
						mHeaderViewHolder.actionButton.setOnClickListener(TweetProfileActivity.this);
						ToastUtils.display(TweetProfileActivity.this, errorMsg.toString());
						return;
					}
				}
				// Re-enables the button for the owner's path and for a successful flower send.
				mHeaderViewHolder.actionButton.setOnClickListener(TweetProfileActivity.this);
		}
	}
	
	/**
	 * Loads the profile in two stages. The cached OapUser is published first so the name, avatar
	 * and badge appear before the slower network calls for mUser and mMoreInfo return.
	 */
	private class GetUserTask extends AsyncTask<Void, OapUser, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			NdWeiboManager manager = NdWeiboManager.getInstance(TweetProfileActivity.this);
			publishProgress(UserCacheManager.getInstance().synGetUser(mUid));
				// These fields are written on the background thread and first read in
				// onPostExecute, after doInBackground has returned.
				mUser = manager.getUser(mUid);
				mMoreInfo = manager.getPersonMoreInfo(mUid);
			return null;
		}

		@Override
		protected void onProgressUpdate(OapUser... values) {
			if(values != null && values.length > 0){
				mOapUser = values[0];
				// The avatar is loaded by the cached user's fid. Only the owner's avatar gets a
				// click listener, which opens ModifyPortraitActivity.
				SimpleHeadImageLoader.display(mHeaderViewHolder.imgAvatar, mOapUser.getFid());
				if(mWhose == MINE){
					mHeaderViewHolder.imgAvatar.setOnClickListener(TweetProfileActivity.this);
				}
				mHeaderViewHolder.txtName.setText(mOapUser.getUserName());
				Log.d(TAG,"gender:"+mOapUser.getGender());
				updateInfo(mOapUser.getSignature(),mOapUser.getAge(),mOapUser.getGender());
				// The profile-info button becomes clickable only once the cached user has arrived.
				findViewById(R.id.go_setting).setOnClickListener(TweetProfileActivity.this);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// If either load returned null, the header buttons and fragment are never built and no
			// timeline is requested. Only the log shows what was missing.
			if(mUser != null && mMoreInfo != null){
				// Uses mUser's Sina uid for both MINE and OTHER. onResume later uses the logged-in
				// Sina uid for MINE when the bind state changes.
				mSinaUid = mUser.getSinaUid();
				initHeaderView();
				Manager manager = Manager.getInstance(TweetProfileActivity.this);
				manager.refreshUserTimeline(mUid, mSinaUid, true, mCallback);
			}else{
				Log.e(TAG, (mUser==null)?"user == null" : "PersonMoreInfo == null");
			}
			
		}
		
	}
	
	
	/**
	 * View references inside the list header, found once in createHeaderViewHolder.
	 */
	private class HeaderViewHolder{
		ImageView imgAvatar;
		TextView txtName;
		TextView txtSignature;
		TextView txtAge;

		TextView txtWeather;
		TextView txtWeatherTemperature;
		ImageView imgWeatherIcon;

		Button actionButton;
	}
	
	/**
	 * Results are routed by business id: the user timeline id carries a refreshed timeline and the
	 * older user timeline id an older page.
	 * Other ids are ignored. Both handlers switch to the UI thread themselves.
	 */
	private class ServerCallback implements NdWeiboListener{
		@Override
		public void onComplete(int BusinessID, Object Content) {
			if(BusinessID == Manager.BUSINESSID_GET_TEETLIST_USER)
				afterGetNewTweetList((TweetList) Content, null);
			else if(BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_USER)
				afterGetMoreTweetList((TweetList)Content, null);
		}

		@Override
		public void onError(int BusinessID, NdWeiboException e) {
			if(BusinessID == Manager.BUSINESSID_GET_TEETLIST_USER)
				afterGetNewTweetList(null, e);
			else if(BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_USER)
				afterGetMoreTweetList(null, e);
			// Every error is logged, including ones for business ids that nothing else handles.
			Log.e(TAG, "BusinessID:"+BusinessID+"| e:"+e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Puts the footer back to spinner and loading text after a no-more-data state. It does not
	 * change the footer's visibility.
	 */
	private void revertFootViewState(){
		mFootView.findViewById(com.nd.android.u.chat.R.id.progressBar_footer).setVisibility(View.VISIBLE);
		((TextView) mFootView.findViewById(com.nd.android.u.chat.R.id.text_footer)).setText(R.string.foot_loading);
	}

	/**
	 * Always ends the pull-to-refresh animation and warns when the network is off. Only a non-null
	 * list with no error replaces the adapter data, updates the label and clears mIsMoreLoading;
	 * an error leaves the old list in place.
	 */
	private void afterGetNewTweetList(final TweetList newTweet, final NdWeiboException error) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mListView.onRefreshComplete();
				if(!IMSUtils.JudgeNetWorkStatus()){
					Toast.makeText(TweetProfileActivity.this, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
				}
				if(error == null && newTweet != null ){
					revertFootViewState();
					mAdapter.setData(newTweet);
					mAdapter.notifyDataSetChanged();
					
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
		                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
		                    | DateUtils.FORMAT_ABBREV_ALL);
					mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
					mIsMoreLoading = false;
				}
			}
		});
	}
	
	/**
	 * Clears mIsMoreLoading first. If a refresh started after this request, the page is dropped: a
	 * pull during an older-page load sets REFRESH, and the late page is then ignored.
	 */
	private void afterGetMoreTweetList(final TweetList newTweet, final NdWeiboException error){
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				mIsMoreLoading = false;
				if(mLastAction != LAST_ACTION_REFRESH){
					if(!IMSUtils.JudgeNetWorkStatus()){
						Toast.makeText(TweetProfileActivity.this, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
						mFootView.setVisibility(View.GONE);
					}else if(error == null ){
						if(newTweet != null && newTweet.size() != 0){
							mFootView.setVisibility(View.GONE);
							mAdapter.addTweetList(newTweet);
							mAdapter.notifyDataSetChanged();
						}else{
							// no more data: keep loading blocked and show the hint
							mIsMoreLoading = true;
							mFootView.setVisibility(View.VISIBLE);
							mFootView.findViewById(com.nd.android.u.chat.R.id.progressBar_footer).setVisibility(View.GONE);
							((TextView) mFootView.findViewById(com.nd.android.u.chat.R.id.text_footer)).setText(R.string.foot_no_more_data);
						}
					}else{
						mFootView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the forecast for a fixed city code. A null result leaves the cover and weather views
	 * unchanged.
	 */
	private class GetWeatherTask extends AsyncTask<Void, Void, Weather>{
		@Override
		protected Weather doInBackground(Void... params) {
			return Weather.syncGetWeather(TweetProfileActivity.this, Weather.FUZHOU_CITY_CODE);
		}
		@Override 
		protected void onPostExecute(Weather result) {
			if(result != null){
				mImgCover.setImageResource(result.getCoverResourceId());
				mHeaderViewHolder.txtWeather.setText(result.getForecastWeather());
				mHeaderViewHolder.imgWeatherIcon.setImageResource(result.getWeatherResourceId());
				mHeaderViewHolder.txtWeatherTemperature.setText(result.getForecastTemp());
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Follow, unfollow and blacklist calls for one uid. The first execute argument is that uid.
	 * doInBackground builds the toast text, and onPostExecute updates local state only when the
	 * call returned true.
	 */
	private class MoreActionTask extends AsyncTask<Long, Void, Boolean>{
		
		public static final int ACTION_UNFOLLOW = 0;
		public static final int ACTION_FOLLOW = 1;
		public static final int ACTION_ADD_TO_BLACKLIST = 2;
		public static final int ACTION_REMOVE_FORM_BLACKLIST = 3;
		
		/**
		 * Set only by the follow and unfollow actions, for the friend-group updates in
		 * onPostExecute.
		 */
		private long fid;
		private int type;
		
		private NdWeiboManager manager;
		private Manager mWeiBoManager;
		
		/**
		 * Collects success and error text together. Every action appends to it, and onPostExecute
		 * shows the whole text in one toast.
		 */
		private StringBuilder mErrorMsg;
		public MoreActionTask(int type){
			
			manager = NdWeiboManager.getInstance(TweetProfileActivity.this);
			mWeiBoManager = Manager.getInstance(TweetProfileActivity.this);
			this.type = type;
			mErrorMsg = new StringBuilder();
		}
		
		@Override
		protected Boolean doInBackground(Long... params) {
			boolean result = false;
			if(type == ACTION_UNFOLLOW){
				ArrayList<Long> list = new ArrayList<Long>(1);
				list.add(params[0]);
				
				fid=params[0];
				
				try {

					result = mWeiBoManager.unFollow(list);
					if(result)
						mErrorMsg.append(getString(R.string.unfollow_success));					
					else
						mErrorMsg.append(getString(R.string.unfollow_error));
				} catch (WeiBoException e) {
					if(e.getErrorMsg() != null){
						mErrorMsg.append(e.getErrorMsg().getResult());
					}
					else{						
						mErrorMsg.append(getString(R.string.unfollow_error));
					}
				} 
				// Runs whatever the unfollow returned. friendDel is used when the cached user and
				// the current user have different unit ids. dellFollw is used when they match or
				// either one is unknown. An HttpException is only printed.
				try {
					
					OapUser user = UserCacheManager.getInstance().getUser(params[0] );
					if (user != null && GlobalVariable.getInstance().getCurrentUser() != null) {
						if (user.getUnitid() != GlobalVariable.getInstance().getCurrentUser().getUnitid()) {
							OapComFactory.getInstance().getOapFriendGroupcom().friendDel(params[0]);
      					}
      					else{
      						OapComFactory.getInstance().getOapFriendGroupcom().dellFollw(params[0]);
      					}
      				}
      				else{
      					OapComFactory.getInstance().getOapFriendGroupcom().dellFollw(params[0]);
      				}
				} catch (HttpException e) {
					e.printStackTrace();
				}				
			}else if(type == ACTION_FOLLOW){
				ArrayList<Long> list = new ArrayList<Long>(1);
				list.add(params[0]);
				
				fid=params[0];
				
				
				try {
					result = mWeiBoManager.follow(list,true);
					if(result) {
						mErrorMsg.append(getString(R.string.follow_success));	
					}
					else {
						mErrorMsg.append(getString(R.string.follow_error));
					}
				} catch (WeiBoException e) {
					if(e.getErrorMsg() != null){
						mErrorMsg.append(e.getErrorMsg().getResult());
					}
					else{
						mErrorMsg.append(getString(R.string.follow_error));
					}
				}
				
				// The contact-side follow runs even when the weibo follow failed. Its HTTP status
				// picks the text appended: 403 gives the cannot-follow-self text, 406 the
				// favorite-limit text, and any other status the generic failure. The returned
				// result is not changed.
				try {
					OapComFactory.getInstance().getOapFriendGroupcom().addFollw(params[0], "", -1);					
				} catch (HttpException e) {
					switch(e.getStatusCode()){
						case HttpURLConnection.HTTP_FORBIDDEN:
							mErrorMsg.append(getResources().getString(R.string.canot_follow_self));
							break;
						case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
							mErrorMsg.append(getResources().getString(R.string.favorite_friend_max));
							break;
						default:
							mErrorMsg.append(getResources().getString(R.string.add_friend_fail));
							break;
					}
				} 
			} else if (type == ACTION_ADD_TO_BLACKLIST) {
				// The boolean result of the blacklist call also picks the success or error text.
				result = manager.addToBlackList(params[0], 0L);
				int strId = result ? R.string.add_blacklist_sucess : R.string.add_blacklist_error;				
				mErrorMsg.append(getString(strId));
			} else if(type == ACTION_REMOVE_FORM_BLACKLIST) {
		        result = manager.delFromBlackList(params[0], 0L);
		        int strId = result ? R.string.delete_blacklist_success : R.string.delete_blacklist_error;
		        mErrorMsg.append(getString(strId));
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// The collected text is shown before the result check, so failures and successes both
			// produce a toast.
			ToastUtils.display(TweetProfileActivity.this, mErrorMsg.toString());

			if(result){
				// Unfollow removes the friend from the group list, clears the cached user's note,
				// writes that user back to the database, and resets the follow button label.
				if(type == ACTION_UNFOLLOW){
					GlobalVariable.getInstance().getFriendGroups().deleteFriend(fid);
	                OapUser user = UserCacheManager.getInstance().getUser(fid);
	                if(user != null){
	                    user.setNote("");
	                    DaoFactory.getInstance().getOapUserDao().updateFriend(user);
	                }					
					TweetProfileActivity.this.mUser.setFollowing(false);
					TweetProfileActivity.this.mBtnFollow.setText(getString(R.string.following_ta));
				}else if(type == ACTION_FOLLOW){
					GlobalVariable.getInstance().getFriendGroups().addFriend(0, fid, null);
					TweetProfileActivity.this.mUser.setFollowing(true);
					TweetProfileActivity.this.mBtnFollow.setText(getString(R.string.unfollow));
				}else if(type == ACTION_ADD_TO_BLACKLIST){
					TweetProfileActivity.this.mMoreInfo.inblacklist = 1;// user has been move into the blacklist
					TweetProfileActivity.this.mUser.setFollowing(false);
					TweetProfileActivity.this.mBtnFollow.setText(getString(R.string.following_ta));
				}else if(type == ACTION_REMOVE_FORM_BLACKLIST){
					TweetProfileActivity.this.mMoreInfo.inblacklist = 0;
				}
			}
		}
	}
}
