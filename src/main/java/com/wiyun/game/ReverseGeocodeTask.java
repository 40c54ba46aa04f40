/*
 * Reverse-geocodes one coordinate pair on its own thread for a UserMap. The first address's lines
 * are joined into a label for an info bubble on the indicator overlay. When there is no result or
 * the lookup throws, the bubble shows the raw coordinates instead. Either way it then posts
 * HideProgressRunnable to the UI thread to hide the progress panel.
 */
package com.wiyun.game;

import android.location.Address;

import com.google.android.maps.GeoPoint;

import java.util.List;

final class ReverseGeocodeTask extends Thread
{
    final UserMap map;
    private double latitude;
    private double longitude;

    ReverseGeocodeTask(UserMap map, double lat, double lon)
    {
        this.map = map;
        latitude = lat;
        longitude = lon;
    }

    public final void run()
    {
        boolean ok = false;

        try
        {
            // Asks for at most one result.
            List<Address> result = map.geocoder.getFromLocation(latitude, longitude, 1);
            if (!(result == null || result.isEmpty()))
            {
                Address addr = result.get(0);
                StringBuffer addrBuf = new StringBuffer();
                // Lines are read until the first null index and joined with ", ", such as "1 Main
                // St, Springfield".
                for (int i = 0; ; i++)
                {
                    String line = addr.getAddressLine(i);
                    if (line == null) break;
                    if (i > 0) addrBuf.append(", ");
                    addrBuf.append(line);
                }

                // GeoPoint takes microdegrees: latitude 39.9 becomes 39900000.
                InfoBubbleItem m = new InfoBubbleItem(map, new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)),
                        addrBuf.toString(),
                        0);
                map.indicatorOverlay.addItem(m);
                ok = true;
            }
        }
        catch (Exception e)
        {
        }

        // no address found: label the marker with the raw coordinates
        if (!ok)
        {
            // "%f" prints six decimals, so 39.9 becomes "39.900000".
            InfoBubbleItem m = new InfoBubbleItem(map, new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)),
                    String.format("%f,%f", (float) latitude, (float) longitude),
                    0);
            map.indicatorOverlay.addItem(m);
        }

        // Overlay items are added on this thread, but the view changes are posted to the UI
        // thread.
        map.runOnUiThread(new HideProgressRunnable(this));
    }

	
}
