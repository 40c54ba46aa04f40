package bcbm.baolei.in;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The only button of the required-update dialog: downloads the newest
 * version and ends this one.
 */
final class RequiredUpdateListener implements DialogInterface.OnClickListener {

	private final GameActivity activity;

	RequiredUpdateListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateChecker.downloadUrl)));
		// The activity finishes at once, so this version does not stay in play.
		activity.finish();
	}
}
