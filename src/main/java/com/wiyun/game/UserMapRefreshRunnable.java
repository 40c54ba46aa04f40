package com.wiyun.game;

import android.view.View;

/**
 * Hides progress and forces a map redraw so overlay changes become visible.
 */
final class UserMapRefreshRunnable implements Runnable {
    UserMapRefreshRunnable(UserMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        map.progressPanel.setVisibility(View.INVISIBLE);
        map.mapView.invalidate();
    }


    final UserMap map;
}
