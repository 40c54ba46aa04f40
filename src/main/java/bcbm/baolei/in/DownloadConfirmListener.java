package bcbm.baolei.in;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" on the update dialog: downloads the newest version.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {

	private final GameActivity activity;

	DownloadConfirmListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Opens downloadUrl in a viewing app. UpdateChecker sets downloadUrl before it asks for an
		// update dialog.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateChecker.downloadUrl)));
	}
}
