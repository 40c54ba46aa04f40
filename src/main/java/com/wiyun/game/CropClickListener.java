/*
 * Click listener that forwards any click on its view to CropImage.onSaveClicked.
 */
package com.wiyun.game;

import android.view.View;

final class CropClickListener implements android.view.View.OnClickListener {
  final CropImage owner;

  CropClickListener(final CropImage owner) {
    this.owner = owner;
  }

  public final void onClick(final View v) {
    owner.onSaveClicked();
  }
}
