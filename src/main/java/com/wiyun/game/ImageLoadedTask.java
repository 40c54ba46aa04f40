/*
 * Runs on the UI thread to put a downloaded bitmap into its gallery panel's wy_image view and hide
 * that panel's wy_panel view.
 */
package com.wiyun.game;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class ImageLoadedTask implements Runnable {
    final GalleryImageReceiver receiver;
    private final String imageId;

    ImageLoadedTask(GalleryImageReceiver receiver, String imageId) {
        this.receiver = receiver;
        this.imageId = imageId;
    }

    @Override
    public final void run() {
        View view = (View) receiver.gallery.panelViews.get(imageId);
        // No view stored under imageId means there is no panel to update, so nothing happens.
        if (view != null) {
            ImageView iv = (ImageView) view.findViewById(ResourceLookup.findViewId("wy_image"));
            // Reads through the gallery's bitmaps map with the same id the broadcast named.
            Bitmap bmp = ImageHelper.loadCachedBitmap(receiver.gallery.bitmaps, true,
                    imageId, null);
            iv.setImageBitmap(bmp);
            view.findViewById(ResourceLookup.findViewId("wy_panel")).setVisibility(View.GONE);
        }
    }
}
