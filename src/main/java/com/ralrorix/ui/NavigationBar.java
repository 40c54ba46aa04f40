package com.ralrorix.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * The bar shown above each page of a navigation stack.
 */
public class NavigationBar extends LinearLayout {
    public NavigationBar(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x33, 0x55, 0x88));
        // This is 44 density-independent pixels, for example 88 px at density 2.
        setMinimumHeight((int) (44 * context.getResources().getDisplayMetrics().density));
    }
}
