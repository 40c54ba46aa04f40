/*
 * Spreads HTTP connections over a growing set of queues, each served by its own worker thread that
 * starts on demand. submit marks a connection waiting and hands it to the queue with the fewest
 * unfinished connections. runAll drains every queue by cancelling whatever is still listed.
 */
package com.ralrorix.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpConnectionPool {
    private List<HttpConnectionQueue> queues = new ArrayList<HttpConnectionQueue>();

    private boolean closed = false;

    public HttpConnectionPool() {
        ensureQueues(1);
    }

    public void runAll() {
        Iterator<HttpConnectionQueue> i = queues.iterator();
        while (i.hasNext()) {
            HttpConnectionQueue hcq = i.next();
            hcq.runAll();
        }
    }

    /**
     * Only grows the list. With one queue and workers 3, two queues are added; a value at or below
     * the current count changes nothing.
     */
    public void ensureQueues(int workers) {
        if (queues.size() < workers) {
            int n = workers - queues.size();
            for (int i = 0; i < n; i++) {
                HttpConnectionQueue queue = new HttpConnectionQueue(this);
                queues.add(queue);
            }
        }
    }

    public void submit(HttpConnection hc) {
        // -1 marks the connection as waiting to be run by a queue worker
        hc.setState(-1);
        // When closed, the connection runs on the calling thread instead of being queued.
        if (closed) {
            hc.execute();
        } else {
            Iterator<HttpConnectionQueue> i = queues.iterator();
            HttpConnectionQueue queue = null;
            // pick the shortest queue after dropping its finished connections
            while (i.hasNext()) {
                HttpConnectionQueue q = i.next();
                q.removeFinished();
                // Strict less-than keeps the earliest of equally short queues, so sizes 2, 1, 1
                // pick the second queue.
                if (queue == null || q.size() < queue.size()) {
                    queue = q;
                }
            }
            if (queue != null) {
                queue.enqueue(hc);
            }
        }
    }
}
