package bcbm.baolei.in;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * An image button of the board: it shows its pressed image for a moment
 * after a press.
 */
class GameButton {

	static final long PRESS_TIME = 200L;

	Bitmap upImage;
	Bitmap downImage;
	Rect bounds;
	private long pressedUntil;

	void setPosition(int x, int y) {
		// bounds takes the up image's size, so upImage must be set before this call.
		bounds = new Rect(x, y, x + upImage.getWidth(), y + upImage.getHeight());
	}

	void press() {
		// A repeated press restarts the 200 ms window rather than adding to it.
		pressedUntil = System.currentTimeMillis() + PRESS_TIME;
	}

	void draw(Canvas canvas, Paint paint) {
		// Chosen by wall time at each draw, so the button comes back up with no further call.
		Bitmap image = System.currentTimeMillis() < pressedUntil ? downImage : upImage;
		canvas.drawBitmap(image, bounds.left, bounds.top, paint);
	}
}
