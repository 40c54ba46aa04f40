package com.wiyun.game.crop;

import android.app.ProgressDialog;
import android.os.Handler;

import com.wiyun.game.MonitoredActivity;
import com.wiyun.game.MonitoredActivityAdapter;

/**
 * Runs job on the calling thread, then posts the dialog dismissal to handler. It hides and shows
 * the dialog as the activity stops and starts.
 */
public final class ProgressJob extends MonitoredActivityAdapter implements Runnable {
    /** Runs job on a new thread under a progress dialog of the activity. */
    public static void start(MonitoredActivity activity, String title, String message, Runnable job,
            Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new ProgressJob(activity, job, dialog, handler)).start();
    }

    public ProgressJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog,
            Handler handler) {
        this.activity = activity;
        this.dialog = dialog;
        this.job = job;
        // Registered here; DismissRunnable unregisters it.
        this.activity.addListener(this);
        this.handler = handler;
    }

    @Override
    public final void onDestroy(MonitoredActivity activity) {
        // Dismiss right away and drop any dismiss that is still queued
        // on the handler.
        dismissRunnable.run();

        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    public final void onStop(MonitoredActivity activity) {
        // Hidden rather than dismissed so onStart() can show it again.
        dialog.hide();
    }

    @Override
    public final void onStart(MonitoredActivity activity) {
        this.dialog.show();
    }

    public final void run() {
        try {
            job.run();
        } finally {
            // In finally so the dialog is dismissed even when job throws.
            handler.post(dismissRunnable);
        }
    }

    final MonitoredActivity activity;
    final ProgressDialog dialog;
    private final Handler handler;
    private final Runnable job;
    private final Runnable dismissRunnable = new DismissRunnable(this);
}
