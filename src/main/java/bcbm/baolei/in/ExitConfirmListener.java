package bcbm.baolei.in;

import android.content.DialogInterface;

/**
 * "Yes" on the quit dialog: saves and ends the game.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {

	private final GameActivity activity;

	ExitConfirmListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Saved before finish, while the activity is still running.
		activity.gameBody.saveAll();
		activity.finish();
	}
}
