/*
 * Lets the signed-in user pick a new avatar from the camera or the gallery and upload it. The
 * current avatar is shown first through the profile head image cache, whose callback may refresh
 * the ImageView later. Picking and uploading are delegated to PortraitModify, which reports back
 * through two calls. setBitmap runs once an image is chosen: it shows the preview and enables
 * confirm. succeedChanging runs after the upload and returns RESULT_OK. photoUri is kept across
 * instance-state saves through onSaveInstanceState and setSavedData.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.business.PortraitModify;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;

public class ModifyPortraitActivity extends HeaderActivity implements
		PortraitModify.OnActivityListener {

	private static final String TAG = "ModifyPortraitActivity";
	private ImageView faceImg;
	private BindUser user;
	private TextView camera;// 拍照

	private TextView take_picture;// 图库

	private GenericTask updateHeadImageTask;
	private PortraitModify mModifier;

	/**
	 * Cleared once the user picks a new image, so a late cache load can't overwrite the preview
	 * with the old avatar.
	 */
	private boolean isCallBackRefeshImage = true;
	private Bitmap mMyAvatar = null;
	/**
	 * Saved and restored with instance state; PortraitModify receives it only when it is
	 * constructed.
	 */
	private Uri photoUri = null;

	private TextView modify_portrait_comfirm;

	
	public static int SIZE_FOR_MY_AVATAR_BIG = 480;
	public static int SIZE_FOR_MY_AVATAR = 100;
	public static int SIZE_FOR_X_SHOWAVATAR = 150;
	public static int SIZE_FOR_Y_SHOWAVATAR = 200;
	
	public final static int COUNT = 5;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.activity_modify_portrait);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// The modifier gets photoUri at this moment; a value assigned to the field afterwards does
		// not reach it.
		mModifier = new PortraitModify(this, this, photoUri);
		
		faceImg = (ImageView) findViewById(R.id.user_icon);
		camera = (TextView) findViewById(R.id.camera);
		take_picture = (TextView) findViewById(R.id.take_picture);
		modify_portrait_comfirm = (TextView) findViewById(R.id.modify_portrait_comfirm);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		user = GlobalVariable.getInstance().getCurrentUser();
		// Without a current user there is nothing to show or upload, so the screen closes; finish
		// only schedules the close, which is why the remaining work sits in the else branch.
		if (user == null) {
			finish();
			Log.e(TAG, "null");
		} else {
			titleText.setText(getString(R.string.modify_portrait_title));

			String imgurl = OapImageSupportCom.getFaceurl(user.getUid());
			// The tag is the URL the cache callback compares against, so only a bitmap for this
			// URL may replace the image.
			faceImg.setTag(imgurl);
			Bitmap mySelfFaceimg = OapApplication.getmProfileHeadImageCacheManager()
					.get(user.getUid(),user.getSysavatar(), imgurl,false,
							createImageViewCallback(faceImg));
			// Shows whatever the cache returns right now, which may be null, with the real image
			// arriving later through the callback.
			faceImg.setImageBitmap(mySelfFaceimg);

		}
	}
	

	public ProfileHeadImageCacheCallback createImageViewCallback(
			final ImageView imageView) {
		return new ProfileHeadImageCacheCallback() {
			@Override
			public void refresh(String url, boolean isToGray, Bitmap bitmap) {
				Log.e(TAG, "isCallBackRefeshImage=" + isCallBackRefeshImage);
				// Both checks guard against stale loads: the flag stops refreshes after a new
				// image was picked, and the tag check drops bitmaps for a different URL.
				if (isCallBackRefeshImage && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	}

	protected void initEvent() {
		super.initEvent();
		// Confirm stays disabled until setBitmap gets a non-null avatar, so updateImage can't be
		// reached before an image is picked.
		modify_portrait_comfirm.setEnabled(false);
		camera.setOnClickListener(myOnclicklistener);
		take_picture.setOnClickListener(myOnclicklistener);
		modify_portrait_comfirm.setOnClickListener(myOnclicklistener);
	}

	protected View.OnClickListener myOnclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.camera:
				mModifier.openImageCaptureMenu();
				break;
			case R.id.take_picture:
				mModifier.openPhotoLibraryMenu();
				break;
			case R.id.modify_portrait_comfirm:
				// Records an analytics event before the upload starts.
				FlurryAgent.onEvent("\u4fee\u6539\u5934\u50cf");
				mModifier.updateImage();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent paramIntent) {
		// Every result is handed to the modifier without checking the request code here.
		mModifier.myOnActivityResult(requestCode,resultCode,paramIntent);
	}
	

	@Override
	protected void onDestroy() {
		if (updateHeadImageTask != null
				&& updateHeadImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateHeadImageTask.cancel(true);
		}
		// Removes the temporary file the modifier may have created for a camera shot.
		mModifier.deleTempCameraFile();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(photoUri != null) {
			outState.putString("photoUri", photoUri.toString());
		}
	}
	
	@Override
	protected void setSavedData(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			String uriString = savedInstanceState.getString("photoUri");
			// A missing or empty string leaves photoUri unchanged.
			if(!TextUtils.isEmpty(uriString)) {
				photoUri = Uri.parse(uriString);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nd.android.u.cloud.business.PortraitModify.OnActivityListener#setBitmap
	 * ()
	 */
	@Override
	public void setBitmap() {
		// A null avatar leaves the old image showing and confirm disabled.
		mMyAvatar = mModifier.getAvatar();
		if (mMyAvatar != null) {			
			modify_portrait_comfirm.setEnabled(true);
			isCallBackRefeshImage = false;
			faceImg.setImageBitmap(mMyAvatar);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nd.android.u.cloud.business.PortraitModify.OnActivityListener#succeedChanging
	 * ()
	 */
	@Override
	public void succeedChanging() {
		setResult(RESULT_OK);
		finish();
	}

	

}
