/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.ralrorix.openads;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final AdsOfferListActivity activity;

    DismissListener(AdsOfferListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
    }
}
