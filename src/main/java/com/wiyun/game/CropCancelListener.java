/*
 * Click handler for a crop screen's cancel action: it reports RESULT_CANCELED to the caller and
 * then closes the CropImage activity.
 */
package com.wiyun.game;

import android.app.Activity;
import android.view.View;

final class CropCancelListener implements View.OnClickListener {
    final CropImage cropImage;

    CropCancelListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public final void onClick(View v) {
        cropImage.setResult(Activity.RESULT_CANCELED);
        cropImage.finish();
    }
}
