/*
 * UI-thread step for the download listener: it hides the download panel and shows the continue
 * panel of the same activity.
 */
package com.wiyun.game;

import android.view.View;

final class MironixDownloadRunnable implements Runnable {
    final MironixDownloadListener listener;

    MironixDownloadRunnable(MironixDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.mironix.downloadPanel.setVisibility(View.INVISIBLE);
        listener.mironix.continuePanel.setVisibility(View.VISIBLE);
    }
}
