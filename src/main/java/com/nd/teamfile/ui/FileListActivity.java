/*
 * Shows one group's shared files in a pull-to-refresh list with a storage usage bar, and lets the
 * user download, open, upload and delete files. onCreate copies the group id, category, qid and
 * owner id from the launch intent into static Env fields, and the tasks and service intents read
 * them from there. It then binds FileService; only when the binding connects are the progress
 * listeners registered, pull-to-refresh enabled and the first RefreshTask run. Downloads and
 * uploads go to the service as intents, and progress comes back through the two listener classes,
 * which update the adapter. RefreshTask and DeleteFileTask call TeamFileManager on a background
 * thread and update the usage views and blank view on the UI thread.
 */
package com.nd.teamfile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.teamfile.Env;
import com.nd.teamfile.R;
import com.nd.teamfile.appwidget.PullToRefreshListView;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.FileType;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.service.FileService;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.AudioPlayer;
import com.nd.teamfile.util.FileUtil;
import com.nd.teamfile.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileListActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshListView.OnRefreshListener, View.OnClickListener {
	
	/**
	 * Request code for the FileExplorer pick; onActivityResult acts only on this code with
	 * RESULT_OK.
	 */
	private static final int REQUEST_PICK = 0;
	
	private PullToRefreshListView listView;
	private FileListAdapter mAdapter;
	private ImageView mBtnAddUploadFile;
	private ImageView mBtnHome;
	private TextView mUsageTextView;
	private ProgressBar mUsageProgressBar;
	private TextView tvBlank;
	private FileService mService;
	/**
	 * Set true when the service connects and false when it disconnects.
	 */
	private boolean mBound = false;
	/**
	 * Assigned in RefreshTask.onPreExecute, so DeleteFileTask depends on at least one refresh
	 * having started before it runs.
	 */
	TeamFileManager mManager;
	/**
	 * Progress dialogs of running RefreshTasks; each task removes its own when done, and onDestroy
	 * dismisses any left over.
	 */
	private final ArrayList<ProgressDialog> mRefreshDialogs = new ArrayList<ProgressDialog>();
	
	/**
	 * The adapter is given this handler; a message with what == 1 carries a file path in obj,
	 * which is opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				openFile(msg.obj.toString());
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {

		// Created once with the connection object, so every reconnect registers these same two
		// listener instances.
		private DownloadProgressUpdateListener dl = new DownloadProgressUpdateListener();
		private UploadProgressUpdateListener ul = new UploadProgressUpdateListener();;

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			FileService.LocalBinder binder = (FileService.LocalBinder) service;
			mService = binder.getService();

			mService.setDownloadProgressUpdateListener(dl);
			mService.setUploadProgressUpdateListener(ul);

			
			// Pull-to-refresh is enabled only here because RefreshTask.onPostExecute reads
			// mService's download map, which needs a connected service.
			listView.setonRefreshListener(FileListActivity.this);
			new RefreshTask(false).execute();

			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mService.unsetDownloadProgressUpdateListener();
			mService.unsetUploadProgressUpdateListener();

			mBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Missing extras default to 0; these statics are shared by all the tasks and the service
		// intents below.
		Env.gid = getIntent().getLongExtra("gid", 0L);
		Env.category = getIntent().getIntExtra("category", 0);
		Env.qid = getIntent().getLongExtra("qid", 0L);
		Env.founderUid = getIntent().getLongExtra("ownerid", 0L);
		
		
		setContentView(R.layout.activity_shared_file_list);
		
		// The title extra is optional; when it is absent the layout's own title text stays.
		String title = getIntent().getStringExtra("title");
		if(title != null) {
			((TextView)findViewById(R.id.tvTitle)).setText(title);
		}
		
		mUsageProgressBar = (ProgressBar) findViewById(R.id.capacity);
		mUsageTextView = (TextView) findViewById(R.id.capacity_usage);
		tvBlank = (TextView) findViewById(R.id.tvBlank);
		
		mBtnAddUploadFile = (ImageView) findViewById(R.id.add_upload_file);
		mBtnAddUploadFile.setOnClickListener(this);
		mBtnHome = (ImageView) findViewById(R.id.home);
		mBtnHome.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.file_list_view);
		mAdapter = new FileListAdapter(this);
		mAdapter.setHandler(mHandler);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// bind to FileService
		Intent intent = new Intent(this, FileService.class);
		// BIND_AUTO_CREATE starts the service if needed; the list is first filled only in
		// onServiceConnected, not here.
		bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Open dialogs are dismissed before the activity goes away so none outlives its window;
		// then the service is unbound.
		for (ProgressDialog refreshDialog : mRefreshDialogs) {
			refreshDialog.dismiss();
		}
		mRefreshDialogs.clear();
		unbindService(mConnection);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The pull-to-refresh header takes list position 0, so list position 1 maps to adapter
		// item 0.
		final FileInfo fileInfo = mAdapter.getItem(position - 1); // listview
																	// add
																	// header
		if (!fileInfo.isDownloaded() && !fileInfo.isDownloading()) {
			// Checks free storage against the file's size before starting; if there is too little,
			// only a toast is shown.
			FileUtil fileUtil = new FileUtil();
			if(!fileUtil.checkStorage(new AndroidFileContext(this), fileInfo.getSize())) {
				Toast.makeText(this, R.string.release_spase_for_download, Toast.LENGTH_SHORT).show();
				return ;
			}
			// The service downloads by file id, within the current group and category, saving
			// under the given name.
			Intent intent = new Intent(this, FileService.class);
			intent.setAction(FileService.ACTION_DOWNLOAD_FILE);
			intent.putExtra("fid", fileInfo.getId());
			intent.putExtra("gid", Env.gid);
			intent.putExtra("category", Env.category);
			intent.putExtra("name", fileInfo.getName());		
			startService(intent);
			
			// Progress 0 marks the item as downloading at once, before the service sends its first
			// update.
			mAdapter.setDonwloadProgress(fileInfo.getId(), 0);
			mAdapter.notifyDataSetChanged();
		} else if(fileInfo.isDownloaded()) {
			// A file that is still downloading matches neither branch, so a tap on it does
			// nothing.
			openFile(fileInfo.getLocalCachePath());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		
		final FileInfo fileInfo = mAdapter.getItem(position -1);
		// Delete is offered only to the file's creator or to the group founder taken from the
		// "ownerid" extra; everyone else gets a toast.
		long userId = NdLoginConst.getUserInfo(Env.LOGIN_TYPE, this).getOapUid();
		if(fileInfo != null && (fileInfo.getCreaterUid() == userId || userId == Env.founderUid )) {
			String[] items = { getResources().getString(R.string.delete) };
			new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								fileInfo.getState();
								new DeleteFileTask().execute(fileInfo);
							}
						}
					}).show();
		} else{
			Toast.makeText(FileListActivity.this, R.string.no_right_to_delete, Toast.LENGTH_SHORT).show();
		}
		// Returning true consumes the long press so a normal item click does not also fire.
		return true;
	}

	/**
	 * Deletes the given files on a background thread and collects a success flag per local keyId,
	 * then re-reads capacity. On the UI thread it removes deleted items, toasts once per failure,
	 * and updates the usage bar and the blank view.
	 */
	@SuppressLint("UseSparseArrays")
	private class DeleteFileTask extends AsyncTask<FileInfo, Void, HashMap<Integer, Boolean>> {

		private long totalSize;
		private long usageSize;
		/**
		 * Filled with each processed file in doInBackground.
		 */
		private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		
		@Override
		protected HashMap<Integer, Boolean> doInBackground(FileInfo... params) {
			
			HashMap<Integer, Boolean> results = new HashMap<Integer, Boolean>();
			for (FileInfo fileInfo : params) {
				boolean ret = mManager.deleteFile(fileInfo);
				results.put(fileInfo.getKeyId(), ret);
				
				fileList.add(fileInfo);
			}
			// Capacity is read again after deleting so the bar shows the freed space; if it is
			// null, the sizes stay 0 and the bar is left unchanged.
			ServerCapacity capacity = mManager.getServerCapacity(Env.gid, Env.category);
			if (capacity != null) {
				totalSize = capacity.getCapacity();
				usageSize = capacity.getUsedSize();
			}
			return results;
		}

		@Override
		protected void onPostExecute(HashMap<Integer, Boolean> result) {

			Iterator<Map.Entry<Integer, Boolean>> ite = result.entrySet().iterator();
			Map.Entry<Integer, Boolean> entry;
			while (ite.hasNext()) {
				entry = ite.next();
				if (entry.getValue()) {
					mAdapter.deleteItem(entry.getKey());
				} else {
					Toast.makeText(FileListActivity.this,
							R.string.delete_fail, Toast.LENGTH_LONG).show();
				}
			}
			// A zero total skips the division. Multiplying before dividing keeps integer
			// precision: 30 MB used of 120 MB gives 30*100/120 = 25 percent.
			if (totalSize != 0) {
				String usageString = String.valueOf(Util.getSize(usageSize)) + "/"
						+ Util.getSize(totalSize);
				mUsageTextView.setText(usageString);
				mUsageProgressBar
						.setProgress((int) (usageSize * 100 / totalSize));
			}
			mAdapter.notifyDataSetChanged();
			// With no items left, the blank text replaces the list.
			if (mAdapter.getCount() == 0) {
				tvBlank.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				tvBlank.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads capacity and the file list. force goes to getFileInfoList: true from pull-to-refresh,
	 * false on first connect and after an upload finishes.
	 */
	private class RefreshTask extends
			AsyncTask<Void, Void, FileInfoList> {

		private long totalSize;
		private long usageSize;
		private boolean force;
		private ProgressDialog dialog;

		public RefreshTask(boolean force) {
			this.force = force;
		}

		@Override
		protected FileInfoList doInBackground(Void... params) {

			FileInfoList fileInfoList = null;
			// The file list is fetched only when capacity is known; otherwise the result is null
			// and the blank view is shown.
			ServerCapacity capacity = mManager.getServerCapacity(Env.gid, Env.category);
			if (capacity != null) {
				totalSize = capacity.getCapacity();
				usageSize = capacity.getUsedSize();
				fileInfoList = mManager.getFileInfoList(Env.gid, force, Env.category);
			} else {
				Log.e("FileListActivity", "capacity is null");
			}
			return fileInfoList;
		}

		@Override
		protected void onPostExecute(FileInfoList result) {

			if (totalSize != 0) {
				String usageString = String.valueOf(Util.getSize(usageSize)) + "/"
						+ Util.getSize(totalSize);
				mUsageTextView.setText(usageString);
				mUsageProgressBar
						.setProgress((int) (usageSize * 100 / totalSize));
			} else {
				// Shown when capacity is unknown or zero, which also avoids dividing by zero.
				mUsageTextView.setText("0/0");
				mUsageProgressBar.setProgress(0);
			}

			mAdapter.setData(result);
			// setData replaces the items, so downloads the service still has in progress are
			// applied again, keyed by file id.
			HashMap<String, Integer> mapDownloadProgress = mService
					.getMapDownloadProgress();
			Iterator<Map.Entry<String, Integer>> ite = mapDownloadProgress
					.entrySet().iterator();
			Map.Entry<String, Integer> entry;
			while (ite.hasNext()) {
				entry = ite.next();
				mAdapter.setDonwloadProgress(entry.getKey(), entry.getValue());
			}

			mAdapter.notifyDataSetChanged();
			// Ends the pull-to-refresh header state whether or not data came back.
			listView.onRefreshComplete();
			
			if (result == null || result.size() == 0) {
				tvBlank.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				tvBlank.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// The dialog is taken out of the tracked list before dismissal so onDestroy will not
			// dismiss it again.
			if (dialog != null) {
				mRefreshDialogs.remove(dialog);
				dialog.dismiss();
				dialog = null;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// The manager is fetched on the UI thread before doInBackground runs, which needs it.
			mManager = TeamFileManager.getInstance(FileListActivity.this);
			// The last argument true makes the dialog indeterminate, a spinner with no percentage.
			dialog = ProgressDialog.show(
					FileListActivity.this,
					getResources().getString(R.string.in_the_process),
					getResources().getString(R.string.wait_for_getting_shared_data),
					true);
			mRefreshDialogs.add(dialog);
			super.onPreExecute();
		}
	}

	private class DownloadProgressUpdateListener implements
			FileService.IDownloadProgressUpdateListener {

		@Override
		public void onProgressUpdate(String fid, int progress) {

			// The list is redrawn only when the adapter reports that the progress was applied.
			if (mAdapter.setDonwloadProgress(fid, progress)) {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void AllFinish() {

		}

		@Override
		public void onFinish(String fid, String path) {

			mAdapter.setDownloadFinish(fid, path);
			mAdapter.notifyDataSetChanged();
			// A finished download is marked done in the adapter and then opened straight away.
			openFile(path);
		}
	}

	private class UploadProgressUpdateListener implements
			FileService.IUploadProgressUpdateListener {

		@Override
		public void onProgressUpdate(String path, int progress) {

		}

		@Override
		public void AllFinish() {

		}

		@Override
		public void onFinish(FileInfo fileInfo, String path) {

			// A finished upload reloads the list without force.
			new RefreshTask(false).execute();

		}

		@Override
		public void onError(FileInfo fileInfo) {
			// A failed upload's local record is removed by keyId from both the database and the
			// adapter.
			FileDb.getInstance(FileListActivity.this).deleteFile(
					fileInfo.getKeyId());
			mAdapter.deleteItem(fileInfo.getKeyId());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(boolean loadNew) {

		// A pull always forces a reload; loadNew is not used.
		new RefreshTask(true).execute();

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.add_upload_file) {
			addUploadFile();
		} else if (id == R.id.home) {
			finish();
		}

	}

	private void addUploadFile() {

		Intent intent = new Intent(this, FileExplorer.class);
		startActivityForResult(intent, REQUEST_PICK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			// FileExplorer returns the chosen file's path in the "path" extra.
			String path = data.getStringExtra("path");
			File file = new File(path);
			
			if (file.exists()) {
				// Empty files are rejected with a toast before any record is made.
				if(file.length() == 0) {
					Toast.makeText(FileListActivity.this, R.string.canot_upload_null_file, Toast.LENGTH_SHORT).show();
					return;
				}
				// The record is inserted and then read back with getLastFileInfo, so the intent
				// and the adapter get the stored record.
				FileInfo uploadFileInfo = createUploadFileInfo(Env.gid, path);
				FileDb.getInstance(FileListActivity.this).addFileInfo(
						uploadFileInfo);
				uploadFileInfo = FileDb.getInstance(FileListActivity.this).getLastFileInfo();
				Intent intent = new Intent(this, FileService.class);
				intent.setAction(FileService.ACTION_UPLOAD_FILE);
				intent.putExtra("gid", Env.gid);
				intent.putExtra("category", Env.category);
				intent.putExtra("path", path);
				intent.putExtra("fileInfo", uploadFileInfo);
				startService(intent);
				
				// The item is shown at once, before the upload completes, and the blank view is
				// hidden.
				mAdapter.addItem(uploadFileInfo);
				mAdapter.notifyDataSetChanged();
				tvBlank.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			} else {
				Toast.makeText(FileListActivity.this, R.string.file_not_exist,
						Toast.LENGTH_SHORT).show();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds a local record for a file about to be uploaded, or returns null if the path does not
	 * exist. keyId is the database's max key plus one (max 41 gives 42). The server id is left
	 * empty, state is 0, and createTime is Long.MAX_VALUE, larger than any real timestamp.
	 */
	private FileInfo createUploadFileInfo(long gid, String path) {
		File file = new File(path);
		FileInfo fileInfo = null;
		if (file.exists()) {
			fileInfo = new FileInfo();
			fileInfo.setKeyId(FileDb.getInstance(this).getMaxKey() + 1);
			fileInfo.setId("");
			fileInfo.setCreaterUid(NdLoginConst.getUserInfo(Env.LOGIN_TYPE, this).getOapUid());
			fileInfo.setDownloading(false);
			fileInfo.setGid(gid);
			fileInfo.setName(Util.getFilePathName(path));
			fileInfo.setSize(file.length());
			fileInfo.setState(0);
			fileInfo.setCreateTime(Long.MAX_VALUE);
		}
		return fileInfo;
	}

	/**
	 * Opens a file with the viewer intent from FileType; .amr files with no intent play through
	 * AudioPlayer. Other types, and any exception, show a "cannot open" toast.
	 */
	private void openFile(String path) {
		try {
			FileType fileType = new FileType(new File(path));
			Intent intent = fileType.getIntent();
			if (intent != null) {
				startActivity(intent);
			} else if (path.endsWith(".amr")) {
				AudioPlayer.getInstance().play(new File(path), this);
			} else {
				Toast.makeText(FileListActivity.this,R.string.canot_open_this_type_file,Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(FileListActivity.this,
					R.string.canot_open_this_type_file, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
