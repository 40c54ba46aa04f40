/*
 * Map marker item for a UserProfile; UserMapOverlay draws its bitmap and, on tap, shows a bubble
 * with its title above it.
 */
package com.wiyun.game;

import com.google.android.maps.GeoPoint;
import com.wiyun.game.model.json.UserProfile;

final class UserMarkerItem extends MarkerItem {
    public UserMarkerItem(UserMap map, GeoPoint point, String title, UserProfile user) {
        super(map, point, title);
        this.map = map;
        this.user = user;
    }


    final UserMap map;
    private UserProfile user;
}
