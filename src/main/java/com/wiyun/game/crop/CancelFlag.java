package com.wiyun.game.crop;

/** Cancellation state of a worker thread. */
enum CancelFlag {
    /**
     * ThreadState starts in ALLOW.
     */
    CANCEL, ALLOW
}
