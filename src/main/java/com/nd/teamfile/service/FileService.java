/*
 * Runs file downloads and uploads that are started by intents and reports their progress to at
 * most one download listener and one upload listener, which clients set through the service
 * instance that LocalBinder returns. Each job in progress is tracked as a key in one of two maps:
 * the file id for downloads and the local path for uploads. Every entry is put with the value 0,
 * and its key is removed when the job ends, so getUploadDownloadStatus reads only whether each map
 * is empty. Downloads are handed to TeamFile together with a FileDownloadListener. Uploads run in
 * an UploadFileTask, which uploads the file, fetches its info, copies the file into the cache
 * directory and writes the record through FileDb. A local ACTION_CHANGE_IDENTIFY broadcast clears
 * both maps and both listeners.
 */
package com.nd.teamfile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.teamfile.Env;
import com.nd.teamfile.R;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class FileService extends Service {
	private static final String TAG = "FileService";
	public static final String ACTION_DOWNLOAD_FILE = "com.nd.teamfile.ACTION_DOWNLOAD_FILE";
	public static final String ACTION_UPLOAD_FILE = "com.nd.teamfile.ACTION_UPLOAD_FILE";
	public static final String ACTION_CHANGE_IDENTIFY = "com.nd.android.teamlab.ACTION_CHANGE_IDENTIFY";
	/**
	 * STATUS_UPLOAD_DOWNLOAD equals STATUS_DOWNLOAD plus STATUS_UPLOAD, but
	 * getUploadDownloadStatus picks each value with explicit branches, not by combining bits.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOAD = 1;
	public static final int STATUS_UPLOAD = 2;
	public static final int STATUS_UPLOAD_DOWNLOAD = 3;
	/**
	 * Every bind returns this same binder, so all bound clients reach one service instance and
	 * share its maps and listener slots.
	 */
	private final IBinder mBinder = new LocalBinder();
	// 下载任务
	private HashMap<String, Integer> mapDownloadProgress = new HashMap<String, Integer>();
	// 上传任务
	private HashMap<String, Integer> mapUploadProgress = new HashMap<String, Integer>();
	/**
	 * Only one listener fits in each slot, so setting a new one replaces the old one, and every
	 * callback site checks for null first.
	 */
	private IDownloadProgressUpdateListener dl;
	private IUploadProgressUpdateListener ul;
	private ChangeIdentity mChangeIdentity;

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered in onCreate and unregistered in onDestroy, so the identity
		// reset works only while the service exists. It listens through LocalBroadcastManager, so
		// only broadcasts sent inside this process reach it.
		IntentFilter filter = new IntentFilter(ACTION_CHANGE_IDENTIFY);
		mChangeIdentity = new ChangeIdentity();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mChangeIdentity, filter);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mChangeIdentity);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// A null intent is ignored here; the default return value from super lets the system
		// restart the service with a null intent.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_DOWNLOAD_FILE.equals(action)) {
				// Missing extras fall back to 0 for the numbers and to null for the strings.
				long gid = intent.getLongExtra("gid", 0);
				String fid = intent.getStringExtra("fid");
				String name = intent.getStringExtra("name");
				int category = intent.getIntExtra("category", 0);
				// The entry is added before the download starts, so the status counts it at once.
				// If the same fid is started twice, both jobs share one key, and the first one to
				// finish removes it for both.
				mapDownloadProgress.put(fid, 0);
				downLoadFie(gid, fid, name, category);
			} else if (ACTION_UPLOAD_FILE.equals(action)) {
				long gid = intent.getLongExtra("gid", 0);
				String path = intent.getStringExtra("path");
				int category = intent.getIntExtra("category", 0);
				// Uploads are keyed by the local path, so two uploads of the same path also share
				// one entry.
				mapUploadProgress.put(path, 0);
				FileInfo fileInfo = (FileInfo) intent
						.getSerializableExtra("fileInfo");
				new UploadFileTask(gid, path, category, fileInfo).execute();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class LocalBinder extends Binder {
		public FileService getService() {
			return FileService.this;
		}
	}

	public HashMap<String, Integer> getMapDownloadProgress() {
		return mapDownloadProgress;
	}

	/**
	 * Example: one upload and no downloads gives 2, entries in both maps give 3, and two empty
	 * maps give 0.
	 */
	public int getUploadDownloadStatus() {
		int type = STATUS_NONE;
		if (mapUploadProgress.size() != 0 && mapDownloadProgress.size() != 0) {
			type = STATUS_UPLOAD_DOWNLOAD;
		} else if (mapUploadProgress.size() != 0
				&& mapDownloadProgress.size() == 0) {
			type = STATUS_UPLOAD;
		} else if (mapUploadProgress.size() == 0
				&& mapDownloadProgress.size() != 0) {
			type = STATUS_DOWNLOAD;
		}
		return type;
	}

	public HashMap<String, Integer> getMapUploadProgress() {
		return mapUploadProgress;
	}

	private void downLoadFie(long gid, String fid, String name, int category) {
		TeamFile teamFile = TeamFile.getInstance(this);
		teamFile.downloadFile(gid, fid, name, category, new FileDownloadListener(
				fid));
	}

	/**
	 * The listener reads the dl field when each callback runs, not when the download starts, so a
	 * listener set mid-download still gets the remaining updates.
	 */
	private class FileDownloadListener implements HttpRequest.DownloadListener {
		private String fid;
		private FileDb fileDb;

		public FileDownloadListener(String fid) {
			fileDb = FileDb.getInstance(FileService.this);
			this.fid = fid;
		}

		@Override
		public void updateStatus(int percent) {
			if (dl != null) {
				dl.onProgressUpdate(fid, percent);
			}
		}

		@Override
		public void finish(String realPath) {
			// A null realPath counts as a failure. It is only logged: no onFinish runs and no
			// local path is stored.
			if (realPath != null) {
				fileDb.setLocalPath(realPath);
				if (dl != null) {
					dl.onFinish(fid, realPath);
				}
			} else {
				Log.w(TAG, "download " + fid + " failure");
			}
			// The entry is removed on success and on failure alike, so AllFinish fires once the
			// last outstanding download ends, whatever its outcome.
			mapDownloadProgress.remove(fid);
			if (mapDownloadProgress.size() == 0) {
				if (dl != null) {
					dl.AllFinish();
				}
			}
		}

	}

	/**
	 * 下载进度监听
	 * 
	 */
	public static interface IDownloadProgressUpdateListener {
		/**
		 * 下载完成
		 * 
		 * @param fid
		 * @param path
		 */
		void onFinish(String fid, String path);

		/**
		 * 更新下载进度
		 * 
		 * @param fid
		 * @param percent
		 */
		void onProgressUpdate(String fid, int percent);

		/**
		 * 全部下载完成
		 */
		void AllFinish();
	}

	/**
	 * 设置下载进度监听
	 * 
	 * @param l
	 */
	public void setDownloadProgressUpdateListener(
			IDownloadProgressUpdateListener l) {
		// Replaces any earlier download listener; an ACTION_CHANGE_IDENTIFY broadcast also resets
		// it to null.
		this.dl = l;
	}

	/**
	 * 取消下载进度监听
	 * 
	 */
	public void unsetDownloadProgressUpdateListener() {
		this.dl = null;
	}

	/**
	 * 上传进度监听
	 * 
	 */
	public static interface IUploadProgressUpdateListener {
		/**
		 * 上传完成
		 * 
		 * @param fileInfo
		 * @param path
		 */
		void onFinish(FileInfo fileInfo, String path);

		/**
		 * 更新上传进度
		 * 
		 * @param path
		 * @param percent
		 */
		void onProgressUpdate(String path, int percent);

		/**
		 * 上传失败
		 * 
		 * @param fileInfo
		 */
		void onError(FileInfo fileInfo);

		/**
		 * 全部上传完成
		 */
		void AllFinish();
	}

	/**
	 * 设置上传进度监听
	 * 
	 * @param l
	 */
	public void setUploadProgressUpdateListener(IUploadProgressUpdateListener l) {
		this.ul = l;
	}

	/**
	 * 取消上传进度监听
	 * 
	 */
	public void unsetUploadProgressUpdateListener() {
		this.ul = null;
	}

	/**
	 * Runs one upload off the main thread. It returns the saved FileInfo on success or null on any
	 * handled failure, and onPostExecute then updates the map and the listener on the main thread.
	 */
	private class UploadFileTask extends AsyncTask<Void, Integer, FileInfo> {
		public long gid;
		public String path;
		public int category;
		/**
		 * fid stays empty until TeamFile.uploadFile returns.
		 */
		public String fid = "";
		private FileInfo mFileInfo;
		private StringBuilder mEsg;
		/**
		 * errType records the stage reached: 0 means the file check failed before any upload, -1
		 * means the upload call itself, and 1 means the steps after the upload. It is used only in
		 * the failure log.
		 */
		private int errType = 0;
		private FileDb fileDb;

		public UploadFileTask(long gid, String path, int category,
				FileInfo fileInfo) {
			this.gid = gid;
			this.path = path;
			this.category = category;
			this.mFileInfo = fileInfo;
			fileDb = FileDb.getInstance(FileService.this);
		}

		@Override
		protected FileInfo doInBackground(Void... param) {
			try {
				File file = new File(path);
				// A missing path or a directory returns null without an exception, so errType
				// stays 0, mEsg stays null and the task takes the failure path.
				if (!file.exists() || file.isDirectory()) {
					return null;
				}
				errType = -1;
				fid = TeamFile.getInstance(FileService.this).uploadFile(gid,
						file, category);
				errType = 1;
				FileInfo fileInfo = TeamFile.getInstance(FileService.this)
						.getFileInfo(fid, category);
				File tempFolder = new FileUtil()
						.prepareCacheDirectory(new AndroidFileContext(
								FileService.this));
				// The cache copy keeps the original file name, so uploading two files that share a
				// name writes the same cache file.
				File tempFile = new File(tempFolder, file.getName());
				new FileUtil().copy(file, tempFile);
				// The creator fields come from the current login user, not from the fileInfo
				// passed in the intent.
				fileInfo.setCreaterUid(NdLoginConst.getUserInfo(Env.LOGIN_TYPE, FileService.this)
						.getOapUid());
				fileInfo.setCreateUsername(NdLoginConst.getUserInfo(Env.LOGIN_TYPE, FileService.this)
						.getUserName());
				fileInfo.setState(1);
				fileInfo.setLocalCachePath(tempFile.getPath());
				fileInfo.setId(fid);
				fileDb.updateFileInfoByName(fileInfo);
				// This is the only progress report: there are no intermediate values, just 100,
				// which onProgressUpdate delivers before onPostExecute.
				this.publishProgress(100);
				return fileInfo;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (TeamFileException e) {
				e.printStackTrace();
				mEsg = new StringBuilder();
				mEsg.append(e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(FileInfo result) {
			if (result != null) {
				mapUploadProgress.remove(path);
				Log.d(TAG, "upload thread:" + mapUploadProgress.size());
				if (ul != null) {
					ul.onFinish(result, path);
				}
			} else {
				// The log picks one of two messages: one for errType -1 and the other for any
				// other value, including 0.
				Log.e(TAG,
						"upload "
								+ path
								+ " failure"
								+ ",errType = "
								+ (errType == -1 ? "\u4e0a\u4f20\u5931\u8d25"
										: "\u83b7\u53d6\u5b8c\u6574\u4fe1\u606f\u5931\u8d25")
								+ ",msg=" + mEsg);
				Toast.makeText(FileService.this,
						R.string.try_again_for_upload_fail, Toast.LENGTH_SHORT)
						.show();
				if (ul != null) {
					// onError receives the FileInfo from the starting intent, not a result,
					// because the result is null here.
					ul.onError(mFileInfo);
				}
			}
			// The path is removed on every outcome, so AllFinish fires after the last outstanding
			// upload ends.
			mapUploadProgress.remove(path);
			if(mapUploadProgress.size() == 0 && ul != null){
				ul.AllFinish();
			}
			Log.d(TAG, "upload thread:" + mapUploadProgress.size());
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the first value is read, since doInBackground publishes a single percent.
			int percent = values[0];
			if (ul != null) {
				ul.onProgressUpdate(path, percent);
			}
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Drops all tracking and both listeners. Jobs already running keep going, but their callbacks
	 * find null listeners until a client sets new ones.
	 */
	public class ChangeIdentity extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mapDownloadProgress.clear();
			mapUploadProgress.clear();
			FileService.this.ul=null;
			FileService.this.dl=null;
		}
	}

}
