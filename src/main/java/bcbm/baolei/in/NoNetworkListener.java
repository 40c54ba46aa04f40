package bcbm.baolei.in;

import android.content.DialogInterface;

/**
 * OK on the no-network dialog.
 */
final class NoNetworkListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is not kept; OK only closes the dialog.
	 */
	NoNetworkListener(GameActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
