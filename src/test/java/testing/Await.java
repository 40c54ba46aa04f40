package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what the background threads post makes cond true. */
public final class Await {

	private Await() {
	}

	public static void until(BooleanSupplier cond) {
		// Thirty-second deadline for the whole wait.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs what background threads posted before cond is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// Gives background threads time between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
