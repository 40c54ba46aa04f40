/*
 * Callback for a dialog's positive and negative buttons; each method receives the dialog id the
 * caller assigned.
 */
package com.wiyun.game.support;

public interface DialogCallback {
    public void onPositive(int id);

    public void onNegative(int id);
}
