/*
 * Shows a short toast from the portrait-renewed string, sets RESULT_OK on the ChangeMyPortrait
 * activity so its caller sees success, and then finishes it.
 */
package com.wiyun.game;

import android.app.Activity;
import android.widget.Toast;

final class ChangePortraitDoneRunnable implements Runnable {
    ChangePortraitDoneRunnable(ChangeMyPortrait portrait) {
        this.portrait = portrait;
    }

    @Override
    public void run() {
        Toast.makeText(portrait, ResourceLookup.findStringId("wy_toast_portrait_renewed"),
                Toast.LENGTH_SHORT).show();
        portrait.setResult(Activity.RESULT_OK);
        portrait.finish();
    }


    final ChangeMyPortrait portrait;
}
