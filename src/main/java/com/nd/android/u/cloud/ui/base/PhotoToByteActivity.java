/*
 * Lets the user take a photo with the camera or pick one from the gallery, then uploads the image
 * bytes to the user's album in the background. The chooser dialog starts the camera or gallery.
 * onActivityResult collects the picture: camera shots are copied into a temp file if needed,
 * passed through BitmapToolkit, then sent to a 1:1 crop, while gallery picks are loaded directly.
 * Both paths end in updateImage, which runs UpdateImageTask; the task posts the resulting Image to
 * myHandler, which calls refresh. photoUri, mTempCameraFile, mMyAvatarBig and imageName carry
 * state between these steps, and photoUri survives activity recreation through the saved bundle.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoToByteActivity extends TagActivity {
	private static final String TAG = "PhotoToByteActivity";
	/**
	 * getCropImageIntent uses this for both outputX and outputY, so crops come back 160x160 unless
	 * the field is changed.
	 */
	public static int SIZE_FOR_MY_AVATAR = 160;
	/** 拍照方式选取照片AivityResult **/
	private final int CAMERA_PICKED_WITH_DATA = 1;
	/** 照片库方式选取照片AivityResult **/
	private final int PHOTO_PICKED_WITH_DATA = 2;
	/**
	 * Request code for the crop step that follows a camera shot; its result carries the bitmap in
	 * the extras under "data".
	 */
	private final int CROP_PHOTO_WITH_DATA = 3;
	private ProgressDialog m_dialog;
	/** 通过相机拍照，临时存储的文件 **/
	private File mTempCameraFile = null;
	/**
	 * Starts as the temp file Uri for the camera, may be replaced by the Uri the camera returns,
	 * then points back at the temp file for cropping; for gallery picks it is the picked content
	 * Uri.
	 */
	private Uri photoUri = null;
	private String imageName;
	private byte[] mBytes;
	
	/**
	 * Bitmap to upload, set by the gallery or crop result, read by UpdateImageTask and recycled in
	 * onPostExecute.
	 */
	private Bitmap mMyAvatarBig = null;
	private GenericTask updateImageTask;

	/**
	 * Built with the no-argument constructor while the activity is being created, so refresh runs
	 * on that thread with the Image the background task sends.
	 */
	protected Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Image image = (Image) msg.obj;
			refresh(image);
			
		}
	};
	 /**
	  * Empty hook that receives each uploaded Image; subclasses override it to show the result.
	  */
	 public void refresh(Image image){
		
	 }

	/** dialog点击事件 **/
	public void createInsertPhotoDialog() {

		// Shows a toast and returns before any choice appears when no SD card is present.
		if(!SdCardUtils.isSdCardExist())
		{
			ToastUtils.display(this, R.string.no_sdcard_for_upload_pic);
			return;
		}
		
		final CharSequence[] items = new CharSequence[]{getResources().getString(R.string.take_photo),getResources().getString(R.string.phone_album)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.upload_pic);
		builder.setItems(items,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				try {

					// The item index follows the order of the items array: 0 opens the camera, 1
					// opens the album.
					switch(item){
					case 0:
						openImageCaptureMenu();
						break;
					case 1:
						openPhotoLibraryMenu();
						break;
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}

			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public Intent getCropImageIntent() {
		// Requires photoUri to be set, because toString is called on it for the log line.
		Log.v(TAG, "photoUri:" + photoUri.toString());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SIZE_FOR_MY_AVATAR);
		intent.putExtra("outputY", SIZE_FOR_MY_AVATAR);
		// With return-data true, the cropped bitmap comes back in the result extras rather than
		// being written to a file.
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		// Cancelled results are ignored, so a temp camera file stays on disk until a later result
		// or onDestroy deletes it.
		if (resultCode != RESULT_OK) return;
		
		if (requestCode == CAMERA_PICKED_WITH_DATA) {
			if (photoUri != null) {
				try {
					// photoUri here is the file Uri set in openImageCaptureMenu, or the one
					// restored by setSavedData after recreation.
					mTempCameraFile = new File(photoUri.getPath());
					if (!mTempCameraFile.exists()) {
						if (data.getData() != null) {
							// the camera did not write to the requested file; copy the picture it returned
							photoUri = data.getData();
							// Looks up the DATA column to get a filesystem path for the returned
							// picture, so the rest of this branch can always work on
							// mTempCameraFile.
							Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
							try {
								cursor.moveToFirst();
								int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
								if (columnIndex >= 0) {
									String filePath = cursor.getString(columnIndex);
									File file = new File(filePath);
									BitmapToolkit.CopyFile(file,mTempCameraFile);
								}else {
									return;
								}
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						}else {
							return;
						}
					}
					// The file path is handed to BitmapToolkit.scaleAndRotateImage before
					// cropping, and photoUri is pointed back at the temp file so the crop activity
					// reads it.
					if (mTempCameraFile.exists()) {
						BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
						photoUri = Uri.fromFile(mTempCameraFile);
						Intent intent = getCropImageIntent();
						startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					deleTempCameraFile();
				}
			}

		}else if(requestCode == PHOTO_PICKED_WITH_DATA) {
			try {
				// Takes the path from the DATA column, or falls back to the Uri's own path when
				// the cursor is null or empty.
				photoUri = data.getData();
				if(photoUri != null) {
					String path;
					final String[] projection = {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.SIZE};
					Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), photoUri, projection);
					try {
						if (cursor != null && cursor.moveToNext()) {
							path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
						}else {
							path = photoUri.getPath();
						} 
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					Log.v(TAG,"path1: " + path);
					// Recycles any earlier bitmap before loading a new one, so two full images are
					// not held at once.
					if ((mMyAvatarBig != null) && (!mMyAvatarBig.isRecycled())) {
						mMyAvatarBig.recycle();
						mMyAvatarBig = null;
					}
					// A null result means the file could not be loaded as a bitmap, and the user
					// is asked to pick an image file instead.
					mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 600);
					if (mMyAvatarBig != null) {
						// The upload name is a number from CommUtil.generateLong with ".jpg"
						// appended.
						imageName = CommUtil.generateLong()+".jpg";
						updateImage();
					} else {
						ToastUtils.display(context, R.string.please_select_pic_file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == CROP_PHOTO_WITH_DATA) {
			try {
				Bundle extras = data.getExtras();
				if(extras !=null)
					mMyAvatarBig = extras.getParcelable("data");
				// The temp camera file is no longer needed once the crop has returned, so it is
				// deleted whether or not a bitmap arrived.
				deleTempCameraFile();
				if (mMyAvatarBig != null) {
					imageName = CommUtil.generateLong() + ".jpg";
					updateImage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				deleTempCameraFile();
			}
		} else {
			deleTempCameraFile();
		}

	}
	
	public byte[] encode(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Android ignores the quality argument for PNG, so these bytes are lossless;
		// UpdateImageTask hashes them for the duplicate check and uploads them.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
		
	}

	/** 拍照方式调用摄像头方法 **/
	private void openImageCaptureMenu() {
		try {
			StringBuilder sbPath = new StringBuilder();
			// getTempPath fills sbPath with a directory and returns 0 on success; any other return
			// value is handed to ToastUtils.display.
			int iReturn = PubFunction.getTempPath(sbPath);
			if(iReturn == 0) {
				sbPath.append(PubFunction.GetGUID()).append(".jpg");
				mTempCameraFile = new File(sbPath.toString());
				photoUri = Uri.fromFile(mTempCameraFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
			} else {
				ToastUtils.display(this, iReturn);
			}
		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 照片库方式调用图库选取方法 **/
	private void openPhotoLibraryMenu() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picked image's Uri comes back in onActivityResult under PHOTO_PICKED_WITH_DATA.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"vnd.android.cursor.dir/image");
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
	private void updateImage(){
		Log.v(TAG, "updateImage");
		// Only one upload runs at a time: a request made while a task is RUNNING is dropped, not
		// queued.
		if(updateImageTask == null || updateImageTask.getStatus() != AsyncTask.Status.RUNNING){
			updateImageTask = new UpdateImageTask();
			updateImageTask.setListener(mUpdateImageTaskListener);
			TaskParams params = new TaskParams();
			updateImageTask.execute(params);
		}
	}
	
	private TaskListener mUpdateImageTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			beginDialog(getResources().getString(R.string.uploading_pic));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK){
				ToastUtils.display(PhotoToByteActivity.this,R.string.upload_pic_success);
			}else {
				// The task sets its message to "1" when the MD5 is already recorded locally. Other
				// failures are split into network-down and generic upload failure.
				if(task.getMessage() != null && task.getMessage().equals("1")){
					ToastUtils.display(PhotoToByteActivity.this,R.string.pic_exist);
				}else if(!CommUtil.JudgeNetWorkStatus()){
					ToastUtils.display(PhotoToByteActivity.this,R.string.check_network_for_upload_fail);
				}else{
					ToastUtils.display(PhotoToByteActivity.this,R.string.upload_pic_fail);
				}
			}
			if (m_dialog != null)
				m_dialog.dismiss();
			// The bitmap is released after every outcome, so another upload needs a new pick.
			if ((mMyAvatarBig != null) && (!mMyAvatarBig.isRecycled())) {
				mMyAvatarBig.recycle();
				mMyAvatarBig = null;
			}
		}

	};
	
	private void beginDialog(String title) {
		m_dialog = ProgressDialog.show(PhotoToByteActivity.this, title,
				getResources().getString(R.string.wait_for_uploading), true);
	}
	
	/**
	 * The album id is stored under the key "album_id" in configuration keyed by the OapUid. It
	 * returns an empty string when there is no system configuration.
	 */
	public String getAlbumIdFormSharePf(){
		String albindId = "";
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			albindId = ConfigHelper.loadKey(PhotoToByteActivity.this, 
					GlobalVariable.getInstance().getSysconfiguration().getOapUid()+"", "album_id");
		}
		return albindId;
	}
	
	public void saveAlbumIdToSharePf(String albindId){
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			ConfigHelper.saveKey(PhotoToByteActivity.this, 
					GlobalVariable.getInstance().getSysconfiguration().getOapUid()+"", "album_id", albindId);
		}
	}
	
	public void removeAlbumIdFromSharePf(){
		if(GlobalVariable.getInstance().getSysconfiguration() != null){
			ConfigHelper.removeKey(PhotoToByteActivity.this, 
					GlobalVariable.getInstance().getSysconfiguration().getOapUid()+"", "album_id");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops a running upload and removes any temp camera file before the activity goes away.
		if(updateImageTask != null && updateImageTask.getStatus() == AsyncTask.Status.RUNNING){
			updateImageTask.cancel(true);
		}
		deleTempCameraFile();
		super.onDestroy();
	}
	
	private void deleTempCameraFile() {
		if(mTempCameraFile!=null){
			Log.v(TAG, "mTempCameraFile is delete ");
			mTempCameraFile.delete();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only photoUri is saved; onActivityResult rebuilds the temp File from it.
		if(photoUri != null) {
			outState.putString("photoUri", photoUri.toString());
		}
	}

	@Override
	protected void setSavedData(Bundle savedInstanceState) {
		// Restores photoUri so a camera result delivered after recreation can still find the file
		// it was asked to write.
		if(savedInstanceState != null) {
			String uriString = savedInstanceState.getString("photoUri");
			if(!TextUtils.isEmpty(uriString)) {
				photoUri = Uri.parse(uriString);
			}
		}
	}
	/**
	 * Runs in the background. It finds an album id (cached, or the server default, which is then
	 * cached), encodes the bitmap, skips images whose MD5 already exists locally, uploads, and
	 * posts the resulting Image to myHandler.
	 */
	class UpdateImageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if (GlobalVariable.getInstance().getSysconfiguration() == null){
				return TaskResult.FAILED;
			}
			JSONObject retjson;
			String albindId = getAlbumIdFormSharePf();
			try {
				if (TextHelper.isEmpty(albindId)) {
					// The server default album is requested by UapUid, while the cache is keyed by
					// OapUid.
					albindId = AlbumCom.getInstance().getDefaultAlbumId(
							GlobalVariable.getInstance().getSysconfiguration()
									.getUapUid());
					if (TextHelper.isEmpty(albindId)) {
						return TaskResult.FAILED;
					}
					saveAlbumIdToSharePf(albindId);
				}
					mBytes = encode(mMyAvatarBig);
					String md5 = Utils.getMD5OfBytes(mBytes);
					boolean isExist = DaoFactory.getInstance().getAlbumDao().isExists(md5, GlobalVariable.getInstance().getSysconfiguration().getUapUid());
					if(isExist) {
						// onPostExecute reads this message to show the "picture exists" toast
						// instead of a generic failure.
						message = "1";
						return TaskResult.FAILED;
					}
					retjson = PhotoUpload.upoadPhotoByte(md5, mBytes, albindId,imageName);
					if (retjson == null) {
						return TaskResult.FAILED;
					}
					// Both branches build and post an Image in the same way, so refresh is called
					// whether or not upload_flag is false.
					if (retjson.has("upload_flag") && !retjson.getBoolean("upload_flag")) {
						Image mPhoto = new Image();
						mPhoto.setExistJsonObject(retjson,GlobalVariable.getInstance()
						            .getSysconfiguration().getUapUid());
						Message message = myHandler.obtainMessage();
						message.obj = mPhoto;
						myHandler.sendMessage(message);
					}else {
						Image mPhoto = new Image();
						mPhoto.setExistJsonObject(retjson,GlobalVariable.getInstance()
								            .getSysconfiguration().getUapUid());
						Message message = myHandler.obtainMessage();			
						message.obj = mPhoto;
						myHandler.sendMessage(message);
					}
				} catch (HttpException e) {
					e.printStackTrace();
					// the saved album no longer exists on the server
					if (e != null && e.getStatusCode() == 404){
						// Clearing the cached id makes the next upload fetch the default album
						// from the server again.
						removeAlbumIdFromSharePf();
					}
					return TaskResult.FAILED;
				} catch (JSONException e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}
			return TaskResult.OK;
		}

	}

}
