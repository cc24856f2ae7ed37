/*
 * Shows one group's photo album as a list of day groups and lets the user upload new photos to it.
 * On a fresh start, images come from the local database: if there are none, GetGAlbumTask loads
 * the group's default album from the server or creates it; otherwise GetNewImageTask pulls newer
 * images and removes deleted ones. Background tasks hand UI work to myHandler, which calls
 * updateView or refresh or notifies the adapter. An upload runs onActivityResult, UpdateImageTask,
 * UPDATE_IMAGE_MSG, refresh, then AddGAlbumList, while the tasks share mAlbumList, mGImageItems
 * and defaultGAlbumId.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.GroupImageList;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.business.PickedCameraPhoto;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.PhotoUpload;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.ui.adapter.GroupAlbumAdapter;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群相册
 */
public class GroupAlbumActivity extends Activity{
	protected static final String TAG = "GroupAlbumActivity";
	protected Context context = this;
	private GroupAlbumAdapter mGAlbumAdapter = null;
	private ArrayList<Image> mAlbumList = null;
	/**
	 * Group id from the launching intent; -1 means no "gid" extra was given, and initData then
	 * finishes the activity.
	 */
	private long gid = -1;
	private GenericTask getGAlbumTask = null;
	private GenericTask updateImageTask = null;
	private GenericTask addImageTask = null;
	private GenericTask setGAlbumAdapterTask = null;
	private GenericTask getNewImageTask = null;
	/**
	 * Server id of the group's first album, filled in by GetGAlbumTask or GetNewImageTask; uploads
	 * and the id diff in chafen both target it.
	 */
	private long defaultGAlbumId = -1;
	private PickedCameraPhoto pickOption = null;
	/**
	 * Picked photo waiting for upload; set in onActivityResult and read on the worker thread by
	 * UpdateImageTask.
	 */
	private Bitmap mMyAvatarBig = null;
	private String imageName;		
	private final int UPDATE_VIEW_MSG = 0;
	private final int UPDATE_IMAGE_MSG = 1;
	private final int UPDATE_ADAPTER_MSG = 2;
	/**
	 * Rows handed to the adapter; an entry with a null image list carries only a year and
	 * separates the dated groups around it.
	 */
	private ArrayList<GroupImageList> mGImageItems = null;
	private ProgressBar mProBar = null;
	private View mVeritcalLine = null;
	private ListView lv = null;
	/**
	 * Set by onActivityResult so the next onRestart skips its updateView call, because the upload
	 * path drives the view itself.
	 */
	private boolean mIsOnActivityResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before initData, because a restored instance posts UPDATE_VIEW_MSG
		// that reaches updateView later on this thread.
		setContentView(R.layout.group_album_activity);
		this.mProBar = (ProgressBar) findViewById(R.id.progressBar);
		this.mVeritcalLine = findViewById(R.id.vertical_line);
		this.mProBar.setVisibility(View.VISIBLE);
		this.mVeritcalLine.setVisibility(View.GONE);
		// initData may call finish() for a missing gid, but onCreate keeps going, so the adapter
		// is still attached.
		this.initData(savedInstanceState);
		this.pickOption = new PickedCameraPhoto(this);
		lv = (ListView) this.findViewById(R.id.group_album_list);
		this.mGAlbumAdapter = new GroupAlbumAdapter(this.context);
		lv.setAdapter(mGAlbumAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("gid", this.gid);
		outState.putSerializable("AlbumList", mAlbumList);	
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads the album from the database, since the tasks may have changed it while the
		// activity was stopped.
		this.mAlbumList = (ArrayList<Image>) (DaoFactory.getInstance().getGroupAlbumDao().findImages(this.gid));
		if(!this.mIsOnActivityResult){
			this.updateView();
		}
		// The flag is cleared on every restart, so it suppresses at most one updateView.
		this.mIsOnActivityResult = false;
	}
	private void initData(Bundle savedInstanceState){
		if (getIntent().hasExtra("gid")) {
			// A gid extra that is present but not a long reads as 0, not -1, so the activity stays
			// open.
			this.gid = getIntent().getLongExtra("gid", 0);
		}
		if(-1==gid){
			finish();
		}
		else{			
			// A fresh start loads from the database and syncs with the server. A restore takes the
			// saved list and shows it once the screen is built.
			if(savedInstanceState==null){
				mAlbumList = (ArrayList<Image>) (DaoFactory.getInstance().getGroupAlbumDao().findImages(this.gid));
				if (mAlbumList == null || mAlbumList.size() == 0) {
					// Only one load task runs at a time; if one is already running, initData
					// returns before setting the file root below.
					if (this.getGAlbumTask != null && this.getGAlbumTask.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					} else {
						this.getGAlbumTask = new GetGAlbumTask();
						TaskParams params = new TaskParams();
						this.getGAlbumTask.execute(params);
					}
					Log.v(TAG, "null");
				} else {
					if(getNewImageTask!=null&&getNewImageTask.getStatus() == AsyncTask.Status.RUNNING){
						return;
					}else{
						getNewImageTask = new GetNewImageTask();
						TaskParams params = new TaskParams();
						getNewImageTask.execute(params);
					}
				}
			}
			else{
				// Restores the gid saved by onSaveInstanceState, overriding the intent value read
				// above.
				this.gid = (Long) savedInstanceState.getSerializable("gid");
				mAlbumList = (ArrayList<Image>) savedInstanceState
						.getSerializable("AlbumList");
				myHandler.sendEmptyMessage(UPDATE_VIEW_MSG);
			}
			DownUtils.setFileRoot("160");
		}
	}
	public void doOnclick(View v) {
		final int id = v.getId();
		if (id == R.id.ivCamera) {
			showPickPhotoWayDlg();
		} else if (id == R.id.header_btn_left) {
			doBack();
		}
	}
	
	
	/**
	 * 选择上传图片的方式（拍照或相册）
	 */
	private void showPickPhotoWayDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CharSequence fromCamera = getString(R.string.upload_portrait_camera);
		CharSequence fromLib = getString(R.string.upload_portrait_pic);
		builder.setItems(new CharSequence[]{fromCamera,fromLib} ,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				switch(which) {
				case 0:// 拍照
					pickOption.openImageCaptureMenu();
					break;
				case 1:// 相册
					pickOption.openPhotoLibraryMenu();
					break;
				default:
					break;
				}
			}
		});
		final CharSequence imeName = getString(R.string.upload_pic);
		builder.setTitle(imeName);
		builder.create().show();
	
	}
	private void doBack(){
		Intent data = new Intent();
		// Returns the current album list to the caller, even when it is null.
		data.putExtra("albumlist", this.mAlbumList);		    
		this.setResult(RESULT_OK, data);
		this.finish();
	}
	
	/**
	 * Picks one of three states: an empty album hides both the progress bar and the divider;
	 * existing groups are only redrawn; otherwise SetGAlbumList builds the groups in the
	 * background while the progress bar shows.
	 */
	private void updateView(){
		if (mAlbumList == null || mAlbumList.size() == 0) {
			this.mProBar.setVisibility(View.GONE);
			this.mVeritcalLine.setVisibility(View.GONE);
		}else{
			// When groups already exist they are not rebuilt from mAlbumList, so a list reloaded
			// in onRestart shows only through changes already made to mGImageItems.
			if(this.mGImageItems!=null&&this.mGImageItems.size()!=0){
				this.mProBar.setVisibility(View.GONE);
				this.mVeritcalLine.setVisibility(View.VISIBLE);
    			this.mGAlbumAdapter.notifyDataSetChanged();
			}else{
				this.mProBar.setVisibility(View.VISIBLE);
				this.mVeritcalLine.setVisibility(View.GONE);
				this.setGAlbumAdapterTask = new SetGAlbumList();
				TaskParams params = new TaskParams();
				this.setGAlbumAdapterTask.execute(params);
			}
		}
	}
	/**
	 * Handler created on the main thread; the tasks post here so that view and adapter updates run
	 * on that thread.
	 */
	protected Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_VIEW_MSG:{
							updateView();
				}
						break;
							
				case UPDATE_IMAGE_MSG: {
						Image image = (Image)msg.obj;
						refresh(image);
				}
						break;
				case UPDATE_ADAPTER_MSG:{
					mProBar.setVisibility(View.GONE);
					mVeritcalLine.setVisibility(View.VISIBLE);
					mGAlbumAdapter.notifyDataSetChanged();
				}
					break;
			}	
		}
		
	};

	/**
	 * Adds a freshly uploaded image: stores it in the database, appends it to mAlbumList, and lets
	 * AddGAlbumList fit it into the existing groups instead of regrouping everything.
	 */
	public void refresh(Image img){
		if(img!=null){
			DaoFactory.getInstance().getGroupAlbumDao().insertImage(img);
			if(mAlbumList==null){
				mAlbumList = new ArrayList<Image>();
			}
			mAlbumList.add(img);
			this.addImageTask = new AddGAlbumList();
			TaskParams params = new TaskParams();
			params.put("img", img);
			this.addImageTask.execute(params);
		}
	}
	/**
	 * 获取图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, leaves the screen and the
		// temp file untouched.
		if (resultCode == RESULT_OK) {
			try
			{
				this.mProBar.setVisibility(View.VISIBLE);
				this.mVeritcalLine.setVisibility(View.GONE);
				final Uri photouri = pickOption.onActivityResult(requestCode, data);
				if (null != photouri) {
					String path = photouri.getPath();
					// Tries a rough scale to 1200 first and falls back to 600 if that load returns
					// null.
					mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 1200);
					if (null == mMyAvatarBig) {
						mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 600);
					}
				}
				if (null != mMyAvatarBig) {
					// The upload name is a generated long number plus ".jpg".
					imageName = new StringBuilder().append(CommUtil.generateLong()).append(".jpg").toString();
					updateImage();
				}
				else {
					ToastUtils.display(context, R.string.upload_fail);
				}
			}
			finally
			{
				// The finally block deletes the camera temp file and sets the restart flag even if
				// decoding throws.
				pickOption.deleTempCameraFile();
				this.mIsOnActivityResult = true;
			}
		}
	}

	
	/**
	 * 更新图片到服务器
	 */
	
	private void updateImage(){
		// A second upload requested while one is still running is dropped without notice.
		if(this.updateImageTask!=null&&this.updateImageTask.getStatus() == AsyncTask.Status.RUNNING){
			return;
		}else{
			updateImageTask = new UpdateImageTask();
			updateImageTask.setListener(new TaskAdapter(){
				@Override
				public void onPostExecute(GenericTask task, TaskResult result) {
					// Only failure is handled here; on success the task has already posted
					// UPDATE_IMAGE_MSG, which leads to refresh.
					if (TaskResult.FAILED == result) {
						updateView();
						ToastUtils.display(context, R.string.upload_fail);
					}
				}
			});
			TaskParams params = new TaskParams();
			updateImageTask.execute(params);
		}
		
	}

	public byte[] encode(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 90 here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}
	/**
	 * 新旧图片表的差分
	 * @param addList
	 * @param delList
	 */
	private void chafen(List<Long> addList,List<Long> delList){
		if(addList!=null&&delList!=null){
			List<Long> oldImgIds = DaoFactory.getInstance().getGroupAlbumDao().getImageIds(gid);
			if(oldImgIds!=null&&oldImgIds.size()!=0){
			List<Long> newImgIds = null;
			try {
				newImgIds = AlbumCom.getInstance().getGPhotoIds(String.valueOf(gid), String.valueOf(defaultGAlbumId), null, null, null,true);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(newImgIds!=null&&newImgIds.size()!=0){
				addList.clear();
				delList.clear();
				int i = 0;
				int j = newImgIds.size()-1;
				while(i<oldImgIds.size()&&j>=0){
						long id1 = oldImgIds.get(i);
						long id2 = newImgIds.get(j);
						if(id1==id2){
							i++;
							j--;
						}else if(id1<id2){
							addList.add(id2);
							j--;
						}else if(id1>id2){
							delList.add(id1);
							i++;
						}
				}
			   // Local ids left over after the other list runs out exist only locally, so they are
			   // deleted.
			   for(;i<oldImgIds.size();i++){
					delList.add(oldImgIds.get(i));
				}
			   // Server ids left over are the remaining new ones.
			   for(;j>=0;j--){
					addList.add(newImgIds.get(j));
				}
			}
			}
		}
	}
	
	
	
	
	/**
	 * A negative or out-of-range loc appends; any other loc inserts and shifts later entries down,
	 * so two inserts at the same index end in reverse order.
	 */
	private void addGroupImageList(ArrayList<Image> al,int y,String t,int loc){
		GroupImageList gil = new GroupImageList();
		gil.imageList = al;
		gil.time = t;
		gil.year = y;
		if(mGImageItems==null){
			mGImageItems = new ArrayList<GroupImageList>();
		}
		if(loc<0||loc>=mGImageItems.size()){
			mGImageItems.add(gil);
		}else{
			mGImageItems.add(loc,gil);
		}
	}
	/**
	 * Replaces the entry at position with a new GroupImageList holding the given list, year and
	 * time label.
	 */
	private void setGroupImageList(int position,ArrayList<Image> al,int y,String t){
		GroupImageList gil = new GroupImageList();
		gil.imageList = al;
		gil.time = t;
		gil.year = y;
		mGImageItems.set(position, gil);
	}
	
	/**
	 * Fetches the whole default album for the first load. mAlbumList is replaced on the worker
	 * thread before UPDATE_VIEW_MSG is posted.
	 */
	class GetGAlbumTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// When the group has no album yet, a default one is created and the list stays
				// empty. Either way, or on a failure, UPDATE_VIEW_MSG then hides the progress bar.
				defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid));
				if(-1==defaultGAlbumId){
					String albumName="default_group_album";
					String albumDesc = "create default album for group"+gid;
					defaultGAlbumId = AlbumCom.getInstance().addGAlbum(albumName, albumDesc, String.valueOf(gid));
				}else{
					mAlbumList = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid), String.valueOf(defaultGAlbumId), null, null, null, null, true);
					if (mAlbumList != null) {
						DaoFactory.getInstance().getGroupAlbumDao().insertImages(mAlbumList);
					}
				}		
									
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message message = myHandler.obtainMessage();				
			message.what = UPDATE_VIEW_MSG;				
			myHandler.sendMessage(message);

			return null;
		}
	}
	
	/**
	 * Fits one new image into the existing groups. Timestamps are seconds, multiplied by 1000 for
	 * Date. In the "dd/MM/yyyy HH:mm:ss" text, characters 0-2 are the day, 3-5 the month, 6-10 the
	 * year and 11-16 the HH:mm label.
	 */
	class AddGAlbumList extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				Image image = null;
				if(params[0].has("img"))
					image = (Image)params[0].get("img");
				if(image == null){
					return TaskResult.FAILED;
				}
				String updateTime =image.getUpdateTime();
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String curMsgDateStr = sdf.format(new Date(Long.parseLong(updateTime) * 1000));
				int yyyy1 = Integer.parseInt(curMsgDateStr.substring(6,10));
				CharSequence cs = curMsgDateStr.subSequence(11, 16);
				if(mGImageItems!=null){
					int position = -1;
					ArrayList<Image> tempImageList = null;
					// The first entry with a non-null list is the newest day group, because index
					// 0 normally holds a year separator.
					for(int i=0;i<mGImageItems.size();i++){
						tempImageList = mGImageItems.get(i).imageList;
						if(tempImageList!=null){
							position = i;
							break;
						}
					}
					if(tempImageList==null){
						return TaskResult.FAILED;
					}
					Image tempImage = tempImageList.get(0);
					int dd1 = Integer.parseInt(curMsgDateStr.substring(0, 2));
					int mm1 = Integer.parseInt(curMsgDateStr.substring(3, 5));
					updateTime = tempImage.getUpdateTime();
					sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					curMsgDateStr = sdf.format(new Date(Long.parseLong(updateTime) * 1000));
					int yyyy2 = Integer.parseInt(curMsgDateStr.substring(6,10));
					if(yyyy1!=yyyy2){//年份不同,添加两组，一组添加图片列表为新添加的，另一组为null图片列表
						ArrayList<Image>al = new ArrayList<Image>();
						al.add(image);
						// Both inserts go to index 0, so the year separator ends up above the new
						// group and both sit above every older row.
						addGroupImageList(al,yyyy1,cs.toString(),0);
						addGroupImageList(null,yyyy1,null,0);
					}else{
						int dd2 = Integer.parseInt(curMsgDateStr.substring(0, 2));
						int mm2 = Integer.parseInt(curMsgDateStr.substring(3, 5));
						if(dd1!=dd2||mm1!=mm2){//不同天，添加两组，一组添加图片列表为新添加的，另一组为null图片列表
							// Inserting the separator first and then the group at the same
							// position leaves the new group, then a day separator, then the old
							// newest group.
							addGroupImageList(null,0,null,position);
							ArrayList<Image>al = new ArrayList<Image>();
							al.add(image);
							addGroupImageList(al,yyyy1,cs.toString(),position);
						}else{//相同天向原图片列表首部添加
							// Same day: the image goes to the front of that group and the label
							// becomes its HH:mm.
							tempImageList.add(0, image);
							setGroupImageList(position, tempImageList, yyyy1, cs.toString());
						}
					}
				}else{
					ArrayList<Image>al = new ArrayList<Image>();
					al.add(image);
					addGroupImageList(al,yyyy1,cs.toString(),0);
					addGroupImageList(null,yyyy1,null,0);
				}
				mGAlbumAdapter.setGImageItems(mGImageItems);
				Message message = myHandler.obtainMessage();				
				message.what = UPDATE_ADAPTER_MSG;				
				myHandler.sendMessage(message);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Any exception is only printed and the task still reports OK.
			return TaskResult.OK;
		}
	}
	
	class UpdateImageTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {						
				// Uploads the bitmap as PNG bytes with their MD5, reads the new "pic_id", then
				// fetches that photo's full info so refresh gets a complete Image.
				byte body[] = encode(mMyAvatarBig);
				String md5 = Utils.getMD5OfBytes(body);
				JSONObject retjson = PhotoUpload.upoadGPhotoByte(md5, body, String.valueOf(defaultGAlbumId), imageName,String.valueOf(gid));
				if(retjson==null)
					return TaskResult.FAILED;
				Long imageId = JSONObjecthelper.getLong(retjson, "pic_id");
				ArrayList<Image> al = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid),null , String.valueOf(imageId), null, null, null, false);
				if(al==null||al.isEmpty())
					return TaskResult.FAILED;
				Message message = myHandler.obtainMessage();
				message.obj = al.get(0);
				message.what = UPDATE_IMAGE_MSG;				
				myHandler.sendMessage(message);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			
			catch (IOException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}	
	}
	
	class GetNewImageTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid));
				if(-1==defaultGAlbumId){
					return TaskResult.FAILED;
				}else{
					long time = DaoFactory.getInstance().getGroupAlbumDao().getMaxUpdateTime(gid);
					System.out.println("GetNewImageTask!!!!!!!time====="+time);
					ArrayList<Image> al = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid), String.valueOf(defaultGAlbumId), null, String.valueOf(time), null, null, true);
					if(al!=null&&al.size()>0){
						System.out.println("get new image number = "+al.size());
						mAlbumList.addAll(al);
						DaoFactory.getInstance().getGroupAlbumDao().insertImages(al);
					}
					List<Long> insertList = new ArrayList<Long>();
					List<Long> deleteList = new ArrayList<Long>();
					chafen(insertList,deleteList);
					if(deleteList.size()>0){
						DaoFactory.getInstance().getGroupAlbumDao().deleteImages(gid, deleteList);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// UPDATE_VIEW_MSG is posted even after a failure, so the progress bar does not stay
			// up.
			Message message = myHandler.obtainMessage();				
			message.what = UPDATE_VIEW_MSG;				
			myHandler.sendMessage(message);
			return TaskResult.OK;
		}
	}
	
	/**
	 * Rebuilds mGImageItems from mAlbumList, walking from the last element to the first and
	 * grouping runs of images that share a calendar day. It needs a non-empty list; updateView
	 * only starts it then, and an empty list would throw and be caught.
	 */
	class SetGAlbumList extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				if(mGImageItems != null && mGImageItems.size()>0){
					mGImageItems.clear();
				}
				// Today is taken in GMT+8, while the image dates are formatted in the device's
				// default time zone.
				Time t = new Time("GMT+8");
				t.setToNow();
				int year = t.year;
				int month = t.month+1;
				int date = t.monthDay;
				int i = mAlbumList.size()-1;
				Image image = mAlbumList.get(i);

				String updateTime =image.getUpdateTime();
				String curMsgDateStr = "";
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				curMsgDateStr = sdf.format(new Date(Long.parseLong(updateTime) * 1000));
				int lastdd = Integer.parseInt(curMsgDateStr.substring(0, 2));
				int lastmm = Integer.parseInt(curMsgDateStr.substring(3, 5));
				int lastyyyy = Integer.parseInt(curMsgDateStr.substring(6,10));
				CharSequence last_cs = null;
				// Images from today are labelled with HH:mm (characters 11-16); older ones with
				// dd/MM (characters 0-5).
				if(lastdd==date&&lastmm==month&&lastyyyy==year)
					last_cs = curMsgDateStr.subSequence(11, 16);
				else
					last_cs = curMsgDateStr.subSequence(0, 5);
				
				
				int curdd = 0;
				int curmm = 0;
				int curyyyy = 0;
				
				CharSequence cs = null;
				
				// A year separator for the newest image's year always heads the list.
				addGroupImageList(null,lastyyyy,null,-1);
				ArrayList<Image> subAlbumList =new ArrayList<Image>();
				subAlbumList.add(image);
			
				while(i>=0){
					// Steps past the image already placed in subAlbumList: the last element on the
					// first pass, or on later passes the one that broke the previous run.
					i--;
					while(i>=0){
						image = mAlbumList.get(i);

						updateTime =image.getUpdateTime();
						sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						curMsgDateStr = sdf.format(new Date(Long.parseLong(updateTime) * 1000));
						
						curdd = Integer.parseInt(curMsgDateStr.substring(0, 2));
						curmm = Integer.parseInt(curMsgDateStr.substring(3, 5));
						curyyyy = Integer.parseInt(curMsgDateStr.substring(6,10));
						if(curdd==date&&curmm==month&&curyyyy==year)
							cs = last_cs;
						else
							cs = curMsgDateStr.subSequence(0, 5);
						if(curdd==lastdd&&curmm==lastmm&&curyyyy==lastyyyy){
							subAlbumList.add(image);
							           i--;
							// The group's label follows the latest image added, which for today's
							// images stays the first HH:mm.
							last_cs = cs;


						}else{
							break;
						}
					}
					// Each day group is stored with the current year, not the year of its images.
					// Example: dates D1, D2, D2 with the last one newest give year separator,
					// group of the two D2 images, day separator, group with D1.
					addGroupImageList(subAlbumList,year,last_cs.toString(),-1);
					if(i>=0){
						if(curyyyy!=lastyyyy){
							// A change of year inserts a separator carrying the new year; a change
							// of day within a year inserts a separator with year 0.
							addGroupImageList(null,curyyyy,null,-1);
						}else{
							addGroupImageList(null,0,null,-1);
						}
						subAlbumList =new ArrayList<Image>();
						subAlbumList.add(image);
						lastdd = curdd;
						lastmm = curmm;
						lastyyyy = curyyyy;
						last_cs = cs;
					}
				}
				mGAlbumAdapter.setGImageItems(mGImageItems);
				
				Message message = myHandler.obtainMessage();				
				message.what = UPDATE_ADAPTER_MSG;				
				myHandler.sendMessage(message);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return TaskResult.OK;
		}
	
	}
}
