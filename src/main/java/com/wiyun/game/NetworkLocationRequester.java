/*
 * Asks the location service for network-based updates no more often than every 600000 ms or 1000
 * metres, delivered to WiGame.locationListener. Any exception from the request is caught and
 * dropped.
 */
package com.wiyun.game;

import android.location.LocationManager;

final class NetworkLocationRequester
    implements Runnable
{

    NetworkLocationRequester()
    {
    }

    public final void run()
    {
        try
        {
            ((LocationManager)WiGame.context.getSystemService("location")).requestLocationUpdates("network", 600000L, 1000F, WiGame.locationListener);
        }
        catch (Exception e) { }
    }
}
