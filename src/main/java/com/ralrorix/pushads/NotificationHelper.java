package com.ralrorix.pushads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadTask;

/**
 * The notifications of the push ads, the network named in download URLs, and downloads in the
 * background.
 */
final class NotificationHelper {
    private NotificationHelper() {
    }

    /** percent -1 shows no progress bar. */
    @SuppressWarnings("deprecation")
    static void showNotification(Context context, int icon, String ticker, int notifyId, int flags, Intent intent,
            String title, int percent) {
        // With flags 0, a PendingIntent for the same notifyId and an equal intent keeps the extras
        // of the one made earlier.
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setTicker(ticker)
                .setContentTitle(title).setContentText(percent < 0 ? ticker : ticker + " " + percent + "%")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(context, notifyId, intent, 0));
        // percent must lie between 0 and 100 to fit the bar's maximum of 100.
        if (percent >= 0) {
            builder.setProgress(100, percent, false);
        }
        Notification n = builder.build();
        // The caller's flags are OR-ed onto those the builder set.
        n.flags |= flags;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, n);
    }

    /** "wifi", "mobile", or "none" without a network. */
    static String getNetworkInfo(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that is present but not connected counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every type other than WiFi counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    static void startDownload(Context context, final DownloadTask task, final DownloadListener listener) {
        // Each download gets its own thread, so listeners are called off the main thread.
        new Thread("ad download") {
            @Override
            public void run() {
                task.run(listener);
            }
        }.start();
    }
}
