/*
 * Runnable that creates a new dialog from the stored builder and shows it each time it runs, so
 * showing waits until whoever holds it runs it.
 */
package com.ralrorix.openads;

import android.app.AlertDialog;

final class ShowDialogRunnable implements Runnable {
    final AdsActivityHost owner;

    final AlertDialog.Builder builder;

    ShowDialogRunnable(AdsActivityHost owner, AlertDialog.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public final void run() {
        builder.create().show();
    }
}
