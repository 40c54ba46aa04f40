package bcbm.baolei.in;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows on the UI thread what the other threads ask for: the points text,
 * centred toasts, the update dialogs and the server's alerts.
 */
final class GameHandler extends Handler {

	private final GameActivity activity;

	GameHandler(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == GameActivity.UPDATE_TXT) {
			// The text view may not exist yet; the points text is then dropped.
			if (activity.infoText != null) {
				activity.infoText.setText((String) msg.obj);
			}
		} else if (msg.what == GameActivity.SHOW_TOAST) {
			Toast toast = Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The last toast and the time it was shown are kept on the activity.
			activity.toast = toast;
			activity.toastTime = System.currentTimeMillis();
		} else if (msg.what == activity.msgWhatUpdate) {
			// arg1 is the dialog id, for example 7, 6 or 9 as sent by UpdateChecker.
			activity.showDialog(msg.arg1);
		} else if (msg.what == activity.msgWhatAlert) {
			activity.showAlert((String) msg.obj);
		}
	}
}
