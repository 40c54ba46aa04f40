package bcbm.baolei.in;

import android.content.DialogInterface;

/**
 * "No" on the quit dialog: back to the game.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {

	ExitCancelListener(GameActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// cancel rather than dismiss, so any cancel listener of the dialog also runs.
		dialog.cancel();
	}
}
