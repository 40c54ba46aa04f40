/*
 * Animates the gallery footer by message code: 1 fades it out and marks the controls hidden, and 2
 * fades it in. Each step is skipped while its animation field is still null, and other codes do
 * nothing.
 */
package com.wiyun.game;

import android.os.Handler;
import android.os.Message;

final class GalleryHandler extends Handler {
    final FullImageGallery gallery;

    GalleryHandler(FullImageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (gallery.fadeOut != null) {
                gallery.footer.startAnimation(gallery.fadeOut);
                FullImageGallery.markControlsHidden(gallery);
            }
            break;
        case 2:
            if (gallery.fadeIn != null) {
                gallery.footer.startAnimation(gallery.fadeIn);
            }
            break;
        }
    }
}
