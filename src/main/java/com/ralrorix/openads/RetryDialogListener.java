/*
 * Dialog button handler that dismisses the dialog and then asks the host to retry.
 */
package com.ralrorix.openads;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
    final AdsActivityHost owner;

    RetryDialogListener(AdsActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
        owner.retry();
    }
}
