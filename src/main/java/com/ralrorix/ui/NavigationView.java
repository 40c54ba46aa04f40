package com.ralrorix.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stacks views: only the top one shows; popping shows the one below again. The root view is never
 * popped.
 */
public class NavigationView extends FrameLayout {
    public NavigationView(Context context) {
        super(context);
    }

    public void setRootView(View view) {
        removeAllViews();
        addView(view);
    }

    public void pushView(View view) {
        // A root view must be set first; the view below is hidden rather than removed, so popping
        // shows it again with its state.
        getChildAt(getChildCount() - 1).setVisibility(View.GONE);
        addView(view);
    }

    public void popView() {
        // At the root, popping does nothing.
        if (getChildCount() > 1) {
            removeViewAt(getChildCount() - 1);
            getChildAt(getChildCount() - 1).setVisibility(View.VISIBLE);
        }
    }
}
