/*
 * Shows the already-purchased toast on the purchase dialog, using a string resource id looked up
 * by name when it runs.
 */
package com.wiyun.game;

import android.widget.Toast;

final class PurchaseAlreadyRunnable implements Runnable {
    final PurchaseDialog dialog;

    PurchaseAlreadyRunnable(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Toast.makeText(dialog, ResourceLookup.findStringId("wy_toast_already_purchased"), Toast.LENGTH_SHORT).show();
    }
}
