/*
 * Lets the user replace their profile avatar and "show" picture. The open-menu methods start the
 * camera or gallery. myOnActivityResult copies the chosen image into a temp file, rotates it,
 * requests a square crop, and stores the cropped avatar plus a scaled show picture. updateImage
 * then runs UpdateImageTask to upload them and poll the head-image cache until it reports the
 * update. photoUri and mTempCameraFile carry over between a launch and its result, so the same
 * instance must receive myOnActivityResult. The listener's setBitmap follows a crop and
 * succeedChanging follows an upload.
 */
package com.nd.android.u.cloud.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Base64Encoder;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.File;

public class PortraitModify {
	private static final String TAG = "PhotographyActivity";
	
	/**
	 * Number of polling attempts while waiting for validateUpdateTime; at 1000 ms per wait this
	 * caps a wait at about five seconds, at 800 ms about four.
	 */
	public static final int COUNT = 5;
	/**
	 * Request codes passed to startActivityForResult; myOnActivityResult handles the first three,
	 * and any other code only deletes the temp file.
	 */
	public static final int CAMERA_PICKED_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int CROP_PHOTO_WITH_DATA= 3;
	public static final int CROP_SHOWPHOTO_WITH_DATA= 4;
	public static int SIZE_FOR_MY_AVATAR_BIG= 480;
	/**
	 * The avatar is a SIZE_FOR_MY_AVATAR square; the show picture is rough-scaled against the 150
	 * by 200 bounds below.
	 */
	public static int SIZE_FOR_MY_AVATAR= 100;
	public static int SIZE_FOR_X_SHOWAVATAR= 150;
	public static int SIZE_FOR_Y_SHOWAVATAR= 200;
	
	/**
	 * Lets the refresh callback update its ImageView; doModheadSuccess sets it back to true.
	 */
	private boolean isCallBackRefeshImage = true;
	
	private BindUser user;
	private GenericTask updateHeadImageTask;
	private Activity mContext;
	private OnActivityListener mListener;
	/**
	 * Private copy of the captured or picked image that gets rotated and cropped; it is deleted
	 * after the crop result or on any failure.
	 */
	private File mTempCameraFile=null;
	private Bitmap mMyAvatar=null ;
	private Bitmap mMyShowAvatar=null ;
	private Bitmap mMyShowAvatarBig=null ;
	private Bitmap mMysmallAvatar=null ;
	private Handler m_handler;
	private Uri photoUri=null;
	/**
	 * True in interactive mode, where a progress dialog and toasts report results; false in the
	 * preset-bitmap mode, where m_handler gets message 0 for success and 1 for failure.
	 */
	private boolean m_bToast=true;
	/**
	 * When true, any upload exception fails the task at once, skipping the 409 recovery path.
	 */
	private boolean m_bPortraitNecessary=false;
	private ProgressDialog m_dialog;
    /**
     * Preset mode: takes ready bitmaps instead of picking one, so it needs a non-null handler.
     */
    public PortraitModify(Activity context,
    		OnActivityListener listener,
    		Bitmap bmPortrait,
    		Bitmap bmShowPicture,
    		Handler handler){
    	m_handler=handler;
    	// With no portrait, context and listener stay null, so the open-menu methods return early
    	// and updateImage just sends message 0.
    	if(bmPortrait!=null&&bmPortrait.getHeight()>=0){
    		if(!(SIZE_FOR_MY_AVATAR == bmPortrait.getHeight()
			   &&SIZE_FOR_MY_AVATAR == bmPortrait.getWidth())){
				// A 200 by 150 portrait, for example, becomes 100 by 100; an exact 100 by 100 one
				// is kept.
				bmPortrait = BitmapToolkit.zoomBitmap(bmPortrait,SIZE_FOR_MY_AVATAR,SIZE_FOR_MY_AVATAR);
			}
    		mContext=context;
    		mListener=listener;
    		user = GlobalVariable.getInstance().getCurrentUser();
    		mMyAvatar=Bitmap.createBitmap(bmPortrait) ;
    		// The 40 by 40 copy is uploaded next to the full avatar as its small version.
    		mMysmallAvatar=BitmapToolkit.zoomBitmap(mMyAvatar,40,40);
    		mMyShowAvatarBig=bmShowPicture;
    		mMyShowAvatar=bmShowPicture;
    		m_bToast=false;
    		m_bPortraitNecessary=true;
    	}else{
    		m_handler.sendEmptyMessage(0);
    	}
    }
    
