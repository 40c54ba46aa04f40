/*
 * Dialog button handler that dismisses the dialog and then finishes the host's activity, when its
 * context is an Activity.
 */
package com.ralrorix.openads;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final AdsActivityHost owner;

    ExitDialogListener(AdsActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int btn) {
        dialog.dismiss();
        if (owner.context instanceof Activity) {
            ((Activity) owner.context).finish();
        }
    }
}
