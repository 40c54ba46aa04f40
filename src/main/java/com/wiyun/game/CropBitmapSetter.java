/*
 * Runnable that passes a bitmap to CropImage.applyBitmap on whatever thread runs it.
 */
package com.wiyun.game;

import android.graphics.Bitmap;

final class CropBitmapSetter implements Runnable {
  final CropImage owner;
  private final Bitmap bitmap;

  CropBitmapSetter(final CropImage owner, final Bitmap bitmap) {
    this.owner = owner;
    this.bitmap = bitmap;
  }

  public final void run() {
    owner.applyBitmap(bitmap);
  }
}
