package com.wiyun.game;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Intents waiting for a package to change, and what to do when it does.
 */
final class Session {
    /** The IntentEntries waiting. */
    static final List pendingPackages = Collections.synchronizedList(new ArrayList());

    /** Keeps the intent given in the extra "intent" until the package its data names changes. */
    static void handleIntent(Intent intent) {
        IntentEntry entry = new IntentEntry();
        // The package name from a "package:" URI, e.g. "package:com.example.game" gives
        // "com.example.game".
        entry.name = intent.getData().getSchemeSpecificPart();
        // Null when the extra is missing; handlePackage then starts nothing.
        entry.intent = intent.getParcelableExtra("intent");
        pendingPackages.add(entry);
    }

    /** Runs the intent that waited for the package. */
    static void handlePackage(String packageName, Intent intent) {
        // Null means nothing waited for the package.
        if (intent != null) {
            // The context may not be an activity, and Android requires NEW_TASK to start from one
            // that isn't.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WiGame.getContext().startActivity(intent);
        }
    }
}
