package com.wiyun.game;

import android.content.Intent;

/**
 * An intent to run when the named package changes.
 */
final class IntentEntry {
    /**
     * Package name, compared with the name of the package that changes.
     */
    String name;
    /**
     * Started once that package changes.
     */
    Intent intent;
}
