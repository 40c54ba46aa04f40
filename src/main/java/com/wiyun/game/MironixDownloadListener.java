/*
 * Reacts to any download status change, whatever its value, by posting a runnable through
 * runOnUiThread that swaps the download panel for the continue panel.
 */
package com.wiyun.game;

import com.mironix.android.clientapi.IDownloadListener;
import com.mironix.android.clientapi.MironixClient;

final class MironixDownloadListener implements IDownloadListener {
    final Mironix mironix;

    MironixDownloadListener(Mironix mironix) {
        this.mironix = mironix;
    }

    @Override
    public final void onStatusChanged(MironixClient.DownloadStatus status) {
        mironix.runOnUiThread(new MironixDownloadRunnable(this));
    }
}
