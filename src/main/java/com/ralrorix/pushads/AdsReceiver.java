package com.ralrorix.pushads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorix.download.DownloadTask;

/**
 * When the network changes, starts the queued ad downloads one after another while there is a
 * network.
 */
public class AdsReceiver extends BroadcastReceiver {
    Context context;
    /**
     * This is static so startNextDownload can run after a download ends, without a receiver at
     * hand; it is null until the first broadcast.
     */
    private static AdController controller;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        controller = new AdController(this);
        startNextDownload();
    }

    static void startNextDownload() {
        if (controller == null) {
            return;
        }
        Context context = controller.service.context;
        String network = NotificationHelper.getNetworkInfo(context);
        AdInfo ad = DownloadRecords.next(context);
        // Nothing starts without a network or without an ad waiting in state 2.
        if (ad != null && !"none".equals(network)) {
            // The network kind rides on the URL as networkInfo=wifi or networkInfo=mobile.
            DownloadTask task = new DownloadTask(ad.url + "&networkInfo=" + network,
                    AdUtils.getDownloadFile(ad.packageName + ".apk", ad.notifyId));
            NotificationHelper.startDownload(context, task, new DownloadStateListener(controller, ad));
        }
    }
}
