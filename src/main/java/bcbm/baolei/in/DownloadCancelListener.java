package bcbm.baolei.in;

import android.content.DialogInterface;

/**
 * "No" on the update dialog: plays on.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is not kept; only the dialog is closed.
	 */
	DownloadCancelListener(GameActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
