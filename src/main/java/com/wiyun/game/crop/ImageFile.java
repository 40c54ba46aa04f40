package com.wiyun.game.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image file, decoded small enough to fit a number of pixels.
 */
public class ImageFile {
	private final String path;

	public ImageFile(String path) {
		this.path = path;
	}

	/**
	 * @param minSideLength the shorter side wanted, -1 for any
	 * @param maxNumberOfPixels at most this many pixels
	 */
	public Bitmap loadFullBitmap(int minSideLength, int maxNumberOfPixels) {
		ThreadState state = new ThreadState();
		state.options = new BitmapFactory.Options();
		// This first pass reads only the size; no pixels are decoded.
		state.options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, state.options);
		int w = state.options.outWidth, h = state.options.outHeight;
		int sample = 1;
		// Doubles the sample until the pixel count fits, but stops before the short side would
		// fall below minSideLength. Example: 4000x3000 with a limit of 3,000,000 and -1 gives
		// sample 2, which is 2000x1500. The long cast keeps the product from overflowing.
		while ((long) (w / sample) * (h / sample) > maxNumberOfPixels
				&& (minSideLength < 0 || Math.min(w, h) / (sample * 2) >= minSideLength)) {
			sample *= 2;
		}
		state.options.inJustDecodeBounds = false;
		state.options.inSampleSize = sample;
		// Returns null, with no second decode, when the state's flag is CANCEL.
		return state.state == CancelFlag.CANCEL ? null : BitmapFactory.decodeFile(path, state.options);
	}
}
