/*
 * Unregisters a ProgressJob from its activity's listeners, then dismisses the job's dialog, but
 * only while the dialog still has a window.
 */
package com.wiyun.game.crop;

final class DismissRunnable implements Runnable {
    DismissRunnable(ProgressJob job) {
        this.job = job;
    }
        
    public final void run() {
        job.activity.removeListener(job);
        if (job.dialog.getWindow() != null) {
            job.dialog.dismiss();
        }
    }
    
    final ProgressJob job;
}
