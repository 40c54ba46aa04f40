package com.wiyun.game.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Closes the cancelled dialog with removeDialog, so the Activity creates it afresh the next time
 * it is shown; any other Context leaves it alone.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final Context context;
	private final int dialogId;

	/**
	 * Create a new OnCancelListener for the specified context and dialog Id
	 * @param context Context
	 * @param dialogID int
	 */
	DialogCancelListener(Context context, int dialogID) {
		super();
		this.context = context;
		this.dialogId = dialogID;
	}

	/**
	 * Remove the dialog
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)
	 */
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (context instanceof Activity) {
			((Activity) context).removeDialog(dialogId);
		}
	}
}
