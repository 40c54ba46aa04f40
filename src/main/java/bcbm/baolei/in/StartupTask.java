package bcbm.baolei.in;

import android.app.ProgressDialog;

/**
 * Reads the device's info and closes the loading dialog once the board is
 * ready.
 */
class StartupTask extends Thread {

	private final GameActivity activity;
	private final ProgressDialog loading;

	StartupTask(GameActivity activity) {
		this.activity = activity;
		loading = activity.progressDialog;
	}

	@Override
	public void run() {
		activity.loadDeviceInfo();
		// Checks every 50 ms until the board is inited. A null body or a finishing activity ends
		// the wait.
		while (activity.gameBody != null && !activity.gameBody.inited && !activity.isFinishing()) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				// On interrupt the method returns before the loading dialog is dismissed.
				return;
			}
		}
		// The dialog is dismissed on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				loading.dismiss();
			}
		});
	}
}
