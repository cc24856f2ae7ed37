/*
 * Shows the current user's profile page: a header with name, signature, portrait and flower count,
 * and a photo grid that is filled in the background. _onCreate binds the views, wires the
 * listeners and starts getAlbumImageTask. That task fetches photos over the network when the
 * system configuration has a nonzero uap uid, and otherwise reads the local album table. Its
 * listener merges the result into mAlbumList and posts a message to handler. The success and
 * failure hooks, refresh and onRestart all end in refreshAdapter, which chooses between the upload
 * guide and the grid.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.NdChatCommplatform;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.com.AlbumCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.FlowerCountUtils;
import com.nd.android.u.cloud.ui.adapter.AlbumAdapter;
import com.nd.android.u.cloud.ui.base.PhotoToByteActivity;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.image.asyncImageView.DownUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

public class ProfileActivity extends PhotoToByteActivity {
	protected static final String TAG = "ProfileActivity";
	private AlbumAdapter adapter;
	private LinearLayout download_waiting;
	private LinearLayout upload_guide;
	private LinearLayout confirm_btn_container;

    private LinearLayout album_grid_container;
	private LinearLayout op_upload;
	private LinearLayout op_browse_album;
	private Button btn_upload;
	private ImageView opt_btns_divider;
	private Button btn_browse_album;
	private MyGridView gridView;
	
	protected Context context = this;
	private ArrayList<Image> mAlbumList; // 相册数据
	/**
	 * Written by the background task from either the network or the database; onPostExecute merges
	 * it into mAlbumList.
	 */
	private ArrayList<Image> mLoadedAlbumList;

	private TextView headertitle;
	private Button headreturn;
	private TextView nameText;
	private TextView signleText;
	private ImageView faceImg;
	private LinearLayout mLikeImg;
	private ImageView imageMask;
	private LinearLayout album_grid_label;
	private TextView albumlabeltxt;
	private RelativeLayout op_sign;
	

	/**
	 * Returns true even when the superclass setup fails. With a null user, only the views are
	 * bound: no listeners, flower count or album load are set up.
	 */
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.profile_person);
			initComponent();
			if (user == null) {
				return true;
			}
			count = FlowerCountUtils.getFlowerCount(user.getUid());
			initComponentValue();
			initEvent();
			getAlbumImage();
		}
		return true;
	}
	
	
	protected void initComponent() {
		super.initComponent();
		download_waiting = (LinearLayout) findViewById(R.id.download_waiting);
		upload_guide = (LinearLayout) findViewById(R.id.upload_guide);
		confirm_btn_container = (LinearLayout) findViewById(R.id.confirm_btn_container);
		
		album_grid_container = (LinearLayout) findViewById(R.id.album_grid_container);
		op_upload = (LinearLayout) findViewById(R.id.op_upload);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		
		opt_btns_divider = (ImageView) findViewById(R.id.opt_btns_divider);
		
		op_browse_album = (LinearLayout) findViewById(R.id.op_browse_album);
		btn_browse_album = (Button) findViewById(R.id.btn_browse_album);
		
		gridView = (MyGridView) findViewById(R.id.album_grid_view);		//相册列表
		sendFlowerCountText = (TextView)findViewById(R.id.zanguo);               //送花数量
		
		// The adapter starts empty; refreshAdapter hands it the list and only recreates it if it
		// is null.
		adapter = new AlbumAdapter(context);
		gridView.setAdapter(adapter);
		
		album_grid_label = (LinearLayout) findViewById(R.id.album_grid_label);
		albumlabeltxt = (TextView) album_grid_label.findViewById(R.id.label);
		albumlabeltxt.setText(R.string.photo);
		
		
		
		// =============================================================================
		                                   //个人资料
		initHeadValue();
		
	}
	
	/**
	 * With no user this finishes the activity. Otherwise it binds the header and profile views,
	 * including the inherited fields sex, op_sex and ageText, and fills in the name and the
	 * filtered signature.
	 */
	private void initHeadValue() {
		if(user==null){
			finish();
			Log.e(TAG,"null");
		}else{
			headreturn = (Button) findViewById(R.id.header_btn_left); // 头部左键
			headertitle = (TextView) findViewById(R.id.header_text_title); // 头部标题
			mLikeImg = (LinearLayout)findViewById(R.id.like_img_layout);
			nameText =   (TextView) findViewById(R.id.name);
			op_sign  =   (RelativeLayout) findViewById(R.id.op_sign);
			op_sign.setVisibility(View.VISIBLE);
			signleText = (TextView) findViewById(R.id.sign_edit);
			faceImg =(ImageView) findViewById(R.id.face);
			imageMask =(ImageView) findViewById(R.id.imageMask);
			sex = (ImageView) findViewById(R.id.img_sex);
			signleText.setText(TextHelper.getFliteStr(user.getSignature()));
			
			nameText.setText(user.getUsername());
			op_sex = (LinearLayout) findViewById(R.id.op_sex);
			ageText = (TextView) findViewById(R.id.age_txt);
			headertitle.setText(R.string.my_home_page); 				// 设置头部标题
			setSendFlowerNumber();
		}
		
		
	}
	
	/**
	 * Every upload, browse, sign, back and portrait view shares onclicklistener. mLikeImg instead
	 * goes to the activity's own onClick, which initEvent sets.
	 */
	protected void initComponentValue() {
		super.initComponentValue();
		confirm_btn_container.setOnClickListener(onclicklistener);
		upload_guide.setOnClickListener(onclicklistener);
		
		op_upload.setOnClickListener(onclicklistener);
		btn_upload.setOnClickListener(onclicklistener);
		
		op_browse_album.setOnClickListener(onclicklistener);
		btn_browse_album.setOnClickListener(onclicklistener);
		op_sign.setOnClickListener(onclicklistener);
		headreturn.setOnClickListener(onclicklistener);
		imageMask.setOnClickListener(onclicklistener);
	}
	
	protected void onStart(){
		super.onStart();
		// The user is re-read from GlobalVariable on every start, so a signature or portrait
		// changed elsewhere shows when the page comes back into view.
		user = GlobalVariable.getInstance().getCurrentUser();
		if(user != null)
		{
			signleText.setText(TextHelper.getFliteStr(user.getSignature()));
		
			SimpleHeadImageLoader.display(faceImg,user.getUid());
		}
	}
	protected void onRestart(){
		super.onRestart();
		//获取刚刚删除后的相册list
		@SuppressWarnings("unchecked")
		ArrayList<Image> mAlbumListtemp  = (ArrayList<Image>) getIntent().getSerializableExtra("albumlist");
		if (mAlbumListtemp!= null) {
			// The extra is removed so that later restarts do not apply the same list again.
			getIntent().removeExtra("albumlist");
			mAlbumList = mAlbumListtemp;
			refreshAdapter();
		}
	}
	
	protected void initEvent() {
		super.initEvent();
		DownUtils.setFileRoot("160");
		mLikeImg.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes mAlbumList, the same list handed to the adapter. The whole list
				// is passed on with "isdel" set to true.
				Image image = mAlbumList.get(position);
				if (image != null) {
					 Intent intent = new Intent();
					 intent.setClass(ProfileActivity.this,
							 PictureFragmentActivity.class);
					 intent.putExtra("isdel", true);
					 intent.putExtra("position",position);
					 intent.putExtra("albumlist", mAlbumList);
					 startActivity(intent);
				}

			}
		});

	}

	@Override
	protected void getAlbumSuccess() {
		refreshAdapter();
	}

	@Override
	protected void getAlbumFail() {
		Log.e(TAG, "update album fail");
		refreshAdapter();
	}

	/**
	 * A null or empty list shows the upload guide and hides the grid; otherwise the grid shows.
	 * The waiting view is hidden in both cases.
	 */
	public void refreshAdapter() {
		{
			if (mAlbumList == null || mAlbumList.size() == 0) {
				
				download_waiting.setVisibility(View.GONE);
				
				upload_guide.setVisibility(View.VISIBLE);
				album_grid_container.setVisibility(View.GONE);
			} else {
				
				download_waiting.setVisibility(View.GONE);
				upload_guide.setVisibility(View.GONE);
				album_grid_container.setVisibility(View.VISIBLE);
				
				op_upload.setVisibility(View.VISIBLE);
				
				// The browse button and its divider appear only for more than 8 images: 9 images
				// show them, 8 hide them.
				if(8 < mAlbumList.size()){
					op_browse_album.setVisibility(View.VISIBLE);
					opt_btns_divider.setVisibility(View.VISIBLE);
				}
				else{
					op_browse_album.setVisibility(View.GONE);
					opt_btns_divider.setVisibility(View.GONE);
				}	
				
				if (adapter == null) {
					adapter = new AlbumAdapter(this);
					gridView.setAdapter(adapter);
				}
				adapter.setmAlbumList(mAlbumList);
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		if (getAlbumImageTask != null
				&& getAlbumImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAlbumImageTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * A new task starts only when none is running, so repeated calls never run two loads at once.
	 */
	private void getAlbumImage() {
		if (getAlbumImageTask == null
				|| getAlbumImageTask.getStatus() != AsyncTask.Status.RUNNING) {
			getAlbumImageTask = new getAlbumImageTask();
			getAlbumImageTask.setListener(getAlbumImageTaskListener);
			TaskParams params = new TaskParams();
			getAlbumImageTask.execute(params);

		}
	}

	private class getAlbumImageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// With no configuration or a uap uid of 0, the task reports FAILED. It still reads
				// cached album rows, but only when a configuration exists.
				if(GlobalVariable.getInstance().getSysconfiguration()==null||GlobalVariable.getInstance().getSysconfiguration().getUapUid()==0){
					if(GlobalVariable.getInstance().getSysconfiguration()!=null)
					{
						mLoadedAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(GlobalVariable.getInstance().getSysconfiguration().getUapUid());
					}
					return TaskResult.FAILED;
				}else{
					// On a successful fetch, the cached rows for this uid are deleted and replaced
					// with the fetched list; a null list leaves the table empty.
					mLoadedAlbumList = AlbumCom.getInstance().getAllPhoto(GlobalVariable.getInstance().getSysconfiguration().getUapUid());
					DaoFactory.getInstance().getAlbumDao().deleteAlbum(GlobalVariable.getInstance().getSysconfiguration().getUapUid());
					if(mLoadedAlbumList!=null)
					{
						DaoFactory.getInstance().getAlbumDao().insertAlbum(mLoadedAlbumList);
					}
					
				}
			} catch (HttpException e) {
				// On an HttpException it falls back to the cached rows and reports FAILED.
				if(GlobalVariable.getInstance().getSysconfiguration()!=null)
				{
					mLoadedAlbumList = (ArrayList<Image>) DaoFactory.getInstance().getAlbumDao().findAlbum(GlobalVariable.getInstance().getSysconfiguration().getUapUid());
				}
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	protected GenericTask getAlbumImageTask;

	protected TaskListener getAlbumImageTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Entries already in mAlbumList, such as photos added through refresh during the load,
			// are placed in front of the loaded ones. For example, [a] and loaded [b, c] give [a,
			// b, c]. A null load keeps mAlbumList unchanged.
			if (mLoadedAlbumList != null) {
				if (mAlbumList != null) {
					mLoadedAlbumList.addAll(0, mAlbumList);
				}
				mAlbumList = mLoadedAlbumList;
			}
			// Sends message 7 for OK and 8 otherwise.
			if (result == TaskResult.OK) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(8);
			}
			if (getAlbumImageTask != null
					&& getAlbumImageTask.getStatus() == AsyncTask.Status.RUNNING) {
				getAlbumImageTask.cancel(true);
			}
		}
	};

	@Override
	public void refresh(Image image) {
		if (image != null) {

			DaoFactory.getInstance().getAlbumDao().insertImage(image);
			if (mAlbumList == null) {
				mAlbumList = new ArrayList<Image>();
			}
			mAlbumList.add(0, image);
			refreshAdapter();
		}

	}

	private void browserAlbum() {
		Intent intent = new Intent();
		intent.setClass(ProfileActivity.this,AlbumBrowserActivity.class);
		// The album browser receives the user's uap uid under "UAP_ID".
		intent.putExtra("UAP_ID", user.getUap_uid());
		startActivity(intent);
	}
	
	@Override
	public void handler_CMD_30010() {
		// Redisplays the filtered signature from the current user.
		signleText.setText(TextHelper.getFliteStr(user.getSignature()));
	}
	
	@Override
	public void handler_CMD_MyStatus() {
		super.handler_CMD_MyStatus();
		if(user!=null)
		{
			SimpleHeadImageLoader.display(faceImg,user.getUid());
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.like_img_layout:					//查看送花列表
			NdChatCommplatform.goToActivity(this, SendFlowerManagerActivity.class);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	protected void leftBtnHandle() {
		super.leftBtnHandle();
		finish();
		
	}
	
	/**
	 * Four upload views all open the insert-photo dialog, and two browse views open the album
	 * browser.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.confirm_btn_container:							//上传图片
			case R.id.upload_guide:										//上传图片
			case R.id.op_upload:										//上传图片
			case R.id.btn_upload:										//上传图片
				createInsertPhotoDialog();
				break;
				
			case R.id.op_browse_album:									//浏览相册
			case R.id.btn_browse_album:									//浏览相册
				browserAlbum();
				break;
				
			case R.id.op_sign:
				goTo(SignatureActivity.class);							//跳转到签名
				break;
			case R.id.header_btn_left:									//后退
				leftBtnHandle();
				break;
			case R.id.imageMask:										//修改个人资料
				goTo(ModifyPortraitActivity.class);                     //跳转到个人信息修改
				break;
			default:
				break;
			}
		}
	};

}
