/*
 * Reverse-geocodes a position off the UI thread and hands the first address, with the callback id,
 * to HomeJsResponder on the UI thread.
 */
package com.wiyun.game;

import java.util.List;

final class JsResponseThread extends Thread {
    final Home home;
    private double latitude;
    private double longitude;
    private String callbackId;

    JsResponseThread(Home home, double latitude, double longitude, String callbackId) {
        this.home = home;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        try {
            List address = home.geocoder.reverseGeocode(latitude, longitude, 1);
            // With no result or any exception nothing is posted, so the callback id gets no reply.
            if (address != null && !address.isEmpty()) {
                GeoAddress result = (GeoAddress) address.get(0);
                home.runOnUiThread(new HomeJsResponder(home, callbackId, result.getAddress()));
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
