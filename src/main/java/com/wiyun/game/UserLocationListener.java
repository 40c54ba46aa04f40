/*
 * Feeds each location fix to DeviceInfo and WiGame.onLocationUpdated, and unregisters itself once
 * a fix is accurate enough.
 */
package com.wiyun.game;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class UserLocationListener implements LocationListener {
    @Override
    public final void onLocationChanged(Location location) {
        DeviceInfo.setLocation(location);
        // Accuracy under 1000 metres stops updates: a 1200 m fix keeps listening, and an 80 m one
        // stops. Fixes without accuracy never stop it, and every fix is still stored and reported.
        if (location.hasAccuracy() && location.getAccuracy() < 1000f) {
            // Without a context the LocationManager can't be reached, so updates continue.
            if (WiGame.context != null) {
                LocationManager lm = (LocationManager) WiGame.context.getSystemService(Context.LOCATION_SERVICE);
                lm.removeUpdates(this);
            }
        }
        WiGame.onLocationUpdated();
    }

    @Override
    public final void onProviderDisabled(String arg0) {
    }

    @Override
    public final void onProviderEnabled(String arg0) {
    }

    @Override
    public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
}
