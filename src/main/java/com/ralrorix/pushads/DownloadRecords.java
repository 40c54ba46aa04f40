package com.ralrorix.pushads;

import android.content.Context;

import java.util.Map;

/**
 * The ads whose download waits: those AdUtils.saveAdInfo keeps as downloading (state 2), by
 * notification id; the lowest id goes first.
 */
final class DownloadRecords {
    private DownloadRecords() {
    }

    /**
     * Every saved ad is scanned on each call, and unreadable entries are skipped; the result is
     * null when none is in state 2.
     */
    static synchronized AdInfo next(Context context) {
        AdInfo first = null;
        for (Map.Entry<String, ?> e : AdUtils.prefs(context).getAll().entrySet()) {
            AdInfo ad = AdUtils.fromText((String) e.getValue());
            if (ad != null && ad.state == 2 && (first == null || ad.notifyId < first.notifyId)) {
                first = ad;
            }
        }
        return first;
    }

    static synchronized void remove(Context context, AdInfo ad) {
        // This deletes the whole saved ad, not only its waiting state.
        AdUtils.prefs(context).edit().remove(String.valueOf(ad.notifyId)).commit();
    }
}
