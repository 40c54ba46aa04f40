/*
 * Map marker item that carries a RankedScore; UserMapOverlay draws its bitmap and, on tap, shows a
 * bubble with the title and that score's rank.
 */
package com.wiyun.game;

import com.google.android.maps.GeoPoint;
import com.wiyun.game.model.json.RankedScore;

final class RankedUserItem extends MarkerItem {
    public RankedUserItem(UserMap map, GeoPoint point, String title, RankedScore rankedUser) {
        super(map, point, title);
        this.map = map;
        this.rankedUser = rankedUser;
    }

    final RankedScore getRankedUser() {
        return rankedUser;
    }


    final UserMap map;
    private RankedScore rankedUser;
}
