package com.ralrorix.pushads;

import android.app.Activity;
import android.os.Handler;

import com.ralrorix.download.DownloadListener;

/**
 * What the ad detail screen shares with its buttons and downloads.
 */
final class AdState {
    /**
     * One of these is made per screen in PushAdsActivity.onCreate and shared by its listeners.
     */
    Activity activity;
    AdInfo adInfo;
    Handler handler;
    AdIconView iconView;
    int itemCount;
    DownloadListener downloadListener;
}
