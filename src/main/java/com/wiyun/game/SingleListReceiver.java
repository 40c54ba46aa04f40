/*
 * Reacts to broadcasts for a SingleListActivity: an image-downloaded action whose image_id is
 * already a key in the activity's images map posts a ListImageRefreshTask to the UI thread, and
 * any other action reloads the list data.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SingleListReceiver extends BroadcastReceiver {
    final SingleListActivity activity;

    SingleListReceiver(SingleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.wiyun.game.IMAGE_DOWNLOADED".equals(intent.getAction())) {
            String imageId = intent.getStringExtra("image_id");
            if (activity.images.containsKey(imageId)) {
                activity.runOnUiThread(new ListImageRefreshTask(this, imageId));
            }
        } else {
            activity.loadData();
        }
    }
}
