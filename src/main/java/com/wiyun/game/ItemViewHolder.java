/*
 * Caches one list row's name, score, rank, date and icon views, along with its Home.
 */
package com.wiyun.game;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView nameView;
    TextView scoreView;
    TextView rankView;
    TextView dateView;
    ImageView iconView;
    final Home home;

    ItemViewHolder(Home home) {
        this.home = home;
    }
}
