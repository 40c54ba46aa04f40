/*
 * Hides UserMap's progress panel; INVISIBLE keeps its layout space, unlike GONE.
 */
package com.wiyun.game;

import android.view.View;

final class UserMapHideRunnable implements Runnable {
    UserMapHideRunnable(UserMap map) {
        this.map = map;
    }

    @Override
    public void run() {
        map.progressPanel.setVisibility(View.INVISIBLE);
    }


    final UserMap map;
}
