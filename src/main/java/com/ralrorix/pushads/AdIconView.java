package com.ralrorix.pushads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The ad's icon above a row of its pictures; each shows once downloaded.
 */
final class AdIconView extends LinearLayout {
    final ImageView icon;
    final ImageView[] items;

    /**
     * itemCount fixes the number of picture slots; setItemIcon takes positions 0 to itemCount - 1.
     */
    AdIconView(Context context, int itemCount) {
        super(context);
        setOrientation(VERTICAL);
        icon = new ImageView(context);
        addView(icon);
        LinearLayout row = new LinearLayout(context);
        items = new ImageView[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = new ImageView(context);
            row.addView(items[i]);
        }
        addView(row);
    }

    void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    void setItemIcon(Bitmap bitmap, int position) {
        items[position].setImageBitmap(bitmap);
    }
}
