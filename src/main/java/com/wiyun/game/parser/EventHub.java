/*
 * Runs one shared dispatcher that hands ApiResponse objects from a queue to registered listeners
 * on a background daemon thread. Producers call enqueue, which wakes the thread waiting in run.
 * The add, remove and clear methods change the live listener lists under those lists' locks and
 * set a dirty flag. For each event, run refreshes a list's snapshot only when its flag is set. It
 * then calls the primary listeners and, while the response still propagates, the secondary ones,
 * and stops as soon as propagate turns false.
 */
package com.wiyun.game.parser;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EventHub implements Runnable {
    private static EventHub instance;
    private boolean stopped;
    /**
     * The dirty flags are set under the lock of the matching live list and cleared under that same
     * lock when run copies the list into its snapshot.
     */
    private boolean secondaryDirty;
    private boolean primaryDirty;
    private List<EventListener> secondaryListeners;
    private List<EventListener> secondarySnapshot;
    private Queue<ResponseListener> primaryListeners;
    private List<ResponseListener> primarySnapshot;
    /**
     * This queue is also the monitor that enqueue notifies and run waits on.
     */
    private Queue<ApiResponse> eventQueue;

    private EventHub() {
        this.primarySnapshot = new LinkedList<ResponseListener>();
        this.primaryListeners = new LinkedList<ResponseListener>();
        this.secondarySnapshot = new LinkedList<EventListener>();
        this.secondaryListeners = new LinkedList<EventListener>();
        this.eventQueue = new LinkedList<ApiResponse>();
    }

    /**
     * Creates the single instance lazily; the class lock keeps two first callers from each
     * building one.
     */
    public static synchronized EventHub getInstance() {
        if (EventHub.instance == null) {
            EventHub.instance = new EventHub();
        }
        return EventHub.instance;
    }

    public void addPrimaryListener(final ResponseListener responseListener) {
        synchronized (this.primaryListeners) {
            this.primaryListeners.offer(responseListener);
            this.primaryDirty = true;
        }
    }

    public void addSecondaryListener(final EventListener eventListener) {
        synchronized (this.secondaryListeners) {
            // Inserting at index 0 means the listener added last is called first, while the
            // primary queue keeps insertion order.
            this.secondaryListeners.add(0, eventListener);
            this.secondaryDirty = true;
        }
    }

    public void enqueue(final ApiResponse apiResponse) {
        synchronized (this.eventQueue) {
            this.eventQueue.offer(apiResponse);
            // notify wakes the dispatcher if it is blocked in wait inside run.
            this.eventQueue.notify();
        }
    }

    public void clearListeners() {
        synchronized (this.primaryListeners) {
            this.primaryListeners.clear();
            this.primaryDirty = true;
        }
        synchronized (this.secondaryListeners) {
            this.secondaryListeners.clear();
            this.secondaryDirty = true;
        }
    }

    public void removePrimaryListener(final ResponseListener responseListener) {
        synchronized (this.primaryListeners) {
            this.primaryListeners.remove(responseListener);
            this.primaryDirty = true;
        }
    }

    public void removeSecondaryListener(final EventListener eventListener) {
        synchronized (this.secondaryListeners) {
            // On an empty list the dirty flag is left as it was, so no snapshot rebuild is
            // requested.
            if (!secondaryListeners.isEmpty()) {
                this.secondaryListeners.remove(eventListener);
                this.secondaryDirty = true;
            }
        }
    }

    public void start() {
        stopped = false;
        // Each call creates another thread running run, so two calls give two threads polling the
        // same queue; as a daemon thread it does not keep the process alive on its own.
        final Thread thread = new Thread(this);
        thread.setName("WiGame Event Dispatcher");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!stopped) {
            ApiResponse poll;
            synchronized (eventQueue) {
                // The thread waits at most once per pass; after a wake-up or an ignored interrupt,
                // poll returns null if the queue is still empty and that pass delivers nothing.
                if (eventQueue.isEmpty()) {
                    try {
                        eventQueue.wait();
                    } catch (InterruptedException ex) {
                    }
                }
                // Rechecking stopped after waking keeps a pending event from being delivered once
                // the loop is meant to end.
                if (stopped) {
                    poll = null;
                } else {
                    poll = eventQueue.poll();
                }
            }
            if (poll != null) {
                // Listeners are copied into snapshots so dispatch happens outside the locks.
                if (primaryDirty) {
                    synchronized (primaryListeners) {
                        primarySnapshot.clear();
                        primarySnapshot.addAll(primaryListeners);
                        primaryDirty = false;
                    }
                }
                final int size = primarySnapshot.size();
                // propagate is checked before every call, so once it is false no later primary
                // listener, and no secondary listener, receives this response.
                for (int i = 0; i < size && poll.propagate; ++i) {
                    primarySnapshot.get(i).onResponse(poll);
                }
                if (poll.propagate) {
                    if (secondaryDirty) {
                        synchronized (secondaryListeners) {
                            secondarySnapshot.clear();
                            secondarySnapshot.addAll(secondaryListeners);
                            secondaryDirty = false;
                        }
                    }
                    final int size2 = secondarySnapshot.size();
                    for (int j = 0; j < size2 && poll.propagate; ++j) {
                        secondarySnapshot.get(j).onEvent(poll);
                    }
                }
            }
        }
    }
}
