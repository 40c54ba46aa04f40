/*
 * Button listener that only cancels the dialog it belongs to, whichever button was pressed.
 */
package com.quasaro.main;

import android.content.DialogInterface;

/**
 * cancel dialog listener
 * 
 * 
 */
final class CancelDialogListener implements
		DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
