/*
 * Shows one received image, named by the "url" intent extra, in a plain ImageView and in a
 * zoomable view. The zoomable view shares one ZoomState with a touch listener and with the zoom
 * buttons. Each onStart fills in file name, size and pixel dimensions from the profile image cache
 * manager. The header's right button saves a copy of the cached file under the camera folder of
 * external storage. It then adds a MediaStore row for that copy.
 */
package com.nd.android.u.chat.ui;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.image.ImageCache;
import com.nd.android.u.chat.image.SimpleImageLoader;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.SimpleZoomListener;
import com.sonyericsson.zoom.ZoomState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 查看图片
 */
public class ReadImageActivity extends HeaderActivity {

	/**
	 * Taken from the "url" extra, and used as the key for every cache and file lookup; it stays
	 * null when the extra is absent.
	 */
	protected String url;
	protected ImageView imgView;
	protected TextView sizeText;
	protected TextView dimensionsText;
	protected TextView nameText;
	protected TextView labelText;
	protected File mFile;
	protected Uri mImageUri;
	protected Bitmap bitmap;
    private SimpleZoomListener mZoomListener;
    private ImageZoomView mZoomView;
    private ZoomControls zoomControls1;
    private ZoomState mZoomState;
    /**
     * Zoom level set by the buttons only: it starts at 1 and is doubled or halved per click.
     */
    private float zoom = 1;


	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.image_look);

			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey("url")) {
				url = bundle.getString("url");
			}
			
			 mZoomState = new ZoomState();
	         
			initComponent();
			initEvent();
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
	        // The view and the touch listener hold the same ZoomState; changes reach the view when
	        // notifyObservers is called.
	        mZoomView.setZoomState(mZoomState);
	        mZoomView.setOnTouchListener(mZoomListener);
	        resetZoomState();
			return true;
		}
		return false;
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
	       zoomControls1.setOnZoomInClickListener(new View.OnClickListener() {  
	            public void onClick(View v) {  
	            	// The limit is checked before doubling: from 1 the clicks give 2, 4, 8, 16,
	            	// 32; at 32 (above 16) the next click only disables zoom-in.
	            	if(zoom > 16 ){
	            		zoomControls1.setIsZoomInEnabled(false);
	            	}else{
	            		zoomControls1.setIsZoomOutEnabled(true);
	            		zoom = zoom * 2;  
	            		mZoomState.setZoom(zoom);  
	            		mZoomState.notifyObservers();  
	            	}
	            }  
	        });
		 zoomControls1.setOnZoomOutClickListener(new View.OnClickListener() {  
	            public void onClick(View v) {  
	            	// From 1 the clicks halve the level down to 0.0625, which is not below the
	            	// limit, so it halves once more to 0.03125; the next click only disables
	            	// zoom-out.
	            	if(zoom < 0.0625){
	            		zoomControls1.setIsZoomOutEnabled(false);
	            	}else{
	            		zoomControls1.setIsZoomInEnabled(true);
	            		zoom = (float) (zoom * 0.5);  
	            		mZoomState.setZoom(zoom);  
	            		mZoomState.notifyObservers();  
	            	}
	            }  
	        });
	}
	
	 /** Reset the pan and zoom. */
    private void resetZoomState() {
        // A pan of 0.5 on both axes centres the image, and the zoom returns to 1.
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomListener.setControlType(
                SimpleZoomListener.ControlType.PAN);
        mZoomState.notifyObservers();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The values are read again on every start, so a download that finished while the screen
		// was in the background shows up here.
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
		mZoomView =(ImageZoomView) findViewById(R.id.zoomview);
		zoomControls1 = (ZoomControls) findViewById(R.id.zoomControls1);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		SimpleImageLoader.display(imgView, url);
		
		mZoomView.setImage(ChatConfiguration.getmProfileImageCacheManager().get(url, null));
		
		mFile = ChatConfiguration.getmProfileImageCacheManager()
				.getImageManager().getFile(url);
		// The file is null while the image is not cached yet; name and size then stay blank.
		if (mFile != null) {
			nameText.setText(mFile.getName());
			sizeText.setText(TextHelper.getFileLengthUnitKB(mFile.length()));
		}

		Bitmap bitmap = ChatConfiguration.getmProfileImageCacheManager().get(
				url, null);
		if (bitmap != null) {
			// The default upload bitmap is not the real image, so its size is not shown.
			if (bitmap != ImageCache.mDefaultUploadBitmap) {
				dimensionsText.setText(bitmap.getWidth() + "*"
						+ bitmap.getHeight());
			}
		}
		
		rightBtn.setText(R.string.save);
		rightBtn.setVisibility(View.VISIBLE);
		labelText.setText(R.string.received_pic);
		titleText.setText(R.string.pic_view);
	}

	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		doSave();
	}

	/**
	 * The lookup is retried, since the download may have finished after onStart.
	 */
	protected void doSave() {
		if (mFile == null) {
			mFile = ChatConfiguration.getmProfileImageCacheManager()
					.getImageManager().getFile(url);
		}
		if (mFile != null && mFile.exists()) {
			ToastUtils.display(this, R.string.start_save_pic);
			FileOutputStream outStream = null;
			FileInputStream inStream = null;
			// The copy goes to DCIM/camera on external storage, named after the cached file plus
			// ".jpg": a cache file "abc" becomes "abc.jpg".
			String dirStr = Environment.getExternalStorageDirectory()
					+ "/DCIM/camera/";
			String fileName = mFile.getName() + ".jpg";
			try {
				inStream = new FileInputStream(mFile);
				outStream = new FileOutputStream(dirStr + fileName);
				// Copies in 1024-byte chunks until read returns -1.
				byte[] data = new byte[1024];
				int len;
				while ((len = inStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
				File f = new File(dirStr + fileName);
				// 需要调用一下系统的文件管理系统，否则它不会及时的更新图库
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, f.toString());
				values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// DATE_TAKEN is set to the current time in milliseconds.
				long date = new Date().getTime();
				values.put(MediaStore.Images.Media.DATE_TAKEN, date);
				getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				ToastUtils.display(this, R.string.save_pic_success);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try block, so a failure closing one does not
				// skip the other.
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// No cached file exists yet, so the user is asked to wait for the download.
			ToastUtils.display(this, R.string.wait_for_pic_download);
		}
	}

}
