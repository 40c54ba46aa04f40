package bcbm.baolei.in;

/**
 * Logs in to the game's server; the answer closes the login dialog.
 */
class LoginTask extends Thread {

	private final GameActivity activity;

	LoginTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// startLogin runs on this background thread, not on the UI thread.
		activity.startLogin();
	}
}
