/*
 * Builds a request to the fixed ad gateway. It carries the manager's cooId and channelId, the
 * device imei and imsi, protocol 1 and the given method name.
 */
package com.ralrorix.openads;

import com.ralrorix.http.HttpRequest;

final class AdsRequest extends HttpRequest {
    final AdsManager ads;

    public AdsRequest(AdsManager ads, String method) {
        super("https://adserver.example/gw/ads.action");
        this.ads = ads;
        addParam("cooId", ads.cooId);
        addParam("channelId", ads.channelId);
        addParam("imei", ads.imei);
        addParam("imsi", ads.imsi);
        addParam("protocol", Integer.valueOf(1));
        addParam("method", method);
    }
}
