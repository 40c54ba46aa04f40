/*
 * Listens for image-downloaded broadcasts and, when the image_id is a key in the gallery's bitmaps
 * map, posts an ImageLoadedTask for that id to the UI thread.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GalleryImageReceiver extends BroadcastReceiver {
    final FullImageGallery gallery;

    GalleryImageReceiver(FullImageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.wiyun.game.IMAGE_DOWNLOADED".equals(intent.getAction())) {
            String imageId = intent.getStringExtra("image_id");
            // Ids the gallery has no bitmaps entry for are ignored.
            if (gallery.bitmaps.containsKey(imageId)) {
                gallery.runOnUiThread(new ImageLoadedTask(this, imageId));
            }
        }
    }
}
