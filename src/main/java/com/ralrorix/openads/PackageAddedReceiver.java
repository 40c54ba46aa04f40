/*
 * Reacts to package-added broadcasts by finding the ad offer for the installed package. It marks
 * that offer installed, saves the offers, then reports the new status.
 */
package com.ralrorix.openads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String packageName = null;
            String data = intent.getDataString();
            if (data != null) {
                // Data such as "package:com.example.app" splits into "package" and the name; with
                // no colon there is no second part, and nothing happens.
                String[] segs = data.split(":");
                if (segs.length > 1) {
                    packageName = segs[1].trim();
                }
            }
            if (packageName != null) {
                AdsManager ads = AdsManager.getInstance(context);
                AdsOffer offer = ads.findOfferByPackage(packageName);
                // Packages with no matching offer are ignored.
                if (offer != null) {
                    // 4 marks the offer as installed
                    offer.status = 4;
                    ads.saveOffers();
                    ads.reportOfferStatus(offer);
                }
            }
        }
    }
}
