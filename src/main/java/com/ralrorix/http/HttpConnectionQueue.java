/*
 * A list of connections, guarded by its own lock, with at most one worker thread at a time.
 * enqueue starts a QueueWorker when none is set. The worker clears that field under the same lock
 * once no connection waits, so the next enqueue starts a new one.
 */
package com.ralrorix.http;

import java.util.LinkedList;
import java.util.Random;

final class HttpConnectionQueue extends LinkedList<HttpConnection> {
    private int seed = new Random().nextInt();

    final HttpConnectionPool pool;

    Thread worker;

    public HttpConnectionQueue(HttpConnectionPool pool) {
        this.pool = pool;
    }

    /**
     * Removes and cancels every listed connection until the list is empty.
     */
    public final synchronized void runAll() {
        while (!isEmpty()) {
            HttpConnection hc = poll();
            hc.cancel();
        }
    }

    public final synchronized boolean enqueue(HttpConnection hc) {
        boolean r = super.add(hc);
        if (r && worker == null) {
            worker = new QueueWorker(this);
            worker.start();
        }
        return r;
    }

    @Override
    public final boolean add(HttpConnection o) {
        return enqueue(o);
    }

    public final synchronized void removeFinished() {
        for (int i = 0; i < size(); i++) {
            HttpConnection hc = get(i);
            // -3 is the finished state
            if (hc.getState() == -3) {
                remove(hc);
                // Steps back so the element that shifted into the removed slot is checked too.
                i--;
            }
        }
    }

    @Override
    public final String toString() {
        return "HttpConnectionQueue@" + seed;
    }
}
