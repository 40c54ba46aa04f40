/*
 * Runs on the UI thread after ItemLoadThread: it puts an AchievementListAdapter on Home's last
 * list view, reports that list as loaded, and counts one pending load done, hiding progress when
 * none remain.
 */
package com.wiyun.game;

import android.view.View;

final class ItemAdapterUpdater implements Runnable {
    final ItemLoadThread loader;

    ItemAdapterUpdater(ItemLoadThread thread) {
        loader = thread;
    }

    @Override
    public final void run() {
        loader.home.listViews[loader.home.listViews.length - 1].setAdapter(new AchievementListAdapter(loader.home));
        loader.home.onListLoaded(loader.home.listViews[loader.home.listViews.length - 1]);
        loader.home.pendingLoads = loader.home.pendingLoads - 1;
        if (loader.home.pendingLoads <= 0) {
            loader.home.progressView.setVisibility(View.INVISIBLE);
        }
    }
}
