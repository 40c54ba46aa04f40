/*
 * Loads the full image for CropImage and posts it to owner.handler. It then blocks on a one-count
 * latch until the swap is done, and only after that runs owner.afterLoadTask. It must run on a
 * thread other than the handler's, or the wait never ends. With no bitmap, it cancels and closes
 * the activity.
 */
package com.wiyun.game;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

final class CropResultTask implements Runnable {
  final CropImage owner;

  CropResultTask(final CropImage owner) {
    this.owner = owner;
  }

  public final void run() {
    if (owner.bitmap == null) {
      owner.setResult(Activity.RESULT_CANCELED);
      owner.finish();
    } else {
      final CountDownLatch latch = new CountDownLatch(1);
      final Bitmap bitmap =
          owner.image != null ? owner.image.loadFullBitmap(-1, 1024 * 1024) : owner.bitmap;
      owner.handler.post(new CropBitmapUpdater(this, bitmap, latch));
      try {
        latch.await();
      } catch (final InterruptedException e) {
        throw new RuntimeException(e);
      }
      owner.afterLoadTask.run();
    }
  }
}
