package bcbm.baolei.in;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * An animation cut from a sheet: clips[i] shows for delays[i] draws, centred
 * on x with its bottom on y.
 */
class SimpleSprite {

	Bitmap img;
	int[] delays;
	Rect[] clips;
	private int x;
	private int y;
	private int frame;
	private int count;
	private final Rect dst = new Rect();

	void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	void draw(Canvas canvas) {
		Rect clip = clips[frame];
		// For example, a 40x30 clip at (100, 200) draws into x 80..120 and y 170..200.
		dst.set(x - clip.width() / 2, y - clip.height(), x - clip.width() / 2 + clip.width(), y);
		canvas.drawBitmap(img, clip, dst, null);
		// delays must be at least as long as clips. frame wraps to 0 after the last clip.
		if (++count >= delays[frame]) {
			count = 0;
			frame = (frame + 1) % clips.length;
		}
	}
}
