/*
 * Downloads one app package to external storage and mirrors its progress in a status-bar
 * notification that opens mIntentClass when tapped. Callers fill the fields through the setters
 * and then call Start. Start creates the directory, posts a 0% notification and hands the transfer
 * to HttpRequest. The listener callbacks run on the main thread and repost the same notification
 * id with the new percent and text.
 */
package com.nd.rj.common.recommend.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.nd.rj.common.R;
import com.nd.rj.common.util.http.HttpRequest;

import java.io.File;

/**
 * 下载推荐的软件，进度与结果显示在通知栏，点通知回到intentClass界面
 */
public class NdSoftDownloadModule
{
	private Context mContext;
	private CharSequence mSoftName;
	private String mDirPath;
	private String mFileName;
	private Class<?> mIntentClass;
	private String mSoftUrl;
	private int mIcon;
	private String mSoftUid;

	public NdSoftDownloadModule(Context ctx)
	{
		// The application context is kept so the module does not hold an Activity while the
		// download thread outlives it.
		mContext = ctx.getApplicationContext();
	}

	public void setSoftName(CharSequence name)
	{
		mSoftName = name;
	}

	public void setDownloadDirPath(String path)
	{
		mDirPath = path;
	}

	public void setDownloadFileName(String name)
	{
		mFileName = name;
	}

	public void setIntentClassName(Class<?> cls)
	{
		mIntentClass = cls;
	}

	public void setSoftUrl(String url)
	{
		mSoftUrl = url;
	}

	public void setDownloadIco(int icon)
	{
		mIcon = icon;
	}

	public void setSoftUid(String uid)
	{
		mSoftUid = uid;
	}

	public void Start()
	{
		File dir = new File(Environment.getExternalStorageDirectory(), mDirPath);
		dir.mkdirs();
		// The uid's hash is both the notification id and the PendingIntent request code, so every
		// update for one app replaces a single notification; mSoftUid must be set before Start or
		// this throws.
		final int id = mSoftUid.hashCode();
		notify(id, mContext.getString(R.string.nd_recommend_downloading, mSoftName), 0);
		((HttpRequest) HttpRequest.getInstance(mContext)).downloadFile(mSoftUrl, null, new File(dir, mFileName + ".apk"),
				new HttpRequest.DownloadListener()
				{
					@Override
					public void updateStatus(int percent)
					{
						NdSoftDownloadModule.this.notify(id, mContext.getString(R.string.nd_recommend_downloading, mSoftName), percent);
					}

					@Override
					public void finish(String path)
					{
						// Finish always shows a full bar; a null path, which HttpRequest passes
						// for any status other than 200 or 201 and for any exception, selects the
						// failure text.
						NdSoftDownloadModule.this.notify(id, mContext.getString(path == null ? R.string.nd_recommend_download_fail
								: R.string.nd_recommend_download_done, mSoftName), 100);
					}
				});
	}

	private void notify(int id, String text, int percent)
	{
		Intent intent = new Intent(mContext, mIntentClass);
		PendingIntent pi = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(mContext).setSmallIcon(mIcon).setContentTitle(mSoftName)
				.setContentText(text).setProgress(100, percent, false).setContentIntent(pi).build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}
}
