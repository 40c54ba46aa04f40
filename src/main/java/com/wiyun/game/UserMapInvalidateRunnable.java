/*
 * Hides UserMap's progress panel and invalidates the map view so its overlays are drawn again.
 */
package com.wiyun.game;

import android.view.View;

final class UserMapInvalidateRunnable implements Runnable {
    UserMapInvalidateRunnable(UserMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        map.progressPanel.setVisibility(View.INVISIBLE);
        map.mapView.invalidate();
    }


    final UserMap map;
}