    /**
     * Interactive mode: m_bToast stays true and no handler is stored, so results are shown with
     * toasts and a dialog.
     */
    public PortraitModify(Activity context,OnActivityListener listener,Uri photoUri){
    	mContext=context;
    	mListener=listener;
    	user = GlobalVariable.getInstance().getCurrentUser();
    	this.photoUri = photoUri;
    }
    
	/**
	 * The bitmap is set only when the username matches the ImageView's tag, so a view reused for
	 * another user is not overwritten.
	 */
	public ProfileHeadImageCacheCallback createImageViewCallback(final ImageView imageView) {
		return new ProfileHeadImageCacheCallback() {
			public void refresh(String username, boolean isToGray, Bitmap bitmap) {
				Log.e(TAG, "isCallBackRefeshImage="+isCallBackRefeshImage);
				if(isCallBackRefeshImage && username.equals(imageView.getTag())){
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	}
    /**
     * return-data makes the crop activity send the cropped bitmap back in the "data" extra, which
     * the CROP_PHOTO_WITH_DATA case reads; photoUri must be non-null here.
     */
    public Intent  getCropImageIntent(int scaleW ,int scaleH ){
    	Log.v(TAG,"photoUri:"+photoUri.toString());
        //裁剪要用Intent的源码
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(photoUri, "image/*"); 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // outputX outputY 是裁剪图片宽高 
        intent.putExtra("outputX", scaleW); 
        intent.putExtra("outputY", scaleH); 
        intent.putExtra("return-data", true);
        return intent;
    }
    
    /**
     * Only deletes the file; the field keeps the reference, so a later call deletes the same path
     * again.
     */
    public void deleTempCameraFile(){
    	if(mTempCameraFile!=null){
    		Log.v(TAG,"mTempCameraFile is delete ");
    		mTempCameraFile.delete();
    	}
    }
    /**
     * Drops the old avatar references before the crop result replaces them.
     */
    private void initHeadImage(){
    	if(mMyAvatar!=null){
    		mMyAvatar=null ;
    	}
    	if(mMysmallAvatar!=null){
    		mMysmallAvatar=null ;
    	}
    }
    private void initPortraitImage(){
    	if(mMyShowAvatar!=null){
    		mMyShowAvatar=null ;
    	}
    	if(mMyShowAvatarBig!=null){
    		mMyShowAvatarBig=null ;
    	}
    }
	/**
	 * Any result other than RESULT_OK deletes the temp file and is otherwise ignored.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent paramIntent){
		if (resultCode != Activity.RESULT_OK){
			deleTempCameraFile();
			return;
		}
		// An instance built from a null portrait has neither, so every result is ignored.
		if((mListener==null)||(mContext==null))return;
		switch (requestCode) {
			// The camera was told to write to photoUri's file; if that file is missing, the result
			// Intent's data Uri is resolved to a file path and copied into it.
			case CAMERA_PICKED_WITH_DATA:
				//拍照
				if(photoUri!=null){
					try {
						mTempCameraFile=new File(photoUri.getPath());
						if(!mTempCameraFile.exists()){
							//指定文件不存在时，从返回的Uri复制图片
							
							if(paramIntent.getData()!=null){
								photoUri= paramIntent.getData();
								// If the DATA column is absent, the method returns without
								// cropping and the temp file is left in place.
								Cursor cursor = mContext.getContentResolver().query(photoUri,null,null,null,null);  
								try{
									cursor.moveToFirst();
									int columnIndex=cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
									if(columnIndex>=0){
										String photo_path=cursor.getString(columnIndex);                               
										File photo_file=new File(photo_path);
										BitmapToolkit.CopyFile(photo_file, mTempCameraFile);
									}else{
										return ;
									}
								}finally{
									if(cursor!=null)
										cursor.close();
								}
							}else{
								return ;
							}					
						}
						// The image is rewritten in place, and photoUri switches to the temp file
						// so the crop reads the rotated copy.
						if(mTempCameraFile.exists()){
							//旋转图片
							BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
							photoUri=Uri.fromFile(mTempCameraFile);
							final Intent intent = getCropImageIntent(SIZE_FOR_MY_AVATAR,SIZE_FOR_MY_AVATAR);
				    		mContext.startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
						}				
					} catch (Exception e) {
						e.printStackTrace();
						deleTempCameraFile();
						return;
					}
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				try{
					// A result without data does nothing. The DATA column gives the file path;
					// when the cursor has no row, the Uri's own path is used instead.
					photoUri = paramIntent.getData();
					if(photoUri!=null){
						String photo_path = null;
						Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(), photoUri, 
								new String[] {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.SIZE}); 
						try 
						{ 
							if (cursor != null && cursor.moveToNext()) 
							{ 
								photo_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
							} 
							else 
							{ 
								photo_path=photoUri.getPath(); 
							} 
						}
						finally { 
							if(cursor!=null) cursor.close(); 
						} 
						Log.v(TAG,"photo path: "+photo_path);
						File file = new File(photo_path);
						if(file.exists()){
							StringBuilder strTemp=new StringBuilder();
							String strId=PubFunction.GetGUID();
							// A return of 0 means strTemp now holds the temp directory; any other
							// code is shown to the user through ToastUtils.
							int iReturn=PubFunction.getTempPath(strTemp);
							if(iReturn==0){
								// Named GUID plus the original extension, so rotation only ever
								// changes the copy, never the gallery file.
								strTemp.append(strId).append(".").append(PubFunction.getFileExt(file));
								mTempCameraFile=new File(strTemp.toString());
								// When the copy fails, the crop still starts, using the gallery
								// Uri unchanged.
								if(!BitmapToolkit.CopyFile(file, mTempCameraFile)){
									Intent intent = getCropImageIntent(SIZE_FOR_MY_AVATAR,SIZE_FOR_MY_AVATAR);
						    		mContext.startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
								}else{
									//旋转图片
									BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
									photoUri=Uri.fromFile(mTempCameraFile);
									Intent intent = getCropImageIntent(SIZE_FOR_MY_AVATAR,SIZE_FOR_MY_AVATAR);
						    		mContext.startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
								}
							}else{
								ToastUtils.display(mContext,iReturn);
							}
						}else{
							ToastUtils.display(mContext,R.string.please_select_pic_file);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					deleTempCameraFile();
				}
				break;
			//裁剪
			case CROP_PHOTO_WITH_DATA:
				try{
					// Reads the cropped bitmap, derives the small avatar, and loads the show
					// picture; the finally block deletes the temp file on every path.
					initHeadImage();
					Bundle extras = paramIntent.getExtras();
					if(extras !=null){
						mMyAvatar=Bitmap.createBitmap((Bitmap) extras.getParcelable("data")); 
						// Only the height is checked: a 96-pixel-high crop, for example, is zoomed
						// to 100 by 100.
						if((mMyAvatar!=null)&&(mMyAvatar.getHeight()!=SIZE_FOR_MY_AVATAR)){
							mMyAvatar=BitmapToolkit.zoomBitmap(mMyAvatar,SIZE_FOR_MY_AVATAR,SIZE_FOR_MY_AVATAR);
						}
						mMysmallAvatar=BitmapToolkit.zoomBitmap(mMyAvatar,40,40);
					}
					initPortraitImage();
					// Loaded from the whole temp image, not the crop, so the show picture keeps
					// the full frame.
					mMyShowAvatarBig=BitmapToolkit.loadLocalBitmapRoughScaled(mTempCameraFile.getAbsolutePath(),
							SIZE_FOR_X_SHOWAVATAR,
							SIZE_FOR_Y_SHOWAVATAR);
					Log.v(TAG,"size:"+(mMyShowAvatarBig!=null?mMyShowAvatarBig.getHeight():0) );
					// Both show fields refer to the same bitmap, which updateShow uploads as both
					// its small and its big version.
					mMyShowAvatar=mMyShowAvatarBig;
					// Tells the listener the getters now return the new bitmaps.
					mListener.setBitmap();
				}catch(Exception e){
					e.printStackTrace();
					deleTempCameraFile();
				}finally{
					deleTempCameraFile();
				}
				break;
			default:
				deleTempCameraFile();
				break;
		}
	}
	
	public Bitmap getAvatar(){
		return mMyAvatar;
	}
	public Bitmap getShowAvatar(){
		return mMyShowAvatar;
	}
	public Bitmap getShowAvatarBig(){
		return mMyShowAvatarBig;
	}
	//启动拍照
	public void openImageCaptureMenu(){
		if((mListener==null)||(mContext==null))return;
		// 照相前先判断是否SDCARD资源可用
		String sdcardState=Environment.getExternalStorageState();
		if(!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
	    	ToastUtils.display(mContext,R.string.no_sdcard_for_upload_pic);
	    }else{
	    	try{
	    		StringBuilder strTemp=new StringBuilder();
				int iReturn=PubFunction.getTempPath(strTemp);
				if(iReturn==0){
					
					strTemp.append(PubFunction.GetGUID()).append(".jpg");
					mTempCameraFile=new File(strTemp.toString());
					photoUri  = Uri.fromFile(mTempCameraFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//下面这句指定调用相机拍照后的照片存储的路径  
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
					mContext.startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
				}else{
					ToastUtils.display(mContext, iReturn);
				}
	    	}catch(Exception e){
	    		e.printStackTrace() ;
	    	}
	   }
	}	
	/**
	 * 从相册选取
	 */
	public void openPhotoLibraryMenu(){
		if((mListener==null)||(mContext==null))return;
		String sdcardState=Environment.getExternalStorageState();
		if(!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
	    	ToastUtils.display(mContext,R.string.no_sdcard_for_upload_pic);
	    }else{       	
			Intent intent = new Intent(Intent.ACTION_PICK); 
			
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image"); 
			
			mContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA); 
	    }	
	}
	public void updateImage(){
		// Starts a new task only when none is running; otherwise, or without a context, the
		// handler gets message 0.
		if( mContext!=null
				&&((null==updateHeadImageTask)||(updateHeadImageTask.getStatus()!= GenericTask.Status.RUNNING))){
			updateHeadImageTask = new UpdateImageTask();
			updateHeadImageTask.setListener(mUpdateImageTaskListener);
			
			TaskParams param = new TaskParams();			
			updateHeadImageTask.execute(param);
		}else{
			m_handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Uploads both show bitmaps as Base64 JPEG, clears the cached show image for the current uid,
	 * then polls the head-image cache. Network calls and sleeps run on the calling thread, which
	 * is the task's background thread.
	 */
	public boolean updateShow(){
		if( (mMyShowAvatar!=null)&&(mMyShowAvatarBig!=null)){
			String strData_s=Base64Encoder.encodeToJPG(mMyShowAvatar);
			String strData_b=Base64Encoder.encodeToJPG(mMyShowAvatarBig);
			try{
	    		new OapImageSupportCom().modifyShow(strData_s, strData_b);
	    		OapApplication.getmProfileUserShowImageCacheManager().clearCacheByUid(GlobalVariable.getInstance().getUid());
	    		// Keeps sleeping while fewer than COUNT tries have run and validateUpdateTime is
	    		// still false, so five misses cost about five seconds.
	    		for (int i = 0; !(i >= COUNT || OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())); i++) {
	    			try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		// A 409 is still treated as success after a shorter poll at 800 ms per try; any
	    		// other exception returns false.
	    		if (e instanceof HttpException && ((HttpException) e).getStatusCode() == 409) {
	    			Log.i(TAG, "SocketTimeoutERROR");
	    			for (int i = 0; i < COUNT && !OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid()); i++) {
		    			try {
							Thread.sleep(800);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
	    			}
	    		} else {
	    			return false;
	    		}
	    	}
			// Returns true when both show bitmaps exist and the upload succeeded or got a 409. It
			// returns false when one of them is missing or the upload failed otherwise.
			return true;
		
    	}
		return false;
		
	}

	/**
	 * Before the task runs, it shows the progress dialog in interactive mode; afterwards it
	 * updates the caches and the listener on success and reports the outcome.
	 */
	private TaskListener mUpdateImageTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "deleteGroup";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if(m_bToast){
				begin(mContext.getResources().getString(R.string.modifing_society_face_title));
			}
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			// HALF means the avatar was uploaded but the show upload failed; it still counts as a
			// successful change.
			if (result == TaskResult.OK||result==TaskResult.HALF) {
				doModheadSuccess();
				if(m_bToast){
					ToastUtils.display(mContext, R.string.header_pic_upload_success);
				}else{
					m_handler.sendEmptyMessage(0);
				}
				mListener.succeedChanging();
			} else {
				if(m_bToast){
					ToastUtils.display(mContext, R.string.header_pic_upload_fail);
				}else{
					m_handler.sendEmptyMessage(1);
				}
			}
			// The dialog only exists in interactive mode, since begin is called only when m_bToast
			// is true.
			if(m_dialog!=null&&m_bToast){
				m_dialog.dismiss();
			}
		}
	};
	
	/**
	 * Uploads the avatar pair as Base64 PNG, polls the cache, then uploads the show pictures. It
	 * returns OK, HALF when only the show upload failed, or FAILED.
	 */
	class UpdateImageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult taskResult = TaskResult.OK;
	    	String strData=Base64Encoder.encodeToPNG(mMyAvatar) ;
	    	String strData_s=Base64Encoder.encodeToPNG(mMysmallAvatar);
	    	try {
				OapRequestProcessImpl.getInstance().modifyImage(strData_s, strData);
				for (int i = 0; !(i >= COUNT || OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())); i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag that stopTask's cancel(true) may have
						// raised, and reports failure.
						Thread.currentThread().interrupt();
						return TaskResult.FAILED;
					}
				}
	    	}
	    	catch(Exception e) {
	    		if(m_bPortraitNecessary){
	    			taskResult=TaskResult.FAILED;
	    			return taskResult ;
	    		}
	    		e.printStackTrace();
	    		taskResult = TaskResult.FAILED;
	    		// If the cache never validates within COUNT tries, taskResult stays FAILED and no
	    		// show upload is attempted.
	    		if (e instanceof HttpException && ((HttpException) e).getStatusCode() == 409) {
	    			Log.i(TAG, "SocketTimeoutERROR");
	    			// 头像已在服务端更新时，继续上传显示照
	    			for (int i = 0; i < COUNT; i++) {
	    				if (OapApplication.getmProfileHeadImageCacheManager().getHeadImageManager().validateUpdateTime(GlobalVariable.getInstance().getUid())) {
	    					if(!updateShow())taskResult = TaskResult.HALF;
	    					else taskResult = TaskResult.OK;
	    					return taskResult;
	    				}
		    			try {
							Thread.sleep(800);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
	    			}
	    		}
	    		return taskResult;
	    	}
	    	// Show pictures are sent only after the avatar succeeds; when either one is missing,
	    	// the result stays OK.
	    	if((mMyShowAvatarBig!=null)&&(mMyShowAvatar!=null)){
				if(!updateShow())taskResult = TaskResult.HALF;
			}
	    	return taskResult;
		}
	}
	/**
	 * setBitmap follows a stored crop result; succeedChanging follows an OK or HALF upload.
	 */
	public static interface OnActivityListener {
		public void succeedChanging();
    	public void setBitmap();
	}
	/**
	 * Pushes the new avatar and show bitmap into the caches under the uid captured at
	 * construction, but only while a current user exists, then notifies the platform.
	 */
	private void doModheadSuccess(){

		isCallBackRefeshImage = true;

		if(GlobalVariable.getInstance().getCurrentUser() != null){
            OapApplication.getmProfileHeadImageCacheManager().changeUserImage(user.getUid(), mMyAvatar);

            OapApplication.getmProfileUserShowImageCacheManager().putCache(user.getUid(), mMyShowAvatar);
		}
		
		CallPlatformIImpl.getInstance().imageChange2C(1, 0);
	}
	/**
	 * Shows an indeterminate dialog and keeps it so onPostExecute can dismiss it.
	 */
	private void begin(String message) {
		
		m_dialog = ProgressDialog.show(mContext, message, mContext.getResources().getString(R.string.wait_for_save), true);
		
	}
	/**
	 * Cancels with interruption only while the task is running; an interrupt during the first
	 * polling loop makes the task return FAILED.
	 */
	public void  stopTask(){
		if((updateHeadImageTask!=null)&&(updateHeadImageTask.getStatus()== GenericTask.Status.RUNNING)){
			updateHeadImageTask.cancel(true);
		}
	}
}
