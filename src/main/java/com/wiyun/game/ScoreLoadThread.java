/*
 * Loads one score list in the background: it opens the score database under the app files dir,
 * queries scores for sortKey, closes the database, and posts the cursor to ScoreBindRunnable.
 */
package com.wiyun.game;

import android.database.Cursor;

import com.wiyun.game.model.json.Player;

final class ScoreLoadThread extends Thread {
    final Home home;
    int index;
    private String sortKey;

    public ScoreLoadThread(Home home, int index, String sortKey) {
        this.home = home;
        this.index = index;
        this.sortKey = sortKey;
    }

    @Override
    public final void run() {
        ScoreDatabase.open(home.getFilesDir());
        Player p = ModelLookup.findPlayer(sortKey);
        // The sort order comes from the matching player entry; when none is found, ascend is
        // false.
        boolean ascend = p == null ? false : p.isAscend();
        final Cursor cursor = ScoreDatabase.queryScores(sortKey, "A", ascend);
        ScoreDatabase.close();
        home.runOnUiThread(new ScoreBindRunnable(this, cursor));
    }
}
