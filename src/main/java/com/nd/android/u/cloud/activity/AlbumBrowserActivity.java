/*
 * Shows a grid of one user's album images loaded from the local album DAO, and lets the album
 * owner add a photo from the camera or gallery. Creation runs initData (from the intent or saved
 * state), then initComponent, then initEvent. A picked photo is decoded in onActivityResult into
 * mMyAvatarBig and imageName, and updateImage starts UpdateImageTask. That task resolves an album
 * id, skips duplicates by MD5, uploads, and posts the returned Image to myHandler, whose refresh
 * stores it and prepends it to mAlbumList. Leaving through doBack hands the current list back to
 * the caller as the result.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.business.PickedCameraPhoto;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.ConfigHelper;
import com.nd.android.u.cloud.ui.adapter.AlbumBrowseAdapter;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.AsyncImageView;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBrowserActivity extends Activity{
	
	protected static final String TAG = "AlbumBrowserActivity";
	
	/**
	 * Field initializer referring to the activity itself; used for the adapter, toasts and
	 * preference access.
	 */
	protected Context context = this;
	
	/**
	 * Shared by the grid adapter, saved state, the result intent, the picture viewer intent and
	 * refresh; may be null.
	 */
	private ArrayList<Image> mAlbumList;
	private GridView gridView;
	private int fuap_uid;
	private View layout_self;
	private View noData;
	private boolean isMyALbum = true;				//是否是我自己的相册。true 显示拍照Layout
	
	private AlbumBrowseAdapter adapter;

    private Long oap_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_browser_activity);
        initData(savedInstanceState);
		initComponent();
		initEvent();
		// Created last in onCreate, but onActivityResult and onDestroy both dereference it, so it
		// must exist before either can run.
		pickOption = new PickedCameraPhoto(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

        // Reloads from the DAO each time the activity returns from the stopped state, so rows
        // written to the database while away are shown.
        mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(fuap_uid);
		if(adapter ==null){
		    adapter = new AlbumBrowseAdapter(context, true);
		    adapter.setmAlbumList(mAlbumList);
			gridView.setAdapter(adapter);
		}else{
		    adapter.setmAlbumList(mAlbumList);
			adapter.notifyDataSetChanged();
		}
		updateView();
	}

    /**
     * 初始化Data
     * @param savedInstanceState
     */
	private void initData(Bundle savedInstanceState) {
        // A null bundle means a fresh start from the intent; otherwise every field is restored
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            fuap_uid = intent.getIntExtra("UAP_ID", 0);
            // A missing UAP_ID extra gives 0, so no query runs, the list stays null and finish()
            // is called; onCreate still continues, and updateView then shows the no-data view.
            if(fuap_uid != 0){
                mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(fuap_uid);
            }
            if(mAlbumList == null){
                finish();
                Log.v(TAG, "null");
            }

            oap_id = intent.getLongExtra("OAP_ID", 0);
            isMyALbum = oap_id.equals(GlobalVariable.getInstance().getUid());
        }else{
            fuap_uid = savedInstanceState.getInt("UAP_ID");
            mAlbumList = (ArrayList<Image>) savedInstanceState.getSerializable("AlbumList");
            oap_id = savedInstanceState.getLong("OAP_ID");
            isMyALbum = savedInstanceState.getBoolean("isMyALbum");
        }

        DownUtils.setFileRoot("160");
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("OAP_ID", oap_id);
        outState.putBoolean("isMyALbum", isMyALbum);
        outState.putInt("UAP_ID",fuap_uid);
        // Putting the list in the bundle requires every Image element to be serializable.
        outState.putSerializable("AlbumList",mAlbumList);
    }

    @Override
	protected void initComponent() {
		noData = findViewById(R.id.tvNoData);
		gridView = (GridView) findViewById(R.id.album_grid_view);
		layout_self = findViewById(R.id.layout_self);
		
		// Sets the grid or empty state first. layout_self is only ever made visible here, only for
		// the album owner.
		updateView();
		if(isMyALbum)layout_self.setVisibility(View.VISIBLE);
         
	}
	
	
	/**
	 * 刷新View  
	 */
	private void updateView(){
		// Both null and empty lists show tvNoData and hide the grid. The adapter is created lazily
		// on the first non-empty list and reused after that.
		if(mAlbumList == null || mAlbumList.size()==0){
			noData.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else{
			noData.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			if(adapter ==null){
                adapter = new AlbumBrowseAdapter(context, true);
                adapter.setmAlbumList(mAlbumList);
				gridView.setAdapter(adapter);
			}else{
			    adapter.setmAlbumList(mAlbumList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * 点击事件的处理
	 * @param v
	 */
	public void doOnclick(View v){
		// Dispatches by view id: camera, gallery or the header back button.
		int viewId = v.getId(); 
		if(viewId==R.id.ivCamera){
			openImageCaptureMenu();
		}else if(viewId==R.id.ivPhoto){
			openPhotoLibraryMenu();
		}else if (viewId == R.id.header_btn_left) {				//left
			doBack();
		}
	}

	/**
	 * 返回键监听
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) goes through doBack; repeated events from a
		// held key fall through to the superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doBack(){
		// Returns the possibly grown list under "albumlist" with RESULT_OK, so the caller sees
		// photos uploaded here.
		Intent data = new Intent();
		data.putExtra("albumlist", mAlbumList);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	/**
	 * 使其暂停or开始加载图片
	 * @param container
	 * @param yesOrNo
	 */
	private void searchAsyncImageViews(ViewGroup container, boolean yesOrNo) {
		AsyncImageView aiv;
		// Visits only the grid's currently attached child views, so off-screen items are not
		// touched.
		final int childNum = container.getChildCount();
		for (int i = 0; i < childNum; i++) {
			aiv = (AsyncImageView) container.getChildAt(i).findViewById(R.id.album_img);
			if (aiv != null)
				aiv.setPaused(yesOrNo);
		}
	}
	
	
	@Override
	protected void initEvent() {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (gridView == view) {
					// For example, a FLING or TOUCH_SCROLL state passes true and pauses loading;
					// returning to IDLE passes false and resumes it.
					searchAsyncImageViews(view,
							scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}			
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes mAlbumList directly by grid position, which relies on the adapter
				// showing the list in the same order.
				Image image = mAlbumList.get(position);
				if(image!=null){
					Log.v(TAG, "image:" +image.toString());
					Intent intent = new Intent();
					intent.setClass(AlbumBrowserActivity.this, PictureFragmentActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("albumlist", mAlbumList);
                    intent.putExtra("oap_id",oap_id);
					AlbumBrowserActivity.this.startActivity(intent);
				}
			}
		});
		
		
	}

	@Override
	protected void onDestroy() {
		// Cancels a running upload and dismisses the progress dialog, so neither outlives the
		// destroyed activity's window.
		if (updateImageTask != null
				&& updateImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateImageTask.cancel(true);
		}
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.dismiss();
		}
		pickOption.deleTempCameraFile();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; pickOption turns the request code and data into a
		// file Uri.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Uri photouri = pickOption.onActivityResult(requestCode, data);
				Bitmap picked = null;
				if(photouri != null){
					String path=photouri.getPath();
					// Decodes at a rough scale of 1200 first. If that returns null, it retries at
					// 600; if both fail, the upload_fail toast is shown.
					picked = BitmapToolkit.loadLocalBitmapRoughScaled(path, 1200);
					if (picked == null) {
						picked = BitmapToolkit.loadLocalBitmapRoughScaled(path, 600);
					}
				}
				if(picked != null) {
					mMyAvatarBig = picked;
					// The file name is built from CommUtil.generateLong() plus ".jpg". It is read
					// by the task together with mMyAvatarBig.
					imageName = CommUtil.generateLong()+".jpg";
					updateImage();
				}else {
					ToastUtils.display(context, R.string.upload_fail);
				}
			} finally {
				// The temporary camera file is removed whether decoding succeeded, failed or
				// threw, because the bitmap is already in memory.
				pickOption.deleTempCameraFile();
			}
		}
	}

	private Bitmap mMyAvatarBig = null;
	private GenericTask updateImageTask;

    public byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The same bytes are both hashed
        // and uploaded.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] bytes = baos.toByteArray();
        return  bytes;
    }
    
    private PickedCameraPhoto pickOption;
	/**
	 * 打开手机相机
	 */
	private void openImageCaptureMenu() {
		pickOption.openImageCaptureMenu();
	}
	/**
	 * 打开手机相册
	 */
	private void openPhotoLibraryMenu() {
		pickOption.openPhotoLibraryMenu();
	}
	
	private String imageName;
	
	private void updateImage() {
		// Starts a new task only when none is running; a call during an upload does nothing. The
		// params are empty because the task reads its fields directly.
		if (updateImageTask == null
				|| updateImageTask.getStatus() != AsyncTask.Status.RUNNING) {
			updateImageTask = new UpdateImageTask();
			updateImageTask.setListener(mUpdateImageTaskListener);
			TaskParams params = new TaskParams();
			updateImageTask.execute(params);
		}
	}
	
	
	private ProgressDialog m_dialog;
	private void beginDialog(String tittle) {
		// Indeterminate dialog kept in m_dialog so that the task listener and onDestroy can
		// dismiss it.
		m_dialog = ProgressDialog.show(this,
				tittle,getResources().getString(R.string.wait_for_uploading),
				true);
	}

	class UpdateImageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Without a system configuration there is no user id, so the task fails before any
			// network call.
			if(GlobalVariable.getInstance().getSysconfiguration() == null){
				return TaskResult.FAILED;
			}
			// Album id cached in preferences under the OapUid key. When empty, the default album
			// is fetched by UapUid and cached for later uploads.
			String albumId= getAlbumIdFormSharePf();
            try {		
				if (TextHelper.isEmpty(albumId)) {
					albumId = AlbumCom.getInstance().getDefaultAlbumId(GlobalVariable.getInstance().getSysconfiguration().getUapUid());
					if (TextHelper.isEmpty(albumId)) {
						return TaskResult.FAILED;
					}
					// 储存相册ID到该用户的SharePreferces
					saveAlbumIdToSharePf(albumId);
				}

                byte[] mBytes = encode(mMyAvatarBig);
                String md5 = Utils.getMD5OfBytes(mBytes);
                // The MD5 of the encoded bytes is checked against this user's stored images. A
                // match sets message "1", which onPostExecute turns into the pic_exist toast.
                if(DaoFactory.getInstance().getAlbumDao().isExists(md5, GlobalVariable.getInstance().getSysconfiguration().getUapUid())){
					this.message = "1";
                    return TaskResult.FAILED;
                }

                JSONObject retjson = PhotoUpload.upoadPhotoByte(md5, mBytes, albumId,imageName);
                if(retjson==null){
                    return TaskResult.FAILED;
                }
                // In both branches an Image is built from the response and posted to myHandler, so
                // refresh runs on the thread that owns the views.
                if(retjson.has("upload_flag")
                        &&!retjson.getBoolean("upload_flag")){
                    Image image = new Image();
                    image.setExistJsonObject(retjson,GlobalVariable.getInstance().getSysconfiguration().getUapUid());
                    Message message = myHandler.obtainMessage();
                    message.obj = image;
                    myHandler.sendMessage(message);
                }else{
                    Image image = new Image();
                    image.setExistJsonObject(retjson,GlobalVariable.getInstance().getSysconfiguration().getUapUid());
                    Message message = myHandler.obtainMessage();
                    message.obj = image;
                    myHandler.sendMessage(message);
                }

			} catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
			} catch (JSONException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
			return TaskResult.OK;
		}
	}
	
	/**
	 * Created during field initialization on the activity's thread, so handleMessage and refresh
	 * touch the list and views on that thread.
	 */
	protected Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            Image image = (Image) msg.obj;
            refresh(image);
		}
	};
	
	private TaskListener mUpdateImageTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "deleteGroup";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Runs before the background work, so the dialog is showing during the upload.
			beginDialog(getResources().getString(R.string.uploading_pic));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				ToastUtils.display(AlbumBrowserActivity.this, R.string.upload_pic_success);
			} else {
				// Failures are reported in priority order: duplicate picture, then no network,
				// then a generic upload failure.
				if(task.getMessage() != null && task.getMessage().equals("1")){
					ToastUtils.display(AlbumBrowserActivity.this, R.string.pic_exist);
				}else if (CommUtil.JudgeNetWorkStatus() == false) {
					ToastUtils.display(AlbumBrowserActivity.this, R.string.check_network_for_upload_fail);
				} else {
					ToastUtils.display(AlbumBrowserActivity.this, R.string.upload_pic_fail);
				}
			}
			if (m_dialog != null)
				m_dialog.dismiss();
		}
	};
	
	/**
	 * 从SharePreferences中获取该用户的相册ID
	 * @return
	 */
	public String getAlbumIdFormSharePf() {
		// Returns the empty string when there is no configuration; the task treats that as "not
		// cached".
		String albumId ="";
		if(GlobalVariable.getInstance().getSysconfiguration() != null) {
			albumId = ConfigHelper.loadKey(context, GlobalVariable.getInstance().getSysconfiguration()
					.getOapUid() +"", "album_id");
		}
		return albumId;
	}
	
	/**
	 * 把该用户的相册ID储存到SharePreferences中去
	 * @param albumId
	 */
	public void saveAlbumIdToSharePf(String albumId) {
        // Silently does nothing when there is no configuration.
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
            ConfigHelper.saveKey(context, GlobalVariable.getInstance().getSysconfiguration().getOapUid() + "", "album_id", albumId);
        }
	}
	
	public void refresh(Image image){
		// A null image is ignored. Otherwise the image is inserted into the database and then
		// placed at index 0, so the newest upload shows first; updateView creates the adapter if
		// the list was previously empty.
		if(image != null){
			DaoFactory.getInstance().getAlbumDao().insertImage(image);
			if(mAlbumList == null){
				mAlbumList = new ArrayList<Image>();
			}
			mAlbumList.add(0,image);
			updateView();
		}
	}
	 
}
