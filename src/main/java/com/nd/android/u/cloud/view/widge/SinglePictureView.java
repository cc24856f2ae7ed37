/*
 * A full-screen page for one photo in a multi-photo browser: it inflates the layout, shows a
 * cached 160-size thumbnail as a placeholder while the 480-size image loads, and wires the
 * title-bar, like and comment controls. Clicks go through onClick to share, save to the gallery,
 * like or unlike, open comments, or, for the user's own photos, a popup menu offering save, set as
 * avatar, set as show picture and delete. Each network action runs as a GenericTask kept in a
 * field and is started only when the previous task of that kind is not running. The task's
 * listener then updates the progress dialog, toasts, the local database and the shared mInfo.
 * imgPath (set by loadPic), the soft-cached bitmap and the shared mImageList/mNum pair are the
 * state that the share, save, upload and delete paths rely on.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.AlbumBrowserActivity;
import com.nd.android.u.cloud.activity.GroupAlbumActivity;
import com.nd.android.u.cloud.activity.PhotoCommentActivity;
import com.nd.android.u.cloud.activity.PictureFragmentActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.com.PraiseCom;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.Base64Encoder;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.image.asyncimage.MaskLargeImageProcessor;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.type.PicMoreInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class SinglePictureView extends BaseSingleView implements View.OnClickListener{
	
	/**
	 * Upper bound on how many times the upload tasks poll validateUpdateTime after sending a new
	 * picture; at 1000 ms per wait that is about 5 seconds.
	 */
	public static final int COUNT = 5; //上传后校验更新的最大次数
	public static final String TAG = "SinglePictureView";
	private PopupWindow mPopWindow;
	private ImageView tvMore, tvShare;
	private TextView edit;
	private TextView  tvPriase, browsenum;
	private TextView tvReply;
	private View layoutComment;
	private Image mPhoto;
	private GenericTask delPhotoTask;
	private GenericTask delGPhotoTask;
	/**
	 * Held softly so the decoded full image can be reclaimed under memory pressure; getBitmap
	 * decodes it again from imgPath when the referent is gone.
	 */
	private SoftReference<Bitmap> mBitmap;
	private AsyncImageView.ImageProcessor mImageProcessor = new MaskLargeImageProcessor();
	private LayoutInflater mInflater;
	protected ProgressDialog m_dialog;
	private GenericTask updateAvatarTask;
	private GenericTask updateShowTask;
	/**
	 * The next four fields are written by the upload tasks on their background thread and read by
	 * their listeners in onPostExecute after the task finishes.
	 */
	private Bitmap mMyAvatar = null;
	private Bitmap mMyAvatarSmall = null;
	private Bitmap mMyShowAvatar = null;
	private Bitmap mMyShowAvatarBig = null;
	/**
	 * Initialised to true and not reassigned in this file, so the upload listeners always dismiss
	 * their progress dialog.
	 */
	private boolean m_bToast = true;
	private TextView  ivTitleName;
	private ImageView  ivTitleBtnLeft;
	private boolean isnewInstance;
	private GenericTask mShareTask;
	/**
	 * Local cache path of the 480-size image, filled by loadPic; share, save and getBitmap all
	 * test whether this file exists.
	 */
	private String imgPath="";
	/**
	 * Vertical offset in pixels for the more-menu popup, derived from 73 dp in initView.
	 */
	private int height=0;
	private GenericTask mLikeTask;
	private ArrayList<Image> mImageList;
	/**
	 * Passed to the comment screen and to both praise calls as their first argument.
	 */
	public Long oap_id;
	/**
	 * Like and comment state for this photo; when null, initView disables the like and comment
	 * controls because the like task and its listener read it directly.
	 */
	public PicMoreInfo mInfo;
	private boolean isMy;
	private int mItemIndex;
	
	
	/**
	 * Fields are assigned before initView because that method reads mInfo, isMy, mNum and
	 * mImageList while building the page.
	 */
	public SinglePictureView(Activity context, Image photo, int num, int itemIndex,
			boolean isnewInstance, ArrayList<Image> mImageList, boolean isMy, Long oap_id, PicMoreInfo info) {
		super(context);
		Log.v(TAG, "SinglePictureView");

		this.mActivity = context;
		this.mPhoto = photo;
		this.mNum = num;
		this.isnewInstance = isnewInstance;
		this.mImageList = mImageList;
		this.isMy = isMy;
		this.oap_id = oap_id;
		this.mInfo = info;
		mItemIndex = itemIndex;
		initView();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initView(){
		mInflater = (LayoutInflater) mActivity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mInflater.inflate(R.layout.image_switcher, this);
		mImageView = (AsyncImageView) findViewById(com.nd.weibo.R.id.image);
		layoutTop = (RelativeLayout) findViewById(R.id.layoutTop);
		browsenum = (TextView) findViewById(R.id.browse_num);
		tvPriase = (TextView) findViewById(R.id.tvPraise);
		tvReply = (TextView) findViewById(R.id.tvReply);
		edit = (TextView) findViewById(R.id.edit);
		layoutComment = findViewById(R.id.layoutComment);
		// With no info, the praise and reply controls are disabled rather than left showing stale
		// counts.
		if(mInfo != null){
			updateLikeDrawable();
			updateReplyDrawable();
		}else{
			setButtonEnable(false);
		}
		
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivBack);
        tvShare = (ImageView) findViewById(R.id.ivShare);
        tvMore = (ImageView) findViewById(R.id.ivMore);
        
        // The same button acts as a menu for the user's own photos and as a direct download
        // otherwise; onClick branches on isMy the same way.
        if(isMy){
            tvMore.setImageResource(R.drawable.bt_more);
        }else{
            tvMore.setImageResource(R.drawable.bt_download);
        }
        
        TextView text = (TextView) findViewById(R.id.pic_index);
        // The index is zero-based, so mNum 0 in a list of 12 images shows "1 / 12".
        text.setText(String.format("%d / %d", mNum + 1, mImageList.size()));
        
        ivTitleName.setText(mActivity.getString(R.string.browse_photo));
        
        // The menu starts visible only on the page that matches the globally stored current index
        // and only for a newly created instance; every other page starts with it hidden.
        if(( GlobalVariable.getInstance().getmIndex() == mNum )&&(isnewInstance))
        	showMenu();
        else
        	hideMenu();
        
        if (mPhoto != null){
        	browsenum.setText(String.valueOf(mPhoto.getNav_cnt()));
        }
        
       	DisplayMetrics dm = new DisplayMetrics();
       	dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
       	mScreenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
   		mScreenHeight = dm.heightPixels;
		// Converts 73 dp to pixels; for example, a density of 2.0 gives 146 px.
		height = (int)(73 * dm.density); //弹出菜单的纵向偏移
		
		// setEventListeners also calls loadPic, so the image load starts only after every view
		// lookup above has run.
		setEventListeners();
	}
	
	/**
	 * An ispraise value of 1 shows the filled praise icon and any other value shows the normal
	 * icon; a zero count leaves the text empty instead of showing "0".
	 */
	private void updateLikeDrawable() {
		if (mInfo == null) {
			tvPriase.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.like), null, null, null);
		} else {
			if (mInfo.getIspraise() == 1) { // 点赞
				tvPriase.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.praise_over), null, null, null);
			} else {
				tvPriase.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.praise_normal), null, null,
						null);
			}

			if (mInfo.getPraiseCount() != 0) {
				tvPriase.setText(String.valueOf(mInfo.getPraiseCount()));
			} else {
				tvPriase.setText("");
			}
		}
	}

	/**
	 * Shows the comment count only when info exists and the count is non-zero, and otherwise
	 * clears the text.
	 */
	private void updateReplyDrawable() {
		if (mInfo != null && mInfo.getCommentCount() != 0) {
			tvReply.setText(String.valueOf(mInfo.getCommentCount()));
		} else {
			tvReply.setText("");
		}
	}
	
   /**
    * Touches on the image go to the base view's touch handling, while all other controls route to
    * onClick; edit is not registered here.
    */
   public void setEventListeners() {
	    mImageView.setOnTouchListener(this);
    	ivTitleBtnLeft.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        layoutTop.setOnClickListener(this);
        tvPriase.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        
        loadPic();
    }

   /**
    * The session id and image processor are set before setUrl so that they apply to the load that
    * setUrl starts.
    */
   private void loadPic(){
	   mImageView.setOutHandler(mHandler);
	   mImageView.setImageProcessor(mImageProcessor);
	   if(GlobalVariable.getInstance().getSysconfiguration() != null)
	   {
		   mImageView.setSid(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
       }
	   // The path is derived from the 480 URL so that later checks can tell whether the full image
	   // has already been downloaded.
	   imgPath = DownUtils.getImagePathByURL(mPhoto.getUrl_480(),false);
	   // 判断图片是否缓存
	   getBitmap(); // 触发图片加载
	   
	   // The placeholder comes from the 160-size portrait cache and is set before the URL so it
	   // shows while the larger image downloads.
	   mImageView.setDefaultImageBitmap(getDefaultImage(mPhoto.getUrl_160()));
	   mImageView.setUrl(mPhoto.getUrl_480());
   }
   
	/**
	 * Looks for the thumbnail under the external storage root plus Configuration.PATH plus
	 * "/portrait/160/" and the file name derived from the URL. It falls back to the
	 * card_album_default resource when the file is missing, fails to decode, or throws.
	 */
	public Bitmap getDefaultImage(String mUrl) {
		String imagePath = null;
		String rootUrl = Environment.getExternalStorageDirectory() + "/"
				+ Configuration.PATH + "/portrait/160/";
		String  mFileName = DownUtils.getImageNameByURL(mUrl, false);
		imagePath = rootUrl + mFileName;
		Bitmap bitmap = null;
		if (imagePath == null || imagePath.equals("")) {
			Log.e("getImagePathByURL", "getImagePathByURL = NULL");
			bitmap = drawableToBitmap(R.drawable.card_album_default);
		} else {
			File file = new File(imagePath.toString());
			if (file.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(imagePath);
					if (bitmap != null) {
						return bitmap;
					} else {
						bitmap = drawableToBitmap(R.drawable.card_album_default);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.gc();
					bitmap = drawableToBitmap(R.drawable.card_album_default);
				}
			} else {
				bitmap = drawableToBitmap(R.drawable.card_album_default);
			}
		}
		return bitmap;
	}
    
	/**
	 * Decodes a drawable resource, and returns null after requesting a garbage collection if
	 * decoding throws a RuntimeException.
	 */
	public Bitmap drawableToBitmap(int id) {

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(mActivity.getResources(),
					id);
		} catch (RuntimeException e) {
			System.gc();
			bitmap = null;
		}
		return bitmap;
	}
   
    /**
     * Each comment-related id opens PhotoCommentActivity with the image, oap_id, info and page
     * index. Share works only once the full image is cached, and any other registered view (the
     * image area or top bar) toggles the menu.
     */
    @Override
    public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.ivBack:
			mActivity.finish();

			break;
		case R.id.edit:
		case R.id.tvReply:
		case R.id.layoutComment:
			Intent intent = new Intent(mActivity, PhotoCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Image", mPhoto);
			bundle.putLong("oap_id", oap_id);
			bundle.putSerializable("Info", mInfo);
			bundle.putInt("index", mNum);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			break;
		case R.id.ivShare:
			File file = new File(imgPath);
			if (file.exists() == true) {
				doShare();
			} else
				ToastUtils.display(mActivity, R.string.try_again_after_pic_download);
			break;
		case R.id.ivMore:
			if(isMy){
				// Own photos get the popup menu, whose first entry also saves; other photos are
				// saved directly.
				cancelHandHideMenu();
				showMorePopupWindow();
			}else{
				doSave();
			}
			
			break;
		case R.id.tvPraise:
			doLike();
			break;
		default:
			this.switchMenu();
			break;
		}
	  
	}

	/**
	 * Returns the cached bitmap while the soft reference still holds it. Otherwise it decodes
	 * imgPath if that file exists, and it returns null when the file is absent and nothing was
	 * cached before, or when decoding yields null.
	 */
	private Bitmap getBitmap() {
		if (mBitmap == null || mBitmap.get() == null) {
			File f = new File(imgPath);
			if (f.exists() == true) {
				Bitmap temp = BitmapFactory.decodeFile(imgPath);
				mBitmap = new SoftReference<Bitmap>(temp);
			}
		}

		return mBitmap == null ? null : mBitmap.get();
	}
	
	private void setPraiseEnable(boolean enable) {
		tvPriase.setEnabled(enable);
	}

    /**
     * A new share task starts only when none is running, so repeated taps while posting are
     * ignored; the toast is shown before the task starts.
     */
    @SuppressWarnings("static-access")
	private void doShare(){				/** 分享照片 */
    	if(mShareTask == null || AsyncTask.Status.RUNNING != mShareTask.getStatus()){
    		ToastUtils.display(mActivity, R.string.wait_for_share_pic);
    		mShareTask = new ShareTask();
            mShareTask.setListener(null);
            TaskParams params = new TaskParams();
            mShareTask.execute(params);
    	}
	}
    
    /**
     * Same guard as sharing; the listener disables the praise button for the duration, which also
     * blocks repeat taps.
     */
    @SuppressWarnings("static-access")
	private void doLike(){				/** 赞 */
    	if(mLikeTask == null || AsyncTask.Status.RUNNING != mLikeTask.getStatus()){
    		mLikeTask = new LikeTask();
            mLikeTask.setListener(likeTaskListener);
            TaskParams params = new TaskParams();
            mLikeTask.execute(params); 
    	}
	}

	/** 回收图片资源 */
    @Override
    public void releaseBitmap(){
    	// Clears the photo reference and the image drawable, then cancels the running delete and
    	// upload tasks through stopTask.
    	mPhoto = null;
    	mImageView.stopLoading();
    	mImageView.setImageDrawable(null);
    	
    	stopTask();
    }
    
    protected void begin(String title, String info) {
		m_dialog = ProgressDialog.show(mActivity, title, info, true);
	}
    
	/**
	 * Reads ispraise at completion and flips it with 1 minus the old value, adjusting the count by
	 * one. For example, ispraise 0 with count 4 becomes 1 with count 5, and ispraise 1 with count
	 * 5 becomes 0 with count 4.
	 */
	private TaskListener likeTaskListener = new TaskAdapter() {

		public void onPreExecute(GenericTask task) {
			setPraiseEnable(false);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			setPraiseEnable(true);
			int isPraise = mInfo.getIspraise();
			int count = mInfo.getPraiseCount();
			String content = "";
			if (result == TaskResult.OK) {
				mInfo.setIspraise(1 - isPraise);
				if (isPraise == 0) { // 空白点赞
					content = SinglePictureView.this.getResources().getString(
							R.string.zan_success);
					mInfo.setPraiseCount(count + 1);
				} else {
					content = SinglePictureView.this.getResources().getString(
							R.string.cancel_zan_success);
					mInfo.setPraiseCount(count - 1);
				}
				updateLikeDrawable();
			} else if (result == TaskResult.FAILED) {
				// On failure the local state is left unchanged and only the toast reflects which
				// action failed.
				if (isPraise == 0) {
					content = SinglePictureView.this.getResources().getString(
							R.string.zan_fail);
				} else {
					content = SinglePictureView.this.getResources().getString(
							R.string.cancel_zan_fail);
				}
			}
			ToastUtils.display(SinglePictureView.this.mActivity, content);
		}

	};
	
	/**
	 * On success, removes the local album record for the current user and this file, then removes
	 * entry mNum from the shared image list. If the list becomes empty it opens the album browser
	 * and finishes this activity; otherwise it sends message 1 to PictureFragmentActivity's
	 * handler.
	 */
	private TaskListener mDelPhotoTaskListener = new TaskAdapter() {
	      @Override
	      public void onPreExecute(GenericTask task) {
	    	  begin(getResources().getString(R.string.delete_this_pic), getResources().getString(R.string.waiting_for_delete));
	      }

	      @Override
	      public void onPostExecute(GenericTask task, TaskResult result) {
	    	  if( null != m_dialog)
        		  m_dialog.dismiss();
	    	  
	          if (result == TaskResult.OK) {
	        	  if(GlobalVariable.getInstance().getSysconfiguration() != null){
	        		  DaoFactory.getInstance().getAlbumDao().deleteAlbum(GlobalVariable.getInstance().getSysconfiguration().getUapUid(), mPhoto.getFile_dna());
				  }
	        	  mImageList.remove(mNum);
	        	  if(mImageList.size() == 0){
	        		  Intent intent = new Intent();
	        		  intent.setClass(mActivity, AlbumBrowserActivity.class);
	        		  intent.putExtra("albumlist", mImageList);
	        		  mActivity.startActivity(intent);
	        		  mActivity.finish();
	        	  } else {
	        		  PictureFragmentActivity.mHandler.sendEmptyMessage(1);
	        	  }
	          } else {
	        	  ToastUtils.display(mActivity, com.nd.android.u.chat.R.string.delete_fail);
	          }
				if (delPhotoTask != null
						&& delPhotoTask.getStatus() == GenericTask.Status.RUNNING) {
					delPhotoTask.cancel(true);
				}
	      }
	    };
	    
	 /**
	  * Group-album version of the delete listener: it removes the image from the group album
	  * table. When the list becomes empty it opens GroupAlbumActivity for the photo's gid.
	  */
	 private TaskListener mDelGPhotoTaskListener = new TaskAdapter() {
		      @Override
		      public void onPreExecute(GenericTask task) {
		    	  begin(getResources().getString(R.string.delete_this_pic), getResources().getString(R.string.waiting_for_delete));
		      }
	
		      @Override
		      public void onPostExecute(GenericTask task, TaskResult result) {
		    	  if( null != m_dialog)
	        		  m_dialog.dismiss();
		    	  
		          if (result == TaskResult.OK) {
		        	  // mPhoto is nulled by releaseBitmap, so the page may have been released
		        	  // before the delete finished.
		        	  if(mPhoto == null || mImageList == null){
		        		  ToastUtils.display(mActivity, R.string.try_again_after_pic_download);
		        		  return;
		        	  }
		        	  if(GlobalVariable.getInstance().getSysconfiguration() != null){
		        		  DaoFactory.getInstance().getGroupAlbumDao().deleteImage(mPhoto.getImageId(), mPhoto.getGid());
		        	  }
		        	  
		        	  mImageList.remove(mNum);
		        	  if(mImageList.size() == 0){
		        		  Intent intent = new Intent();
		        		  intent.putExtra("gid", mPhoto.getGid());
		        		  intent.setClass(mActivity, GroupAlbumActivity.class);
		        		  mActivity.startActivity(intent);
		        		  mActivity.finish();
		        	  } else {
		        		  PictureFragmentActivity.mHandler.sendEmptyMessage(1);
		        	  }
		          } else {
		        	  ToastUtils.display(mActivity, com.nd.android.u.chat.R.string.delete_fail);
		          }
					if (delGPhotoTask != null
							&& delGPhotoTask.getStatus() == GenericTask.Status.RUNNING) {
						delGPhotoTask.cancel(true);
					}
		      }
		   };
	
	/**
	 * Sets both enabled and clickable on each of the four views, so disabled views neither react
	 * nor consume clicks.
	 */
	@Override
	public void setButtonEnable(boolean isEnable) {
		tvPriase.setEnabled(isEnable);
		tvPriase.setClickable(isEnable);
		tvReply.setEnabled(isEnable);
		tvReply.setClickable(isEnable);
		layoutComment.setEnabled(isEnable);
		layoutComment.setClickable(isEnable);
		edit.setEnabled(isEnable);
		edit.setClickable(isEnable);
	}
    
    //显示更多对话框
    public void showMorePopupWindow() {
 		// The popup is built on first use and reused afterwards. Its list positions 0 to 3 match
 		// the order of the four adapter strings and dispatch to save, set avatar, set show picture
 		// and delete confirmation.
 		if (mPopWindow == null) {
 			ListView lv = new ListView(mActivity);
 			lv.setBackgroundResource(com.nd.weibo.R.color.white);
 			DisplayMetrics displayMetrics = new DisplayMetrics();  
 			mActivity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics ); 
 				
 			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.more_opera, R.id.tvContent, 
 				new String[] { getResources().getString(R.string.save), 
 						getResources().getString(R.string.set_be_header_pic),
 						getResources().getString(R.string.set_be_show_pic), 
 						getResources().getString(R.string.delete_pic)});
 			
 			lv.setAdapter(adapter);
 			
 			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 					switch(position){
 					case 0:
 						doSave();
 						break;
 					case 1:
 						updateAvatar();
 						break;
 					case 2:
 						updateShow();
 						break;
 					case 3:
 						showDialog();
 						break;
 					}
 					mPopWindow.dismiss();
 				}

 			});
 			
 			// Half the screen width minus 10 px, so a 1080 px wide screen gives a 530 px popup;
 			// the background drawable lets outside touches dismiss the focusable window.
 			mPopWindow = new PopupWindow(lv, displayMetrics.widthPixels / 2 - 10, ViewGroup.LayoutParams.WRAP_CONTENT, true);
 			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
 			mPopWindow.setFocusable(true);
 			mPopWindow.setOutsideTouchable(true);
 		}
 			mPopWindow.showAtLocation(mImageView, Gravity.RIGHT|Gravity.TOP, 0, height);
 	}
    
    /**
     * Deletion goes through this confirmation, and only the positive button calls doDelPhoto.
     */
    private void showDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    builder.setTitle(R.string.sure_delete_this_pic);
	    builder.setPositiveButton(com.nd.teamfile.R.string.ok, new android.content.DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which)
	      {
	    	  doDelPhoto();
	    	  dialog.dismiss();
		  }
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.create().show();
    }
    
    /**
     * Starts a personal-album delete for the given id, using the same not-already-running guard as
     * doDelPhoto.
     */
    public void delPhote(long pid){
    	if (delPhotoTask == null || delPhotoTask.getStatus() != GenericTask.Status.RUNNING) {
    		delPhotoTask = new DelPhotoTask();
    		delPhotoTask.setListener(mDelPhotoTaskListener);
			TaskParams params = new TaskParams();
			params.put("pid", pid);
			delPhotoTask.execute(params);
		}
    }
    
    /** 删除图片 */
	protected void doDelPhoto() {
		// A positive gid marks a group-album photo, which needs both image id and gid; any other
		// photo uses the personal delete with the image id alone.
		if (mPhoto != null && mPhoto.getGid() > 0) { //群相册图片
			if (delGPhotoTask == null || delGPhotoTask.getStatus() != GenericTask.Status.RUNNING) {
				delGPhotoTask = new DelGPhotoTask();
				delGPhotoTask.setListener(mDelGPhotoTaskListener);
				TaskParams params = new TaskParams();
				params.put("pid", mPhoto.getImageId());
				params.put("gid", mPhoto.getGid());
				delGPhotoTask.execute(params);
			}
		} else {
			if (delPhotoTask == null || delPhotoTask.getStatus() != GenericTask.Status.RUNNING) {
				delPhotoTask = new DelPhotoTask();
				delPhotoTask.setListener(mDelPhotoTaskListener);
				TaskParams params = new TaskParams();
				params.put("pid", mPhoto.getImageId());
				delPhotoTask.execute(params);
			}
		}
	}

	/**
	 * If reading the parameters throws, the ids stay 0 and a gid of 0 fails the task. An
	 * HttpException fails the task, while a JSONException is only logged and the task still
	 * reports OK.
	 */
	private class DelGPhotoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			long imageid = 0, gid = 0;
			try {
				imageid = param.getLong("pid");
				gid = param.getLong("gid");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				if (gid <= 0) {
					return TaskResult.FAILED;
				}
				AlbumCom.getInstance().delGPhoto(String.valueOf(gid), null,
						String.valueOf(imageid));
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 删除文件
	 */
	private class DelPhotoTask extends GenericTask {

		/**
		 * A missing pid leaves the id at 0, and only an HttpException from the server call turns
		 * the result into FAILED.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];
			long imageid = 0;
			try {
				imageid = param.getLong("pid");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				AlbumCom.getInstance().delPhoto(imageid);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}
	
    /** 保存图片 */
	protected void doSave() {
		// Copies the cached 480 file in 1 KB chunks to DCIM/camera under the name derived from its
		// URL, replacing any file with that name. It then registers the copy with MediaStore so
		// the gallery lists it. The copy runs on the calling thread, and I/O errors are only
		// logged, so the success toast appears only when copying and insertion both complete.
		File file = new File(imgPath);
		if (file.exists() == true && mPhoto != null) {
			ToastUtils.display(mActivity, R.string.start_save_pic);
			String path = Environment.getExternalStorageDirectory()
					+ "/DCIM/camera/";
			  String thumbName = DownUtils.getImageNameByURL(mPhoto.getUrl_480(), false);
			  FileInputStream in = null;
			  FileOutputStream out = null;

			  try {
				  in = new FileInputStream(file);
				  out = new FileOutputStream(path + thumbName);

				  byte[] buffer = new byte[1024];
				  int byteRead;
				  while ((byteRead = in.read(buffer)) != -1) {
					  out.write(buffer, 0, byteRead);
				  }

				//在相册里面增加显示
				File imageFile = new File(path + thumbName);
				ContentValues values = new ContentValues();      
				values.put(MediaStore.Images.Media.DATA, imageFile.toString());
				values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// 添加拍摄时间到MediaStore可以使gallery更新显示的时候进行排序
				values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime()); 
				ContentResolver cr = mActivity.getContentResolver();
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				ToastUtils.display(mActivity, R.string.save_pic_success);
			  } catch (FileNotFoundException fnfe) {
				  fnfe.printStackTrace();
			  } catch (IOException ioe) {
				  ioe.printStackTrace();
			  } finally {
				  // 关闭文件流
				  if (out != null) {
					  try {
						  out.close();
					  } catch (IOException ioe) {
						  ioe.printStackTrace();
					  }
				  }
				  if (in != null) {
					  try {
						  in.close();
					  } catch (IOException ioe) {
						  ioe.printStackTrace();
					  }
				  }
			  }			

			
		} else
			ToastUtils.display(mActivity, R.string.try_again_after_pic_download);

	}
	
	/** 将图片设置为头像 */
	public void updateAvatar() {
		// Starts the avatar upload unless one is already running; the task reports CANCELLED when
		// the full image is not yet available.
		if (mActivity != null
				&& (updateAvatarTask == null || updateAvatarTask.getStatus() != GenericTask.Status.RUNNING)) {
			updateAvatarTask = new UpdateAvatarTask();
			updateAvatarTask.setListener(mUpdateAvatarTaskListener);
			TaskParams params = new TaskParams();
			updateAvatarTask.execute(params);
		}

	}
	
	/** 将图片设置为形象照 */
	public void updateShow() {
		// Starts the show-picture upload under the same guard as updateAvatar.
		if (mActivity != null
				&& (updateShowTask == null || updateShowTask.getStatus() != GenericTask.Status.RUNNING)) {
			updateShowTask = new UpdateShowTask();
			updateShowTask.setListener(mUpdateShowTaskListener);
			TaskParams params = new TaskParams();
			updateShowTask.execute(params);
		}

	}
	
	/**
	 * On OK, caches the scaled 150x200 show picture under the current user's uid and notifies the
	 * platform through imageChange2C. CANCELLED means getBitmap returned nothing, so the user is
	 * asked to wait for the download.
	 */
	private TaskListener mUpdateShowTaskListener = new TaskAdapter() {
		/*** 准备开始执行 */
		@Override
		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(R.string.wait_for_modify_show_pic),
					getResources().getString(R.string.wait_for_save));
		}

		/*** 执行完成 */
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {

				BindUser user = GlobalVariable.getInstance().getCurrentUser();
				if (GlobalVariable.getInstance().getCurrentUser() != null) {
					OapApplication
							.getmProfileUserShowImageCacheManager()
							.putCache(user.getUid(), mMyShowAvatar);
				}
				
				CallPlatformIImpl.getInstance().imageChange2C(0, 0);

				ToastUtils.display(mActivity, R.string.show_pic_upload_sucess);
			} else if(result == TaskResult.CANCELLED) {
				ToastUtils.display(mActivity, R.string.set_show_pic_after_download);
			}else {
				ToastUtils.display(mActivity, R.string.show_pic_upload_fail);
			}

			if (m_dialog != null && m_bToast) {
				m_dialog.dismiss();
			}
		}

	};
	
	/**
	 * The post is made asynchronously through the weibo manager with the cached image path; its
	 * callbacks switch to the UI thread before showing a toast. The task itself has no listener.
	 */
	private class ShareTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			Manager.getInstance(mActivity).postTweet(
					getResources().getString(R.string.share_pic),
					imgPath, 
					null, 
					null, 
					false, 
					new NdWeiboListener(){

				@Override
				public void onError(int BusinessID, NdWeiboException e) {
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtils.display(mActivity, R.string.share_pic_2_weibo_fail);

						}
					});
				}

				@Override
				public void onComplete(int BusinessID, Object Content) {
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtils.display(mActivity, R.string.share_pic_2_weibo_success);

						}
					});
					
				}
			});
			return null;
		}
	}

	/**
	 * Chooses add or delete from the current ispraise value, matching the toggle the listener
	 * applies afterwards; an HttpException leaves the result false and so yields FAILED.
	 */
	private class LikeTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			boolean bRet = false;
			if (mInfo.getIspraise() == 0) { // 空白点赞
				try {
					bRet = new PraiseCom().facepraiseadd(oap_id, GlobalVariable.getInstance()
							.getUid(), mPhoto.getImageId());
				} catch (HttpException e) {
					e.printStackTrace();
				}
			} else {
				try {
					bRet = new PraiseCom().facepraisedel(oap_id, GlobalVariable.getInstance()
							.getUid(), mPhoto.getImageId());
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
			return bRet ? TaskResult.OK : TaskResult.FAILED;
		}

	};
	
	/**
	 * Copies the full image, scales it to 150x200, and sends both Base64 JPEG strings to
	 * modifyShow. It then polls validateUpdateTime up to COUNT times, one second apart, and
	 * reports OK whether or not validation succeeded.
	 */
	class UpdateShowTask extends com.nd.android.u.task.GenericTask {
		@Override
		protected com.nd.android.u.task.TaskResult _doInBackground(TaskParams... params) {
			// Without a decoded image the task skips the upload and returns CANCELLED, which the
			// listener reports as a request to download first.
			if(getBitmap() != null) {
				mMyShowAvatarBig = Bitmap.createBitmap(getBitmap());
				mMyShowAvatar = BitmapToolkit.zoomBitmap(mMyShowAvatarBig, 150, 200);				

				if (mMyShowAvatar != null && mMyShowAvatarBig != null) {
					String f0 = Base64Encoder.encodeToJPG(mMyShowAvatar);
					String f1 = Base64Encoder.encodeToJPG(mMyShowAvatarBig);
					try {
						new OapImageSupportCom().modifyShow(f0, f1);
						
						final int MAX_TIMES = COUNT;
						for (int i = 0; i < MAX_TIMES; i++) {
							if(!OapApplication.getmProfileHeadImageCacheManager()
									.getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

						// A 409 status gets its own polling loop, 800 ms apart, for about 4 s at
						// most. Any other exception fails the task.
						if((e instanceof HttpException) && ((HttpException) e).getStatusCode() == HttpURLConnection.HTTP_CONFLICT) {
							Log.i(TAG, "SocketTimeoutERROR");
							final int MAX_TIMES = COUNT;
			        		for(int i = 0; i < MAX_TIMES; i++) {
			        			if(!OapApplication.getmProfileHeadImageCacheManager()
			        					.getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
			        				try {
										Thread.sleep(800);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
			        			} else {
			        				break;
			        			}
			             	}
			        	} else {
			        		return TaskResult.FAILED;
			        	}
					}

					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			}
			return TaskResult.CANCELLED;
		}
	};

	/** 上传头像 */
	class UpdateAvatarTask extends com.nd.android.u.task.GenericTask {

		/**
		 * Scales the image to 100x100 and then to 40x40, encodes both as PNG and uploads them
		 * small first. After a normal upload it polls up to COUNT times and reports OK. After a
		 * 409 it reports OK only if validation passes within COUNT tries 800 ms apart (about 4
		 * seconds); otherwise, and for any other exception, it reports FAILED.
		 */
		@Override
		protected com.nd.android.u.task.TaskResult _doInBackground(TaskParams... params) {
			if(getBitmap() != null) {
				mMyAvatar = BitmapToolkit.zoomBitmap(getBitmap(), 100, 100);
				mMyAvatarSmall = BitmapToolkit.zoomBitmap(mMyAvatar, 40, 40);

				if (mMyAvatar != null && mMyAvatarSmall != null) {
					String f_100 = Base64Encoder.encodeToPNG(mMyAvatar);
					String f_40 = Base64Encoder.encodeToPNG(mMyAvatarSmall);
					try {
						OapRequestProcessImpl.getInstance().modifyImage(f_40, f_100);
						final int MAX_TIMES = COUNT;
						for (int i = 0; i < MAX_TIMES; i++) {
							if(!OapApplication.getmProfileHeadImageCacheManager()
									.getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if((e instanceof HttpException) && ((HttpException) e).getStatusCode() == HttpURLConnection.HTTP_CONFLICT) {
							Log.i(TAG, "SocketTimeoutERROR");

							final int MAX_TIMES = COUNT;

			        		for(int i = 0; i < MAX_TIMES; i++) {
			        			if(!OapApplication.getmProfileHeadImageCacheManager()
			        					.getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
			        				try {
										Thread.sleep(800);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
			        			} else {
			        				return TaskResult.OK;
			        			}
			             	}

			        	}
						return TaskResult.FAILED;
					}
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			}
			return TaskResult.CANCELLED;
		}
	};

	/**
	 * On OK, replaces the current user's head image in the cache with the 100x100 avatar and
	 * notifies the platform. CANCELLED means no decoded image was available.
	 */
	private TaskListener mUpdateAvatarTaskListener = new TaskAdapter() {

		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(
					R.string.modifing_society_face_title), getResources()
					.getString(R.string.wait_for_save));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {

				BindUser user = GlobalVariable.getInstance().getCurrentUser();
				if (GlobalVariable.getInstance().getCurrentUser() != null) {
					OapApplication.getmProfileHeadImageCacheManager()
							.changeUserImage(user.getUid(), mMyAvatar);
				}
				CallPlatformIImpl.getInstance().imageChange2C(0, 0);

				ToastUtils.display(mActivity,
						R.string.upload_header_pic_success);

			} else if(result == TaskResult.CANCELLED) {
				ToastUtils.display(mActivity, R.string.set_header_pic_after_download);
			}else {
				ToastUtils.display(mActivity, R.string.upload_header_pic_fail);
			}

			if (m_dialog != null && m_bToast) {
				m_dialog.dismiss();
			}
		}

		@Override
		public String getName() {
			return "deleteGroup";
		}
	};

	/**
	 * Cancels only the personal delete task and the two upload tasks, and only if they are
	 * running; the share, like and group-delete tasks are left as they are.
	 */
	public void stopTask() {
		if (delPhotoTask != null && delPhotoTask.getStatus() == GenericTask.Status.RUNNING) {
			delPhotoTask.cancel(true);
		}
		
		if (updateAvatarTask != null && updateAvatarTask.getStatus() == GenericTask.Status.RUNNING) {
			updateAvatarTask.cancel(true);
		}
 
		if (updateShowTask != null && updateShowTask.getStatus() == GenericTask.Status.RUNNING) {
			updateShowTask.cancel(true);
		}
	}
}
