/*
 * Matches the package named in the intent's data URI against Session.pendingPackages. For the
 * first match only, it removes that entry, tracks the event and passes the name and the entry's
 * stored intent to Session.handlePackage. Any exception, including a missing data URI, ends the
 * thread silently.
 */
package com.wiyun.game;

import android.content.Intent;

final class PackageRemovedThread extends Thread {
    final PackageChangeReceiver receiver;
    private final Intent intent;

    PackageRemovedThread(PackageChangeReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            String uninstalledAppPackageName = intent.getData().getSchemeSpecificPart();
            for (int i = 0, n = Session.pendingPackages.size(); i < n; ++i) {
                IntentEntry entry = (IntentEntry) Session.pendingPackages.get(i);
                if (!uninstalledAppPackageName.equals(entry.name)) {
                    continue;
                }

                // The break right after this removal keeps the cached size n from going stale.
                Session.pendingPackages.remove(i);
                ApiClient.trackEvent(uninstalledAppPackageName);

                Session.handlePackage(uninstalledAppPackageName, entry.intent);
                break;
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
