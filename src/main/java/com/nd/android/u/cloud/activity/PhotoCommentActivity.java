/*
 * Shows one photo with its owner, like and comment counts, and a paged list of its comments, and
 * lets the user post comments with smileys and toggle a like. Comments load five at a time.
 * GetCommentListTask fetches a page into mTempList off the UI thread, and its listener appends
 * that page to mCommentList for the adapter. A short page sets hasAllComment, which stops further
 * loads from the last-item listener. Posting a comment and liking both update the shared mMoreInfo
 * in place. doBack sends mMoreInfo back with the caller's index in a local broadcast.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.PhotoCommentListAdapter;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weibo.ui.SmileyGridViewAdapter;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.Utils;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.util.ArrayList;

public class PhotoCommentActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Number of comments asked for per request. A page shorter than this is treated as the last
	 * one.
	 */
	private static final int PAGE_SIZE = 5;
	private GridView mSmileyGridView;
	private SmileyGridViewAdapter mSmileyGridViewAdapter;
	private EditText mEdtContent;
	/**
	 * Action of the local broadcast sent by doBack, carrying the "index" and "info" extras.
	 */
	public static final String ACTION_MORE_CHANGE="com.nd.android.picmoreinfo.change";
	
	private ArrayList<PicCommentInfo> mCommentList; 
	/**
	 * Holds the page just fetched by the background task; the task listener moves it into
	 * mCommentList on the UI thread.
	 */
	private ArrayList<PicCommentInfo> mTempList;
	/**
	 * Set when fetching a page throws, and reset at the start of each load.
	 */
	private volatile boolean mLoadFailed = false;
	private PhotoCommentListAdapter mAdapter;
	private PullToRefreshListView mCommentListView;
	private GenericTask mGetCommentListTask;
	private GenericTask mSendCommentTask;
	private PicMoreInfo mMoreInfo;
	private Image mImage;
	/**
	 * Photo owner's id, used for the avatar, the name lookup and both like calls.
	 */
	private Long oap_id;
	
	private Button btnLike;
	private Button btnReply;
	private View footView;
	private View rootview;
	/**
	 * Position supplied by the caller, returned unchanged in the doBack broadcast so the caller
	 * knows which item to update.
	 */
	private int index;
	/**
	 * Kept by the global layout listener: true when the root view is more than 100 px shorter than
	 * the window, which is taken as the soft keyboard being open.
	 */
	private boolean isInputShow;
	
	/**
	 * Once true, the last-item listener stops asking for more pages.
	 */
	private boolean hasAllComment = false;
	private View mHeaderView;
	private GenericTask mLikeTask;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the same four keys onCreate reads, so a recreated activity restores from the
		// bundle rather than from the intent.
		super.onSaveInstanceState(outState);
		outState.putSerializable("Image", mImage);
		outState.putSerializable("Info", mMoreInfo);
		outState.putInt("index", index);
		outState.putLong("oap_id", oap_id);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// State is restored before the layout is built, because initHeaderView and the draw
		// helpers read mImage and mMoreInfo.
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			Bundle extras=getIntent().getExtras();
	        mImage=(Image) extras.getSerializable("Image");
	        mMoreInfo=(PicMoreInfo) extras.getSerializable("Info");
	        index=extras.getInt("index");
	        oap_id=extras.getLong("oap_id");
		}
		else
		{
			mImage=(Image) savedInstanceState.getSerializable("Image");
			mMoreInfo=(PicMoreInfo) savedInstanceState.getSerializable("Info");
			index=savedInstanceState.getInt("index");
			oap_id=savedInstanceState.getLong("oap_id");
		}
		setContentView(R.layout.comment_list_view);
		
		// set title
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.pic_comment);
		
		// 设置图片缓存参数
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to
															// 25% of mem class
		
		mCommentListView = (PullToRefreshListView)findViewById(R.id.comment_list);
		//不可下拉刷新
		mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.photo_comment_header, null);
		// The header is added before setAdapter because older ListView versions reject headers
		// added after an adapter is set.
		mCommentListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		mAdapter = new PhotoCommentListAdapter(this);
		mCommentListView.setAdapter(mAdapter);
		initHeaderView(mHeaderView,mImage);
		
		footView = (LinearLayout)inflater.inflate(com.nd.android.u.chat.R.layout.list_view_footer, null);  
		// Footer acts as the loading indicator; it is shown only while a further page loads and
		// hidden when the load ends.
		mCommentListView.getRefreshableView().addFooterView(footView, null, false);
		
		mEdtContent=(EditText) findViewById(R.id.comment_content);
		mEdtContent.setOnClickListener(this);
		findViewById(R.id.at).setVisibility(View.GONE);
		findViewById(R.id.smiley).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(com.nd.android.u.chat.R.id.back).setOnClickListener(this);
		
		mSmileyGridView=(GridView) findViewById(R.id.smiley_grid_view);
		mSmileyGridViewAdapter=new SmileyGridViewAdapter(this);
		mSmileyGridView.setAdapter(mSmileyGridViewAdapter);
		mSmileyGridView.setOnItemClickListener(this);
		
		mCommentListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A non-empty adapter means the first page has arrived, so the last comment's cid
				// exists for the next request.
				if (mAdapter != null && mAdapter.getCount() != 0 && !hasAllComment) {
					footView.setVisibility(View.VISIBLE);
					loadCommentList(false);
				}
			}
		});
		
		rootview = findViewById(R.id.root);
		rootview.getViewTreeObserver()  
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() { 
            	// While the smiley panel is open and the keyboard is not, measuring is skipped so
            	// the flag stays false. Example: window height 1920, root height 1100, difference
            	// 820 > 100, so isInputShow becomes true.
            	if (!isInputShow && mSmileyGridView.getVisibility() == View.VISIBLE) 
            	{//如果表情面板弹出时
            		return;
            	}
            	else
            	{
	                int rootviewHeight = rootview.getRootView().getHeight();//整个界面的高度  
	                int viewHeight = rootview.getHeight();//界面可视部分的高度  
	                int heightDiff = rootviewHeight - viewHeight;  
	                if (heightDiff > 100) {  
	                    isInputShow = true;
	                } else {  
	                    isInputShow = false;  
	                }
            	}
            	
            }  
        });

		// First page uses an empty cursor.
		loadCommentList(true);
	}
	
	//加载评论列表
	private void loadCommentList(boolean isFirst) 
	{
		// Skips if a load is already running, so repeated last-item events don't start parallel
		// requests that would append the same page twice.
		if (mGetCommentListTask == null || mGetCommentListTask.getStatus() != AsyncTask.Status.RUNNING) 
		{
			mGetCommentListTask = new GetCommentListTask();
			mGetCommentListTask.setListener(getCommentListTaskListener );
			TaskParams params = new TaskParams();
			params.put("isFirst", isFirst);
			mGetCommentListTask.execute(params);
		}
	}
	
	/**
	 * Fetches a page off the UI thread; FAILED covers both an exception and a null list.
	 */
	private class GetCommentListTask extends GenericTask 
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) 
		{
			mLoadFailed = false;
			getCommentList(params[0]);
			// getPhotoComment returns null when the request fails.
			return mLoadFailed || mTempList == null ? TaskResult.FAILED : TaskResult.OK;
		}
	}
			
	private TaskListener getCommentListTaskListener = new TaskAdapter() 
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) 
		{
			// On failure only the footer is hidden; hasAllComment stays false, so reaching the end
			// again retries the load.
			if (result != TaskResult.OK) 
			{
				footView.setVisibility(View.GONE);
				return;
			}
			// A short page marks the end, e.g. 3 results with PAGE_SIZE 5.
			if (mTempList == null || mTempList.size()<PAGE_SIZE) 
			{
				hasAllComment = true;
			}
			if (mTempList != null) 
			{
				if (mCommentList == null) 
				{
					mCommentList = new ArrayList<PicCommentInfo>();
				}
				mCommentList.addAll(mTempList);
				// Emptied so the next listener run can't append this page a second time.
				mTempList.clear();
			}
			mAdapter.setCommentList(mCommentList);
			mAdapter.notifyDataSetChanged();
			footView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * First loads send an empty cursor; later loads send the cid of the last loaded comment so the
	 * next page follows it, with the page number staying 1. Any exception is caught and recorded
	 * in mLoadFailed.
	 */
	private void getCommentList(TaskParams paras) 
	{
		try 
		{
			boolean isFirst = paras.getBoolean("isFirst");
			if (isFirst) 
			{
				mTempList = NdWeiboManager.getInstance(this).getPhotoComment(mImage.getImageId()+"", PAGE_SIZE, 1, "", "");
			}
			else
			{
				mTempList = NdWeiboManager.getInstance(this).getPhotoComment(mImage.getImageId()+"", PAGE_SIZE, 1, "", mCommentList.get(mCommentList.size()-1).cid);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			mLoadFailed = true;
		} 
	}
	
	/**
	 * Fills the header from the mImage field, not the image argument. The name is the cached
	 * user's getComment value, or the raw owner id if the user is not cached.
	 */
	private void initHeaderView(View view,Image image) 
	{
		ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar);
		TextView txtName = (TextView) view.findViewById(R.id.name);
		AsyncImageView imgContent = (AsyncImageView) view.findViewById(R.id.content);
		
		if (mImage != null) 
		{
			SimpleHeadImageLoader.display(imgAvatar, oap_id );
			
			OapUser user = UserCacheManager.getInstance().getUser(oap_id);
			if (user != null) 
			{
				txtName.setText(user.getComment());
			}
			else
			{
				txtName.setText(oap_id + "");
			}

			imgContent.setDefaultImageResource(R.drawable.card_album_default);
			imgContent.setUrl(mImage.getUrl_480());
		}
		
		btnLike = (Button) 	view.findViewById(R.id.like_count);
		updateLikeDrawable();
		btnLike.setOnClickListener(this);
		btnReply = (Button)view.findViewById(R.id.reply_count);
		updateReplyDrawable();
	}

	private void updateReplyDrawable() 
	{
		// A zero count shows empty text instead of "0".
		if (mMoreInfo.getCommentCount()!=0) 
		{
			btnReply.setText(String.valueOf(mMoreInfo.getCommentCount()));
		}
		else
		{
			btnReply.setText("");
		}
	}
	
	private void updateLikeDrawable() 
	{
		// ispraise 1 means the current user already liked the photo, so the pressed icon is shown.
		if (mMoreInfo.getIspraise()==1) 
		{
			btnLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like_press), null, null, null);
		}
		else
		{
			btnLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
		}
		if (mMoreInfo.getPraiseCount() != 0) {
			btnLike.setText(String.valueOf(mMoreInfo.getPraiseCount()));
		} else {
			btnLike.setText("");
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case com.nd.android.u.chat.R.id.back:
			doBack();
			break;
		case R.id.comment_content:
			mSmileyGridView.setVisibility(View.GONE);
			break;
		case R.id.smiley:
			// The smiley button swaps between the panel and the keyboard so only one of them is on
			// screen.
			if (mSmileyGridView.getVisibility() == View.VISIBLE) 
			{
				Utils.showSoftInputMethod(this, mEdtContent);
				mSmileyGridView.setVisibility(View.GONE);
			}
			else
			{
				Utils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
				mSmileyGridView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send:
			// Text that is only spaces trims to length 0 and gets the prompt toast instead of a
			// request.
			if(mEdtContent.getText().toString().trim().length()!=0)
			{
				// A tap while a send is running is ignored, so one comment isn't posted twice.
				if (mSendCommentTask != null && AsyncTask.Status.RUNNING == mSendCommentTask.getStatus()) 
				{
					return;
				}
				mSendCommentTask = new SendCommentTask();
				mSendCommentTask.setListener(SendCommentTaskListener);
				TaskParams params = new TaskParams();
				mSendCommentTask.execute(params);
			}
			else
			{
				ToastUtils.display(this,R.string.please_enter_comment);
			}
			break;
		case R.id.like_count:
			if (mMoreInfo != null && (mLikeTask == null || AsyncTask.Status.RUNNING != mLikeTask.getStatus())) 
			{
				mLikeTask = new LikeTask();
				mLikeTask.setListener(likeTaskListener);
				TaskParams params = new TaskParams();
				mLikeTask.execute(params);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Broadcasts the current mMoreInfo before finishing so the caller can show the updated like
	 * and comment counts.
	 */
	private void doBack() {
		Intent intent=new Intent(ACTION_MORE_CHANGE);
		intent.putExtra("index", index);
		intent.putExtra("info", mMoreInfo);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
	
	private class SendCommentTask extends GenericTask 
	{
		public PicCommentInfo info;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) 
		{
			// The text is read when the task runs and sent untrimmed; a null reply means failure.
			info = NdWeiboManager.getInstance(PhotoCommentActivity.this).addPhotoComment(mImage.getImageId()+"", mEdtContent.getEditableText().toString());
			return info!=null?TaskResult.OK:TaskResult.FAILED;
		}
	}
	
	private TaskListener SendCommentTaskListener = new TaskAdapter() 
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) 
		{
			if (result == TaskResult.OK) 
			{
				PicCommentInfo info = ((SendCommentTask) task).info;
				ArrayList<PicCommentInfo> tempList = new ArrayList<PicCommentInfo>();
				tempList.add(info);
				if (mCommentList == null) 
				{
					mCommentList = new ArrayList<PicCommentInfo>();
				}
				else
				{
					tempList.addAll(mCommentList);
					mCommentList.clear();
				}
				mCommentList.addAll(tempList);
				mAdapter.setCommentList(mCommentList);
				mAdapter.notifyDataSetChanged();
				mEdtContent.setText("");
				// The count is raised locally rather than fetched again, and is carried back to
				// the caller by doBack.
				mMoreInfo.setCommentCount(mMoreInfo.getCommentCount()+1);
				updateReplyDrawable();
				
				ToastUtils.display(PhotoCommentActivity.this, R.string.send_comment_success);
				mSmileyGridView.setVisibility(View.GONE);
			}
			else
			{
				ToastUtils.display(PhotoCommentActivity.this, R.string.send_comment_fail);
			}
			
		}
	};
	
	/**
	 * Adds a like when ispraise is 0 and removes it otherwise. An HttpException leaves bRet false,
	 * giving FAILED.
	 */
	private class LikeTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			boolean bRet = false;
			if (mMoreInfo.getIspraise()==0) {
				try {
					bRet = new PraiseCom().facepraiseadd(oap_id,
							GlobalVariable.getInstance().getUid(), mImage.getImageId());
				} catch (HttpException e) {
					e.printStackTrace();
				}
			} else {
				try {
					bRet = new PraiseCom().facepraisedel(oap_id,
							GlobalVariable.getInstance().getUid(), mImage.getImageId());
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
			return bRet ? TaskResult.OK : TaskResult.FAILED;
		}
	}

	private TaskListener likeTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// State is read before toggling so the toast and count follow the action taken.
			// Example: isPraise 0, count 4, OK gives ispraise 1 and count 5.
			int isPraise=mMoreInfo.getIspraise();
			int count=mMoreInfo.getPraiseCount();
			String content = "";
			if (result == TaskResult.OK) 
			{
				// 1 - isPraise flips 0 to 1 and 1 to 0.
				mMoreInfo.setIspraise(1-isPraise);
				if (isPraise==0) 
				{
					content = getResources().getString(R.string.zan_success);
					mMoreInfo.setPraiseCount(count+1);
				}
				else
				{
					content = getResources().getString(R.string.cancel_zan_success);
					mMoreInfo.setPraiseCount(count-1);
				}
				updateLikeDrawable();
				
			} else if (result == TaskResult.FAILED) {
				if (isPraise == 0) {
					content = getResources().getString(R.string.zan_fail);
				}
				else
				{
					content = getResources().getString(R.string.cancel_zan_fail);
				}
			}
			// content stays empty when the result is neither OK nor FAILED.
			ToastUtils.display(PhotoCommentActivity.this, content);
		}
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			if (mSmileyGridView.getVisibility() == View.VISIBLE) 
			{
				mSmileyGridView.setVisibility(View.GONE);
			}
			else if (!isInputShow) 
			{
				doBack();
			}
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode,event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The adapter item at a grid position is the smiley's drawable resource id.
		int  resId =  mSmileyGridViewAdapter.getItem(position);
		addSmileyRes(resId);
	}

	private void addSmileyRes(int resId) 
	{
		String strSmiley = SmileyMap.SMILEY_MAP.get(resId);
		int curPoint = mEdtContent.getSelectionStart();
		String strBegin = mEdtContent.getEditableText().toString();
		String strBeginSub = strBegin.substring(0, curPoint);
		String strEnd = strBegin.substring(curPoint);
		strEnd = strSmiley+strEnd;
		SpannableString ss = Utils.resolveSmiley(this, strBeginSub+strEnd);
		mEdtContent.setText(ss);
		mEdtContent.setSelection(ss.length());
	}
}
