package com.wiyun.game.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	private final Context context;
	private final int dialogId;
	private final DialogCallback callback;

	/**
	 * Create a new OnClickListener for the specified context and dialog Id
	 *
	 * @param context Context
	 * @param dialogID int
	 * @param callback DialogCallback
	 */
	DialogClickListener(Context context, int dialogID, DialogCallback callback) {
		super();
		this.context = context;
		this.dialogId = dialogID;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// Removed before the callback runs, so the callback may show the same id again.
		if (context instanceof Activity) {
			((Activity) context).removeDialog(dialogId);
		}

		if (callback != null) {
			// Every non-positive button, neutral included, counts as negative.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				callback.onPositive(dialogId);
			} else {
				callback.onNegative(dialogId);
			}
		}
	}
}
