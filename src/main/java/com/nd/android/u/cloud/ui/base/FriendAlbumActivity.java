/*
 * A friend's profile section that shows their photo album as a grid. It is also the base class for
 * the visitor and tag sections. _onCreate reads the friend id from the intent, sends the user to
 * their own profile when the id is their own, and resolves the friend from the user cache or
 * builds a placeholder. initEvent starts a background task that first posts the cached album from
 * the database, then fetches the album over the network and replaces the cached rows. Results
 * return as numbered messages to handler, which calls overridable success and failure hooks on the
 * UI thread.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.AlbumBrowserActivity;
import com.nd.android.u.cloud.activity.PictureFragmentActivity;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.AlbumAdapter;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

public class FriendAlbumActivity extends Activity {
	
	protected static final String TAG = "FriendAlbumActivity";
	
	/**
	 * Passed to adapters. It is the activity itself.
	 */
	protected Context context=this;
	/**
	 * Friend id from the "fid" extra. It stays 0 when the extra is absent.
	 */
	protected long fid;
	/**
	 * Album owner id taken from user. When it is 0, no database lookup or network fetch is made
	 * and the task reports failure.
	 */
	protected long fuap_uid;
	/**
	 * Group id found for fid in the global friend groups. It stays 0 when no groups are loaded.
	 */
	protected int fgid;
	protected OapUser  user;

	/**
	 * Created with the activity, so messages from background work are handled on the UI thread
	 * where views may be changed. Codes 1/2 are for visitors, 3/4 for tags, 5/6 for the album and
	 * 7/8 for user info, each pair being success then failure.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage (Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					getVisitorSuccess();
					break;
				case 2:
					getVisitorFail();
					break;
				case 3:
					getTagSuccess();
					break;
				case 4:
					getTagFail();
					break;
				case 5:
					// arg1 == 1 means obj holds a new list. A null list from the network replaces
					// any cached list, and the section is then hidden.
					if (msg.arg1 == 1) {
						mAlbumList = (ArrayList<Image>) msg.obj;
					}
					getAlbumSuccess();
					break;
				case 6:
					getAlbumFail();
					break;
				case 7:
					upUserInfoSuccess();
					break;
				case 8:
					upUserInfoFail();
					break;
			}
		}
	};

	/**
	 *  更新访客成功
	 */
	protected void getVisitorSuccess() {
	}
	
	/**
	 * 更新访客失败
	 */
	protected void getVisitorFail() {
	}
	
	/**
	 *  更新标签成功
	 */
	protected void getTagSuccess() {
	}
	/**
	 * 更新标签失败
	 */
	protected void getTagFail() {
	}
	
	/**
	 *  更新相册成功
	 */
	protected void getAlbumSuccess() {
		refreshAdapter();
	}
	
	/**
	 * 更新相册失败
	 */
	protected void getAlbumFail() {
		// Falls back to the database copy. When fuap_uid is 0, the list posted earlier, or null,
		// is kept.
		if (fuap_uid != 0) {
			mAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(fuap_uid);		
		}
		refreshAdapter();
	}
	
	/**
	 *  更新用户信息成功
	 */
	protected void upUserInfoSuccess() {
	}
	
	/**
	 * 更新用户信息失败
	 */
	protected void upUserInfoFail() {
	}
	
	private LinearLayout p_new_include_picture;//相册主视图
	private LinearLayout download_waiting;//下载中视图
	private LinearLayout op_browse_album;//浏览更多照片
	private MyGridView gridView;//相册视图
	private AlbumAdapter adapter;//更新视图
	private LinearLayout album_grid_container;
	private ImageView album_grid_divider;
	private ArrayList<Image> mAlbumList;
	private Button btn_browse_album;

	
	LinearLayout album_grid_label;
	TextView albumlabeltxt;
	private String rootfile;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Setup runs only when the base class allows it. false is returned only after redirecting
		// to the user's own profile and finishing.
		if (super._onCreate(savedInstanceState)) {
			Bundle bd = this.getIntent().getExtras();
			if(bd != null){
				if (bd.containsKey("fid")) {
					fid = bd.getLong("fid");					
					if (fid == GlobalVariable.getInstance()
							.getUid().longValue()) {
						PubFunction.toTweetProfileActivity(this, fid);
						finish();
						return false;
					}
				}
			}
			
			if (GlobalVariable.getInstance().getFriendGroups() != null) {
				fgid = GlobalVariable.getInstance().getFriendGroups().findFgidByFid(fid);
			}
			
			user = UserCacheManager.getInstance().getUser(fid);
			// Not in cache: a placeholder user whose name is the id as text, so fid 1234 becomes
			// "1234".
			if (user == null) {
				user = new OapUser();
				user.setUid(GlobalVariable.getInstance().getUid());
				user.setFid(fid);
				user.setUsername(fid + "");				
			}
			fuap_uid = user.getUap_uid();
		}
		return true;
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();		
		
		// All views are looked up here, so initComponent must run before initComponentValue,
		// initEvent and refreshAdapter.
		download_waiting = (LinearLayout) this.findViewById(R.id.download_waiting);	
		
		album_grid_container = (LinearLayout) this.findViewById(R.id.album_grid_container);
		p_new_include_picture = (LinearLayout) this.findViewById(R.id.album_container);
		album_grid_divider = (ImageView) this.findViewById(R.id.album_grid_divider);
		// 去掉上传选项
		this.findViewById(R.id.upload_guide).setVisibility(View.GONE);
		this.findViewById(R.id.op_upload).setVisibility(View.GONE);
		this.findViewById(R.id.opt_btns_divider).setVisibility(View.GONE);
		op_browse_album = (LinearLayout) this.findViewById(R.id.op_browse_album);
		btn_browse_album = (Button) this.findViewById(R.id.btn_browse_album);
		
		gridView = (MyGridView) this.findViewById(R.id.album_grid_view);
		adapter = new AlbumAdapter(this.context);
		gridView.setAdapter(adapter);
		
		album_grid_label = (LinearLayout) findViewById(R.id.album_grid_label);
		albumlabeltxt = (TextView) album_grid_label.findViewById(R.id.label);
		albumlabeltxt.setText(R.string.photo);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		op_browse_album.setOnClickListener(onclicklistener);
		btn_browse_album.setOnClickListener(onclicklistener);
	}
		
	@Override
	protected void initEvent() {
		super.initEvent();
		// Sets the file root for downloads before the grid starts loading images.
		DownUtils.setFileRoot("160");
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mAlbumList, the same list handed to the adapter in
				// refreshAdapter, so grid cells and list items line up.
				Image image = mAlbumList.get(position);
				if(image != null){
					Intent intent = new Intent();
			    	intent.setClass(FriendAlbumActivity.this,PictureFragmentActivity.class);
			    	intent.putExtra("position", position);
			    	intent.putExtra("albumlist",mAlbumList);
			    	FriendAlbumActivity.this.startActivity(intent);
				}
			}
			
		});
		
		// Starts loading only after the click listener is set and the views exist.
		getAlbumImage();
	}
		
	/**
	 * An empty or null list hides the label, the container, the grid and the waiting view.
	 * Otherwise the album is shown, with the browse-more row only above 8 images: 8 images show no
	 * browse row, 9 show the row and its divider.
	 */
	public void refreshAdapter() {
		if (mAlbumList == null || mAlbumList.size() == 0) {
			album_grid_label.setVisibility(View.GONE);
			p_new_include_picture.setVisibility(View.GONE);
			download_waiting.setVisibility(View.GONE);
			album_grid_container.setVisibility(View.GONE);
		} else {
			album_grid_label.setVisibility(View.VISIBLE);
			p_new_include_picture.setVisibility(View.VISIBLE);
			download_waiting.setVisibility(View.GONE);
			album_grid_container.setVisibility(View.VISIBLE);
	
			if (mAlbumList.size() <= 8) {
				op_browse_album.setVisibility(View.GONE);
				album_grid_divider.setVisibility(View.GONE);
			}else {
				op_browse_album.setVisibility(View.VISIBLE);
				album_grid_divider.setVisibility(View.VISIBLE);
			}
			
			// Rebuilds the adapter if it was never created by initComponent.
			if(adapter == null) {
				adapter = new AlbumAdapter(this);
				gridView.setAdapter(adapter);
			}
			
			adapter.setmAlbumList(mAlbumList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
    protected void onDestroy() {
		// Interrupts a still-running load when the screen is destroyed.
		if (getAlbumImageTask != null && getAlbumImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAlbumImageTask.cancel(true);
		}
		
		super.onDestroy();
    }
		
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.op_browse_album:
			case R.id.btn_browse_album:
				browserAlbum();
				break;
			}
		}
	};
	
	/**
	 * The current load task. The field shares its name with the inner class below.
	 */
	protected GenericTask getAlbumImageTask;	
	private class getAlbumImageTask extends GenericTask {
		private ArrayList<Image> albumList;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Posts the cached album first (message 5), so photos appear before the network call
			// finishes.
			getAlbumListByDB();
			if (fuap_uid != 0) {
				try {
					albumList = AlbumCom.getInstance().getAllPhoto(fuap_uid);
					// The cached rows are deleted even when the fetch returns null, so the cache
					// then holds nothing for this owner.
					DaoFactory.getInstance().getAlbumDao().deleteAlbum(fuap_uid);
					if (albumList != null) {
						DaoFactory.getInstance().getAlbumDao().insertAlbum(albumList);
					}
				} catch (HttpException httpe) {
					// On a network error the cache is left as it was, and message 6 reloads it.
					return TaskResult.FAILED;
				}
			} else {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	protected TaskListener getAlbumImageTaskListener = new TaskAdapter() {

		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// Reads the list the task fetched and hands it to handler as message 5, with arg1
				// 1 marking that obj holds a list.
				handler.obtainMessage(5, 1, 0, ((getAlbumImageTask) task).albumList).sendToTarget();
			} else {
				handler.sendEmptyMessage(6);
			}
			
			if(getAlbumImageTask != null && getAlbumImageTask.getStatus() == AsyncTask.Status.RUNNING) {
				getAlbumImageTask.cancel(true);
			}
		}
	};

	private void getAlbumImage() {
		// Starts a new load only when none is running, so repeated calls never run two at once.
		if(getAlbumImageTask==null||getAlbumImageTask.getStatus()!=AsyncTask.Status.RUNNING){
			getAlbumImageTask = new getAlbumImageTask();
			getAlbumImageTask.setListener(getAlbumImageTaskListener);
			TaskParams params = new TaskParams();
			getAlbumImageTask.execute(params);
		}
	}
	/**
	 * 浏览相册
	 */
	private void browserAlbum(){
		Intent intent = new Intent();
		intent.setClass(this, AlbumBrowserActivity.class);
		// The browser receives the owner id under "UAP_ID".
		intent.putExtra("UAP_ID", fuap_uid);
		startActivity(intent);
	}
	
	/**
	 * Runs on the task's worker thread, so it posts to handler instead of touching views. An empty
	 * or missing cache posts nothing.
	 */
	private void getAlbumListByDB() {
		ArrayList<Image> list = null;
		if (fuap_uid != 0) {
			list = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(fuap_uid);		
		}
		
		if (list != null && list.size() > 0) {
			handler.obtainMessage(5, 1, 0, list).sendToTarget();
		}
	}

}
