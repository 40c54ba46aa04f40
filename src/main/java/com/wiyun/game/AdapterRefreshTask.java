/*
 * Runs on the UI thread after an achievement icon download. It takes the adapter of the last entry
 * in Home's list views, evicts and recycles the cached bitmap for that image id, then tells the
 * adapter its data changed so the rows redraw.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

final class AdapterRefreshTask
    implements Runnable
{
    final ActionBroadcastReceiver receiver;
    private final String imageId;

    AdapterRefreshTask(ActionBroadcastReceiver receiver, String imageId)
    {
        this.receiver = receiver;
        this.imageId = imageId;
    }

    public final void run()
    {
        if (receiver.home.listViews != null && receiver.home.listViews.length > 0)
        {
            // Only the last list view, the most recently pushed one, is refreshed.
            BaseAdapter adapter = (BaseAdapter) receiver.home.listViews[receiver.home.listViews.length - 1].getAdapter();
            if (adapter != null)
            {
                // The entry is removed from the cache before the adapter is notified, so the old
                // bitmap is gone when rows redraw.
                Bitmap bmp = (Bitmap) receiver.home.iconCache.remove(imageId);
                bmp.recycle();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
