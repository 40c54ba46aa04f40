/*
 * Listens for image-downloaded broadcasts for a UserMap. It loads the cached bitmap named by the
 * "image_id" extra and passes it, with that id, to UserMap.updateMarkerBitmap. Broadcasts with any
 * other action are ignored.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

final class ImageDownloadReceiver extends BroadcastReceiver
{
    final UserMap map;

    ImageDownloadReceiver(UserMap userMap)
    {
        map = userMap;
    }

    public final void onReceive(Context context, Intent intent)
    {
        if ("com.wiyun.game.IMAGE_DOWNLOADED".equals(intent.getAction()))
        {
            String url = intent.getStringExtra("image_id");
            // The same id string is used for the cache lookup and for matching the marker.
            Bitmap pic = ImageHelper.loadCachedBitmap(null, true, url, null);
            UserMap.updateMarkerBitmap(map, pic, url);
        }
    }
}
