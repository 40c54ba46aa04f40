/*
 * UI-thread half of ScoreLoadThread: it binds the score cursor to list view loader.index, or shows
 * that list's empty label when the cursor has no rows, and then counts one pending load done.
 */
package com.wiyun.game;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

final class ScoreBindRunnable implements Runnable {
    final ScoreLoadThread loader;
    private final Cursor cursor;

    ScoreBindRunnable(ScoreLoadThread thread, Cursor cursor) {
        loader = thread;
        this.cursor = cursor;
    }

    @Override
    public final void run() {
        if (cursor.getCount() > 0) {
            // Only the _id column is mapped to the row container; Home, as the ViewBinder, fills
            // in each row itself.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(loader.home, ResourceLookup.findLayoutId("wy_list_item_score"), cursor, new String[]{"_id"}, new int[]{ResourceLookup.findViewId("wy_ll_score_item")});
            adapter.setViewBinder(loader.home);
            loader.home.listViews[loader.index].setVisibility(View.VISIBLE);
            loader.home.listViews[loader.index].setAdapter(adapter);
            // Each list view's tag holds its empty-state TextView, which is hidden when rows
            // exist.
            TextView tv = (TextView) loader.home.listViews[loader.index].getTag();
            tv.setVisibility(View.GONE);

            loader.home.onListLoaded(loader.home.listViews[loader.index]);
        } else {
            TextView tv = (TextView) loader.home.listViews[loader.index].getTag();
            tv.setVisibility(View.VISIBLE);
            loader.home.listViews[loader.index].setVisibility(View.GONE);
        }
        // Runs in both branches; for example, with two lists loading, pendingLoads goes 2, 1, 0
        // and the progress view hides after the second.
        loader.home.pendingLoads = loader.home.pendingLoads - 1;
        if (loader.home.pendingLoads <= 0) {
            loader.home.progressView.setVisibility(View.INVISIBLE);
        }
    }
}
