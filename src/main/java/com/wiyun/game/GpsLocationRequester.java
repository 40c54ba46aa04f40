/*
 * Asks the location service for GPS updates no more often than every 600000 ms (10 minutes) or
 * 1000 metres, delivered to WiGame.locationListener. Any exception from the request is caught and
 * dropped, so run always returns normally.
 */
package com.wiyun.game;

import android.location.LocationManager;

final class GpsLocationRequester
    implements Runnable
{

    GpsLocationRequester()
    {
    }

    public final void run()
    {
        try
        {
            ((LocationManager)WiGame.context.getSystemService("location")).requestLocationUpdates("gps", 600000L, 1000F, WiGame.locationListener);
        }
        catch (Exception e) { }
    }
}
