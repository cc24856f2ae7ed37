/*
 * Lets an Activity take a photo with the camera or pick one from the gallery. When the result
 * comes back, it copies the image into a temp file, rotates it and returns the file's Uri. Crop
 * results are passed to a CropListener instead. Call openImageCaptureMenu or openPhotoLibraryMenu
 * first, then forward the Activity's onActivityResult here with the same request code. Fields
 * camerapath and mTempCameraFile carry the temp file from the open call or pick into later
 * results. A crop started with getCropImageIntent and CROP_PHOTO_WITH_DATA reuses the temp file
 * from the earlier step and deletes it afterwards.
 */
package com.nd.android.u.cloud.business;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.oap.sass.R;

import java.io.File;

public class PickedCameraPhoto {

	private static final String TAG = "PickedCameraPhoto";
	private Activity mContext = null;
	private CropListener mListener = null;
	public interface CropListener
	{
		void cropImage(Bitmap icon ,String filePath);
	}
	/**
	 * Set only by openImageCaptureMenu and read again when the camera result arrives.
	 */
	private String camerapath;
	/**
	 * The most recently created temp image, replaced by each camera open and gallery pick, and
	 * removed by deleTempCameraFile.
	 */
	private File mTempCameraFile = null;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to choose a
	 * branch.
	 */
	public static final int CAMERA_PICKED_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int CROP_PHOTO_WITH_DATA = 3;

	public PickedCameraPhoto(Activity context){
		mContext = context;
	}

	public PickedCameraPhoto(Activity context,CropListener listener){
		mContext = context;
		mListener = listener;
	}

