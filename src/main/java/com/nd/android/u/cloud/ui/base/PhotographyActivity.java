/*
 * Lets the user replace their avatar with a new photo from the camera or the gallery, crop it to a
 * square, and upload it in the background. createInsertPhotoDialog starts the flow, and the chosen
 * menu item launches a camera or gallery activity. onActivityResult then handles each result in
 * turn. A source result loads a large bitmap into mMyAvatarBig and launches the crop activity. The
 * crop result fills mMyAvatar and the 40x40 mMysmallAvatar, then calls updateImage.
 * UpdateImageTask uploads both encoded bitmaps, and its listener shows a progress dialog, updates
 * the head image cache and redraws faceImg.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Base64Encoder;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.File;
import java.net.HttpURLConnection;

public class PhotographyActivity extends BaseActivity
{
    private static final String TAG = "PhotographyActivity";
    
    /**
     * Number of times the task checks the head image update time. With 1000 ms sleeps after a
     * normal upload this waits up to about 5 s, and with 800 ms sleeps after a conflict up to
     * about 4 s.
     */
    public static final int COUNT = 5;

    ////////////////////////////////////////////////////////////////
    // 我的头像尺寸大小控制
    public static int SIZE_FOR_MY_AVATAR_BIG = 480;
    /**
     * Sets outputX and outputY of both crop requests, so the cropped avatar is asked for as
     * 100x100; the 480 limit above bounds the source bitmap.
     */
    public static int SIZE_FOR_MY_AVATAR = 100;
    /**
     * setHeardImage draws into this after a successful upload; it is not assigned in this class.
     */
    protected ImageView faceImg;
    /**
     * Its uid keys the head image cache update and the redraw after upload.
     */
    protected BindUser user;

    /**
     * ****************************定义头像上传
     */
    private final int CAMERA_PICKED_WITH_DATA = 1;

    /**
     * The three request codes tell onActivityResult which startActivityForResult call a result
     * answers; they must stay distinct.
     */
    private final int PHOTO_PICKED_WITH_DATA = 2;

    private final int CROP_PHOTO_WITH_DATA = 3;

    /**
     * Both openImageCaptureMenu and the camera branch of onActivityResult rebuild the same path
     * from this name at the external storage root; that shared path is how the result finds the
     * photo.
     */
    private final String TEMP_FILE_NAME = "camera-t.jpg";

    /**
     * Created by begin in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog m_dialog;

    // 拍照得到的相片
    private File mTempCameraFile = null;

    /**
     * Cropped bitmap from the crop result; it is encoded as the full-size avatar in the upload.
     */
    private Bitmap mMyAvatar = null;

    /**
     * Large source bitmap from the camera or gallery branch; the upload starts only while both
     * this and mMyAvatar are non-null.
     */
    private Bitmap mMyAvatarBig = null;

    /**
     * 40x40 copy of the cropped avatar; it is uploaded and also put into the head image cache.
     */
    private Bitmap mMysmallAvatar = null;

    /**
     * Requires mounted external storage, because the camera writes its photo there; otherwise it
     * shows a toast and opens no dialog.
     */
    public void createInsertPhotoDialog()
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            ToastUtils.display(this, R.string.no_sdcard_for_upload_pic);
            return;
        }

        // The item order fixes the indexes SetFaceOnClickListener switches on: 0 is take photo and
        // 1 is phone album.
        CharSequence[] items =
                { getResources().getString(R.string.take_photo), getResources().getString(R.string.phone_album) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.upload_header_pic);
        builder.setItems(items, new SetFaceOnClickListener());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Maps the dialog index to the camera or the gallery; any other index does nothing.
     */
    private class SetFaceOnClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int item)
        {
            switch (item)
            {
                case 0:
                    openImageCaptureMenu();
                    break;
                case 1:
                    openPhotoLibraryMenu();
                    break;
            }
        }
    }

    /**
     * EXTRA_OUTPUT asks the camera app to write the full-size photo to the temp file. Failures
     * such as having no camera app are only printed.
     */
    private void openImageCaptureMenu()
    {
        try
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File fileDir = Environment.getExternalStorageDirectory();
            File tempfile = new File(fileDir, TEMP_FILE_NAME);
            Uri tempPictureUri = Uri.fromFile(tempfile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPictureUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);

            startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks from the external images content URI; the chosen item comes back as a content URI in
     * the result data.
     */
    private void openPhotoLibraryMenu()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Single entry point for all three requests. Any result other than RESULT_OK, such as a
     * cancel, returns at once and leaves the fields as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        // 没有返回成功
        if (resultCode != RESULT_OK)
            return;
        // 拍照返回
        if (requestCode == CAMERA_PICKED_WITH_DATA)
        {
            try
            {
                Uri tempPictureUri;
                // 设置文件保存路径
                File picture = Environment.getExternalStorageDirectory();
                mTempCameraFile = new File(picture, TEMP_FILE_NAME);
                // Tries the temp file first, with a rough bound of 1200. A null result means
                // nothing loadable was written there, so the code falls back to the URI returned
                // in the intent.
                mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(mTempCameraFile.getAbsolutePath(), 1200);

                if (mMyAvatarBig == null)
                {
                    // 找出拍照后返回照片的正确位置
                    if (imageReturnedIntent.getData() == null)
                        return;
                    // Both the fallback load and the crop request use this returned URI.
                    tempPictureUri = imageReturnedIntent.getData();

                    // Resolves the returned URI to a file path through the MediaStore DATA column.
                    Cursor cursor =
                            getContentResolver().query(tempPictureUri, null, null, null, null);
                    String imgSrc;
                    try
                    {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // When the provider has no path column, the capture is dropped without a
                        // message.
                        if (columnIndex < 0)
                        {
                            return;
                        }

                        imgSrc = cursor.getString(columnIndex);
                    }
                    finally
                    {
                        cursor.close();
                    }
                    // The fallback path is loaded with a smaller rough bound of 600, and a failed
                    // load ends the flow.
                    mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(imgSrc, 600);
                    if (mMyAvatarBig == null)
                        return;
                }
                else
                {
                    // The photo came from the temp file, so the crop activity reads that file's
                    // URI.
                    tempPictureUri = Uri.fromFile(mTempCameraFile);
                }
                // Shrinks the source bitmap to the 480 limit.
                mMyAvatarBig = BitmapToolkit.compress(mMyAvatarBig, SIZE_FOR_MY_AVATAR_BIG);

                // Crop request for a 1:1, 100x100 result. With return-data set to true, the
                // cropped bitmap comes back in the "data" extra that the crop branch reads.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(tempPictureUri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", SIZE_FOR_MY_AVATAR);
                intent.putExtra("outputY", SIZE_FOR_MY_AVATAR);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Removes the temp file on failure, because the capture branch tries that file
                // first.
                if (mTempCameraFile != null)
                {
                    Log.v(TAG, "mTempCameraFile.delete(1)");
                    mTempCameraFile.delete();
                }

            }
        }
        else if (requestCode == PHOTO_PICKED_WITH_DATA)
        {
            try
            {
                // A result without a data URI is ignored.
                Uri imageFileUri = imageReturnedIntent.getData();
                if (imageFileUri != null)
                {
                    // 从相册选择的图片必须是 可以定位文件路径的 内容，否则跳过
                    String path1 = "";
                    // Only the DATA column is read; _ID and SIZE are in the projection as well.
                    String[] filePathColumns =
                            { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.SIZE };
                    // path1 keeps its initial value when the cursor is null or has no row. The
                    // crop step runs only if loadLocalBitmapExactScaled returns a bitmap, so
                    // images whose file path cannot be resolved go no further.
                    Cursor cur =
                            MediaStore.Images.Media.query(getContentResolver(), imageFileUri, filePathColumns);
                    if (cur != null)
                    {
                        try
                        {
                            if (cur.moveToNext())
                                path1 =
                                        cur.getString(cur
                                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        }
                        finally
                        {
                            cur.close();
                        }
                    }

                    Log.v(TAG, "path1: " + path1);

                    // Loads the gallery image scaled exactly to the 480 limit.
                    mMyAvatarBig = BitmapToolkit.loadLocalBitmapExactScaled(path1, SIZE_FOR_MY_AVATAR_BIG);

                    if (mMyAvatarBig != null)
                    {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        // The crop uses the original content URI, not the resolved path.
                        intent.setDataAndType(imageFileUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", SIZE_FOR_MY_AVATAR);
                        intent.putExtra("outputY", SIZE_FOR_MY_AVATAR);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (requestCode == CROP_PHOTO_WITH_DATA)
        {
            // 裁剪返回
            try
            {
                // The crop activity returns the bitmap in the "data" extra because return-data was
                // requested.
                Bundle extras = imageReturnedIntent.getExtras();
                if (extras != null)
                {
                    Bitmap photo = extras.getParcelable("data");
                    mMyAvatar = Bitmap.createBitmap(photo);

                    // Makes the 40x40 version that modifyImage receives as its first argument.
                    mMysmallAvatar = BitmapToolkit.zoomBitmap(mMyAvatar, 40, 40);
                }

                // 将从sd卡中缓存的图删除掉
                if (mTempCameraFile != null)
                {
                    // mTempCameraFile is set only in the camera branch, so after a gallery pick it
                    // is null unless an earlier capture set it.
                    Log.v(TAG, "mTempCameraFile is delete ");
                    mTempCameraFile.delete();
                }

                // Needs a cropped avatar and a loaded source bitmap before uploading.
                if (mMyAvatar != null && mMyAvatarBig != null)
                {
                    updateImage();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            // 可删除拍照后的照片
            if (mTempCameraFile != null)
            {
                // A result for an unknown request code only clears the temp file.
                Log.v(TAG, "mTempCameraFile1 is delete ");
                mTempCameraFile.delete();
            }
        }

    }

    /**
     * ******************* 头像上传结束
     */
    private GenericTask updateHeadImageTask;

    /**
     * Starts a new upload only when no task exists or the last one is not running, so a second
     * crop during an upload is dropped. The params are empty because the task reads the bitmap
     * fields directly.
     */
    private void updateImage()
    {
        if (updateHeadImageTask == null
            || updateHeadImageTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            updateHeadImageTask = new UpdateImageTask();
            updateHeadImageTask.setListener(mUpdateImageTaskListener);
            TaskParams params = new TaskParams();
            updateHeadImageTask.execute(params);
        }
    }

    /*
     * 上传个人头像图片
     */
    private TaskListener mUpdateImageTaskListener = new TaskAdapter()
    {

        @Override
        public String getName()
        {
            return "deleteGroup";
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            // Shows the progress dialog before the background work begins.
            begin(getResources().getString(R.string.modifing_society_face_title));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (result == TaskResult.OK)
            {
                // The cache entry for user's uid gets the small avatar only when a current user is
                // set.
                if (GlobalVariable.getInstance().getCurrentUser() != null)
                {
                    // 清缓存
                    Log.v(TAG, "清缓存");
                    OapApplication.getmProfileHeadImageCacheManager().changeUserImage(user.getUid(), mMysmallAvatar);
                }

                // 刷新通信录
                CallPlatformIImpl.getInstance().imageChange2C(1, 0);

                // Redraws faceImg from the updated image source.
                setHeardImage();
                ToastUtils.display(PhotographyActivity.this, R.string.upload_header_pic_success);

            }
            else
            {
                ToastUtils.display(PhotographyActivity.this, R.string.upload_header_pic_fail);
            }

            // Dismisses the dialog on both outcomes.
            if (m_dialog != null)
                m_dialog.dismiss();

        }

    };

    /**
     * Runs on a background thread and reads mMyAvatar and mMysmallAvatar, which the crop branch
     * set before updateImage started it.
     */
    class UpdateImageTask extends GenericTask
    {
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            // Both bitmaps are sent as Base64-encoded JPEG strings. Note the argument order in
            // modifyImage: small first, then full.
            String strBitmap = Base64Encoder.encodeToJPG(mMyAvatar);
            String smallBitmap = Base64Encoder.encodeToJPG(mMysmallAvatar);
            // 网络请求上传图片
            try
            {
                // Any exception from the upload moves to the catch block.
                OapRequestProcessImpl.getInstance().modifyImage(smallBitmap, strBitmap);

                // 等待头像更新时间生效，最多重试 COUNT 次
                for (int i = 0; i < COUNT; i++)
                {
                    // The loop only delays. Whether or not validateUpdateTime ever reports true,
                    // execution falls through to return OK.
                    if (OapApplication
                            .getmProfileHeadImageCacheManager()
                            .getHeadImageManager()
                            .validateUpdateTime(GlobalVariable.getInstance().getUid()))
                        break;

                    try
                    {
                        // One second between checks, so five failed checks add about 5 s.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex)
                    {
                        // An interrupted sleep is printed and the loop goes on.
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                // An exception counts as success only for an HTTP 409 whose update time validates
                // within COUNT checks; every other exception yields FAILED.
                e.printStackTrace();
                // 服务器返回冲突时，检查头像是否已更新，已更新则视为成功
                if ((e instanceof HttpException)
                    && ((HttpException) e).getStatusCode() == HttpURLConnection.HTTP_CONFLICT)
                {
                    Log.i( TAG, "SocketTimeoutERROR" );

                    // Polls up to COUNT times with 800 ms sleeps and returns OK on the first
                    // validated check.
                    for (int i = 0; i < COUNT; i++)
                    {
                        if ( OapApplication
                                .getmProfileHeadImageCacheManager()
                                .getHeadImageManager()
                                .validateUpdateTime( GlobalVariable.getInstance().getUid() ) )
                            return TaskResult.OK;

                        try
                        {
                            Thread.sleep(800);
                        }
                        catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                return TaskResult.FAILED;
            }// catch end

            return TaskResult.OK;
        }
    }

    /**
     * Loads the head image for user's uid into faceImg; does nothing when user is null.
     */
    @SuppressWarnings("deprecation")
    private void setHeardImage()
    {
        if (user != null)
        {
            SimpleHeadImageLoader.display( faceImg, user.getUid() );
        }
    }

    /**
     * Shows an indeterminate, cancelable progress dialog and keeps it in m_dialog so onPostExecute
     * can dismiss it.
     */
    private void begin(String str)
    {
        m_dialog =
                ProgressDialog.show(this, str, getResources().getString(R.string.wait_for_save), true);
    }
}
