/*
 * Swaps a newly loaded bitmap into the crop screen's image view and releases the old one. It then
 * counts down a latch so that a waiting CropResultTask can continue.
 */
package com.wiyun.game;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class CropBitmapUpdater implements Runnable {
  final CropResultTask owner;
  private final Bitmap bitmap;

  private final CountDownLatch latch;

  CropBitmapUpdater(final CropResultTask owner, final Bitmap bitmap,
      final CountDownLatch latch) {
    this.owner = owner;
    this.bitmap = bitmap;
    this.latch = latch;
  }

  public final void run() {
    // Skipped when loading returned the current bitmap or null, so the shown bitmap is never
    // recycled; the new bitmap is set on the view before the old one is recycled.
    if (bitmap != owner.owner.bitmap && bitmap != null) {
      owner.owner.imageView.setBitmap(bitmap, true);
      owner.owner.bitmap.recycle();
      owner.owner.bitmap = bitmap;
    }

    if (owner.owner.imageView.getScale() == 1F) {
      owner.owner.imageView.center(true, true);
    }
    // Counted down on every path, including the skip, or the waiting thread would block forever.
    latch.countDown();
  }
}