	/**
	 * Asks for a square 1:1 crop scaled to outX by outY; return-data true puts the cropped Bitmap
	 * in the "data" extra that the CROP_PHOTO_WITH_DATA branch reads.
	 */
	public Intent getCropImageIntent(Uri picUri,int outX,int outY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Does nothing when no temp file has been created yet.
	 */
	public void deleTempCameraFile()
	{
		if(mTempCameraFile != null)
			mTempCameraFile.delete();
	}

	/**
	 * 在onActivityResult中调用。返回拍照或选图后复制到临时目录的图片Uri。
	 * 如果是图像裁剪，Bitmap图像会送到cropImage()处理，返回null。
	 * @param requestCode : onActivityResult中的requestCode
	 * @param picData   : onActivityResult中的data
	 *
	 */
	public Uri onActivityResult(int requestCode,Intent picData)
	{
		if(mContext == null)
			return null;
		Uri picturePath = null;
		String filename = null;
		if (requestCode ==  CAMERA_PICKED_WITH_DATA){
			try {
				// The camera was told to write to camerapath; if it did not, the returned Uri is
				// resolved to a file through its DATA column and copied to that path.
				mTempCameraFile = new File(camerapath);
				if(!mTempCameraFile.exists()){
					if(picData.getData() == null){
						return null;
					} else {
						Uri uri = picData.getData();

						Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
						try {
							cursor.moveToFirst();
							int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							// A negative index means the provider has no DATA column, so there is
							// no file to copy.
							if(idx < 0)
								return null;
							String fileSrc = cursor.getString(idx);
							//原始图片文件
							File tmpFile = new File(fileSrc);
							BitmapToolkit.CopyFile(tmpFile, mTempCameraFile);
						} finally {
							if(cursor != null) {
								cursor.close();
							}
						}

					}
				}
				// Checked again because the copy may not have produced the file.
				if(!mTempCameraFile.exists())
					return null;
				//旋转下图片，否则照的那个角度不对
				BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
				picturePath = Uri.fromFile(mTempCameraFile);
			} catch (Exception e) {
				e.printStackTrace();
				deleTempCameraFile();
				picturePath = null;
			}
		}  else if (requestCode == PHOTO_PICKED_WITH_DATA) {
			try {
				Uri selectImage = picData.getData();

				if (selectImage != null) {
					// Starts as the original picked Uri and stays that way unless the copy below
					// succeeds.
					picturePath = selectImage;

					String filepath="";

					String[] pojo = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.MediaColumns.SIZE};

					Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(),picturePath, pojo );
					try {
						// With no media row, the Uri's own path is used, as for a file Uri.
						if(cursor !=  null && cursor.moveToNext()){
							int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							filepath = cursor.getString(columnIndex);
						}
						else {
							filepath = picturePath.getPath();
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					Log.v(TAG, "photo path: "+filepath);

					//原始图片文件
					File tmpFile = new File(filepath);
					if(!tmpFile.exists()){
						ToastUtils.display(mContext, R.string.please_select_pic_file);
						return null;
					}

					StringBuilder path = new StringBuilder();
					String itemId  = PubFunction.GetGUID();
					// A return of 0 means path now holds the temp directory; any other value is
					// shown as the toast message.
					int iReturn = PubFunction.getTempPath(path);
					if(0 != iReturn)
					{
						ToastUtils.display(mContext, iReturn);
						return null;
					}
					// Names the copy with a fresh GUID plus the source's extension, so picking a
					// .png gives the temp directory followed by the GUID and ".png".
					path .append(itemId).append(".").append(PubFunction.getFileExt(tmpFile));
					filename = path.toString();
					mTempCameraFile = new File(filename);

					// 复制失败时仍返回所选图片的原始Uri
					if (BitmapToolkit.CopyFile(tmpFile, mTempCameraFile)) {
						//旋转下照片，有的机型刚照的照片不正
						BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
						picturePath = Uri.fromFile(mTempCameraFile);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				deleTempCameraFile();
				picturePath = null;
			}
		}  else if (requestCode == CROP_PHOTO_WITH_DATA) {
			try{
				Bundle extras = picData.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap)extras.getParcelable("data");
					if(mListener != null)
					{
						// The path is the temp file from the earlier camera or gallery step; the
						// finally block deletes it as soon as the listener returns.
						mListener.cropImage(photo,mTempCameraFile.getAbsolutePath());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				deleTempCameraFile();
			}finally{
				deleTempCameraFile();
			}
			// A crop never returns a Uri; its result goes only through the listener.
			picturePath = null;
		}else
		{
			// Unknown request codes discard any pending temp file.
			deleTempCameraFile();
			picturePath = null;
		}

		return  picturePath;
	}

	/**
	 * 点击选择进入拍摄照片功能
	 */
	public void openImageCaptureMenu() {
		if(mContext == null)
			return ;
		// Capture starts only when external storage is mounted; otherwise only a toast is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			ToastUtils.display(mContext, R.string.no_sdcard_for_upload_pic);
		}else{
			try {
				StringBuilder path = new StringBuilder();
				int iReturn = PubFunction.getTempPath(path);
				if(0 != iReturn)
				{
					ToastUtils.display(mContext, iReturn);
					return ;
				}
				// Each capture gets a unique GUID.jpg name, so earlier temp files are not
				// overwritten.
				path.append(PubFunction.GetGUID()).append(".jpg");
				this.camerapath = path.toString();
				mTempCameraFile = new File(this.camerapath);
				Log.v(TAG, "path:" + this.camerapath);

				Uri pictureUri = Uri.fromFile(mTempCameraFile);

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save the full image to this file, which the
				// CAMERA_PICKED_WITH_DATA branch looks for first.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,pictureUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
				mContext.startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);

			} catch (Exception e) {
				e.printStackTrace();
				deleTempCameraFile();
			}

		}
	}

	/**
	 * 点击选择进入照片图库功能
	 */
	public void openPhotoLibraryMenu() {
		if(mContext == null)
			return ;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			ToastUtils.display(mContext, R.string.no_sdcard_for_upload_pic);
		}else{
			// Opens the image picker on external media; the chosen item's Uri comes back through
			// the PHOTO_PICKED_WITH_DATA branch.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"vnd.android.cursor.dir/image");

			mContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}
	}
}
