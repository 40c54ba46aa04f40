/*
 * Animates a ZoomImageView zoom over 300 ms. Each run sets the scale to startScale plus dScale per
 * elapsed millisecond, then posts itself again on the view's handler until the time is used up.
 */
package com.wiyun.game.crop;

final class ZoomAnimation implements Runnable {
    final ZoomImageView view;
    
    ZoomAnimation(ZoomImageView view, long startTime, float startScale, float dScale, 
                         float cx, float cy) {
        this.view = view;
        this.startScale = startScale;
        this.startTime  = startTime;
        this.dScale     = dScale;
        this.cx         = cx;
        this.cy         = cy;
        this.duration = 300;
    }

    public final void run() {
        long now = System.currentTimeMillis();
        // Elapsed time is clamped to the duration, so the last frame lands on startScale +
        // 300*dScale. For example, a start of 1 and a dScale of 0.005 end at 2.5.
        float currentMs = Math.min( duration, (float)(now - startTime));
        float deltaScale = (currentMs * dScale);
        float newScale = startScale + deltaScale;

        view.zoomAt(newScale, cx, cy);

        if (currentMs < duration) {
            view.handler.post(this);
        }
    }

    private final float startScale, dScale, cx, cy, duration;
    private final long  startTime;
}
