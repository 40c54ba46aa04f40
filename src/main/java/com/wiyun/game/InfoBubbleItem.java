/*
 * Map overlay item for a text bubble; it keeps the owning map and a vertical pixel offset that
 * UserMapOverlay adds when placing the bubble.
 */
package com.wiyun.game;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

final class InfoBubbleItem extends OverlayItem {
    public InfoBubbleItem(UserMap map, GeoPoint point, String title, int offset) {
        super(point, title, "");
        this.map = map;
        this.offset = offset;
    }

    final int getOffset() {
        return offset;
    }


    final UserMap map;
    private int offset;
}
