/*
 * Close-button handler that sets result code 1200 and finishes the host's activity. When the
 * host's context is not an Activity, the click does nothing.
 */
package com.ralrorix.openads;

import android.app.Activity;
import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
    final AdsActivityHost owner;

    CloseButtonListener(AdsActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.context instanceof Activity) {
            Activity a = (Activity) owner.context;
            a.setResult(1200);
            a.finish();
        }
    }
}
