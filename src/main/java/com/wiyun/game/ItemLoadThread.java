/*
 * Marks Home's shop items as completed from the local achievement table in the background, then
 * posts ItemAdapterUpdater to show the list on the UI thread.
 */
package com.wiyun.game;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.wiyun.game.model.json.ShopItem;

final class ItemLoadThread extends Thread {
    final Home home;

    ItemLoadThread(Home home) {
        this.home = home;
    }

    @Override
    public final void run() {
        // The items are indexed by id so each achievement row needs one lookup; items that share
        // an id leave only the last one in the map.
        Map map = new HashMap();
        Iterator it = home.shopItems.iterator();
        while (it.hasNext()) {
            ShopItem si = (ShopItem) it.next();
            map.put(si.getId(), si);
        }
        Cursor cursor = null;
        try {
            cursor = ScoreDatabase.queryAchievements();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Column 1 holds the id matched against item ids, and column 3 holds the
                    // completion time.
                    String achievementId = cursor.getString(1);
                    ShopItem si = (ShopItem) map.get(achievementId);
                    if (si != null) {
                        si.setCompleted(true);
                        si.setCompleteTime(cursor.getLong(3));
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // ignore, the list is still shown
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Posted even when the query failed, so the pending load count still drops.
        home.runOnUiThread(new ItemAdapterUpdater(this));
    }
}
