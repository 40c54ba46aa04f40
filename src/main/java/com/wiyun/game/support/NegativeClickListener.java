/*
 * Handles a dialog's negative button: when the context is an Activity, it removes the managed
 * dialog with the given id and then calls the callback's onNegative with that id. With any other
 * context nothing happens, not even the callback.
 */
package com.wiyun.game.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final int dialogId;
    private final DialogCallback callback;

    NegativeClickListener(Context context, int dialogId, DialogCallback callback) {
        this.context = context;
        this.dialogId = dialogId;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (context instanceof Activity) {
            ((Activity) context).removeDialog(dialogId);
            if (callback != null) {
                callback.onNegative(dialogId);
            }
        }
    }
}
