/*
 * Callbacks that MonitoredActivity sends after its onCreate, onStart, onStop and onDestroy,
 * passing itself.
 */
package com.wiyun.game;

public interface MonitoredActivityListener
{
    void onDestroy(final MonitoredActivity activity);

    void onStop(final MonitoredActivity activity);

    void onStart(final MonitoredActivity activity);

    void onCreate(final MonitoredActivity activity);
}
