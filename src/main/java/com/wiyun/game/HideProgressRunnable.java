/*
 * Hides the map's progress panel (4 is View.INVISIBLE) and redraws the map view once reverse
 * geocoding finishes.
 */
package com.wiyun.game;

final class HideProgressRunnable
    implements Runnable
{

    HideProgressRunnable(ReverseGeocodeTask reversegeocodetask)
    {
        super();
        task = reversegeocodetask;
    }

    public final void run()
    {
        task.map.progressPanel.setVisibility(4);
        task.map.mapView.invalidate();
    }

    final ReverseGeocodeTask task;
}
