package com.wiyun.game;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a list row, and the kind of row they were built for.
 */
final class ListItemHolder {
    /**
     * Kind of row these views were built for, in the list's own numbering.
     */
    int tag;
    TextView title;
    TextView subtitle;
    TextView badge;
    ImageView icon;
}
