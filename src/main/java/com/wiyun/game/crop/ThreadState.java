package com.wiyun.game.crop;

import android.graphics.BitmapFactory;

/**
 * Cancellation state and decode options handed to a worker thread.
 */
final class ThreadState {
    public CancelFlag state = CancelFlag.ALLOW;
    public BitmapFactory.Options options;
    
    @Override
    public final String toString() {
    	// A null state prints as "?". options print through their own toString().
    	String s_state = (state == CancelFlag.CANCEL)
            ? "Cancel" 
        : ((state == CancelFlag.ALLOW) ? "Allow" : "?");
        return "thread state = " + s_state + ", options = " + options;
    }
}
