/*
 * Runnable that re-enables the ChargeBuy main panel and hides its progress panel only when no
 * requests are pending.
 */
package com.wiyun.game;

import android.view.View;

final class HideProgressTask implements Runnable {
    final ChargeWebViewClient owner;

    HideProgressTask(ChargeWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Checking pendingRequests keeps the progress panel visible while other requests are still
        // outstanding.
        if (owner.chargeBuy.pendingRequests.isEmpty()) {
            owner.chargeBuy.progressPanel.setVisibility(View.INVISIBLE);
        }
        ImageHelper.enableViews(owner.chargeBuy.mainPanel);
    }
}
