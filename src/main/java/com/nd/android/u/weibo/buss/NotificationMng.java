/*
 * Shows and removes one status-bar notification for the app. The notification uses a custom layout
 * that holds a message and a spinning progress bar. Both methods get the system notification
 * service from the given context and use the same fixed id, so each new message replaces the one
 * shown and clearing removes it.
 */
package com.nd.android.u.weibo.buss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.nd.android.u.oap.sass.R;

import java.util.Date;

public class NotificationMng {
	
	private static NotificationManager mNotificationManager = null;
	/**
	 * One id for every notification here, so notify overwrites and cancel targets the same entry.
	 */
	private static final int NOTIFY_ID = 123333333;
	private static Date lastNotifyTime;
	
	public static void clearNotify(Context context)
	{
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFY_ID);
	}
	
	public static void showNotifyOnBar(Context context, String message, Intent intent)
	{
		mNotificationManager = (NotificationManager)context.
		getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification
			(R.drawable.uu, message,System.currentTimeMillis());
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews mNotifyView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		mNotifyView.setTextViewText(R.id.message, message);
		// Max 0, progress 0 and indeterminate true give a spinner instead of a measured bar.
		mNotifyView.setProgressBar(R.id.progress_bar, 0, 0, true);
		mNotification.contentView = mNotifyView;
		
		// With a null intent, an empty one is built so that a tap on the notification still has a
		// PendingIntent to fire.
		if (intent == null)
		{
			intent = new Intent();
		}
				
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}
}
