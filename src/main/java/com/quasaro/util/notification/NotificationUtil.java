package com.quasaro.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quasaro.main.WebViewActivity;
import com.quasaro.model.AdModel;

public class NotificationUtil {

	private final Context context;

	private NotificationUtil(Context context) {
		// The application context is kept, so no activity is held.
		this.context = context.getApplicationContext();
	}

	public static NotificationUtil getInstance(Context context) {
		// A new helper on each call; nothing is kept between calls.
		return new NotificationUtil(context);
	}

	public void showNotification(AdModel ad, String appKey) {
		showNotification(ad, appKey, 0);
	}

	/** The ad's notification, that opens its page. */
	public void showNotification(AdModel ad, String appKey, int flags) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// The ad goes as a Serializable extra.
		intent.putExtra("adentity", ad);
		intent.putExtra("appkey", appKey);
		// Needed to start an activity from a context outside any activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The ad id is the notification id, so a later notice for the same ad replaces this one.
		notify(ad.getId(), android.R.drawable.ic_dialog_info, ad.getTitle(),
				ad.getTitle(), ad.getText(), intent, flags);
	}

	/** The progress of the download url, under the ad's id. */
	public void showDownloadNotification(int id, int icon, String ticker,
			String title, String text, Intent intent, int flags, String url) {
		// url is not used here; id alone picks the notification to replace.
		notify(id, icon, ticker, title, text, intent, flags);
	}

	private void notify(int id, int icon, String ticker, String title,
			String text, Intent intent, int flags) {
		// id as the request code keeps each ad's PendingIntent apart; FLAG_UPDATE_CURRENT puts in
		// the new extras.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).getNotification();
		// The caller's flags are OR-ed onto those the builder set.
		n.flags |= flags;
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}
}
