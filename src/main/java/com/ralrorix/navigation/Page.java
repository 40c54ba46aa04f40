/*
 * A screen unit with a lazily built view and navigation bar, each created once on first request
 * and then cached. Subclasses override createView or createNavigationBar to supply their own.
 * onViewCreated runs once, right after the first view is built.
 */
package com.ralrorix.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrorix.ui.NavigationBar;

public class Page {
    public Context context;

    public Page controller;

    private View view;

    /**
     * -1 means no layout, and createView then returns an empty View.
     */
    private int layoutId;

    private NavigationBar navigationBar;

    public Page(Context context) {
        this(context, -1);
    }

    public Page(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public View getView() {
        if (view == null) {
            view = createView();
            onViewCreated();
        }
        return view;
    }

    protected void onViewCreated() {
    }

    protected View createView() {
        if (layoutId != -1) {
            LayoutInflater li = LayoutInflater.from(context);
            // Inflated without a parent, so the container that adds it sets its layout params.
            return li.inflate(layoutId, null);
        }
        return new View(context);
    }

    public NavigationBar getNavigationBar() {
        if (navigationBar == null) {
            navigationBar = createNavigationBar();
        }
        return navigationBar;
    }

    protected NavigationBar createNavigationBar() {
        return new NavigationBar(context);
    }
}
