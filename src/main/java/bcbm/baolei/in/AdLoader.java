package bcbm.baolei.in;

import android.content.Context;
import android.os.Vibrator;

/**
 * Holds the phone's vibrator.
 */
class AdLoader {

	final Vibrator device;

	AdLoader(Context context) {
		// Taken once, from the context given at construction.
		device = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
}
