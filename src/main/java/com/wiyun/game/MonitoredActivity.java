/*
 * Activity base class that forwards its onCreate, onStart, onStop and onDestroy to registered
 * MonitoredActivityListener objects. Each listener is called after the superclass method has run,
 * in the order the listeners were added.
 */
package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class MonitoredActivity extends Activity
{
    private final ArrayList listeners = new ArrayList();

    /**
     * A listener already in the list, compared with equals, is not added again, so each one is
     * called once per event.
     */
    public void addListener(final MonitoredActivityListener listener)
    {
        if (listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(final MonitoredActivityListener listener)
    {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listeners added after onCreate miss this event. Each event goes to a copy of the list,
        // so a listener may add or remove listeners while it is called.
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onCreate(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Listeners hear onDestroy only after super.onDestroy has returned.
        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onDestroy(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onStart(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
        {
            MonitoredActivityListener l = (MonitoredActivityListener) it.next();
            l.onStop(this);
        }
    }
}
