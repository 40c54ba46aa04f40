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
        // The list is searched again on every pass, so connections added or dropped meanwhile are
        // handled. The search, and clearing the worker when none waits, hold the queue's lock, as
        // enqueue and removeFinished do.
        while (true) {
            HttpConnection next = null;
            synchronized (queue) {
                for (int i = 0; i < queue.size() && next == null; i++) {
                    HttpConnection hc = queue.get(i);
                    // -1 is the waiting state set on submit
                    if (hc.getState() == -1) {
                        next = hc;
                    }
                }
                if (next == null) {
                    queue.worker = null;
                    return;
                }
            }
            next.execute();
        }
    }
}
