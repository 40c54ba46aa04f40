/*
 * No-op implementation of every MonitoredActivityListener callback, so a subclass overrides only
 * the events it needs.
 */
package com.wiyun.game;

public class MonitoredActivityAdapter implements MonitoredActivityListener
{
    public void onDestroy(final MonitoredActivity activity)
    {
    }

    public void onStop(final MonitoredActivity activity)
    {
    }

    public void onStart(final MonitoredActivity activity)
    {
    }

    public void onCreate(final MonitoredActivity activity)
    {
    }
}
