package bcbm.baolei.in;

import android.app.ProgressDialog;

/**
 * Ends the game once the save is done: closes the saving dialog and the
 * activity.
 */
class ExitTask extends Thread {

	private final GameActivity activity;
	private final ProgressDialog saving;

	ExitTask(GameActivity activity) {
		this.activity = activity;
		saving = activity.progressDialog;
	}

	@Override
	public void run() {
		// Dismiss and finish touch the UI, so they must run on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				saving.dismiss();
				activity.finish();
			}
		});
	}
}
