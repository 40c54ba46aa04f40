package com.ralrorix.http;

/**
 * Runs each waiting connection in its queue on this thread, in list order.
 */
final class QueueWorker extends Thread {
    final HttpConnectionQueue queue;

    QueueWorker(HttpConnectionQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        // The size is read again on every pass, so connections added meanwhile are also reached.
        for (int i = 0; i < queue.size(); i++) {
            HttpConnection hc = (HttpConnection) queue.get(i);
            // -1 is the waiting state set on submit
            if (hc.getState() == -1) {
                hc.execute();
            }
        }
        queue.worker = null;
    }
}
