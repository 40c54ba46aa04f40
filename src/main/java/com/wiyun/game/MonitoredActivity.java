package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity that forwards create, start, stop and destroy to registered listeners, always after its
 * own superclass call.
 */
public class MonitoredActivity extends Activity
{
    private final ArrayList listeners = new ArrayList();

    public void addListener(final MonitoredActivityListener listener)
    {
        // Duplicates are ignored, so each listener hears every event once.
        if (listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(final MonitoredActivityListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listeners added after onCreate miss this event. Adding or removing a listener inside a
        // callback can make this iterator throw ConcurrentModificationException.
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onCreate(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onDestroy(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onStart(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onStop(this);
        }
    }
}
