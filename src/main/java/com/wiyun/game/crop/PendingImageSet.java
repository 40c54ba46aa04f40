/*
 * Stores an image and a reset flag so that ZoomImageView can run setImage later, once onLayout
 * fires; run() repeats that stored call unchanged.
 */
package com.wiyun.game.crop;

final class PendingImageSet implements Runnable {
	final ZoomImageView view;
	private final RotatableBitmap image;
	private final boolean reset;
	
	PendingImageSet(ZoomImageView view, RotatableBitmap image, boolean reset) {
        this.view = view;
        this.image = image;
        this.reset = reset;
    }

    public final void run() {
        view.setImage(image, reset);
    }
}
