/*
 * Downloads one file from a URL on a background thread and reports progress, failure and
 * completion as status-bar notifications. Callers set the fields through the setters and then call
 * Start. Start registers the task in a static map keyed by app ID, and the map entry is removed
 * when the thread ends. Each notification for a download uses the same ID, so later updates
 * replace earlier ones. When the download is done, tapping the notification opens the file or a
 * chosen activity.
 */
package com.nd.android.u.cloud.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

/**
 * 后台下载一个文件（应用安装包、新版本、网页里的下载），进度显示在通知栏，完成后打开文件
 */
public class DownloadModule {
	/** 正在下载的任务，key 为应用ID */
	private static HashMap<Integer, DownloadModule> downTaskMap = new HashMap<Integer, DownloadModule>();

	private Context mContext;
	private String mSoftName;
	private String mDirPath;
	private String mFileName;
	private String mIntentClassName;
	private String mSoftUrl;
	private int mIcon;
	private int mSoftUid;
	private int mAppId;
	private boolean mNuseProxy;

	public DownloadModule(Context context) {
		// The application context is kept so that the task, which outlives the caller, does not
		// hold an Activity.
		mContext = context.getApplicationContext();
	}

	public static HashMap<Integer, DownloadModule> getDownTaskMap() {
		return downTaskMap;
	}

	public void setSoftName(String name) {
		mSoftName = name;
	}
	public void setAppId(int appId) {
		mAppId = appId;
	}
	public void setDownloadDirPath(String path) {
		mDirPath = path;
	}
	public void setDownloadFileName(String name) {
		mFileName = name;
	}
	/** 点击通知要打开的界面，null 时完成后打开下载的文件 */
	public void setIntentClassName(String className) {
		mIntentClassName = className;
	}
	public void setSoftUrl(String url) {
		mSoftUrl = url;
	}
	public void setDownloadIco(int icon) {
		mIcon = icon;
	}
	public void setSoftUid(int uid) {
		mSoftUid = uid;
	}
	/** true 时不走系统代理直连 */
	public void setNuseProxy(boolean nuseProxy) {
		mNuseProxy = nuseProxy;
	}

	public void Start() {
		synchronized (downTaskMap) {
			downTaskMap.put(mAppId, this);
		}
		// The sum is both the notification ID and the PendingIntent request code. Two downloads
		// whose sums are equal share a single notification.
		final int id = mSoftUid + mAppId;
		String ext = MimeTypeMap.getFileExtensionFromUrl(mSoftUrl);
		// The extension comes from the URL. A URL with no recognizable extension is saved as name
		// + ".apk".
		final File file = new File(mDirPath, mFileName + "." + (ext == null || ext.length() == 0 ? "apk" : ext));
		notify(id, 0, null);
		new Thread() {
			@Override
			public void run() {
				boolean ok = download(id, file);
				synchronized (downTaskMap) {
					downTaskMap.remove(mAppId);
				}
				DownloadModule.this.notify(id, ok ? 100 : -1, ok ? file : null);
			}
		}.start();
	}

	private boolean download(int id, File file) {
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			URL url = new URL(mSoftUrl);
			// Proxy.NO_PROXY bypasses the system proxy when mNuseProxy is set.
			conn = (HttpURLConnection) (mNuseProxy ? url.openConnection(Proxy.NO_PROXY) : url.openConnection());
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength returns -1 when the server sends no length. Progress then stays at
			// 0 until completion.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, last = 0;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Updates are sent only when the percentage rises by at least 5 since the last
					// one, so a large file posts about 20 progress notifications, not one per 8 KB
					// buffer.
					if (percent >= last + 5) {
						last = percent;
						notify(id, percent, null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a non-OK response or an I/O error partway through, deletes
			// the partial file, and the final notification shows the failure text.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Intent openIntent(File file) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// NEW_TASK is needed because the intent is started from the application context, not from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** percent 为 -1 表示下载失败；file 不为空表示已完成 */
	private void notify(int id, int percent, File file) {
		Intent intent;
		if (mIntentClassName != null) {
			intent = new Intent().setClassName(mContext, mIntentClassName);
		} else if (file != null) {
			intent = openIntent(file);
		} else {
			intent = new Intent();
		}
		// FLAG_IMMUTABLE is required for PendingIntents on newer Android releases. The request
		// code id keeps each download's intent separate.
		PendingIntent pi = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(mContext).setSmallIcon(mIcon).setContentTitle(mSoftName)
				.setContentIntent(pi);
		// Failed and finished states can be swiped away. The in-progress state is ongoing and
		// shows a 0 to 100 progress bar.
		if (percent < 0) {
			builder.setContentText(mContext.getString(com.nd.rj.common.R.string.nd_recommend_download_fail, mSoftName)).setAutoCancel(true);
		} else if (file != null) {
			builder.setContentText(mContext.getString(com.nd.rj.common.R.string.nd_recommend_download_done, mSoftName)).setAutoCancel(true);
		} else {
			builder.setContentText(mContext.getString(com.nd.rj.common.R.string.nd_recommend_downloading, mSoftName))
					.setProgress(100, percent, false).setOngoing(true);
		}
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
