/*
 * Previews one picture given by a "uri" extra and, on the header's right button, either returns it
 * to the caller or saves it as a collected image. onStart calls initImage, which runs
 * SendImageMsgTask. Its background step, getPic, resolves the file, decodes a bitmap at a 480 or
 * 1280 pixel limit and, when not collecting, re-encodes it into newFile. The task listener then
 * dismisses the progress dialog and calls setImage on the UI thread. Toggling the compress box
 * flips thumbnailFlag and runs the same path again.
 */
package com.nd.android.u.chat.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.CollectImage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.utils.FileHelper;
import com.nd.android.u.chat.utils.SdCardUtils;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ImageResizer;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.SimpleZoomListener;
import com.sonyericsson.zoom.ZoomState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SendImageActivity extends HeaderActivity {

	private static final String TAG = "SendImageActivity";
	protected ImageView imgView;

	protected TextView dimensionsText;

	protected TextView sizeText;

	protected TextView nameText;

	protected TextView labelText;

	/**
	 * fid and gid stay -1 unless passed as extras.
	 */
	protected long fid = -1;
	
	protected long gid = -1;
	
	/**
	 * Set by the mere presence of a "collect" extra, whatever its value; it switches both the
	 * button labels and the right-button action.
	 */
	protected boolean collect = false;
	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private SimpleZoomListener mZoomListener;
	private float mZoom = 1f;
	private ZoomControls mZoomControls;
	private RelativeLayout mZoomLayout;
	/**
	 * True selects the 480 limit and false the 1280 limit; it is mirrored by the compress
	 * checkbox.
	 */
	private boolean thumbnailFlag = true;
	private LinearLayout compressLayout;
	private CheckBox compressCheckBox;
	
	
	/**
	 * Shared by the compress row and its checkbox, so tapping either flips the flag, syncs the box
	 * and decodes again at the other size.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			thumbnailFlag = !thumbnailFlag;
			compressCheckBox.setChecked(thumbnailFlag);	
			initImage();
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		if (super._onCreate(savedInstanceState)) {

			setContentView(R.layout.image_look);

			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				if(bundle.containsKey("uri")) {
					uri = bundle.getParcelable("uri");
				}

				// Because of the else-if, gid is read only when no fid extra is present.
				if (bundle.containsKey("fid")) {
					fid = bundle.getLong("fid");
				}else if(bundle.containsKey("gid")){
					gid = bundle.getLong("gid");
				}

				if(bundle.containsKey("collect")) {
					collect = true;
				}

			}

			// The same ZoomState object is given to both the listener and the view, so touch
			// gestures move the view.
			mZoomState = new ZoomState();
			initComponent();
			initEvent();
			
			mZoomListener = new SimpleZoomListener();
	        mZoomListener.setZoomState(mZoomState);
	        mZoomView.setZoomState(mZoomState);
	        mZoomView.setOnTouchListener(mZoomListener);
	        resetZoomState();
			return true;
		}


		return false;
	}

	
	/**
     * Resets the zoom state so that we cover the whole view using the current
     * orientation.
     */
    private void resetZoomState() {
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomListener.setControlType(SimpleZoomListener.ControlType.PAN);
        mZoomState.notifyObservers();
    }
	
	
	

	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every start, so the picture is decoded again after the activity returns to the
		// foreground.
		if(uri != null) {
			initImage();
		}
		
		initComponentValue();

	}

	@Override
	protected void initComponent() {

		super.initComponent();

		imgView = (ImageView) findViewById(R.id.image_look_img);
		dimensionsText = (TextView) findViewById(R.id.image_look_text_dimensions);
		sizeText = (TextView) findViewById(R.id.image_look_text_size);
		nameText = (TextView) findViewById(R.id.image_look_text_name);
		labelText = (TextView) findViewById(R.id.image_look_text_lable);
		
		mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
		mZoomControls = (ZoomControls) findViewById(R.id.zoomControls1);
		mZoomLayout = (RelativeLayout) findViewById(R.id.image_layout);
		compressLayout = (LinearLayout) findViewById(R.id.image_look_layout_compress);
		compressLayout.setVisibility(View.VISIBLE);
		// The zoom view and its controls stay hidden, and the plain ImageView is used instead; the
		// zoom view still receives each bitmap in setImage.
		mZoomLayout.setVisibility(View.GONE);
		mZoomView.setVisibility(View.GONE);
		mZoomControls.setVisibility(View.GONE);
		compressCheckBox = (CheckBox) findViewById(R.id.image_look_checkbox_compress);
		compressCheckBox.setChecked(thumbnailFlag);	
		rightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		compressLayout.setOnClickListener(mOnClickListener);
		compressCheckBox.setOnClickListener(mOnClickListener);
	
	}
	
	
	@Override
	protected void rightBtnHandle() {

		super.rightBtnHandle();


		// In collect mode the bitmap goes to the image cache under the current time in
		// milliseconds as its name, and a CollectImage row with isAdd false is stored for the
		// current user.
		if(collect) {

			if (!SdCardUtils.isSdCardExist()) {
				ToastUtils.display(this, R.string.no_sdcard_for_favorite_fail);
			}else {

				CollectImage collImg = new CollectImage();
				collImg.setIsAdd(false);

				String url = new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();

				ChatConfiguration.getmProfileImageCacheManager().getImageManager().writeFile(url, resultbitmap);
				collImg.setFileName(url);
				collImg.setUid(ChatConfiguration.mUid);
				ChatDaoFactory.getInstance().getCollectImageDao().insertCollectImage(collImg);
				ToastUtils.display(SendImageActivity.this, R.string.favorite_success);
				SendImageActivity.this.finish();
			}

		} else {

			if(resultbitmap!=null){

				// Points the result at the re-encoded JPEG instead of the picked source, so the
				// caller receives the resized copy.
				if(newFile!=null){
					uri = Uri.fromFile(newFile);
				}

				Intent intent = new Intent(Intent.ACTION_SEND, uri);

				this.setResult(RESULT_OK,intent);
				this.finish();
			}else{
				ToastUtils.display(this, R.string.pic_not_exist);
			}
		}

	}
	
	/**
	 * Created once per activity and then reused, so each recompression overwrites the same upload
	 * file.
	 */
	private File newFile;

	/**
	 * Writes the bitmap as JPEG at quality 85. A null bitmap writes nothing. If the file can't be
	 * opened it returns quietly, and flush or close errors are only printed.
	 */
	public void saveMyBitmap(File file,Bitmap mBitmap) throws IOException{

		if(mBitmap!=null){

			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the task's background thread and only sets fields; setImage reads them later on the
	 * UI thread.
	 */
	protected void getPic(Uri uri,boolean thumbnailFlag) {
		mFile = null;
		mImageUri=uri;
		// Content URIs are mapped to a file path through the MediaStore DATA column, and other
		// URIs use their path directly.
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			mFile = new File(getRealPathFromURI(mImageUri));
		} else {
			mFile = new File(mImageUri.getPath());
		}
		if(!thumbnailFlag){
			resultbitmap = createThumbnailBitmap(mFile.getAbsolutePath(),MAX_BITMAP_SIZE2);
		}else{
			resultbitmap = createThumbnailBitmap(mFile.getAbsolutePath(),MAX_BITMAP_SIZE);
		}

		if (mFile != null) {
			// Holds the source size at first; when not collecting, it is replaced below by the
			// size of the written JPEG, so the size shown matches what is sent.
			fileLength = mFile.length();
		}
		if(mFile==null){
			ToastUtils.display(SendImageActivity.this, R.string.get_pic_fail);
		}
		
		// the bitmap is not written to the sdcard when collecting
		if(!collect){
			try {
				if(newFile==null){
					newFile = new File(FileHelper.getBasePathIMAGE(),"upload" + System.currentTimeMillis() + ".jpg");
				}
				saveMyBitmap(newFile, resultbitmap);

				fileLength = newFile.length();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}


	protected void onBegin() {
		// Kept in the dialog field so that mGetPicTaskListener can dismiss it when the task ends.
		dialog = ProgressDialog.show(SendImageActivity.this,getResources().getString(R.string.in_progress), getResources().getString(R.string.waiting));
	}

	public void initImage(){

		// Starts a new task only when none is running, so repeated taps don't decode in parallel.
		if (mGetPicTask == null || mGetPicTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetPicTask = new SendImageMsgTask();
			mGetPicTask.setListener(mGetPicTaskListener);
			TaskParams param = new TaskParams();
			mGetPicTask.execute(param);
		}

	}
	
	/**
	 * Pixel bounds handed to ImageResizer for both width and height: 480 when compressing, 1280
	 * otherwise.
	 */
	protected static final int MAX_BITMAP_SIZE = 480;
	protected static final int MAX_BITMAP_SIZE2 = 1280;

	public class SendImageMsgTask extends GenericTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onBegin();
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			getPic(uri,thumbnailFlag);
			return TaskResult.OK;
		}

	}


	/**
	 * Uses the same bound for both sides, so the limit applies to the bitmap's larger dimension.
	 */
	protected Bitmap createThumbnailBitmap(String path, int max_bitmap_size){
		
		return ImageResizer.decodeSampledBitmapFromFile(path, max_bitmap_size, max_bitmap_size);
		
	}
	
	@Override
	protected void initComponentValue() {
		
		super.initComponentValue();
		
		rightBtn.setVisibility(View.VISIBLE);

		// Collect mode relabels the button as favorite and clears the label line; otherwise it
		// reads as a send confirmation.
		if(collect) {
			titleText.setText(R.string.review_pic);
			rightBtn.setText(R.string.favorite);
			labelText.setText("");
		}else {
			rightBtn.setText(R.string.send);
			labelText.setText(R.string.you_will_send_pic);
			titleText.setText(R.string.comfirm_to_send_pic);
		}
	}

	protected void setImage() {
		// A failed decode disables the right button, so nothing can be sent or collected without a
		// bitmap.
		if(resultbitmap!=null) {
			imgView.setImageBitmap(resultbitmap);
			mZoomView.setImage(resultbitmap);
		}else {
			rightBtn.setEnabled(false);
		}

		if(mFile!=null){
			nameText.setText(mFile.getName());
			if(resultbitmap!=null) {
				// Shown as width*height of the decoded bitmap, for example "480*360", not of the
				// source file.
				dimensionsText.setText(new StringBuilder(String.valueOf(resultbitmap.getWidth())).append("*").append(resultbitmap.getHeight()).toString());
				sizeText.setText(TextHelper.getFileLengthUnitKB(fileLength));
			}
		}


	}

	/**
	 * Returns an empty string when the query gives no cursor or no row. The cursor is closed in
	 * finally, including on those early returns.
	 */
	protected String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return "";
		}
		try {
			int column_index = cursor
			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (!cursor.moveToFirst()) {
				return "";
			}
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	protected Uri mImageUri;
	protected Bitmap resultbitmap;
	protected Uri uri;

	protected File mFile;

	protected File mImageFile;

	protected GenericTask mGetPicTask;

	private ProgressDialog dialog;
	/**
	 * Byte count passed to TextHelper for the size label.
	 */
	long fileLength = 0;

	public TaskListener mGetPicTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (dialog != null)
				dialog.dismiss();
			if (TaskResult.OK == result) {
				setImage();
			}
		}
	};

}
